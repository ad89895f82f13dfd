/*
 * Log record for one test result. Both constructors tag it with the TESTRESULT type. The full
 * constructor also clears the main-point flag and picks a colour from the result text: green for
 * "true" and red for "false", ignoring case. An empty result logs a warning instead. The record
 * also carries group, sub-group and checkpoint ID strings.
 */
package Wrappers;

import QuarchLogging.QuarchLogger;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class LogTestResult extends LogObject_Base implements IF_Log
{
	public static String colorString = "-fx-background-color: #4d4d4d;";
	
	public String log_group = "";
	public String log_sub_group = "";
	public String check_point_id = "";
	
	public String getCheck_point_id()
	{
		return check_point_id;
	}

	public void setCheck_point_id(String check_point_id)
	{
		this.check_point_id = check_point_id;
	}

	public String getLog_group()
	{
		return log_group;
	}

	public void setLog_group(String log_group)
	{
		this.log_group = log_group;
	}
	
	public String getLog_sub_group()
	{
		return log_sub_group;
	}

	public void setLog_sub_group(String log_sub_group)
	{
		this.log_sub_group = log_sub_group;
	}
	
	public LogTestResult()
	{
		super(LogObject_Type.TESTRESULT);
	}
	
	public LogTestResult(String _uniqueID,
			 String _timestamp,
			 String _logType,
			 String _text,
			 List<String> _messageSource,     
			 Map<String, String> _logDetails,
			 String _result_string)
	{
		// The fields are assigned here rather than through the base class's six-argument
		// constructor, which would leave enumType as UNKNOWN.
		super(LogObject_Type.TESTRESULT);
		
		uniqueID =_uniqueID;
		timestamp = _timestamp;
		logObjectType = _logType;
		text = _text;
		messageSource =_messageSource;
		logDetails = _logDetails;
		is_main_point = false;
		test_result = _result_string;
		// Any non-empty value other than true or false keeps the default white colour and logs no
		// warning.
		if(!_result_string.isEmpty())
		{
			if(_result_string.equalsIgnoreCase("true"))
				this.setDisplayColour("#6dd672");
			else if (_result_string.equalsIgnoreCase("false"))
				this.setDisplayColour("#ff9696");
		}
		else
		{
			QuarchLogger.logMessage(Level.WARNING ,"A test result was sent without a true / false");
		}
	}
	
}
