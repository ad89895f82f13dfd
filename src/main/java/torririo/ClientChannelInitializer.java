/*
 * Builds the Netty pipeline of each client channel from the TLS context it is given.
 */
package torririo;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.ssl.SslContext;
import io.netty.util.CharsetUtil;

/**
 * Pipeline of the connection: TLS, UTF-8 strings both ways, then the one ClientHandler.
 */
public class ClientChannelInitializer extends ChannelInitializer<SocketChannel> {

	private final SslContext sslCtx;
	/**
	 * One handler per initializer; gethandle gives callers the same instance the pipeline uses.
	 */
	private final ClientHandler handler = new ClientHandler();

	public ClientChannelInitializer(SslContext sslCtx) {
		this.sslCtx = sslCtx;
	}

	@Override
	protected void initChannel(SocketChannel ch) {
		ChannelPipeline pipeline = ch.pipeline();
		// TLS goes first so inbound bytes are decrypted before string decoding, and outbound
		// strings are encoded before being encrypted.
		pipeline.addLast(sslCtx.newHandler(ch.alloc()));
		pipeline.addLast(new StringDecoder(CharsetUtil.UTF_8));
		pipeline.addLast(new StringEncoder(CharsetUtil.UTF_8));
		pipeline.addLast(handler);
	}

	public ClientHandler gethandle() {
		return handler;
	}
}
