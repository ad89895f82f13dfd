package application;

import IO.InputProcessorSingleton;
import IO.pythonConnectionStatus;

import Properties.AppGlobals;

/**
 * Sets the Timeout status when the server has said nothing for too long during a run.
 */
public class pythonTimeout implements Runnable {

	private static final long TIMEOUT_MS = 120000;
	private volatile boolean running = true;

	@Override
	public void run() {
		InputProcessorSingleton input = InputProcessorSingleton.getInstance();
		while (running) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			if (running && AppGlobals.test_running.get() && input.lastPythonUpdateTime != 0
					&& System.currentTimeMillis() - input.lastPythonUpdateTime > TIMEOUT_MS) {
				input.setConnStatus(pythonConnectionStatus.Timeout);
				return;
			}
		}
	}

	public void terminate() {
		running = false;
	}
}
