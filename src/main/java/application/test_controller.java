/*
 * Turns the .des test definitions under content/ into listed headers and into XML requests for the
 * server. add_test_to_list reads each file's <TestHeader> with JAXB into the shared
 * fileDescriptions list and marks whether it can run. generate_test_cmds finds that same header by
 * path, decrypts the body when needed and parses each line into a csvTemplateRemote. Listing must
 * come first for an encrypted test, since only the listed header carries the licence outcome
 * decrypt_body needs.
 */
package application;

import IO.InputProcessorSingleton;
import IO.csvTemplateRemote;
import IO.xmlHeaderTemplate;

import Properties.AppGlobals;

import QuarchLogging.QuarchLogger;

import UI_Main.enum_test_start;

import Wrappers.CmdStruct;

import com.license4j.License;

import comms_wrappers.RequestFunction;
import comms_wrappers.RequestTemplate;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import javax.xml.bind.JAXBContext;

/**
 * Reads the test definitions and builds the requests that run them on the server.
 */
public class test_controller {

	public static IntegerProperty passPoints = new SimpleIntegerProperty(0);
	public static IntegerProperty failPoints = new SimpleIntegerProperty(0);
	public static IntegerProperty errorPoints = new SimpleIntegerProperty(0);
	public static IntegerProperty warningPoints = new SimpleIntegerProperty(0);

	/**
	 * The split point of a .des file: read_header takes the text up to and including it, read_body
	 * everything after it.
	 */
	private static final String HEADER_END = "</TestHeader>";

	/**
	 * Adds the header of every test definition in content/ to the list of tests. A plain test has a
	 * key; an encrypted one only when a licence on this PC decrypts it.
	 */
	public void add_test_to_list(ProductLicense license) {
		// listFiles gives null, not an empty array, when content/ is missing or is not a folder,
		// hence the check below.
		File[] files = new File(AppGlobals.userDIR, "content").listFiles((dir, name) -> name.endsWith(".des"));
		if (files == null) {
			QuarchLogger.logMessage(Level.WARNING, "No content folder for tests");
			return;
		}
		// listFiles order is not defined, so sorting makes the list follow file names.
		Arrays.sort(files);
		for (File file : files) {
			try {
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				xmlHeaderTemplate header = read_header(text);
				// The path is stored so listed_header can find this header again by exact path
				// string.
				header.setFileName(file.getPath());
				if (!header.isDecryptReq()) {
					header.setHasKey(true);
				} else {
					// decrypt_body later picks the licence whose string equals this header's valid
					// licence id, so the header checked here is the one that must be listed.
					header.setHasKey(ProductLicense.checkLicenses(read_body(text), header, InputProcessorSingleton.getInstance().validLicenses));
				}
				InputProcessorSingleton.getInstance().fileDescriptions.add(header);
			} catch (Exception e) {
				QuarchLogger.logMessage(Level.WARNING, "Skipped test file with an unreadable header : " + file.getName());
			}
		}
	}

	public CmdStruct generate_test_init_cmd(File testFile) {
		return generate_test_cmds(testFile, enum_test_start.INIT);
	}

	/**
	 * A request to run the test in the given mode, carrying its name and lines
	 */
	public CmdStruct generate_test_cmds(File testFile, enum_test_start mode) {
		RequestFunction function = new RequestFunction();
		function.setFunction_call("run_test");
		function.setTest_mode(mode.name());
		try {
			String text = new String(Files.readAllBytes(testFile.toPath()), StandardCharsets.UTF_8);
			// The listed header is preferred, since a freshly read one lacks the licence outcome.
			xmlHeaderTemplate header = listed_header(testFile, text);
			function.setTest_name(header.getTestName());
			String body = header.isDecryptReq() ? decrypt_body(read_body(text), header) : read_body(text);
			// Splits on LF or CRLF and drops blank lines, so each remaining line becomes one
			// RemoteCommand.
			for (String line : body.split("\\r?\\n")) {
				if (!line.trim().isEmpty()) {
					function.getLines().add(read_line(line.trim()));
				}
			}
		} catch (Exception e) {
			// A request is still returned, holding only the lines added before the failure; a
			// locked test whose decryption fails goes out with none.
			QuarchLogger.logMessage(Level.WARNING, "Could not read test file " + testFile + " : " + e.getMessage());
		}
		return function_cmd(function);
	}

