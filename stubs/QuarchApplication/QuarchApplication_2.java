// Stand-in for the vendor application library: log file setup and update check.
package QuarchApplication;

import QuarchLogging.QuarchLogger;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public interface QuarchApplication_2
{
	/**
	 * Adds rotating log files ~/<appName>0.log .. ~/<appName>(count-1).log to the program's logger.
	 */
	static void initQuarchApp(String appName, int logFileBytes, int logFileCount)
	{
		try
		{
			FileHandler handler = new FileHandler("%h/" + appName + "%g.log", logFileBytes, logFileCount, true);
			handler.setFormatter(new SimpleFormatter());
			QuarchLogger.logger.addHandler(handler);
		}
		catch (Exception e)
		{
			QuarchLogger.logMessage(Level.WARNING, "Could not open log file: " + e.getMessage());
		}
	}

	/**
	 * Reads the update file at url, or at the system property quarch.update.url when it is set and not empty.
	 * File format: <update><version>1.14</version></update>
	 * Returns null when the file cannot be read.
	 */
	static QuarchUpdateInfo getUpdateInfo(String url)
	{
		try
		{
			String setting = System.getProperty("quarch.update.url", "");
			URLConnection conn = new URL(setting.isEmpty() ? url : setting).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			try (InputStream in = conn.getInputStream())
			{
				NodeList versions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("version");
				return new QuarchUpdateInfo(versions.getLength() > 0 ? versions.item(0).getTextContent().trim() : null);
			}
		}
		catch (Exception e)
		{
			QuarchLogger.logMessage(Level.CONFIG, "Update information unavailable: " + e.getMessage());
			return null;
		}
	}
}
