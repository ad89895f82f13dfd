package Properties;

import java.util.List;

/**
 * Application version and About text.
 */
public class AppVersion
{
	private static final String version = "1.13";

	public static String getQualifiedAppVersion()
	{
		return version;
	}

	/**
	 * Appends the About lines to the list, title first.
	 */
	public static void getAppHeaderInfo(List<String> lines)
	{
		lines.add("Drive Test Suite");
		lines.add("Version: " + version);
		lines.add("Copyright (c) Quarch Technology Ltd");
	}
}
