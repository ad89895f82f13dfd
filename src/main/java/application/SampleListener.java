/*
 * Tracks mDNS services for the shared singleton, keeping resolved events for services whose name
 * contains the fixed marker. An existing event with the same server name is replaced.
 */
package application;

import IO.InputProcessorSingleton;

import QuarchLogging.QuarchLogger;

import java.util.logging.Level;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

class SampleListener implements ServiceListener {
    @Override
    public void serviceAdded(ServiceEvent event) {
    	QuarchLogger.logMessage(Level.CONFIG,"Mdns service added : " + event.getInfo());
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
    	QuarchLogger.logMessage(Level.CONFIG,"Mdns service removed : " + event.getInfo());

    	// Added events are only logged; entries are stored on resolve, and removal takes out this
    	// event object.
    	InputProcessorSingleton.getInstance().mDNSObjects.remove(event);
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        if (event.getName().toLowerCase().contains("quarchcs")) {
			 for (int index = 0; index < InputProcessorSingleton.getInstance().mDNSObjects.size(); index++) {
				String storedServerName = InputProcessorSingleton.getInstance().mDNSObjects.get(index).getInfo().getNiceTextString();
				// The server name is the text after "server-name=". If the marker is absent,
				// indexOf gives -1 and the substring starts at index 11.
				int SplitIndex = storedServerName.indexOf("server-name=");
				storedServerName = storedServerName.substring(SplitIndex + "server-name=".length(), storedServerName.length());
				
				String newServerName = event.getInfo().getNiceTextString();
				SplitIndex = newServerName.indexOf("server-name=");		
				newServerName = newServerName.substring(SplitIndex + "server-name=".length(), newServerName.length());
					
				// The comparison ignores case.
				if (newServerName.equalsIgnoreCase(storedServerName.toLowerCase()))
					InputProcessorSingleton.getInstance().mDNSObjects.remove(index);
			 }
			 InputProcessorSingleton.getInstance().mDNSObjects.add(event);
        }
    }
}
