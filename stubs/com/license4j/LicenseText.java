// Stand-in for the licence library (not available from any registry): licence details.
// Nothing is ever signed, so every field is absent.
package com.license4j;

import java.util.Date;

public class LicenseText
{
	public String getCustomSignedFeature(String name)
	{
		return null;
	}

	public String getUserFullName()
	{
		return null;
	}

	public String getLicenseProductName()
	{
		return null;
	}

	public String getUserEMail()
	{
		return null;
	}

	public String getUserRegisteredTo()
	{
		return null;
	}

	public String getUserCompany()
	{
		return null;
	}

	public Date getLicenseExpireDate()
	{
		return null;
	}

	public String getLicenseHardwareID()
	{
		return null;
	}
}
