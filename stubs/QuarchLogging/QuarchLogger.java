// Stand-in for the vendor logging library: one java.util.logging logger for the whole program.
package QuarchLogging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QuarchLogger
{
	public static final Logger logger = Logger.getLogger("QuarchLogger");

	public static void logMessage(Level level, String message)
	{
		logger.log(level, message);
	}

	/**
	 * Sets the named level (e.g. "CONFIG") on the logger and its handlers.
	 */
	public static void setLoggerLevel(String levelName)
	{
		Level level = Level.parse(levelName);
		logger.setLevel(level);
		for (Handler handler : logger.getHandlers())
		{
			handler.setLevel(level);
		}
	}
}
