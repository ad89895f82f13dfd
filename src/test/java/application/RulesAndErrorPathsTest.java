/*
 * Exercises the program's classes directly with JUnit 5, reaching a private method by reflection
 * and shared singletons and globals through their fields. A test that changes shared state saves
 * it first and restores it in a finally block, and files a test writes go under a fresh @TempDir
 * folder. Three tests read .des files from the real content folder relative to the working
 * directory, so it must be present. Helpers at the end build log object messages, encrypted bodies
 * and saved run folders in the formats the readers expect.
 */
package application;

// Rules and error paths the jobs rest on, on the program's own classes without a window: tree id placement, the key check of
// encrypted tests, the licence gate of the test list, test-compare pre-checks, log object parsing, unknown server requests.

import IO.InputProcessorSingleton;
import IO.xmlHeaderTemplate;
import IO.xmlParser;
import Properties.AppGlobals;
import UI_Main.UI_MainSceneController;
import UI_Main.enum_test_start;
import Wrappers.CmdStruct;
import Wrappers.LogObject_Base;
import Wrappers.LogObject_Type;
import Wrappers.LogResultStatistic;
import Wrappers.LogTestResult;
import testComparison.test_compare_pre_checks;
import testComparison.test_object;
import torririo.ClientResponse;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class RulesAndErrorPathsTest {

	@TempDir
	Path tmp;

	@Test
	void treeNodeGoesOnlyUnderAStrictIdAncestor() throws Exception {
		// find_if_child is private and static, so it is reached by reflection and invoked with a
		// null target.
		Method child = UI_MainSceneController.class.getDeclaredMethod("find_if_child", String.class, String.class);
		child.setAccessible(true);
		assertTrue((Boolean) child.invoke(null, "1.2.3", "1.2"));
		assertTrue((Boolean) child.invoke(null, "1.2.3", "1"));
		// None of these pairs is a descendant: equal ids, siblings, a sibling's child, 10.1 whose
		// text starts with 1 but not at a dot, a parent given as child, unrelated roots.
		for (String[] no : new String[][] {{"1.2", "1.2"}, {"1.3", "1.2"}, {"1.3.1", "1.2"}, {"10.1", "1"}, {"1", "1.2"}, {"2", "1"}})
			assertFalse((Boolean) child.invoke(null, no[0], no[1]), no[0] + " under " + no[1]);
	}

	@Test
	void encryptedBodyOpensWithItsPasswordAndNoOther() throws Exception {
		// A round trip through the test's own encrypt checks the layout decrpytAll reads.
		String body = encrypt("Command,Check 5V rail,check,id=1", "right");
		assertEquals("Command,Check 5V rail,check,id=1", EncryptionClass.decrpytAll(body, "right"));
		String gold = body(new File("content/drive_endurance_gold.des"));
		List<String> accepted = new ArrayList<>();
		// A thousand wrong passwords are tried on a real encrypted body; any that decrypts without
		// throwing is collected and fails the test.
		for (int i = 0; i < 1000; i++) {
			try {
				EncryptionClass.decrpytAll(gold, "key" + i);
				accepted.add("key" + i);
			} catch (Exception wrongKey) {
				// refused, as it must be
			}
		}
		assertEquals(List.of(), accepted, "wrong passwords that open the encrypted test");
	}

	@Test
	void testListKeysPlainTestsOnlySkipsUnreadableHeaderAndSendsNoLinesOfLockedTest() throws Exception {
		// add_test_to_list reads userDIR/content, so the real .des files are copied into a content
		// folder under the temp dir.
		Path content = Files.createDirectory(tmp.resolve("content"));
		for (File f : new File("content").listFiles((d, n) -> n.endsWith(".des")))
			Files.copy(f.toPath(), content.resolve(f.getName()));
		Files.writeString(content.resolve("broken.des"), "no header here");
		List<xmlHeaderTemplate> list = InputProcessorSingleton.getInstance().fileDescriptions;
		// fileDescriptions and userDIR are shared state, saved here and restored in finally.
		List<xmlHeaderTemplate> saved = new ArrayList<>(list);
		String userDir = AppGlobals.userDIR;
		try {
			list.clear();
			AppGlobals.userDIR = tmp.toString();
			new test_controller().add_test_to_list(new ProductLicense());
			Map<String, xmlHeaderTemplate> byName = list.stream().collect(Collectors.toMap(xmlHeaderTemplate::getTestName, Function.identity()));
			// Three entries: broken.des must be skipped, so the copied content is expected to hold
			// three readable tests.
			assertEquals(3, list.size());
			xmlHeaderTemplate gold = byName.get("Drive endurance (gold)"), power = byName.get("Power margining (free)");
			// The gold test is encrypted and stays locked, with no valid licence id recorded.
			assertEquals(List.of(true, false, ""), List.of(gold.isDecryptReq(), gold.isHasKey(), gold.getValidLicenseID()));
			assertEquals(List.of(true, "FREE"), List.of(power.isHasKey(), power.getLicense_type()));
			// Generating the locked test's request still returns one, but with no RemoteCommand
			// lines, as its body cannot be decrypted.
			assertFalse(new test_controller().generate_test_cmds(new File(gold.getFileName()), enum_test_start.START).command.contains("<RemoteCommand>"));
		} finally {
			list.clear();
			list.addAll(saved);
			AppGlobals.userDIR = userDir;
		}
	}

	@Test
	void runRequestCarriesEachLineParametersOnce() {
		String request = new test_controller().generate_test_cmds(new File("content/power_margining_free.des"), enum_test_start.START).command;
		assertTrue(request.contains("<Parameters><entry>"));
		// The parameters map must be marshalled under Parameters only, not a second time under a
		// lowercase name.
		assertFalse(request.contains("<parameters>"), request);
	}

	@Test
	void comparePreChecksNameTheReasonAndAFolderWithoutRunIsRefused() throws Exception {
		// Arguments are folder, test name, result count, statistic count: more has one result
		// more, fewerStats one statistic fewer, other another name.
		test_object a = run("a", "Power", 2, 2), more = run("b", "Power", 3, 2), fewerStats = run("c", "Power", 2, 1), other = run("d", "Drive", 2, 2);
		assertTrue(new test_compare_pre_checks(a, more).getIsValid());
		assertEquals("Second test has fewer results than the first", new test_compare_pre_checks(more, a).getFail_reason());
		assertEquals("Second test has fewer statistics than the first", new test_compare_pre_checks(a, fewerStats).getFail_reason());
		assertEquals("Tests are not the same test : Power / Drive", new test_compare_pre_checks(a, other).getFail_reason());
		// An empty folder has no index.json, so opening it throws.
		assertThrows(Exception.class, () -> new test_object(Files.createDirectory(tmp.resolve("empty")).toFile()));
	}

	@Test
	void logObjectsParseIntoResultsStatisticsOrEntriesPlacedById() {
		xmlParser parser = new xmlParser();
		LogObject_Base result = parser.loadXmlToLogObject(object("testResult", "<testResult>false</testResult><group>Power</group><subGroup>12V</subGroup>"), true);
		assertTrue(result instanceof LogTestResult && !result.get_is_main_point());
		assertEquals(List.of("#ff9696", "Power", "12V"), List.of(result.getDisplayColour(), ((LogTestResult) result).getLog_group(), ((LogTestResult) result).getLog_sub_group()));
		LogObject_Base stat = parser.loadXmlToLogObject(object("statistic", "<value>1.24</value><units>A</units><category>Current</category>"), true);
		assertTrue(stat instanceof LogResultStatistic && !stat.get_is_main_point());
		assertEquals(List.of("1.24", "A", "Current"), List.of(((LogResultStatistic) stat).value, ((LogResultStatistic) stat).units, stat.getCategory()));
		LogObject_Base warning = parser.loadXmlToLogObject(object("warning", ""), true);
		// A warning is a main point and keeps the uniqueID of the message.
		assertEquals(List.of(LogObject_Type.WARNING, true, "1.2.1"), List.of(warning.getEnumType(), warning.get_is_main_point(), warning.getUniqueID()));
		// A logObject request with no object element gives null.
		assertNull(parser.loadXmlToLogObject("<Request><RequestType>logObject</RequestType></Request>", true));
	}

	@Test
	void serverRequestOfUnknownTypeOrCutShortIsAnsweredNotComplete() {
		ClientResponse reply = new ClientResponse();
		assertFalse(reply.handle_request(new CmdStruct("<Request><RequestType>bogus</RequestType></Request>")).isFunction_complete());
		// The second message stops after Value without closing tags; the parser is expected to
		// give null, so handle_request returns before the switch.
		assertFalse(reply.handle_request(new CmdStruct("<Request><RequestType>progress</RequestType><Value>0.5")).isFunction_complete());
	}

	/**
	 * Wraps the given fields in a logObject request with id 1.2.1, a timestamp, text t and one min
	 * detail.
	 */
	static String object(String type, String fields) {
		return "<Request><RequestType>logObject</RequestType><object><uniqueID>1.2.1</uniqueID><timestamp>10:00:00</timestamp><logType>" + type
				+ "</logType><text>t</text>" + fields + "<logDetails><detail key=\"min\">1</detail></logDetails></object></Request>";
	}

	/**
	 * Takes the text after </TestHeader>, trimmed, as read_body does.
	 */
	static String body(File des) throws Exception {
		String text = Files.readString(des.toPath());
		return text.substring(text.indexOf("</TestHeader>") + "</TestHeader>".length()).trim();
	}

	/** The body format EncryptionClass reads: Base64 of a 16 byte IV then AES-128-CBC, key from SHA-256 of the password */
	static String encrypt(String text, String password) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV is a zero-filled array, and the 16 bytes left at the start of the output stay
		// zero, so decrpytAll reads back that same IV.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] all = new byte[16 + sealed.length];
		System.arraycopy(sealed, 0, all, 16, sealed.length);
		return Base64.getEncoder().encodeToString(all);
	}

	/** A saved run folder as the program writes it */
	test_object run(String folder, String name, int results, int statistics) throws Exception {
		Path dir = Files.createDirectory(tmp.resolve(folder));
		// index.json carries the Test name key the pre-checks compare.
		Files.writeString(dir.resolve("index.json"), "{\"Test name\":\"" + name + "\",\"Status\":\"PASSED\"}");
		Files.writeString(dir.resolve("results.json"), entries(results, "\"result\":\"true\""));
		Files.writeString(dir.resolve("statistics.json"), entries(statistics, "\"value\":\"1\",\"units\":\"V\""));
		return new test_object(dir.toFile());
	}

	/**
	 * Builds a JSON array of n objects with ids 0 to n-1, group G, subgroup S and the given extra
	 * fields; n = 2 gives two objects.
	 */
	static String entries(int n, String fields) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < n; i++)
			list.add("{\"id\":\"" + i + "\",\"group\":\"G\",\"subgroup\":\"S\"," + fields + "}");
		return "[" + String.join(",", list) + "]";
	}
}
