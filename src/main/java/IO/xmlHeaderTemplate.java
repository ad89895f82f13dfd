/*
 * Maps the header of a test definition file to a bean through JAXB, which binds each getter and
 * setter pair to the element named on the getter. The three transient properties are never read
 * from the XML; the program fills them in after loading.
 */
package IO;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/***
 * Header of a test definition file (.des), read with JAXB. The body of the file follows the header.
 *
 */
@XmlRootElement(name = "TestHeader")
public class xmlHeaderTemplate {

	/**
	 * Every field starts empty, so an element missing from the file reads as "" rather than null.
	 */
	private String TestName = "";
	private String TestDescription = "";
	private String TestRequirements = "";
	private String TestPoints = "";
	private String TestReporting = "";
	private String TestVersionNumber = "";
	private String Qtl_number = "";
	private String License_type = "";
	private String EstimatedTime = "";
	/**
	 * Read from the Encrypted element; stays false when that element is absent.
	 */
	private boolean DecryptReq = false;

	/** Path of the file the header was read from */
	private String fileName = "";
	/** True when the test can be run with the licences on this PC */
	private boolean hasKey = false;
	/** Licence that decrypts the body, empty when none does */
	private String validLicenseID = "";

	/**
	 * Annotations sit on the getters, so JAXB fills the fields through the matching setters.
	 */
	@XmlElement(name = "TestName")
	public String getTestName() {
		return TestName;
	}
	public void setTestName(String testName) {
		TestName = testName;
	}
	@XmlElement(name = "TestDescription")
	public String getTestDescription() {
		return TestDescription;
	}
	public void setTestDescription(String testDescription) {
		TestDescription = testDescription;
	}
	@XmlElement(name = "TestRequirements")
	public String getTestRequirements() {
		return TestRequirements;
	}
	public void setTestRequirements(String testRequirements) {
		TestRequirements = testRequirements;
	}
	@XmlElement(name = "TestPoints")
	public String getTestPoints() {
		return TestPoints;
	}
	public void setTestPoints(String testPoints) {
		TestPoints = testPoints;
	}
	@XmlElement(name = "TestReporting")
	public String getTestReporting() {
		return TestReporting;
	}
	public void setTestReporting(String testReporting) {
		TestReporting = testReporting;
	}
	@XmlElement(name = "TestVersionNumber")
	public String getTestVersionNumber() {
		return TestVersionNumber;
	}
	public void setTestVersionNumber(String testVersionNumber) {
		TestVersionNumber = testVersionNumber;
	}
	/**
	 * The element is QtlNumber, not the field's name; LicenseType and Encrypted below differ from
	 * their fields the same way.
	 */
	@XmlElement(name = "QtlNumber")
	public String getQtl_number() {
		return Qtl_number;
	}
	public void setQtl_number(String qtl_number) {
		Qtl_number = qtl_number;
	}
	@XmlElement(name = "LicenseType")
	public String getLicense_type() {
		return License_type;
	}
	public void setLicense_type(String license_type) {
		License_type = license_type;
	}
	@XmlElement(name = "EstimatedTime")
	public String getEstimatedTime() {
		return EstimatedTime;
	}
	public void setEstimatedTime(String estimatedTime) {
		EstimatedTime = estimatedTime;
	}
	@XmlElement(name = "Encrypted")
	public boolean isDecryptReq() {
		return DecryptReq;
	}
	public void setDecryptReq(boolean decryptReq) {
		DecryptReq = decryptReq;
	}

	/**
	 * XmlTransient keeps this and the two properties after it out of binding, so they hold only
	 * what the program sets.
	 */
	@XmlTransient
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	@XmlTransient
	public boolean isHasKey() {
		return hasKey;
	}
	public void setHasKey(boolean hasKey) {
		this.hasKey = hasKey;
	}
	@XmlTransient
	public String getValidLicenseID() {
		return validLicenseID;
	}
	public void setValidLicenseIDString(String validLicenseID) {
		this.validLicenseID = validLicenseID;
	}
}
