/*
 * Stores product licenses as one secret entry in a password-protected JCEKS keystore file and
 * validates them with the license library. The text is kept as the password of a PBE secret key.
 * saveLicense turns the fields into a Properties string and writes it. getLicenses reads that text
 * back, splits it into blocks and validates each one. validateLicense works on whatever string was
 * last set on the instance, so every validation is preceded by setLicenseString, and a failed
 * validation swaps licenseString for the built-in free license. Saving, loading and the existence
 * check all pick the keystore directory from the OS name in the same way. checkLicenses then tries
 * the keys carried by valid licenses to decrypt a file section.
 */
package application;

import IO.InputProcessorSingleton;
import IO.xmlHeaderTemplate;

import QuarchLogging.QuarchLogger;
import QuarchLogging.QuarchLoggerInterface;

import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.OnlineLicenseKeyCheckTimerHandler;
import com.license4j.ValidationStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.control.Alert;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class ProductLicense implements QuarchLoggerInterface{
/**
 * Windows directory: starts from APPDATA, steps up one level into Local, then two fixed
 * subfolders. It ends with a separator so the keystore file name can be appended directly.
 */
public static String keyStoreLocationDIRWIN = System.getenv("APPDATA") + File.separatorChar + ".." + File.separatorChar 
											+ "Local" + File.separatorChar 
											+ "Quarch_Technology_Ltd" + File.separatorChar 
											+ "QuarchComplianceSuite" + File.separatorChar;
/**
 * Keystore file name, appended to the OS-specific directory. When the OS matches no branch, the
 * prefix is empty and the name resolves against the working directory.
 */
private         static String     keyStoreLocation = "QuarchCSKeyStore.jceks";

public static String getKeyStoreLocation() {
	return keyStoreLocation;
}

public static void setKeyStoreLocation(String keyStoreLocation) {
	ProductLicense.keyStoreLocation = keyStoreLocation;
}

/**
 * Alias under which the single license entry is written and read. It is static, so
 * setKeyStoreAlias changes it for every instance.
 */
private static String keyStoreAlias = "QuarchCSLicense6";
/**
 * Used both as the keystore password and as the entry's protection password, on load and on store.
 */
private static String keyStorePsword = "QuarchCSKeyStorePassword";





/**
 * Public key passed to every validation; only licenses signed with the matching private key come
 * back valid.
 */
public static String publicKey = "30819f300d06092a864886f70d010101050003818d003081893032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e00043643a58f616ecf7aeecaac24ad4d36ddba2ae5c3d693d92e3b1afe08G02818100cfed7acc482a952ad464009d63134512c4510ff71dbcea60f6c0188950a4f763b930f9ed29f8515c2fc0ae5089ceb39a6296e059a468d3c6272ab6533bd3293cf0abafca5a00f00d2e7213177e892b3be40e5446e2434b3139e30ae7b823408403RSA4102413SHA512withRSA5435bc062519f5b3d518bc45c73ffda23cbd12a398cfd6d69398f9bf381f796f0203010001";





/**
 * Built-in license that validateLicense falls back to after a failed validation, and that
 * return_free_license validates directly.
 */
private static String freeLicense = "# QuarchComplianceSuite License (id: 1565256181392)5b4d71201790b49d620ad1c22e1e0039c674fa7a3379a8aac32b619d2b4ec1dbb8c89e67bbc8b324eea23f974fba2b4269737755eeff818663202041aa85b45bad817917b189952a4a3b9f1c0d164edbb0bb2abf61d398c115db6902a7209d8d3aa61c7db161e2b9d96e11fc0669a574ee1262f14751381c183540c4841e1059c80322e57fb526b7dbcde56940a34baa60f6dc996b234650ff5ced835547085f39f681a326a498e47aa6e4618390a338c7b7decbd764e53c2983af2a84252841c30b4a7bf4864eb8262b3f11e62a94190861f94958803f504de48f1c8040f2b552569d54724e39811baa3a45782ad1c9df3e9577dd192626b8d1e1aa1fc6ae731bf28d8e9e88d32921f52bd544186592e8148e44106e6e141314db290e3f39aabcfd04d9e9cf44eb473cf2159342875152a9045e7e7c5346dd2714883b79305ddbf16c9ff78f11522884a605fdfe45001ae21822a15946ca5a057bc2553b144c49113d5f13caf98682b59a7a49779e35609381e071d01dc25c4bff81a6bee6391baf8a078801dafc1b6d11fbe205ead94e1e979f5f4956b7b22c1e2b46f0f364ad6a1da9eea9d31a20bef6cd8242c68cb2eaaa5c62c910a95fd8f76fec9a6b65252142c02a1ba750ab346aa6b7f283c432231c6609b385bdcef76393488b75c6b5fbfc338af7af377786096640675a23f6fb25843921e89c21accc9d742d65abd7b4b3c0ba4dfb5b";
public static final String licenseText = "LicenseText";
public static String getFreeLicense() {
	return freeLicense;
}


/**
 * Defaults to licenseText. saveLicense writes a license-type property only when this differs from
 * licenseText.
 */
private String licenseType = licenseText;
private String licenseString;
/**
 * Initialised from licenseType at construction, so it also starts as licenseText.
 */
private String activatedLicenseType = licenseType;
private String activatedLicenseString;

private String hostname;
/**
 * Zero means no port. saveLicense skips the port property while this is 0.
 */
private int portnumber = 0;

private String activationServerAddr = null;
private String deactivationServerAddr = null;
private String validationServerAddr = null;
private String modificationServerAddr = null;
/**
 * Key/value set that saveLicense serialises and additionalChecks reads back. It lives as long as
 * the instance, so saveLicense removes keys explicitly when the matching field is null.
 */
private Properties properties = new Properties();



/**
 * Validates the activated string if one is set, otherwise licenseString, against publicKey and the
 * fixed product id. Statuses invalid, expired, maintenance expired, bad system time and hardware
 * mismatch count as failures. Product id, edition or version mismatches and any other status do
 * not. The returned License keeps the library's status either way, so callers must still check
 * getValidationStatus themselves.
 */
public License validateLicense(boolean showDialogError) {

	
	boolean beforeActivation = false;
	License license = null;
	

	String licenseStringToValidate;
	
	// The activated string takes priority when present. setLicenseString clears it, so right after
	// setLicenseString the plain string is the one validated.
	if ((activatedLicenseString != null) && (beforeActivation != true)) {
		licenseStringToValidate = activatedLicenseString;
		String licenseStringToValidateType = activatedLicenseType;
	} else {
		
		licenseStringToValidate = licenseString;
		String licenseStringToValidateType = licenseType;
	}
	
	 license = LicenseValidator.validate(licenseStringToValidate, publicKey,"QuarchComplianceSuite",null,null,null,null);
	 boolean valid = true;
	 switch (license.getValidationStatus()) {
	   case LICENSE_VALID:
			QuarchLogger.logMessage(Level.CONFIG, "License valid" );
	       break;
	   case LICENSE_INVALID:
			QuarchLogger.logMessage(Level.CONFIG, "License invalid" );
			valid = false;
	       break;
	   case LICENSE_EXPIRED:
			QuarchLogger.logMessage(Level.CONFIG, "License expired" );
			// Only the expired and hardware-mismatch cases raise a dialog, and only when the
			// caller asks for one.
			if(showDialogError)
			show_alert("License Expired", "License requires a renewal");
			valid = false;
	       break;
	   case LICENSE_MAINTENANCE_EXPIRED:
			QuarchLogger.logMessage(Level.CONFIG, "License maintenance expired" );
			valid = false;
	       break;
	   case INCORRECT_SYSTEM_TIME:
			QuarchLogger.logMessage(Level.CONFIG, "License bad system time" );
			valid = false;
	       break;
	   case MISMATCH_HARDWARE_ID:
			QuarchLogger.logMessage(Level.CONFIG, "License mismatched hardware, swapping to default license" );
			if(showDialogError)
			show_alert("Mismatched Hardware", "License validation shows a mismatch in licensed hardware");
			valid = false;
	       break;
	   case MISMATCH_PRODUCT_ID:
		   // Product mismatches leave valid true, so the current licenseString is kept.
		   QuarchLogger.logMessage(Level.CONFIG, "License mismatched product id - We don't care about this" );
	       break;
	   case MISMATCH_PRODUCT_EDITION:
			QuarchLogger.logMessage(Level.CONFIG, "License bad product edition" );
	       break;
	   case MISMATCH_PRODUCT_VERSION:
		   QuarchLogger.logMessage(Level.CONFIG, "License bad product version" );
	       break;
	       default:
	    	   QuarchLogger.logMessage(Level.CONFIG, "Defaulted with : " + license.getValidationStatus().toString());
	    	   break;
	}
	
	// After a failure, getLicenseString returns the free license and a later saveLicense would
	// store it. activatedLicenseString is left as it was.
	if (!valid) {
		this.licenseString = getFreeLicense();
	}
	return license;
}

private OnlineLicenseKeyCheckTimerHandler breakMthd() {
	return null;
}

/**
 * Collects the current fields into properties, serialises them and writes them under keyStoreAlias
 * at the OS-specific path. firstLicenseFree true replaces the stored text; false appends to it,
 * which needs the keystore file to exist already. Any exception is logged and turned into a false
 * result.
 */
public boolean saveLicense(boolean firstLicenseFree) {
	try {
		if (licenseString != null) {
			properties.setProperty("license-string", licenseString);
			QuarchLogger.logMessage(Level.CONFIG, "Setting 'license-string' property for license : " + licenseString);
		} else {
			properties.remove("license-string");
			QuarchLogger.logMessage(Level.CONFIG, "Removing 'license-string' property for license");
		}
		if (activatedLicenseString != null) {
			properties.setProperty("activated-license-string", activatedLicenseString);
			QuarchLogger.logMessage(Level.CONFIG, "Setting 'activated-license-string' property for license : " + activatedLicenseString);
		} else {
			properties.remove("activated-license-string");
			QuarchLogger.logMessage(Level.CONFIG, "Removing 'activated-license-string' property for license");
		}
		
		if (licenseType.equals(licenseText) != true) {
			properties.setProperty("license-type", licenseText);
			QuarchLogger.logMessage(Level.CONFIG, "Setting 'license-type' property for license : " + licenseText);
		}
		
		if (activatedLicenseType.equals(licenseText) != true) {
			properties.setProperty("activated-license-type", licenseText);
			QuarchLogger.logMessage(Level.CONFIG, "Setting 'activated-license-type' property for license : " + licenseText);
		}

		
		if (hostname != null) {
			properties.setProperty("floating-license-server-hostname", hostname);
			QuarchLogger.logMessage(Level.CONFIG, "Setting 'floating-license-server-hostname' property for license : " + hostname);
		} else  {
			properties.remove("floating-license-server-hostname");
			QuarchLogger.logMessage(Level.CONFIG, "Removing 'floating-license-server-hostname' property for license");
		}
		
		// A port stored by an earlier save stays in properties when the port is now 0, because it
		// is never removed here.
		if (portnumber != 0) {
			properties.setProperty("floating-license-server-port", String.valueOf(portnumber));
			QuarchLogger.logMessage(Level.CONFIG, "Setting 'floating-license-server-port' property for license : " + portnumber);
		}
			
		// Properties.toString yields text such as {license-string=A, license-type=X}. Those braces
		// are what getLicenses later splits on.
		String propstring = properties.toString();

		
		String ketStoreLocation = "";
		// Any OS name matching none of the branches keeps the empty prefix.
		String os = System.getProperty("os.name").toLowerCase();

		if (os.contains("win")) {
			ketStoreLocation = keyStoreLocationDIRWIN;
		} else if (os.contains("osx")){
			// keystore stays relative to the working directory
		} else if (os.contains("nix") || os.contains("aix") || os.contains("nux"))  {
			ketStoreLocation = get_linux_dir();
		}

		makeNewKeystoreEntry(keyStoreAlias, propstring, ketStoreLocation + keyStoreLocation , keyStorePsword, firstLicenseFree);
	return true;
		
	} catch (Exception ex){
		ex.printStackTrace();
		QuarchLogger.logMessage(Level.CONFIG, "Exception caught during save license! " + ex.getLocalizedMessage());
		return false;
	}
}

/**
 * Takes the location this class was loaded from, drops its last path component and appends a
 * content folder. For example, /opt/app/lib/app.jar becomes /opt/app/lib/content/. It does not
 * create the directory.
 */
private String get_linux_dir() {
	
	
	File f = new File(ProductLicense.class.getProtectionDomain().getCodeSource().getLocation().getPath());
	
	
	String x = f.getPath();
	String pattern = Pattern.quote(System.getProperty("file.separator"));
	String[] str_array = x.split(pattern);
	List<String> list = new ArrayList<String>(Arrays.asList(str_array));
	list.remove(list.size()-1);
	str_array = list.toArray(new String[0]);
	x = String.join(System.getProperty("file.separator"), str_array);
	String destination = x + System.getProperty("file.separator") + "content" + System.getProperty("file.separator");
	
	File county = new File(destination);
	String ketStoreLocation = destination;
	return ketStoreLocation;
}



/**
 * Loads and validates every stored license on a fresh instance and publishes only the valid ones
 * to the shared singleton's validLicenses. On any failure, such as a missing keystore file, it
 * logs and leaves the singleton's list unchanged.
 */
public static void get_licenses() {
	ProductLicense xLicense;
	try {
		xLicense = new ProductLicense();
		ArrayList<License> validLicenses = xLicense.getLicenses(true);
		InputProcessorSingleton.getInstance().validLicenses = validLicenses;
		 QuarchLogger.logMessage(Level.CONFIG, "successfully retrieved some valid licenses");
	} catch (Exception e1) {
		 QuarchLogger.logMessage(Level.WARNING, "Exception caught getting licenses");
	}
	
}

public static String getKeyStoreAlias() {
	return keyStoreAlias;
}

public static void setKeyStoreAlias(String keyStoreAlias) {
	ProductLicense.keyStoreAlias = keyStoreAlias;
}

/**
 * Copies properties back into the fields. The two type fields and the port are overwritten only
 * when their keys are present. A non-numeric port makes parseInt throw NumberFormatException.
 */
private void additionalChecks() 
{	
	licenseString = properties.getProperty("license-string");
	activatedLicenseString = properties.getProperty("activated-license-string");

	if (properties.getProperty("license-type") != null)
		licenseType = properties.getProperty("license-type");
	
	if (properties.getProperty("activated-license-type") != null)
		activatedLicenseType = properties.getProperty("activated-license-type");


	hostname = properties.getProperty("floating-license-server-hostname");

	if (properties.getProperty("floating-license-server-port") != null)
		portnumber = Integer.parseInt(properties.getProperty("floating-license-server-port"));


}

/**
 * Reads the stored text, splits it into one block per saved property set and validates each block.
 * Example: {a=1}{b=2} splits into "{a=1" and "b=2}", and stripping the braces gives "a=1" and
 * "b=2". Braces inside values are stripped as well. Read failures are logged and rethrown.
 */
public ArrayList<License> getLicenses(Boolean onlyValid) throws Exception {
	
	
	char[] charContent = null;
	try {
		charContent  = GetKeystoreLicense();
		QuarchLogger.logMessage(Level.CONFIG, "Successfully gathered the .jceks data");
	} catch (Exception e) {
		QuarchLogger.logMessage(Level.WARNING, e.getLocalizedMessage());
		throw e;
	}
	String stringContent = new String(charContent);
	ArrayList<String> allLicenses = new ArrayList<String>();
	if (stringContent.contains("}{")) {
		String[] licenseStrings = stringContent.split("\\}\\{");
		for (String item : licenseStrings) {
			allLicenses.add(item.replace("{", "").replace("}", ""));
		}
	} else {
		allLicenses.add(stringContent.replace("{", "").replace("}", ""));
	}
	// Validation goes through setLicenseString, so this instance ends up holding the last block,
	// or the free license if that block failed.
	ArrayList<License> validLicenses = sortLicensesOnValidity(allLicenses, onlyValid);
	return validLicenses;
}

/**
 * Sets the free license, which clears any activated string, validates it without dialogs and
 * returns the result.
 */
public License return_free_license() {
	String licenseString = ProductLicense.getFreeLicense();
	this.setLicenseString(licenseString);
	License tempLicense = this.validateLicense(false);
	return tempLicense;
}

/**
 * Resolves the path the same way saveLicense does, loads the JCEKS file and returns the password
 * stored in the entry's PBE key, which is the saved license text. A missing file throws
 * FileNotFoundException. A missing alias makes getEntry return null, so the next dereference
 * throws.
 */
private char[] GetKeystoreLicense() throws KeyStoreException, IOException, NoSuchAlgorithmException,
		CertificateException, FileNotFoundException, UnrecoverableEntryException, InvalidKeySpecException {
	String ketStoreLocation = "";
	String os = System.getProperty("os.name").toLowerCase();

	if (os.contains("win")) {
		ketStoreLocation = keyStoreLocationDIRWIN;
	} else if (os.contains("osx")){
		// keystore stays relative to the working directory
	} else if (os.contains("nix") || os.contains("aix") || os.contains("nux"))  {
		ketStoreLocation = get_linux_dir();
	}
	
	String entry = keyStoreAlias;
	String keystoreLocation = ketStoreLocation + keyStoreLocation;
	String keyStorePassword = keyStorePsword;
	
	KeyStore ks = KeyStore.getInstance("JCEKS");
	// Loading with null first sets up an empty store; the second load replaces it with the file's
	// contents.
	ks.load(null, keyStorePassword.toCharArray());
	KeyStore.PasswordProtection keyStorePP = new KeyStore.PasswordProtection(keyStorePassword.toCharArray());
	FileInputStream fIn = new FileInputStream(keystoreLocation);
	ks.load(fIn, keyStorePassword.toCharArray());
	// The PBE factory undoes the encoding done in makeNewKeystoreEntry: the key spec's password is
	// the original text.
	SecretKeyFactory factory = SecretKeyFactory.getInstance("PBE");
    KeyStore.SecretKeyEntry ske = (KeyStore.SecretKeyEntry) ks.getEntry(entry, keyStorePP);
    PBEKeySpec keySpec = (PBEKeySpec) factory.getKeySpec(
        ske.getSecretKey(),
        PBEKeySpec.class);
    char[] charContent = keySpec.getPassword();
	return charContent;
}

/**
 * Validates each string in order through this instance's own state. With onlyValid, only
 * LICENSE_VALID results are kept, so product mismatches that validateLicense accepts are still
 * dropped here. Without it, every result is returned, invalid ones included.
 */
private ArrayList<License> sortLicensesOnValidity(ArrayList<String> allLicenses, Boolean onlyValid) {
	ArrayList<License> returnLicenses = new ArrayList<License>();
	for (String license : allLicenses) {
		 QuarchLogger.logMessage(Level.CONFIG, "Attempting validation with license String : " + license);
	
		this.setLicenseString(license);
		License tempLicense = this.validateLicense(false);
		if (onlyValid) {
			if (tempLicense.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
				 QuarchLogger.logMessage(Level.CONFIG, "Found a valid license!");
				returnLicenses.add(tempLicense);	
			}
		} else {
			returnLicenses.add(tempLicense);
		}
	}
	
	return returnLicenses;
}

/**
 * Queues an information alert on the JavaFX application thread with a fixed support message, so
 * validateLicense returns without waiting for the dialog.
 */
private void show_alert(String Reason, String Info){

	Platform.runLater(new Runnable() {
	
			@Override
		public void run() {
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.setTitle(Reason);
				alert.setHeaderText(Info);
				alert.setContentText("New license was not added."+ "\n" + "Are you sure this is the correct License." + "\n" + "For more information contact support@vendor.example");
		
	
				alert.showAndWait();
			}
		});
}

public String getLicenseType() {
	return licenseType;
}

public void setLicenseType(String licenseType) {
	this.licenseType = licenseType;
}

public String getLicenseString() {
	return licenseString;
}

/**
 * Also resets the activated type to licenseText and clears the activated string, so the next
 * validateLicense checks this string.
 */
public void setLicenseString(String licenseString) {
	this.licenseString = licenseString;
	setActivatedLicenseType(licenseText);
	setActivatedLicenseString(null);
}

public String getActivatedLicenseString() {
	return activatedLicenseString;
}

public void setActivatedLicenseString(String activatedLicenseString) {
	this.activatedLicenseString = activatedLicenseString;
}

public String getHostname() {
	return hostname;
}

public void setHostname(String hostname) {
	this.hostname = hostname;
}

public int getPortnumber() {
	return portnumber;
}

public void setPortnumber(int portnumber) {
	this.portnumber = portnumber;
}

public String getModificationServerAddr() {
	return modificationServerAddr;
}

public void setModificationServerAddr(String modificationServerAddr) {
	this.modificationServerAddr = modificationServerAddr;
}


public String getActivatedLicenseType() {
	return activatedLicenseType;
}

public void setActivatedLicenseType(String activatedLicenseType) {
	this.activatedLicenseType = activatedLicenseType;
}
/**
 * Same read as GetKeystoreLicense, but with the alias, path and password given by the caller. It
 * returns the stored text as a String.
 */
public String getPasswordFromKeystore(String entry, 
		String keystoreLocation, String keyStorePassword) throws Exception {

	KeyStore ks = KeyStore.getInstance("JCEKS");
	ks.load(null, keyStorePassword.toCharArray());
	KeyStore.PasswordProtection keyStorePP = new KeyStore.PasswordProtection(keyStorePassword.toCharArray());
	FileInputStream fIn = new FileInputStream(keystoreLocation);
	ks.load(fIn, keyStorePassword.toCharArray());
	SecretKeyFactory factory = SecretKeyFactory.getInstance("PBE");
    KeyStore.SecretKeyEntry ske = (KeyStore.SecretKeyEntry) ks.getEntry(entry, keyStorePP);
    PBEKeySpec keySpec = (PBEKeySpec) factory.getKeySpec(
        ske.getSecretKey(),
        PBEKeySpec.class);
    char[] password = keySpec.getPassword();
	int[] ascii_stuff  = new int[password.length];
	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < password.length; i++) {
		ascii_stuff[i] = (int)password[i];
		sb.append(new Character((char)ascii_stuff[i]).toString());
	}
	return new String(password);
}

