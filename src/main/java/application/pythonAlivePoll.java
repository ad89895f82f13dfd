package application;

import torririo.ClientMain;
import torririo.ClientRequest;

/**
 * Polls the server every few seconds while connected, asking for a device scan when one was requested.
 */
public class pythonAlivePoll implements Runnable {

	public static volatile boolean pollingStopped = true;
	private static volatile boolean scan_devices = false;
	private static final int POLL_PERIOD_MS = 3000;

	private volatile boolean running = true;
	private Thread pollThread = null;

	/** The next poll asks the server to scan for devices */
	public static void set_scan_devices() {
		scan_devices = true;
	}

	@Override
	public void run() {
		pollThread = Thread.currentThread();
		pollingStopped = false;
		ClientRequest request = new ClientRequest();
		try {
			while (running && ClientMain.validConnection) {
				boolean scan = scan_devices;
				scan_devices = false;
				request.checkResponsiveness(scan);
				Thread.sleep(POLL_PERIOD_MS);
			}
		} catch (InterruptedException e) {
			// stopped by force_stop
		}
		pollingStopped = true;
	}

	public void terminate() {
		running = false;
	}

	public void force_stop() {
		running = false;
		if (pollThread != null) {
			pollThread.interrupt();
		}
	}
}
