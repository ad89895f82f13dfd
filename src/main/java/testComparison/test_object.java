/*
 * Rebuilds a saved run from the three JSON files of its folder into the log classes the live
 * program uses, so test_compare_pre_checks can pair two runs. The constructor reads everything at
 * once; a missing file, a parse error or a wrong JSON shape aborts it with an exception.
 */
package testComparison;

import Wrappers.LogResultStatistic;
import Wrappers.LogTestResult;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * One saved test run, read from its folder (index.json, results.json, statistics.json).
 */
public class test_object {

	private JSONObject index_file_data;
	private List<LogTestResult> log_results = new ArrayList<>();
	private List<LogResultStatistic> log_statistics = new ArrayList<>();

	/**
	 * Throws when the folder does not hold a saved run or a file cannot be parsed.
	 */
	public test_object(File runFolder) throws Exception {

		// index.json must hold a JSON object and the other two files arrays of objects, or a cast
		// throws.
		index_file_data = (JSONObject) read_json(new File(runFolder, "index.json"));

		for (Object o : (JSONArray) read_json(new File(runFolder, "results.json"))) {
			JSONObject j = (JSONObject) o;
			LogTestResult r = new LogTestResult();
			// str turns a missing key into an empty string, so absent fields never leave nulls.
			r.setUniqueID(str(j, "id"));
			r.setTimestamp(str(j, "timestamp"));
			r.setText(str(j, "text"));
			r.setTest_result(str(j, "result"));
			r.log_group = str(j, "group");
			r.log_sub_group = str(j, "subgroup");
			r.check_point_id = str(j, "check_point");
			log_results.add(r);
		}

		for (Object o : (JSONArray) read_json(new File(runFolder, "statistics.json"))) {
			JSONObject j = (JSONObject) o;
			LogResultStatistic s = new LogResultStatistic();
			s.setUniqueID(str(j, "id"));
			s.setTimestamp(str(j, "timestamp"));
			s.setText(str(j, "text"));
			s.value = str(j, "value");
			s.units = str(j, "units");
			s.setCategory(str(j, "category"));
			s.log_group = str(j, "group");
			s.log_sub_group = str(j, "subgroup");
			log_statistics.add(s);
		}
	}

	private static Object read_json(File f) throws Exception {
		// try-with-resources closes the reader even when parsing fails.
		try (Reader reader = new FileReader(f)) {
			return new JSONParser().parse(reader);
		}
	}

	private static String str(JSONObject j, String key) {
		Object v = j.get(key);
		// Non-string values become their text: a JSON number 1.24 gives "1.24", true gives "true".
		return v == null ? "" : v.toString();
	}

	/**
	 * The getters return the live objects, not copies.
	 */
	public JSONObject getIndexFileData() {
		return index_file_data;
	}

	public List<LogTestResult> getLogResults() {
		return log_results;
	}

	public List<LogResultStatistic> getLogStatistics() {
		return log_statistics;
	}

}
