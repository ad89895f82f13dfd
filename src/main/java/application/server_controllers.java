package application;

import Properties.AppGlobals;

import torririo.ClientMain;

/**
 * Starts connection attempts to the test server.
 */
public class server_controllers {

	/** Address of the current or last connection attempt */
	public static String CurrentIP = "";

	/**
	 * Runs a new client on its own thread. is_finished is lowered first, so a waiter sees this
	 * attempt end rather than an earlier one.
	 */
	public static void tls_client_connect(String ip) {
		CurrentIP = ip;
		ClientMain.set_is_finished(false);
		AppGlobals.client_handler = new ClientMain();
		Thread clientThread = new Thread(AppGlobals.client_handler);
		clientThread.setName("tls client");
		clientThread.start();
	}
}
