package IO;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/***
 * Template for remote objects sent to local python instance, using the Parse from a CSV command into an XML Object to send to  Python
 *
 */
@XmlRootElement(name = "RemoteCommand")
public class csvTemplateRemote {
	
	/** Type of line processed */
	private String LineType = "";
	/** module id for item being processed */
	private String Module = "";
	/** Function to called on module */
	private String Function = "";
	/** Optional pickle data which can be sent*/
	private String pickled_data = "";
	/** Dictionary of parameters to use in function call */
	@XmlElement(name = "Parameters")
	private Map<String, String> Parameters = new HashMap<>();
	/** unique id of this line */
	private String uniqueID = null;
	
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
	@XmlElement(name = "Function")
	public String getFunction() {
		return Function;
	}
	public void setFunction(String function) {
		Function = function;
	}

	/**
	 * The Parameters element comes from the annotated field, so this getter is not a second
	 * property of the same name.
	 */
	@XmlTransient
	public Map<String, String> getParameters() {
		return Parameters;
	}
	public void setParameters(Map<String, String> parameters) {
		Parameters = parameters;
	}
	
	/**
	 * Not part of the XML; stays null until set explicitly.
	 */
	@XmlTransient
	public String getUniqueID() {
		return uniqueID;
	}
	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}
	/**
	 * Unannotated, so under JAXB's default access this public getter/setter pair maps to
	 * "pickled_data"; defaults to an empty string.
	 */
	public String getPickled_data() {
		return pickled_data;
	}
	public void setPickled_data(String pickled_data) {
		this.pickled_data = pickled_data;
	}
}
