/*
 * Drives the desktop program through nineteen ordered scenarios with TestFX, all inside one
 * running instance, so each test depends on what earlier ones left behind: the licence store
 * written at first start, the server connection, the prepared test and the run folders saved under
 * the chosen save directory. A Python server from stubs/test_server.py starts on a free port
 * before all tests and is destroyed after them, and ClientMain.PORT is set to that port. Tests
 * find nodes by CSS id, answer dialogs by their text, and read the log tree, counters and saved
 * JSON files. Each wait goes through until, which polls for up to 20 seconds.
 */
package torririo;

// End to end: the real program from its first start, its main window driven with TestFX against the stand-in test server (jobs 1-18).

import IO.InputProcessorSingleton;
import IO.xmlHeaderTemplate;
import Properties.AppGlobals;
import UI_Main.UI_CListCellTestController;
import UI_Main.UI_ShowDevices;
import UI_Main.UI_TestCompareController;
import UI_Main.customDropDownElementMDNS;
import UI_Main.customListCellElementTest;
import UI_Main.customTreeItem;
import UI_Settings.UI_UpgradeScene;
import UI_Settings.customTestSelectionWrapper;
import Wrappers.CmdStruct;
import Wrappers.LogObject_Base;
import Wrappers.LogObject_Type;
import application.DriveTestSuite_Main;
import application.ProductLicense;
import report_generation.export_csv;
import testComparison.test_object;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.*;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

