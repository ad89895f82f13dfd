// Stand-in for the licence library (not available from any registry): it refuses every licence.
package com.license4j;

import java.util.Date;

public class LicenseValidator
{
	/**
	 * Always returns a licence with status LICENSE_INVALID, whatever the arguments.
	 */
	public static License validate(String licenseString, String publicKey, String productId,
			String productEdition, String productVersion, Date currentDate, Date productReleaseDate)
	{
		return new License(licenseString, ValidationStatus.LICENSE_INVALID);
	}
}