/**
 * When firstLicenseFree is false, reads the existing text and prepends it, so the stored text
 * accumulates blocks. That read always uses the static alias and password, whatever entry and
 * keyStorePassword say. The text is then encoded as a PBE secret key and written as the only entry
 * of a new keystore that overwrites the file.
 */
public void makeNewKeystoreEntry(String entry, String entryPassword, 
		String keyStoreLocation, String keyStorePassword, boolean firstLicenseFree ) throws Exception {

	 QuarchLogger.logMessage(Level.CONFIG, "Making new keystore entry");
	String loadedLicense = "";
	if (!firstLicenseFree) {
		 QuarchLogger.logMessage(Level.CONFIG, "New keystore entry is not free license.");
		loadedLicense = getPasswordFromKeystore(keyStoreAlias, keyStoreLocation, keyStorePsword);
		if (!loadedLicense.isEmpty()) {
			 QuarchLogger.logMessage(Level.CONFIG, "Successfully added string from last loaded license.");
			
		} else {
			 QuarchLogger.logMessage(Level.CONFIG , "Last loaded license return empty string!");
			
		}
		
		// Example: stored {license-string=A} plus new {license-string=B} gives
		// {license-string=A}{license-string=B}, which getLicenses splits back into two blocks.
		entryPassword = loadedLicense + entryPassword;
	}
	 QuarchLogger.logMessage(Level.CONFIG , "New license string to save : " + entryPassword);
	SecretKeyFactory factory = SecretKeyFactory.getInstance("PBE");

    SecretKey generatedSecret = factory.generateSecret(new PBEKeySpec(entryPassword.toCharArray()));

	KeyStore ks = KeyStore.getInstance("JCEKS");
	// Starts from an empty store, so any other entries in the old file are lost when the file is
	// overwritten.
	ks.load(null, keyStorePassword.toCharArray());
	KeyStore.PasswordProtection keyStorePP = new KeyStore.PasswordProtection(keyStorePassword.toCharArray());
	ks.setEntry(entry, new KeyStore.SecretKeyEntry(generatedSecret), keyStorePP);
	FileOutputStream fos = new FileOutputStream(keyStoreLocation);
    ks.store(fos, keyStorePassword.toCharArray());
    fos.close();
}

