/*
 * Plain bean holding the fields the server gives for one module or drive, read by the selection
 * lists.
 */
package UI_Settings;

/**
 * Details of a module or drive as the server describes it.
 */
public class customSelectionItemDetails {

	/**
	 * Every field starts as an empty string, so getters return "" rather than null until set.
	 */
	private String name = "";
	private String connType = "";
	private String qtlNum = "";
	private String ipAddress = "";
	/** "drive", or a type containing "module" */
	private String itemType = "";
	private String drive_Path = "";
	private String system_cmd = "";
	private String outputMode = "";
	/** What a drive choice answers with */
	private String standard = "";

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getConnType() {
		return connType;
	}
	public void setConnType(String connType) {
		this.connType = connType;
	}
	public String getQtlNum() {
		return qtlNum;
	}
	public void setQtlNum(String qtlNum) {
		this.qtlNum = qtlNum;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getItemType() {
		return itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	public String getDrive_Path() {
		return drive_Path;
	}
	public void setDrive_Path(String drive_Path) {
		this.drive_Path = drive_Path;
	}
	public String getSystem_cmd() {
		return system_cmd;
	}
	public void setSystem_cmd(String system_cmd) {
		this.system_cmd = system_cmd;
	}
	public String getOutputMode() {
		return outputMode;
	}
	public void setOutputMode(String outputMode) {
		this.outputMode = outputMode;
	}
	public String getStandard() {
		return standard;
	}
	public void setStandard(String standard) {
		this.standard = standard;
	}
}
