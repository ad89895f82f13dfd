package Properties;

/**
 * Platform properties used when building paths.
 */
public class AppProperties
{
	public static final String fileSeparator = System.getProperty("file.separator");
}