/**
 * Creates the OS-specific directory with mkdirs and returns false when it is missing. Otherwise it
 * returns whether the keystore file exists as a regular file.
 */
public boolean checkExists() {
	
	
	String ketStoreLocation = "";
	String os = System.getProperty("os.name").toLowerCase();

	if (os.contains("win")) {
		ketStoreLocation = keyStoreLocationDIRWIN;
	} else if (os.contains("osx")){
		// keystore stays relative to the working directory
	} else if (os.contains("nix") || os.contains("aix") || os.contains("nux"))  {
		
		ketStoreLocation = get_linux_dir();

	}
	
	
	
	File directory = new File(ketStoreLocation);
	  if (!directory.exists()) {
		  QuarchLogger.logMessage(Level.INFO, "Directory for " + ProductLicense.keyStoreLocation + " does not exist, creating a new.");
	      directory.mkdirs();
	      return false;
	  }
	  String dir = ketStoreLocation + keyStoreLocation;
	  File ff = new File(dir);
	  // False here means the directory exists but holds no keystore file.
	  if (!ff.isFile()) {
		  QuarchLogger.logMessage(Level.WARNING, "Failed to create a new file in keystore location!!!");
		  return false;
	  } else {
		  return true;
	  }
	  

}

/**
 * Tries each license in list order. A license with a signed password feature is tried with that
 * key only, even if it also has groupListing. Otherwise each comma-separated groupListing entry is
 * tried untrimmed, so "k1, k2" tries "k1" and then " k2". The first successful decryption records
 * the license string on retObj and returns true; a group match also sets the license type label.
 * Decryption exceptions are swallowed and the next key is tried.
 */
