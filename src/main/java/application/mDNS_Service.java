package application;

import QuarchLogging.QuarchLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;

/**
 * Listens for test servers announced over mDNS on the address in the property
 * quarch.mdns.address (default this host's address) and hands them to SampleListener.
 */
public class mDNS_Service implements Runnable {

	private static final String serviceType = "_http._tcp.local.";
	private JmDNS jmdns; // kept open while the program runs

	@Override
	public void run() {
		try {
			String address = System.getProperty("quarch.mdns.address");
			InetAddress bindAddress = (address == null || address.isEmpty()) ? InetAddress.getLocalHost() : InetAddress.getByName(address);
			jmdns = JmDNS.create(bindAddress);
			jmdns.addServiceListener(serviceType, new SampleListener() {
				@Override
				public void serviceResolved(ServiceEvent event) {
					// JmDNS may resolve a service before its text arrives; only complete ones are kept
					if (event.getInfo().getNiceTextString().contains("server-name=")) {
						super.serviceResolved(event);
					}
				}
			});
			QuarchLogger.logMessage(Level.CONFIG, "mDNS listener started on " + bindAddress);
		} catch (IOException e) {
			QuarchLogger.logMessage(Level.WARNING, "Failed to start mDNS listener : " + e);
		}
	}
}
