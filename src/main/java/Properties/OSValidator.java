package Properties;

/**
 * Tells which operating system the program runs on, from os.name.
 */
public class OSValidator
{
	private static final String os = System.getProperty("os.name").toLowerCase();

	public static boolean isWindows()
	{
		return os.contains("win");
	}

	public static boolean isUnix()
	{
		return os.contains("nix") || os.contains("nux") || os.contains("aix");
	}
}