public static boolean checkLicenses(String bottomSection, xmlHeaderTemplate retObj, ArrayList<License> validLicenses) {

	for (License tempLicense : validLicenses) {
		if (tempLicense.getLicenseText().getCustomSignedFeature("password") != null) {
			try {
				EncryptionClass.decrpytAll(bottomSection, tempLicense.getLicenseText().getCustomSignedFeature("password"));
				retObj.setValidLicenseIDString(tempLicense.getLicenseString());
				return true;
			} catch (Exception ff) {
				// wrong key, try the next license
			}
		} else if (tempLicense.getLicenseText().getCustomSignedFeature("groupListing") != null) {
			String SplitList[] = tempLicense.getLicenseText().getCustomSignedFeature("groupListing").split(",");
			
			for (String tempItem : SplitList) {
				try {
					EncryptionClass.decrpytAll(bottomSection, tempItem);
					retObj.setValidLicenseIDString(tempLicense.getLicenseString());
					 QuarchLogger.logMessage(Level.WARNING, "File was decrypted with a current license: " + retObj.getFileName());
					retObj.setLicense_type("YES: QTL2415_GOLD");
					return true;
				} catch (Exception exx) {
					// wrong key, try the next group entry
				}
			}
		}
	}
	// When no key worked, the result is true only if retObj already carried a non-empty license
	// ID.
	if (retObj.getValidLicenseID().isEmpty()) {
		return false;
	} else {
		return true;
	}
}
	
}
