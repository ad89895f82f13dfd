package IO;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/***
 * Template for local objects sent to the GUI for add and update to the CSV report.
 *
 */
@XmlRootElement(name = "LocalCommand")
public class csvTemplateLocal {
	
	/** Line number of CSV file */
	private String LineNumber = "";
	/** Type of line processed */
	private String LineType = "";
	/** module id for item being processed */
	private String Module = "";
	/** Number unique to this line number */
	@XmlTransient
	private int uniqueID;
	

	/**
	 * The JAXB element names are taken from these annotated getters.
	 */
	@XmlElement(name = "LineNumber")
	public String getLineNumber() {
		return LineNumber;
	}
	public void setLineNumber(String lineNumber) {
		LineNumber = lineNumber;
	}
	@XmlElement(name = "LineType")
	public String getLineType() {
		return LineType;
	}
	public void setLineType(String lineType) {
		LineType = lineType;
	}
	@XmlElement(name = "Module")
	public String getModule() {
		return Module;
	}
	public void setModule(String module) {
		Module = module;
	}
	
	/**
	 * Not part of the XML; after unmarshalling it stays 0 until set.
	 */
	@XmlTransient
	public int getUniqueID() {
		return uniqueID;
	}
	public void setUniqueID(int uniqueID) {
		this.uniqueID = uniqueID;
	}
}
