/*
 * Base log record, marshalled by JAXB as an "object" element. It holds an ID, timestamp, text,
 * result, category, a message-source list and a detail map, plus main-point and log-point flags
 * and a display colour. The type is kept twice: as free text in logObjectType and as an enum
 * parsed through LogObject_Type.getByText. Subclasses fill the protected fields directly, and
 * parseLog does nothing at this level.
 */
package Wrappers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="object") 
public class LogObject_Base implements IF_Log
{
	/**
	 * String fields start empty rather than null, so the getters return "" until a setter stores
	 * something else.
	 */
	protected String uniqueID = "";
	protected String timestamp = "";
	protected String text = "";
	protected String test_result = "";
	protected String category = "";
	
	protected List<String> messageSource = new ArrayList<String>();
	protected Map<String, String> logDetails = new HashMap<String,String>();
	protected String logObjectType = "";
	/**
	 * Stays UNKNOWN unless the one-argument constructor or setEnumType sets it.
	 */
	protected LogObject_Type enumType = LogObject_Type.UNKNOWN;
	/**
	 * Both flags default to true; LogTestResult's full constructor clears is_main_point.
	 */
	protected boolean is_main_point = true;
	protected boolean is_log_point = true;
	
	/**
	 * The default is white; subclasses replace it, for example with green or red for test results.
	 */
	protected String displayColour = "#ffffff";

	public LogObject_Base(){}
	
	public LogObject_Base(LogObject_Type type)
	{
		enumType = type;
	}

	/**
	 * The list and map are stored by reference, not copied, and enumType stays UNKNOWN because
	 * this constructor never sets it.
	 */
	public LogObject_Base(String _uniqueID, 
			 String _timestamp,
			 String _logType,
			 String _text,
			 List<String> _messageSource,     
			 Map<String, String> _logDetails){

		this.uniqueID =_uniqueID;
		this.timestamp = _timestamp;
		this.logObjectType = _logType;
		this.text = _text;
		this.messageSource =_messageSource;
		this.logDetails = _logDetails;
	}

	public String getUniqueID(){
		return uniqueID;
	}

	public void setUniqueID(String uniqueID)
	{
		this.uniqueID = uniqueID;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public LogObject_Type getEnumType(){
		return enumType;
	}

	/**
	 * Takes the type as text and converts it, while getEnumType returns the converted enum.
	 */
	public void setEnumType(String logType){
		enumType = LogObject_Type.getByText(logType);
	}

	public String getLogType() {
		return logObjectType;
	}

	public void setLogType(String logType) {
		 this.logObjectType = logType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns the stored list itself, so changes made by callers show up in this object.
	 */
	public List<String> getMessageSource() {
		return messageSource;
	}

	public void setMessageSource(List<String> messageSource) {
		this.messageSource = messageSource;
	}

	public Map<String,String> getLogDetails() {
		return logDetails;
	}

	public void setLogDetails(
			Map<String,String> logDetails) {
		this.logDetails = logDetails;
	}


	@Override
	public void parseLog()
	{
		
	}
	@Override
	public String getDisplayColour()
	{
		return displayColour;
	}
	
	@Override
	public void setDisplayColour(String Color)
	{
		displayColour  = Color;
	}
	
	public boolean get_is_main_point()
	{
		return is_main_point;
	}
	
	public void set_is_main_point(boolean is_main_point)
	{
		this.is_main_point = is_main_point;
	}

	public boolean get_is_log_point()
	{
		return is_log_point;
	}
	
	public void set_is_log_point(boolean is_log_point)
	{
		this.is_log_point = is_log_point;
	}
	
	public String getTest_result()
	{
		return test_result;
	}

	public void setTest_result(String test_result)
	{
		this.test_result = test_result;
	}
	
	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

}
