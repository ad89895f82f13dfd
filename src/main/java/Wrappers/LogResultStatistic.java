package Wrappers;

/**
 * A measured statistic of a test, with its value, units and chart category.
 */
public class LogResultStatistic extends LogTestResult implements IF_Log
{
	public String value = "";
	public String units = "";

	public LogResultStatistic()
	{
		enumType = LogObject_Type.STATISTIC;
		is_main_point = false;
	}
}
