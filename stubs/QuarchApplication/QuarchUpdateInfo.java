// Stand-in for the vendor application library: the version named by the update file.
package QuarchApplication;

public class QuarchUpdateInfo
{
	private final String version;

	public QuarchUpdateInfo(String version)
	{
		this.version = version;
	}

	/**
	 * "latest" when current is at least the update file's version (dotted parts compared as
	 * numbers), else the newer version; null when the file names no usable version.
	 */
	public String isLatest(String current)
	{
		if (version == null || version.isEmpty())
		{
			return null;
		}
		try
		{
			String[] a = current.split("\\.");
			String[] b = version.split("\\.");
			for (int i = 0; i < Math.max(a.length, b.length); i++)
			{
				int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
				int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
				if (x != y)
				{
					return x > y ? "latest" : version;
				}
			}
			return "latest";
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
