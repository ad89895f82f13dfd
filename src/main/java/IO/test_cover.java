/*
 * Holds the state of one test run and saves its outcome to disk. setTest_description must come
 * before generate_test_dir, which makes a timestamped folder named after the test. save_results
 * then writes index, results and statistics JSON files into that folder and forgets it. The static
 * test_working flag is shared by every instance.
 */
package IO;

import Properties.AppGlobals;

import QuarchLogging.QuarchLogger;

import Wrappers.LogObject_Base;
import Wrappers.LogObject_Type;
import Wrappers.LogResultStatistic;
import Wrappers.LogTestResult;

import application.test_controller;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import test_output.ResultFolderStructure;

/***
 * The current test: its header, state, custom variables and the folder its run is saved in.
 *
 */
public class test_cover {

	/** Lowered when the server reports that the test cannot be worked */
	public static boolean test_working = true;

	private test_status status = test_status.NOT_STARTED;
	private xmlHeaderTemplate test_description = new xmlHeaderTemplate();
	private String test_date = "";
	/** Name of the drive chosen during the run */
	public String drive_under_test = "";
	/**
	 * Keeps insertion order; the custom variables window's Save clears it and refills it, and
	 * save_results copies it into the index.
	 */
	public Map<String, String> current_test_cVariables = new LinkedHashMap<>();
	/**
	 * Null until generate_test_dir runs, and null again after save_results; save_results does
	 * nothing while it is null.
	 */
	private File test_dir = null;

	public test_cover() {
		// Each new cover raises the shared flag again, undoing a lowering made during an earlier
		// run.
		test_working = true;
	}

	public test_status getStatus() {
		return status;
	}

	public void setStatus(test_status status) {
		this.status = status;
	}

	public void setTest_description(xmlHeaderTemplate test_description) {
		this.test_description = test_description;
	}

	public void setTest_date(String test_date) {
		this.test_date = test_date;
	}

	/**
	 * Makes the folder this run is saved in, under the recordings folder of the save directory
	 */
	public void generate_test_dir() {
		ResultFolderStructure.pathToRecordingsDir = Paths.get(AppGlobals.Save_directory, "QCS_Results");
		// Characters other than letters, digits, underscore and hyphen become underscores, so
		// "Link Speed #2" gives "Link_Speed__2"; an underscore and the local time to the second
		// are then appended.
		String name = test_description.getTestName().replaceAll("[^A-Za-z0-9_-]", "_") + "_"
				+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));
		test_dir = ResultFolderStructure.pathToRecordingsDir.resolve(name).toFile();
		// mkdirs also returns false when the folder already exists; test_dir keeps its value
		// either way.
		if (!test_dir.mkdirs()) {
			QuarchLogger.logMessage(Level.WARNING, "Could not create the test folder " + test_dir);
		}
	}

	/**
	 * Writes the index, test results and statistics of the run into its folder, once
	 */
	@SuppressWarnings("unchecked")
	public void save_results(List<LogObject_Base> logObjects) {
		if (test_dir == null) {
			return;
		}
		JSONObject index = new JSONObject();
		index.put("Test name", test_description.getTestName());
		index.put("Date", test_date);
		index.put("Status", status_text());
		index.put("Drive under test", drive_under_test);
		index.put("Custom variables", new JSONObject(current_test_cVariables));

		JSONArray results = new JSONArray();
		JSONArray statistics = new JSONArray();
		// Walks a copy taken up front, so entries added to the caller's list meanwhile are not
		// seen; other log types are skipped.
		for (LogObject_Base log : new ArrayList<>(logObjects)) {
			if (log.getEnumType() != LogObject_Type.TESTRESULT && log.getEnumType() != LogObject_Type.STATISTIC) {
				continue;
			}
			// Both kept types must be LogTestResult instances, statistics being a subclass, or
			// this cast throws.
			LogTestResult result = (LogTestResult) log;
			JSONObject entry = new JSONObject();
			entry.put("id", result.getUniqueID());
			entry.put("timestamp", result.getTimestamp());
			entry.put("text", result.getText());
			entry.put("group", result.getLog_group());
			entry.put("subgroup", result.getLog_sub_group());
			if (result instanceof LogResultStatistic) {
				entry.put("value", ((LogResultStatistic) result).value);
				entry.put("units", ((LogResultStatistic) result).units);
				entry.put("category", result.getCategory());
				statistics.add(entry);
			} else {
				entry.put("result", result.getTest_result());
				entry.put("check_point", result.getCheck_point_id());
				results.add(entry);
			}
		}
		try {
			write(new File(test_dir, "index.json"), index.toJSONString());
			write(new File(test_dir, "results.json"), results.toJSONString());
			write(new File(test_dir, "statistics.json"), statistics.toJSONString());
		} catch (IOException e) {
			QuarchLogger.logMessage(Level.WARNING, "Could not save the test results : " + e.getMessage());
		}
		// Cleared even after a write failure, so a folder is saved into at most once.
		test_dir = null;
	}

	/** The status the main window shows at the end of the run */
	private String status_text() {
		// Any counted failure, warning or error gives FAIL, e.g. 0 fails, 1 warning and 0 errors
		// sum to 1; with none, a user stop gives STOPPED and anything else PASSED.
		if (test_controller.failPoints.get() + test_controller.warningPoints.get() + test_controller.errorPoints.get() != 0) {
			return "FAIL";
		}
		return status == test_status.STOPPED_USER ? "STOPPED" : "PASSED";
	}

	private static void write(File file, String text) throws IOException {
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
	}
}
