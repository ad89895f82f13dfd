// Stand-in for the licence library (not available from any registry): a validated licence.
package com.license4j;

public class License
{
	private final String licenseString;
	private final ValidationStatus validationStatus;
	private final LicenseText licenseText = new LicenseText();

	License(String licenseString, ValidationStatus validationStatus)
	{
		this.licenseString = licenseString;
		this.validationStatus = validationStatus;
	}

	public ValidationStatus getValidationStatus()
	{
		return validationStatus;
	}

	public LicenseText getLicenseText()
	{
		return licenseText;
	}

	public String getLicenseString()
	{
		return licenseString;
	}
}