@SuppressWarnings("unchecked")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProgramJobsEndToEndTest {

	/**
	 * Display names of the three tests. The list shows them sorted as DRIVE, GOLD, POWER. GOLD is
	 * the one that gets an Upgrade button under the free licence.
	 */
	static final String POWER = "Power margining (free)", DRIVE = "Drive detection (free)", GOLD = "Drive endurance (gold)";
	/**
	 * One robot serves every test and static helper.
	 */
	static final FxRobot robot = new FxRobot();
	/**
	 * Static, so one temporary directory lasts for the whole class. It is the first save directory
	 * and also holds the bad licence file.
	 */
	@TempDir
	static Path tmp;
	/**
	 * keystore is the licence store that the program writes on first start. runs is the save
	 * directory chosen in test 3, and every run folder and CSV lands under it.
	 */
	static Path keystore, runs;
	/**
	 * Handle of the Python server process. Test 19 waits on it after stopping it from the menu.
	 */
	static Process server;
	/**
	 * Root of the main window. It stays null until test 1 finds the shown stage, and node()
	 * searches only below it.
	 */
	static Parent main;

	@BeforeAll
	static void startStandIn() throws Exception {
		// Set before the program starts, so anything it saves before test 3 goes into the
		// temporary directory.
		AppGlobals.Save_directory = tmp.toString();
		// The store lies in a "content" folder beside the directory or jar that holds
		// ProductLicense. Deleting it next forces the no-licence first-start path.
		keystore = Paths.get(ProductLicense.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.resolveSibling("content").resolve("QuarchCSKeyStore.jceks");
		Files.deleteIfExists(keystore);
		int port;
		// Port 0 makes the OS pick a free port. The socket is closed before the server starts so
		// the server can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Output goes to a file rather than a pipe, so the server never blocks on unread output.
		server = new ProcessBuilder("python3", "stubs/test_server.py", "--port", String.valueOf(port)).redirectErrorStream(true)
				.redirectOutput(new File("target/stand-in.log")).start();
		ClientMain.PORT = port;
		// A refused connection throws, which until treats as false, so this polls until the server
		// accepts.
		until(() -> {
			try (Socket s = new Socket("127.0.0.1", ClientMain.PORT)) {
				return true;
			}
		});
	}

	@BeforeEach
	void requireStartedProgram(TestInfo test) {
		// Test 1 is the one that sets main. A failed start then fails every later test at once
		// instead of each waiting on lookups into a null root.
		if (test.getTestMethod().get().getAnnotation(Order.class).value() > 1)
			assertNotNull(main, "the program did not start");
	}

	@AfterAll
	static void stopStandIn() {
		// By this point test 19 has normally stopped the server through the menu, so this may act
		// on a process that has already exited.
		server.destroy();
	}

	@Test
	@Order(1)
	void firstStartSavesFreeLicenceAlertsAndShowsRestartBar() throws Exception {
		// setupApplication blocks until start() returns, and start() waits on the licence alert.
		// It therefore runs on its own thread while this thread answers the alert.
		FxToolkit.registerPrimaryStage();
		new Thread(() -> {
			try {
				FxToolkit.setupApplication(DriveTestSuite_Main.class);
			} catch (Exception e) {
				// start() returns once the alert below is answered
			}
		}).start();
		answer("No Valid Drive Test Suite License", ButtonType.OK);
		// uiStage is read only after the alert is dismissed and the stage is shown.
		until(() -> AppGlobals.uiStage != null && AppGlobals.uiStage.isShowing());
		main = AppGlobals.uiStage.getScene().getRoot();
		until(() -> node("#Hbox_restart").isVisible());
		// The restart bar's first background fill must be red.
		assertEquals(Color.RED, ((HBox) node("#Hbox_restart")).getBackground().getFills().get(0).getFill());
		assertTrue(node("#btn_init_mode").isDisabled());
		// A non-empty store shows that the free licence was saved on first start.
		assertTrue(Files.size(keystore) > 0);
		assertTrue(AppGlobals.uiStage.getTitle().endsWith(" 1.13"));
	}

	@Test
	@Order(2)
	void testListShowsHeadersUpgradeForLockedTestDescriptionAndOneTestOn() throws Exception {
		TableView<customListCellElementTest> tests = node("#TV_Tests");
		// The items are the test names in list order, which is alphabetical here.
		assertEquals(List.of(DRIVE, GOLD, POWER), tests.getItems().stream().map(customListCellElementTest::getName).collect(Collectors.toList()));
		// The visible columns read as name, version, code and tier. The text comes from each cell,
		// or from its Labeled graphic when it has one.
		assertEquals(List.of(DRIVE, "1", "QTL2001", "FREE"), cells(testRow(DRIVE)));
		assertEquals(List.of(POWER, "1.2", "QTL2000", "FREE"), cells(testRow(POWER)));
		// The locked test's row holds a button. Clicking it opens Settings with the licensing pane
		// showing.
		Button upgrade = robot.from(testRow(GOLD)).lookup(".button").queryAs(Button.class);
		assertEquals("Upgrade", upgrade.getText());
		robot.clickOn(upgrade);
		Parent settings = window("Settings");
		assertTrue(settings.lookup("#pane_licensing").isVisible());
		close(settings);
		robot.clickOn(testRow(DRIVE));
		// The description is a TextFlow, so text() joins its Text children before the contains
		// checks.
		until(() -> text(node("#TF_TestsTabDesc")).contains("No Requirements"));
		assertTrue(text(node("#TF_TestsTabDesc")).contains("None Specified"));
		assertTrue(text(node("#TF_TestsTabDesc")).contains("Unspecified for this test"));
		// One click on the power row switches it on. The wait then demands that it is the only
		// test switched on.
		robot.clickOn(testRow(POWER));
		until(() -> tests.getItems().stream().filter(customListCellElementTest::isOn).map(customListCellElementTest::getName)
				.collect(Collectors.toList()).equals(List.of(POWER)));
	}

	@Test
	@Order(3)
	void settingsSaveDirectoryWriteHardwareIdsRefuseLicenceFileAndLicenceMenuOpensLicensing() throws Exception {
		// The folder must exist before it is typed in as the save directory. Later tests read runs
		// and the CSV from here.
		runs = Files.createDirectory(tmp.resolve("runs"));
		menu("mi_settings");
		Parent s = window("Settings");
		assertTrue(s.lookup("#pane_general").isVisible());
		robot.interact(() -> ((TextField) s.lookup("#tf_save_dir")).setText(runs.toString()));
		click(s, "#btn_save_dir");
		answer("Saved directory", ButtonType.OK);
		assertEquals(runs.toString(), AppGlobals.Save_directory);
		click(s, "#btn_licensingTab");
		// The first click, with name and PO empty, only shows the two required markers. The second
		// click, after both are filled, writes the file.
		click(s, "#Btn_genHardwareID");
		assertTrue(s.lookup("#required_name").isVisible() && s.lookup("#required_po").isVisible());
		robot.interact(() -> {
			((TextField) s.lookup("#ti_name")).setText("Tester");
			((TextField) s.lookup("#ti_po")).setText("PO-7");
		});
		click(s, "#Btn_genHardwareID");
		answer("QuarchHardwareID.txt", ButtonType.OK);
		String ids = Files.readString(runs.resolve("QuarchHardwareID.txt"));
		// Each label line must appear in the file. The ID values after the colons are not checked.
		for (String line : List.of("Customer name : Tester", "PO Number : PO-7", "Ethernet ID : ", "HDD ID : ", "HostName ID : ", "Volume ID : "))
			assertTrue(ids.contains(line), line);
		// The content is not a licence, so validation must end in the saving-error alert.
		Path licence = Files.writeString(tmp.resolve("bad.lic"), "not a licence");
		robot.interact(() -> ((TextField) s.lookup("#TF_LicenseLocation")).setText(licence.toString()));
		click(s, "#btn_ValidateLicense");
		answer("An error occured during saving of license", ButtonType.OK);
		click(s, "#btn_supportTab");
		close(s);
		// The licence menu item opens the same Settings window, but on the licensing pane.
		menu("mi_license");
		assertTrue(window("Settings").lookup("#pane_licensing").isVisible());
		close(window("Settings"));
	}

	@Test
	@Order(4)
	void connectShowsFailureAlertWithoutServerThenConnectsByEnterKey() throws Exception {
		// Nothing listens on this second loopback address, so the connect attempt fails with an
		// alert.
		connect("127.0.0.2");
		answer("Invalid connection to QCS server", ButtonType.OK);
		until(() -> icon().endsWith("disconnected.png") && node("#btn_NewConnection").isVisible());
		ComboBox<?> box = node("#CB_IPAddress");
		// The editor text is set directly. Enter is then typed into it, so the key path to connect
		// is exercised rather than the connect button.
		robot.interact(() -> box.getEditor().setText("127.0.0.1"));
		// The main window must hold focus for the typed Enter to reach the combo box editor.
		front(main);
		robot.clickOn(box.getEditor()).type(KeyCode.ENTER);
		until(() -> text(node("#lb_connStatusBar")).equals("Server Status: Connected"));
		WaitForAsyncUtils.waitForFxEvents(); // the label is set first in the same FX task that shows the buttons
		assertTrue(icon().endsWith("status_connected.png"));
		assertTrue(node("#btn_disconnect").isVisible());
		assertFalse(node("#btn_NewConnection").isVisible());
	}

	@Test
	@Order(5)
	void initByDoubleClickShowsPreparedAndOffersStart() throws Exception {
		// the Init button stays disabled under the restart bar of a first start, so the row's double click prepares
		robot.doubleClickOn(testRow(POWER));
		// Preparing ends with status PREPARED and the Start button shown.
		until(() -> "PREPARED".equals(text(node("#lb_test_status"))) && node("#btn_StartTests").isVisible());
		assertTrue(node("#MonitorPane").isVisible());
	}

	@Test
	@Order(6)
	void customVariablesWindowSendsEditedValueAndCancelKeepsIt() throws Exception {
		robot.clickOn((Node) node("#btn_custom_variables"));
		Parent cv = window("Custom Variables");
		// The cell showing "2" is the loops value. A double click opens it for editing, and Enter
		// commits "3".
		click(() -> robot.from(cv).lookup(".table-cell").match(LabeledMatchers.hasText("2")).query(), 2);
		robot.write("3").type(KeyCode.ENTER);
		click(cv, "#btn_save");
		// Saving sends the values to the server. The test waits until no test runs and Start is
		// back.
		until(() -> !AppGlobals.test_running.get() && node("#btn_StartTests").isVisible());
		assertEquals(Map.of("loops", "3"), InputProcessorSingleton.current_test.current_test_cVariables);
		robot.clickOn((Node) node("#btn_custom_variables"));
		// Opening the window again first asks for confirmation. Cancel must leave the sent map as
		// loops=3.
		answer("Changing custom varibles will remove previous test results", ButtonType.CANCEL);
		assertEquals(Map.of("loops", "3"), InputProcessorSingleton.current_test.current_test_cVariables);
	}

	@Test
	@Order(7)
	void startRunsWithModuleChoiceFillsTreeByIdCountsColoursAndSavesRun() throws Exception {
		robot.clickOn((Node) node("#btn_StartTests"));
		Parent choice = window("Module Selection");
		// The locked module is recognised by its code text.
		TableRow<customTestSelectionWrapper> locked = choiceRow(choice, w -> w.getSelectionItemDetails().getQtlNum().equals("LOCKED MODULE"));
		until(locked::isDisabled);
		assertEquals("Device is already in use", locked.getItem().getSelectionItemDetails().getName());
		TableView<customTestSelectionWrapper> modules = (TableView<customTestSelectionWrapper>) choice.lookup("#Table_Modules");
		// Reversing the items makes the table give its rows to other modules. A disabled state
		// left on a reused row would then show on the wrong module.
		robot.interact(() -> FXCollections.reverse(modules.getItems())); // rows are reused for other modules
		until(() -> onlyLockedRowDisabled(modules));
		// The module whose output mode is "disabled" needs a voltage choice. Selecting it without
		// one must show the required message and keep the window open.
		click(() -> choiceRow(choice, w -> w.getSelectionItemDetails().getOutputMode().equals("disabled")), 1);
		click(choice, "#btn_select");
		until(() -> choice.lookup("#lb_requiredMsg").isVisible());
		assertTrue(choice.getScene().getWindow().isShowing());
		// With 3v3 picked, the selection goes through and the run proceeds to FAIL.
		click(choice, "#RB_3v3");
		click(choice, "#btn_select");
		until(() -> "FAIL".equals(text(node("#lb_test_status"))));
		// Counters come in pass, failed, error, warning order: one pass and one fail.
		assertEquals(List.of("1", "1", "0", "0"), counters());
		// Entries nest by dotted id: 1.3 sits under 1, 1.1.1 under 1.1, and 2.3 under 2.
		assertSame(tree("1"), tree("1.3").getParent());
		assertSame(tree("1.1"), tree("1.1.1").getParent());
		assertSame(tree("2"), tree("2.3").getParent());
		// Expected display colours for entries 1, 1.2, 1.3 and 2, in that order.
		assertEquals(List.of("#ff9696", "#6dd672", "#ff9696", "#6dd672"), Stream.of("1", "1.2", "1.3", "2").map(this::colour).collect(Collectors.toList()));
		assertTrue(texts().containsAll(List.of("Custom variable loops = 3", "Module selected: TCP:192.0.2.10::3v3")));
		// The first bar is read directly. The second is polled because it can reach 1.0 later.
		assertEquals(1.0, ((ProgressBar) node("#pbar_testProgress")).getProgress());
		until(() -> ((ProgressBar) node("#pbar_testProgress1")).getProgress() == 1.0);
		assertNotEquals("00:00", text(node("#lb_elapsedTime")));
		// The folder prefix is the test name with each space and bracket turned into an
		// underscore: "Power margining (free)" becomes "Power_margining__free__". runsOf sorts by
		// name, and index 0 is taken as this first run.
		Path run = runsOf("Power_margining__free__").get(0);
		JSONObject index = json(run.resolve("index.json"));
		assertEquals(List.of(POWER, "FAIL", Map.of("loops", "3")), List.of(index.get("Test name"), index.get("Status"), index.get("Custom variables")));
		JSONArray results = json(run.resolve("results.json")), stats = json(run.resolve("statistics.json"));
		assertEquals(List.of("true", "false"), results.stream().map(r -> ((JSONObject) r).get("result")).collect(Collectors.toList()));
		// Value and units are concatenated per statistic: "3" and "loops" give "3loops", and
		// "1.24" and "A" give "1.24A".
		assertEquals(List.of("3loops", "1.24A"), stats.stream().map(r -> "" + ((JSONObject) r).get("value") + ((JSONObject) r).get("units")).collect(Collectors.toList()));
	}

	@Test
	@Order(8)
	void stopConfirmedDuringModuleChoiceEndsRunAsStopped() throws Exception {
		robot.clickOn((Node) node("#btn_StartTests"));
		Parent choice = window("Module Selection");
		// The module row is picked by its code text.
		Predicate<customTestSelectionWrapper> usb = w -> w.getSelectionItemDetails().getQtlNum().equals("QTL1999-05");
		// Called only to wait until the choice table has filled.
		choiceRow(choice, usb);
		assertTrue(node("#btn_StopTests").isVisible());
		// the module choice is modal: a click on the part of Stop that it does not cover reaches nothing
		Bounds stop = node("#btn_StopTests").localToScreen(node("#btn_StopTests").getBoundsInLocal());
		// The point is 5 px inside Stop's right edge, which the modal window does not cover. After
		// a second, no dialog may have appeared.
		robot.clickOn(new Point2D(stop.getMaxX() - 5, stop.getCenterY()));
		Thread.sleep(1000);
		assertTrue(new ArrayList<>(Window.getWindows()).stream().noneMatch(w -> w.getScene().getRoot() instanceof DialogPane));
		// A click event is fired straight at the button, which gets past the modal block. The
		// event is marked still since press, as a real click would be.
		Platform.runLater(() -> Event.fireEvent(node("#btn_StopTests"), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY,
				1, false, false, false, false, false, false, false, false, false, true, null)));
		answer("Do you want to stop tests?", ButtonType.OK);
		// The choice window must be focused again before its row is double-clicked. Picking a
		// module then lets the stopped run end.
		front(choice);
		click(() -> choiceRow(choice, usb), 2);
		until(() -> "STOPPED".equals(text(node("#lb_test_status"))));
		// No entry 1.2 appears, so the run stopped before its results.
		assertNull(tree("1.2"));
		// Sorted by name, index 1 is this second power run.
		assertEquals("STOPPED", ((JSONObject) json(runsOf("Power_margining__free__").get(1).resolve("index.json"))).get("Status"));
	}

	@Test
	@Order(9)
	void driveChoiceFiltersBySystemCommandRescansAndAbortsWhenClosed() throws Exception {
		// Clicking the drive row on the Tests tab selects it, and the Init button then shows.
		robot.clickOn((Node) node("#TestsTab")).clickOn(testRow(DRIVE));
		until(() -> node("#btn_init_mode").isVisible());
		robot.doubleClickOn(testRow(DRIVE));
		until(() -> "PREPARED".equals(text(node("#lb_test_status"))) && node("#btn_StartTests").isVisible());
		robot.clickOn((Node) node("#btn_StartTests"));
		Parent choice = window("Drive Selection");
		// The choice box holds the two listing commands. Each command fills the table with the
		// drives it reports.
		ChoiceBox<String> command = (ChoiceBox<String>) choice.lookup("#cb_drivetype");
		assertTrue(command.isVisible());
		assertEquals(List.of("lsblk", "nvme list"), command.getItems());
		assertEquals(List.of("System disk (sda)", "Test disk (sdb)"), drives(choice));
		robot.interact(() -> command.setValue("nvme list"));
		assertEquals(List.of("NVMe test drive (nvme0n1)", "NVMe test drive (nvme1n1)"), drives(choice));
		// Rescan opens a new Drive Selection window in place of this one.
		click(choice, "#btn_Rescan");
		Window again = window("Drive Selection").getScene().getWindow();
		assertNotSame(choice.getScene().getWindow(), again);
		// Firing a close request asks for confirmation. It does not hide the window, so hide is
		// called after OK.
		Platform.runLater(() -> Event.fireEvent(again, new WindowEvent(again, WindowEvent.WINDOW_CLOSE_REQUEST)));
		answer("This will stop current test execution", ButtonType.OK);
		robot.interact(again::hide);
		until(() -> !AppGlobals.test_running.get());
		// No entry 1.2 appears, so closing aborted the run before any results.
		assertNull(tree("1.2"));
	}

	@Test
	@Order(10)
	void driveRunMarksErrorYellowCountsWarningAndSavesChosenDrive() throws Exception {
		robot.clickOn((Node) node("#btn_StartTests"));
		Parent choice = window("Drive Selection");
		robot.interact(() -> ((ChoiceBox<String>) choice.lookup("#cb_drivetype")).setValue("nvme list"));
		// The table is switched to the nvme list, and the second NVMe drive is started with a
		// double click.
		click(() -> choiceRow(choice, w -> w.getSelectionItemDetails().getName().endsWith("(nvme1n1)")), 2);
		until(() -> "FAIL".equals(text(node("#lb_test_status"))));
		// One pass, no fail, one error and one warning.
		assertEquals(List.of("1", "0", "1", "1"), counters());
		// The error entry 2.1.1 takes this display colour.
		assertEquals("#f2c20c", colour("2.1.1"));
		List<Path> driveRuns = runsOf("Drive_detection__free__");
		// The last run in name order is taken as this one. Its index names the chosen drive.
		JSONObject index = json(driveRuns.get(driveRuns.size() - 1).resolve("index.json"));
		assertEquals(List.of("FAIL", "NVMe test drive (nvme1n1)"), List.of(index.get("Status"), index.get("Drive under test")));
	}

	@Test
	@Order(11)
	void expandCollapseAboutClearScreenAndGenerateReportBringsLastRunBack() throws Exception {
		// A debug log request is handed straight to ClientResponse, as if it came from the server,
		// adding entry 3 to the tree.
		new ClientResponse().handle_request(new CmdStruct("<Request><RequestType>logObject</RequestType><object><uniqueID>3</uniqueID>"
				+ "<timestamp>10:00:00</timestamp><logType>debug</logType><text>Debug trace</text></object></Request>"));
		until(() -> tree("3") != null);
		// The link toggles between expanded and collapsed. branches() covers every non-leaf item
		// below the root.
		robot.clickOn((Node) node("#hyper_ExpandCollapse"));
		assertTrue(branches(tree().getRoot()).allMatch(TreeItem::isExpanded));
		robot.clickOn((Node) node("#hyper_ExpandCollapse"));
		assertTrue(branches(tree().getRoot()).noneMatch(TreeItem::isExpanded));
		robot.clickOn((Node) node("#hyper_ExpandCollapse"));
		// the row that showed the debug entry, at the bottom of the collapsed tree, takes clicks again for another entry
		until(() -> robot.from(tree()).lookup(".tree-table-row-cell").queryAll().stream().map(n -> (TreeTableRow<customTreeItem>) n)
				.allMatch(r -> !r.isMouseTransparent() || r.getItem().getLogObject().getEnumType() == LogObject_Type.DEBUG));
		menu("aboutMenuItem");
		// The About dialog shows the version.
		answer("Version: 1.13", ButtonType.OK);
		// Clear screen empties the tree. Generate report then brings back the last drive run,
		// including its SMART log line.
		menu("clearScreenItem");
		until(() -> tree().getRoot().getChildren().isEmpty());
		menu("MI_Gen_Report");
		until(() -> tree("2.1.1") != null && !AppGlobals.test_running.get());
		assertTrue(texts().contains("SMART log: SMART log page could not be read"));
	}

	@Test
	@Order(12)
	void documentModeListsLinesByIdWithoutRunningThem() throws Exception {
		menu("MI_document_mode");
		// Document mode lists each line with its check details and ids, such as entry 2.4 under 2,
		// without running anything.
		until(() -> texts().contains("Capacity ratio: check value=1.0 min=0.9 max=1.1 group=Drive subgroup=Capacity") && tree("2.4") != null
				&& !AppGlobals.test_running.get());
		assertSame(tree("2"), tree("2.4").getParent());
		// Every listed entry is INFO, and all four counters stay at zero.
		assertTrue(logs().stream().allMatch(l -> l.getEnumType() == LogObject_Type.INFO));
		assertEquals(List.of("0", "0", "0", "0"), counters());
	}

	@Test
	@Order(13)
	void csvExportWritesShownResultsIntoSaveDirectory() throws Exception {
		// The export is called directly rather than through the menu. The alert confirms where it
		// was written.
		InputProcessorSingleton.getInstance().execute_csv();
		answer("Generated a CSV : ", ButtonType.OK);
		// The file is named by export_csv and lands in the save directory from test 3.
		List<String> lines = Files.readAllLines(runs.resolve(export_csv.get_file_name()));
		assertEquals("ID,Type,Time,Text,Result,Details", lines.get(0));
		// The 2.2 row comes from the document-mode entries still shown.
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("2.2,info,") && l.contains("Capacity ratio: check")));
	}

	@Test
	@Order(14)
	void deviceWindowAsksForScanAndListsStandInDrivesAndModules() throws Exception {
		// Copy-on-write, because the listeners may append from whatever thread changes the tables.
		List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
		// The window is opened twice. On each opening, listeners go onto the new window's tables,
		// and every recorded change is kept for the final checks.
		for (int opened = 0; opened < 2; opened++) {
			robot.interact(() -> {
				// Built on the FX thread, which shows the window.
				new UI_ShowDevices();
			});
			Parent devices = window("Found devices");
			TableView<customTestSelectionWrapper> drives = (TableView<customTestSelectionWrapper>) devices.lookup("#Table_drives"),
					modules = (TableView<customTestSelectionWrapper>) devices.lookup("#Table_modules");
			ListChangeListener<customTestSelectionWrapper> changes = c -> onFxThread.add(Platform.isFxApplicationThread());
			robot.interact(() -> {
				drives.getItems().addListener(changes);
				modules.getItems().addListener(changes);
			});
			// The tables must reach four drives and three modules.
			until(() -> drives.getItems().size() == 4 && modules.getItems().size() == 3);
			Window w = devices.getScene().getWindow();
			robot.interact(() -> {
				// A close request runs the window's close handling. Because firing the event does
				// not hide the window, hide follows it.
				Event.fireEvent(w, new WindowEvent(w, WindowEvent.WINDOW_CLOSE_REQUEST));
				w.hide();
			});
			Thread.sleep(1000); // as a user would, not within the closed window's last 500 ms check
		}
		// At least one change must have been seen, and none of them off the FX thread.
		assertTrue(onFxThread.contains(true));
		assertFalse(onFxThread.contains(false), "device tables changed off the FX thread");
	}

	@Test
	@Order(15)
	void testCompareLoadsSavedRunsComparesSameTestAndRejectsAnother() throws Exception {
		// A test_object loads a saved run folder. This takes the first power run and the second
		// drive run.
		test_object power = new test_object(runsOf("Power_margining__free__").get(0).toFile());
		test_object drive = new test_object(runsOf("Drive_detection__free__").get(1).toFile());
		// The power run's index holds its name, and it has two results and two statistics.
		assertEquals(List.of(POWER, 2, 2), List.of(power.getIndexFileData().get("Test name"), power.getLogResults().size(), power.getLogStatistics().size()));
		assertEquals("12V rail", power.getLogResults().get(1).getLog_sub_group());
		// The temporary root is not a run folder, so loading it must throw.
		assertThrows(Exception.class, () -> new test_object(tmp.toFile()));
		menu("MI_LoadTest");
		// The compare window is found by its compare button, not by a title.
		Parent compare = windowWith("#btn_compare_tests");
		// Both compared runs are set through private static fields, here the same power run on
		// both sides.
		setCompared("item", power);
		setCompared("item2", power);
		click(compare, "#btn_compare_tests");
		TableView<?> overview = (TableView<?>) compare.lookup("#overview_table");
		// The overview must show more than five rows.
		until(() -> overview.getItems().size() > 5);
		// The second pass returns to the tests pane and compares again. It waits for the old
		// subgroup results to clear, so the later checks see fresh lists.
		for (int compared = 0; compared < 2; compared++) {
			if (compared == 1) {
				click(compare, "#tests_btn");
				click(compare, "#btn_compare_tests");
				until(() -> ((ListView<?>) compare.lookup("#LV_t_subgroup_results")).getItems().isEmpty() && overview.getItems().size() > 5);
			}
			// The overview has three columns. In each pane, picking the first group fills its
			// subgroup list.
			assertEquals(3, overview.getColumns().size());
			pickFirstGroup(compare, "#stats_btn", "#LV_t_group_stats", "#LV_t_subgroup_stats");
			pickFirstGroup(compare, "#results_btn", "#LV_t_group_results", "#LV_t_subgroup_results");
		}
		// A drive run against the power run must fail with the "not the same test" message and
		// leave the overview empty.
		setCompared("item2", drive);
		click(compare, "#tests_btn");
		click(compare, "#btn_compare_tests");
		until(() -> ((Label) compare.lookup("#lb_fail")).getText().startsWith("Failed to compare : Tests are not the same test"));
		assertTrue(overview.getItems().isEmpty());
		close(compare);
	}

	@Test
	@Order(16)
	void upgradeFormWritesRequestedTestAndDays() throws Exception {
		// The file is written relative to the working directory. It is deleted afterwards only if
		// this test created it.
		Path spec = Paths.get("QuarchDTSUpgradeSpecs.txt");
		boolean existed = Files.exists(spec);
		// Run later on the FX thread, so that showModal does not hold this thread.
		Platform.runLater(() -> new UI_UpgradeScene().showModal());
		Parent form = window("Upgrade Form");
		assertEquals(3, ((ListView<?>) form.lookup("#LV_Upgrades")).getItems().size());
		// The first visible checkbox is the locked test, as the check on the written file shows.
		click(() -> robot.from(form).lookup("#cb_connSelected").match(Node::isVisible).query(), 1);
		// Sets the expiry to 30 days, which appears as a "30 days" line in the file.
		robot.interact(() -> ((Spinner<Integer>) form.lookup("#Spn_ExpiresDays")).getValueFactory().setValue(30));
		click(form, "#Btn_GenUpgradeFile");
		String text = Files.readString(spec);
		if (!existed)
			Files.delete(spec);
		assertTrue(text.contains("Tests Requested:\n" + GOLD + "\n"));
		assertTrue(text.contains("\n30 days\n"));
	}

	@Test
	@Order(17)
	void testRowCellShowsUpgradeForUnlicensedTestAndTickForLicensedOne() throws Exception {
		// The controller is built on the FX thread and awaited here.
		UI_CListCellTestController cell = WaitForAsyncUtils.asyncFx(UI_CListCellTestController::new).get();
		Node view = cell.getView();
		// With the false flag, the cell shows the Upgrade button and hides the checkbox.
		robot.interact(() -> cell.setListCellData(new customListCellElementTest(header(GOLD), false)));
		assertEquals(List.of(GOLD, true, false), List.of(((Label) view.lookup("#Lb_TestName")).getText(),
				view.lookup("#Btn_UpgradeTest").isVisible(), view.lookup("#cb_TestAvailable").isVisible()));
		// With the true flag, the reverse holds, and the checkbox is ticked.
		robot.interact(() -> cell.setListCellData(new customListCellElementTest(header(POWER), true)));
		assertEquals(List.of(false, true, true), List.of(view.lookup("#Btn_UpgradeTest").isVisible(),
				view.lookup("#cb_TestAvailable").isVisible(), ((CheckBox) view.lookup("#cb_TestAvailable")).isSelected()));
	}

	@Test
	@Order(18)
	void discoveredServerAppearsInIpDropdownByBareAddressWithItsName() throws Exception {
		// The text property "server-name=bench" gives the name shown in the dropdown.
		ServiceInfo info = ServiceInfo.create("_http._tcp.local.", "quarchcs-bench", 9742, "server-name=bench");
		// addAddress is not public, so it is called through reflection to give the service an IPv4
		// address.
		Method addAddress = info.getClass().getDeclaredMethod("addAddress", Inet4Address.class);
		addAddress.setAccessible(true);
		addAddress.invoke(info, InetAddress.getByName("127.0.0.5"));
		// A minimal event that hands back the built ServiceInfo. No JmDNS instance is needed.
		ServiceEvent event = new ServiceEvent("test") {
			public JmDNS getDNS() { return null; }
			public String getType() { return info.getType(); }
			public String getName() { return info.getName(); }
			public ServiceInfo getInfo() { return info; }
		};
		ComboBox<customDropDownElementMDNS> box = node("#CB_IPAddress");
		// Adding the event to the processor's discovered list must add one dropdown entry before
		// "This Computer". Removing it drops the count back to one.
		InputProcessorSingleton.getInstance().mDNSObjects.add(event);
		until(() -> box.getItems().size() == 2);
		customDropDownElementMDNS found = box.getItems().get(0);
		assertEquals(List.of("bench", "127.0.0.5", "This Computer"), List.of(found.getServerName(), found.getServerIP(), box.getItems().get(1).getServerName()));
		robot.interact(() -> box.setValue(found));
		// Choosing the entry shows its server name in the label.
		assertEquals("Server Name : bench", text(node("#LB_ServerName")));
		InputProcessorSingleton.getInstance().mDNSObjects.remove(event);
		until(() -> box.getItems().size() == 1);
	}

	@Test
	@Order(19)
	void disconnectReconnectStopServerAndExit() throws Exception {
		// Disconnecting brings back an enabled connect button, the disconnected icon and the "No
		// Connection" status.
		robot.clickOn((Node) node("#btn_disconnect"));
		until(() -> !node("#btn_NewConnection").isDisabled() && icon().endsWith("disconnected.png"));
		assertEquals("Server Status: No Connection", text(node("#lb_connStatusBar")));
		int port = ClientMain.PORT;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// A backlog of 1, plus two queued connections, fills the accept queue.
		try (ServerSocket full = new ServerSocket(0, 1, loopback); Socket queued = new Socket(loopback, full.getLocalPort());
				Socket queued2 = new Socket(loopback, full.getLocalPort())) {
			// a server whose accept queue is full: the connect attempt hangs until it is closed
			ClientMain.PORT = full.getLocalPort();
			// The click in connect and the label wait can return only while the FX thread keeps
			// running. The elapsed time shows whether the window froze.
			long start = System.nanoTime();
			connect("127.0.0.1");
			until(() -> text(node("#LB_IPWarning")).equals("Attempting Connection"));
			Thread.sleep(1000);
			assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10), "the window froze while connecting");
		} finally {
			// The real server's port is restored even if an assertion failed. Closing the sockets
			// ends the hanging attempt.
			ClientMain.PORT = port;
		}
		// The failed attempt offers a choice. No dismisses it.
		answer("Could not connect to QCS server on localhost", ButtonType.NO);
		connect("127.0.0.1");
		until(() -> text(node("#lb_connStatusBar")).equals("Server Status: Connected"));
		// Stopping the server from the menu must make the Python process exit within 10 seconds,
		// after which the connect button returns.
		menu("MI_stop_server");
		assertTrue(server.waitFor(10, TimeUnit.SECONDS));
		until(() -> node("#btn_NewConnection").isVisible());
		// Exit must hide the main stage.
		menu("exitMenuItem");
		until(() -> !AppGlobals.uiStage.isShowing());
	}

	// ---- helpers ----

	static void until(Callable<Boolean> condition) throws Exception {
		// Polls until the condition is true, or throws a TimeoutException after 20 seconds. Any
		// exception from the condition counts as false, so lookups into windows that are not ready
		// yet simply poll again.
		WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> {
			try {
				return condition.call();
			} catch (Exception e) {
				return false;
			}
		});
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T node(String query) {
		// Searches only below the main root and returns null when nothing matches. The unchecked
		// cast fails only where the caller uses the result.
		return (T) main.lookup(query);
	}

	static String text(Node n) {
		// A TextFlow gives its Text children joined together. Any other node must be Labeled, or
		// the cast throws.
		if (n instanceof TextFlow)
			return ((TextFlow) n).getChildren().stream().map(t -> ((Text) t).getText()).collect(Collectors.joining());
		return ((Labeled) n).getText();
	}

	static String icon() {
		// Callers check the end of this image URL to tell connected from disconnected.
		return ((ImageView) node("#IV_PCIcon")).getImage().getUrl();
	}

	static List<String> counters() {
		// Fixed order: pass, failed, error, warning.
		return Stream.of("#lb_passPoints", "#lb_failedPoints", "#lb_errorPoints", "#lb_warningPoints").map(id -> text(node(id))).collect(Collectors.toList());
	}

	static void connect(String ip) {
		// Types the address and clicks connect. It does not wait for the outcome.
		robot.interact(() -> ((ComboBox<?>) node("#CB_IPAddress")).getEditor().setText(ip));
		robot.clickOn((Node) node("#btn_NewConnection"));
	}

	static void menu(String id) {
		// Only the direct items of each top-level menu are searched. get() throws when no item has
		// the id.
		MenuItem item = ((MenuBar) main.lookup(".menu-bar")).getMenus().stream().flatMap(m -> m.getItems().stream())
				.filter(i -> id.equals(i.getId())).findFirst().get();
		assertFalse(item.isDisable(), id);
		// Fired later on the FX thread, so a dialog the item opens and waits on cannot hold this
		// thread.
		Platform.runLater(item::fire);
	}

	/** Answers the showing dialog whose header or content holds the text, with its button of that button's text */
	static void answer(String text, ButtonType button) throws Exception {
		// One-element arrays carry the match out of the polling lambda.
		DialogPane[] pane = new DialogPane[1];
		ButtonType[] found = new ButtonType[1];
		until(() -> {
			// The window list is copied because the FX thread may open or close windows during the
			// loop.
			for (Window w : new ArrayList<>(Window.getWindows()))
				if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
					DialogPane p = (DialogPane) w.getScene().getRoot();
					// The button is matched by its text, not its identity, because the dialog
					// holds its own ButtonType instances.
					ButtonType type = p.getButtonTypes().stream().filter(b -> b.getText().equals(button.getText())).findFirst().orElse(null);
					// Header and content are joined with "|" so the text can match either one. The
					// button must already be in a scene, so the click lands after layout.
					if ((p.getHeaderText() + "|" + p.getContentText()).contains(text) && type != null && p.lookupButton(type).getScene() != null) {
						pane[0] = p;
						found[0] = type;
						return true;
					}
				}
			return false;
		});
		robot.clickOn(pane[0].lookupButton(found[0]));
	}

	static Parent window(String title) throws Exception {
		// Needs a showing Stage whose title equals the given one exactly.
		return showing(w -> w instanceof Stage && title.equals(((Stage) w).getTitle()));
	}

	static Parent windowWith(String query) throws Exception {
		// Any showing window other than the main one whose root contains the node.
		return showing(w -> w != AppGlobals.uiStage && w.getScene().getRoot().lookup(query) != null);
	}

	/**
	 * Returns the root of the first showing window that passes the test. The window list is copied
	 * for the same reason as in answer.
	 */
	static Parent showing(Predicate<Window> p) throws Exception {
		Parent[] root = new Parent[1];
		until(() -> {
			for (Window w : new ArrayList<>(Window.getWindows()))
				if (w.isShowing() && w.getScene() != null && p.test(w))
					return (root[0] = w.getScene().getRoot()) != null;
			return false;
		});
		return root[0];
	}

	/** Clicks (count times) the node found, again until it is in a scene: windows lay out after they show */
	static void click(Callable<Node> find, int count) throws Exception {
		until(() -> {
			Node n = find.call();
			if (n == null || n.getScene() == null)
				return false;
			// A count of 2 double-clicks. Any other count clicks once.
			if (count == 2)
				robot.doubleClickOn(n);
			else
				robot.clickOn(n);
			return true;
		});
	}

	static void click(Parent root, String query) throws Exception {
		click(() -> root.lookup(query), 1);
	}

	/**
	 * Raises the window and waits until it holds focus, so typed keys and clicks reach it.
	 */
	static void front(Parent root) throws Exception {
		Stage stage = (Stage) root.getScene().getWindow();
		robot.interact(() -> {
			stage.toFront();
			stage.requestFocus();
		});
		until(stage::isFocused);
	}

	static void close(Parent root) {
		// Hide does not fire a close request, so the window's close handlers do not run.
		robot.interact(() -> root.getScene().getWindow().hide());
	}

	@SuppressWarnings("unchecked")
	static <T> TableRow<T> row(Node table, Predicate<T> p) {
		for (Node n : robot.from(table).lookup(".table-row-cell").queryAll()) {
			TableRow<T> r = (TableRow<T>) n;
			if (r.getItem() != null && p.test(r.getItem()))
				return r;
		}
		return null;
	}

	/** Only the row showing a locked module is disabled */
	@SuppressWarnings("unchecked")
	static boolean onlyLockedRowDisabled(Node table) {
		for (Node n : robot.from(table).lookup(".table-row-cell").queryAll()) {
			TableRow<customTestSelectionWrapper> r = (TableRow<customTestSelectionWrapper>) n;
			// Rows with no item are skipped. A row fails the check when its disabled state differs
			// from whether it shows the locked code.
			if (r.getItem() != null && r.isDisabled() != r.getItem().getSelectionItemDetails().getQtlNum().equals("LOCKED MODULE"))
				return false;
		}
		return true;
	}

	/** Opens the pane and clicks the first group of its list, after which the subgroup list fills */
	static void pickFirstGroup(Parent compare, String pane, String groups, String subgroups) throws Exception {
		click(compare, pane);
		// The first list cell with an item is the first group.
		click(() -> robot.from(compare.lookup(groups)).lookup(".list-cell").match((ListCell<?> c) -> c.getItem() != null).query(), 1);
		until(() -> !((ListView<?>) compare.lookup(subgroups)).getItems().isEmpty());
	}

	static TableRow<customListCellElementTest> testRow(String name) {
		// The row in the test list whose item has the given name, or null if it is not on screen.
		return row(node("#TV_Tests"), (customListCellElementTest t) -> t.getName().equals(name));
	}

	static TableRow<customTestSelectionWrapper> choiceRow(Parent choice, Predicate<customTestSelectionWrapper> p) throws Exception {
		AtomicReference<TableRow<customTestSelectionWrapper>> found = new AtomicReference<>();
		// Polls until a matching row exists. The Drive Selection window uses the same
		// #Table_Modules id.
		until(() -> found.updateAndGet(r -> row(choice.lookup("#Table_Modules"), p)) != null);
		return found.get();
	}

	@SuppressWarnings("unchecked")
	static List<String> drives(Parent choice) {
		// Reads the table's items rather than its rows, so names of drives that are off screen are
		// included too.
		return ((TableView<customTestSelectionWrapper>) choice.lookup("#Table_Modules")).getItems().stream()
				.map(w -> w.getSelectionItemDetails().getName()).collect(Collectors.toList());
	}

	static List<String> cells(TableRow<?> row) {
		List<String> texts = new ArrayList<>();
		for (Node n : row.getChildrenUnmodifiable())
			if (n instanceof TableCell && ((TableCell<?, ?>) n).getTableColumn().isVisible()) {
				TableCell<?, ?> c = (TableCell<?, ?>) n;
				texts.add(c.getGraphic() instanceof Labeled ? ((Labeled) c.getGraphic()).getText() : c.getText());
			}
		return texts;
	}

	static xmlHeaderTemplate header(String name) {
		// The loaded description of the named test. get() throws if no description has that name.
		return InputProcessorSingleton.getInstance().fileDescriptions.stream().filter(h -> h.getTestName().equals(name)).findFirst().get();
	}

	static TreeTableView<customTreeItem> tree() {
		return node("#TreeView_Main");
	}

	/**
	 * Returns null when the id is absent, which tests use to show a run stopped early.
	 */
	static TreeItem<customTreeItem> tree(String id) {
		return find(tree().getRoot(), id);
	}

	/**
	 * A depth-first search over copies of the child lists. The item passed in is not checked
	 * itself. For example, "2.1.1" is reached through 2 and then 2.1.
	 */
	static TreeItem<customTreeItem> find(TreeItem<customTreeItem> parent, String id) {
		for (TreeItem<customTreeItem> child : new ArrayList<>(parent.getChildren())) {
			TreeItem<customTreeItem> found = id.equals(child.getValue().returnUniqueID()) ? child : find(child, id);
			if (found != null)
				return found;
		}
		return null;
	}

	static Stream<TreeItem<customTreeItem>> branches(TreeItem<customTreeItem> parent) {
		// Every non-leaf descendant, each before its own children. The root is not included.
		return parent.getChildren().stream().filter(c -> !c.isLeaf()).flatMap(c -> Stream.concat(Stream.of(c), branches(c)));
	}

	String colour(String id) {
		// Throws if no entry has the id.
		return tree(id).getValue().getLogObject().getDisplayColour();
	}

	static List<LogObject_Base> logs() {
		List<LogObject_Base> list = InputProcessorSingleton.getInstance().LogObjects;
		// The snapshot is taken while holding the list's own lock, so callers can iterate it while
		// the program keeps adding entries.
		synchronized (list) {
			return new ArrayList<>(list);
		}
	}

	static List<String> texts() {
		return logs().stream().map(LogObject_Base::getText).collect(Collectors.toList());
	}

	static List<Path> runsOf(String prefix) throws Exception {
		// Only folders in the results folder whose names start with the prefix, sorted by name.
		// Tests take index order as run order.
		try (Stream<Path> s = Files.list(runs.resolve("QCS_Results"))) {
			return s.filter(p -> p.getFileName().toString().startsWith(prefix)).sorted().collect(Collectors.toList());
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T json(Path file) throws Exception {
		// The parse result is a JSONObject or a JSONArray, and the caller's type picks which one.
		return (T) new JSONParser().parse(Files.readString(file));
	}

	static void setCompared(String field, test_object run) throws Exception {
		Field f = UI_TestCompareController.class.getDeclaredField(field);
		f.setAccessible(true);
		// The null target sets a static field, which the compare window reads when Compare is
		// clicked.
		f.set(null, run);
	}
}
