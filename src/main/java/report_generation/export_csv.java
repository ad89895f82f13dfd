package report_generation;

import IO.InputProcessorSingleton;

import Properties.AppGlobals;

import Wrappers.LogObject_Base;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Writes the results list to a CSV file in the save directory. Run it on its own thread, then
 * read was_success and get_errors.
 */
public class export_csv implements Runnable {

	private static String file_name = "";
	private List<String> errors = new ArrayList<String>();
	private boolean success = false;

	public export_csv() {
		file_name = "QCS_results_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".csv";
	}

	@Override
	public void run() {
		List<LogObject_Base> rows;
		// Iterating a synchronized list needs its lock, so take a copy under it.
		List<LogObject_Base> logObjects = InputProcessorSingleton.getInstance().LogObjects;
		synchronized (logObjects) {
			rows = new ArrayList<LogObject_Base>(logObjects);
		}

		try (PrintWriter writer = new PrintWriter(new File(AppGlobals.Save_directory, file_name), "UTF-8")) {
			writer.println("ID,Type,Time,Text,Result,Details");
			for (LogObject_Base row : rows) {
				String type = row.getLogType().isEmpty() ? row.getEnumType().getText() : row.getLogType();
				StringBuilder details = new StringBuilder();
				for (Map.Entry<String, String> detail : row.getLogDetails().entrySet()) {
					if (details.length() > 0) {
						details.append("; ");
					}
					details.append(detail.getKey() + "=" + detail.getValue());
				}
				writer.println(csv_field(row.getUniqueID()) + "," + csv_field(type) + "," + csv_field(row.getTimestamp()) + ","
						+ csv_field(row.getText()) + "," + csv_field(row.getTest_result()) + "," + csv_field(details.toString()));
			}
			success = !writer.checkError();
			if (!success) {
				errors.add("Failed writing " + file_name);
			}
		} catch (IOException e) {
			errors.add(e.getMessage());
		}
	}

	/** Quotes a field holding a comma, quote or line break, doubling its quotes */
	private static String csv_field(String field) {
		if (field == null) {
			return "";
		}
		if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
			return "\"" + field.replace("\"", "\"\"") + "\"";
		}
		return field;
	}

	public boolean was_success() {
		return success;
	}

	public List<String> get_errors() {
		return errors;
	}

	public static String get_file_name() {
		return file_name;
	}
}
