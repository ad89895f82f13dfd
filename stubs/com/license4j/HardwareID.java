// Stand-in for the licence library (not available from any registry): identifiers of this machine.
// Each is a name-based UUID of a local value; nothing is sent over the network.
package com.license4j;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

public class HardwareID
{
	private static String id(String source)
	{
		return source == null ? "n/a" : UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
	}

	/** From the first non-loopback network interface's MAC address. */
	public static String getHardwareIDFromEthernetAddress()
	{
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				byte[] mac = ni.getHardwareAddress();
				if (!ni.isLoopback() && mac != null && mac.length > 0)
				{
					return id(Arrays.toString(mac));
				}
			}
		}
		catch (Exception e)
		{
			// no readable interface
		}
		return id(null);
	}

	/** From the root file store's name and size. */
	public static String getHardwareIDFromHDDSerial()
	{
		try
		{
			FileStore fs = Files.getFileStore(Paths.get(System.getProperty("user.home")).getRoot());
			return id(fs.name() + fs.getTotalSpace());
		}
		catch (Exception e)
		{
			return id(null);
		}
	}

	/** From the host name, read locally without a name lookup. */
	public static String getHardwareIDFromHostName()
	{
		String host = System.getenv("COMPUTERNAME");
		try
		{
			if (host == null)
			{
				host = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname")), StandardCharsets.UTF_8).trim();
			}
		}
		catch (Exception e)
		{
			// host stays null
		}
		return id(host);
	}

	/** From the volume holding the working directory. */
	public static String getHardwareIDFromVolumeSerialNumber()
	{
		try
		{
			FileStore fs = Files.getFileStore(Paths.get(System.getProperty("user.dir")));
			return id(fs.toString() + fs.type());
		}
		catch (Exception e)
		{
			return id(null);
		}
	}
}
