/*
 * Plain holder for a discovered server's name and IP address; both default to empty strings, so
 * the no-argument constructor gives an entry with no name and no address.
 */
package UI_Main;

/**
 * One server in the connection dropdown: its name and IP address.
 */
public class customDropDownElementMDNS {

	private String serverName = "";
	private String serverIP = "";

	public customDropDownElementMDNS() {
	}

	public customDropDownElementMDNS(String serverName, String serverIP) {
		this.serverName = serverName;
		this.serverIP = serverIP;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
}