	public CmdStruct generate_disconnect_cmd() {
		RequestFunction function = new RequestFunction();
		function.setFunction_call("disconnect");
		return function_cmd(function);
	}

	public CmdStruct generate_shutdown_cmd() {
		RequestFunction function = new RequestFunction();
		function.setFunction_call("shutdown");
		return function_cmd(function);
	}

	/**
	 * The template's defaults make this a function request; parsedXML turns it into the text the
	 * CmdStruct carries.
	 */
	private CmdStruct function_cmd(RequestFunction function) {
		RequestTemplate template = new RequestTemplate();
		template.setFunction(function);
		return new CmdStruct(InputProcessorSingleton.getInstance().parsedXML.request_to_string(template));
	}

	/** One body line: line type, module, function, then key=value parameters */
	static csvTemplateRemote read_line(String line) {
		// Fields split on every comma, with no quoting; "Command,Check 5V rail,check,id=1" gives
		// line type Command, module Check 5V rail, function check and parameters {id=1}.
		String[] fields = line.split(",");
		csvTemplateRemote remote = new csvTemplateRemote();
		remote.setLineType(fields[0].trim());
		remote.setModule(fields.length > 1 ? fields[1].trim() : "");
		remote.setFunction(fields.length > 2 ? fields[2].trim() : "");
		// LinkedHashMap keeps the file's parameter order; a repeated key keeps its first place but
		// takes the last value.
		Map<String, String> parameters = new LinkedHashMap<>();
		for (int i = 3; i < fields.length; i++) {
			// Splitting at the first = lets a value hold =: "a=b=c" gives key a and value b=c; a
			// field without = gets an empty value.
			String[] pair = fields[i].split("=", 2);
			parameters.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
		}
		remote.setParameters(parameters);
		remote.setUniqueID(parameters.get("id"));
		return remote;
	}

	static xmlHeaderTemplate read_header(String text) throws Exception {
		String header = text.substring(text.indexOf("<TestHeader>"), text.indexOf(HEADER_END) + HEADER_END.length());
		return (xmlHeaderTemplate) JAXBContext.newInstance(xmlHeaderTemplate.class).createUnmarshaller().unmarshal(new StringReader(header));
	}

	static String read_body(String text) {
		return text.substring(text.indexOf(HEADER_END) + HEADER_END.length()).trim();
	}

	/** The listed header of this file, which holds its licence, else the header read again */
	private xmlHeaderTemplate listed_header(File testFile, String text) throws Exception {
		// Matching is by exact path string, so a relative and an absolute path to the same file
		// differ and fall back to reading the header again.
		for (xmlHeaderTemplate header : InputProcessorSingleton.getInstance().fileDescriptions) {
			if (header.getFileName().equals(testFile.getPath())) {
				return header;
			}
		}
		return read_header(text);
	}

	/** Decrypts the body with the passwords of the licence that unlocked the test */
	private String decrypt_body(String body, xmlHeaderTemplate header) throws Exception {
		for (License license : InputProcessorSingleton.getInstance().validLicenses) {
			if (!license.getLicenseString().equals(header.getValidLicenseID())) {
				continue;
			}
			String password = license.getLicenseText().getCustomSignedFeature("password");
			String group = license.getLicenseText().getCustomSignedFeature("groupListing");
			// A password feature gives one key; otherwise groupListing gives one key per
			// comma-separated entry, untrimmed; with neither, no key.
			String[] keys = password != null ? new String[] {password} : (group != null ? group.split(",") : new String[0]);
			for (String key : keys) {
				try {
					// The first key that decrypts wins; decrpytAll throws on a wrong key, which
					// moves on to the next.
					return EncryptionClass.decrpytAll(body, key);
				} catch (Exception e) {
					// wrong key, try the next one
				}
			}
		}
		// Reached when no licence matches the header or none of its keys decrypts the body.
		throw new Exception("No licence decrypts " + header.getTestName());
	}
}
