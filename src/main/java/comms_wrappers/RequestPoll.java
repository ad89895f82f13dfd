package comms_wrappers;

import javax.xml.bind.annotation.XmlElement;

/**
 * Alive poll sent to the server; it may ask the server to scan for devices.
 */
public class RequestPoll {

	private String poll_type = "";
	private boolean scan_devices = false;

	@XmlElement(name = "PollType")
	public String getPoll_type() {
		return poll_type;
	}
	public void setPoll_type(String poll_type) {
		this.poll_type = poll_type;
	}
	@XmlElement(name = "ScanDevices")
	public boolean isScan_devices() {
		return scan_devices;
	}
	public void setScan_devices(boolean scan_devices) {
		this.scan_devices = scan_devices;
	}
}
