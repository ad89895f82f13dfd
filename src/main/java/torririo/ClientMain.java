/*
 * Runs a TLS client with Netty that connects to server_controllers.CurrentIP on PORT and blocks
 * its thread until the channel closes. The static flags validConnection and is_finished tell other
 * code whether a session is up and whether the connect attempt has ended. writeMessage and
 * close_client reach the live ClientHandler through channel_initializer, so they depend on
 * start_client having built it and on the connection having become active. The static block points
 * the JSSE system properties at key store files under AppGlobals.userDIR, and nettyClientContext
 * reads them back.
 */
package torririo;

import Properties.AppGlobals;

import QuarchLogging.QuarchLogger;

import application.pythonAlivePoll;
import application.server_controllers;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

public class ClientMain implements Runnable {

	/**
	 * Path of the CSV file that ClientRequest passes to the test controller through
	 * AppGlobals.client_handler.
	 */
	private String csvFile = "";
	
	public void setCSVFile(String csvFile) {
		this.csvFile = csvFile;
	}

	public String getCsvFile() {
		return csvFile;
	}
	
	//
	// The port which Netty should connect to
	//
	static int PORT = 9742;
	/**
	 * True from a successful connect until close_client runs or start_client returns.
	 */
	public static boolean validConnection = false;
	/**
	 * Set true whenever a connect attempt ends, whether it succeeded or failed.
	 */
	public static boolean is_finished = true;

	/**
	 * Resolves to userDIR/content/qcs_truststore using the platform path separator; key_path
	 * follows the same pattern.
	 */
	static String trust_path = AppGlobals.userDIR + System.getProperty("file.separator") + "content"
			+ System.getProperty("file.separator") + "qcs_truststore";

	static String key_path = AppGlobals.userDIR + System.getProperty("file.separator") + "content"
			+ System.getProperty("file.separator") + "qcs_keystore";

	static {
		System.setProperty("javax.net.ssl.trustStore", trust_path);
		System.setProperty("javax.net.ssl.keyStore", key_path);
		// put the keystore password in the following properties
		System.setProperty("javax.net.ssl.trustStorePassword", "KEYSTORE_PASSWORD");
		System.setProperty("javax.net.ssl.keyStorePassword", "KEYSTORE_PASSWORD");
	}
	
	//
	// The TLS protocols supported by this implementation
	//
	private static final String[] protocols =
			new String[]{"TLSv1.2"};

	//
	// The cipher suites supported, restricted to approved AES encryption protocols
	//
	private static final String[] cipher_suites =
			new String[]{
					"TLS_RSA_WITH_AES_128_CBC_SHA"
			};
	
	/**
	 * Thread running the current pythonAlivePoll; replaced each time startPythonAliveThread runs.
	 */
	private static Thread python_alive_pollThread;

		
	private static ClientChannelInitializer channel_initializer;
	
	public Thread get_python_alive_pollThread(){
		return python_alive_pollThread;
	}

    /**
     * Builds the SSL context first; if that fails, both flags are set for failure and the method
     * returns without opening any socket.
     */
    public static void start_client() 
    {
    	EventLoopGroup workerGroup = new NioEventLoopGroup();
		
		try {
			/*
			 * The channel initialiser wraps the ClientHandler and deals with
			 * encrypting and decrypting the data sent over the connection.
			 */
			channel_initializer = new ClientChannelInitializer(nettyClientContext());

		}catch (SSLException e1) {
			e1.printStackTrace();
			validConnection = false;
			set_is_finished(true);
			return;
		}catch (Exception e) {
			e.printStackTrace();
			validConnection = false;
			set_is_finished(true);
			return;
		}
		
        try 
        { 
            Bootstrap b = new Bootstrap();
            b.group(workerGroup); 
            b.channel(NioSocketChannel.class);
            b.option(ChannelOption.SO_KEEPALIVE, true);
            b.handler(channel_initializer);
                
            // sync blocks until the connect completes and rethrows a failed connect, which then
            // leaves through the finally block and reaches run.
            ChannelFuture f = b.connect(server_controllers.CurrentIP, PORT).sync();	 
            	
            validConnection = true;
            
            set_is_finished(true);
            
            // The alive poll starts only once a connection is up.
            startPythonAliveThread();
            
            // Blocks for the whole session until the channel closes, e.g. through close_client or
            // ClientHandler.exceptionCaught.
            f.channel().closeFuture().sync();
            
        }catch(InterruptedException e){
            QuarchLogger.logMessage(Level.WARNING, "Problem connecting to ip address: " + e);
			e.printStackTrace();
		}finally {
			// Always release resources
            workerGroup.shutdownGracefully();
			// Runs on every exit path, so validConnection is false once this method returns.
			validConnection = false;

            set_is_finished(true);
		}
	}	

	public static void writeMessage(String msg){
		// get the instance of client-handler and send the message.
		channel_initializer.gethandle().sendMessage(msg);
	}

	public static void close_client(){
		// ctx is set only in ClientHandler.channelActive, so this needs a connection that has
		// become active.
		channel_initializer.gethandle().ctx.close();
		validConnection = false;
	}

	public static void startPythonAliveThread() {
		// Terminates any earlier poll first, so only the newest pythonAlivePoll keeps running.
		if (AppGlobals.pythonAlivePollThread != null) {
			AppGlobals.pythonAlivePollThread.terminate();
		}
		AppGlobals.pythonAlivePollThread = new pythonAlivePoll();
		python_alive_pollThread = new Thread(AppGlobals.pythonAlivePollThread);
		python_alive_pollThread.setName("pythonAlivePoll");
		python_alive_pollThread.start();
	}

	public static void set_is_finished(boolean state){
		is_finished = state;
	}

	//
	// Builds the SSL context for the Netty client, it loads in the approved
	// cipher suites and certificates
	//
	@SuppressWarnings("deprecation")
	public static SslContext nettyClientContext() throws Exception {

	TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	KeyStore tks = KeyStore.getInstance("JKS");
	tks.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")),System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
	tmFactory.init(tks);

	 TrustManagerFactory tmf = TrustManagerFactory.getInstance(
		      TrustManagerFactory.getDefaultAlgorithm());
		    // A null KeyStore makes the factory use the JSSE default trust store, which follows
		    // the javax.net.ssl.trustStore properties set in the static block.
		    tmf.init ((KeyStore) null);

		    KeyStore ks = KeyStore.getInstance("JKS");

		    ks.load(new FileInputStream(System.getProperty("javax.net.ssl.keyStore")),System.getProperty("javax.net.ssl.keyStorePassword").toCharArray());

		    KeyManagerFactory kmf = KeyManagerFactory.getInstance(
		      KeyManagerFactory.getDefaultAlgorithm());
		    // The key store password is also used to unlock the private keys.
		    kmf.init (ks, System.getProperty("javax.net.ssl.keyStorePassword").toCharArray());


	  	// Limits the handshake to TLSv1.2 and the single listed cipher suite, so a server offering
	  	// neither fails the handshake.
	  	return SslContextBuilder.forClient().sslProvider(SslProvider.JDK)
					.protocols(protocols)
					.ciphers(Arrays.asList(cipher_suites))
					.trustManager(tmf)
					.keyManager(kmf)
					.build();
	}

	@Override
	public void run() {
		try {
			start_client();
		} catch (Exception ex) {
			// Only failures escaping start_client land here, such as a refused connection rethrown
			// by sync.
			QuarchLogger.logMessage(Level.SEVERE, "Failure in Python listener server, on port: "+PORT+"\r " + ex.getMessage());
		}
	}

	
}
