/*
 * Holds static state shared across the application: paths, UI state flags, the logging level,
 * icons, the main stage and handles to background services. It also claims a loopback port when
 * the class loads, to tell whether this is the first running instance.
 */
package Properties;

import UI_Main.enum_test_start;

import application.mDNS_Service;
import application.pythonAlivePoll;
import application.pythonTimeout;

import torririo.ClientMain;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.image.Image;
import javafx.stage.Stage;

/**
 * State shared across the application.
 */
public class AppGlobals
{
	public static String userDIR = System.getProperty("user.dir");
	public static String homeDIR = System.getProperty("user.home");
	/**
	 * Defaults to the home folder; test_cover builds the results path under it.
	 */
	public static String Save_directory = homeDIR;

	public static BooleanProperty restartRequired = new SimpleBooleanProperty(false);
	public static BooleanProperty test_running = new SimpleBooleanProperty(false);
	public static volatile String reset_test_variables = "";
	public static boolean reportRequested = false;
	public static volatile boolean guiActive = false;
	public static enum_test_start start_mode = enum_test_start.INIT;

	public static Level debugLevel = Level.INFO;
	public static List<Image> applicationIcons = new ArrayList<>();
	public static Stage uiStage;

	public static ClientMain client_handler;
	public static pythonAlivePoll pythonAlivePollThread;
	public static pythonTimeout recieveResponseTimeout;
	public static mDNS_Service mDNSListener;

	/** Held open for the life of the process so a second instance cannot bind the port. */
	private static ServerSocket instanceSocket;
	/**
	 * Evaluated once, when the class is first initialised.
	 */
	public static boolean firstInstance = claimInstancePort();

	/**
	 * Binds loopback port 9921; false when another process holds it.
	 */
	private static boolean claimInstancePort()
	{
		try
		{
			// Bound to loopback only with a backlog of one; the socket stays referenced in a
			// static field and is not closed here.
			instanceSocket = new ServerSocket(9921, 1, InetAddress.getLoopbackAddress());
			return true;
		}
		catch (IOException e)
		{
			// Any IOException gives false, not only a port already in use.
			return false;
		}
	}
}
