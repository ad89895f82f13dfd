package testComparison;

/**
 * Checks that two loaded runs can be compared: same test, and the second has at least as many
 * results and statistics as the first (entries are paired by position).
 */
public class test_compare_pre_checks {

	private boolean is_valid = false;
	private String fail_reason = "";

	public test_compare_pre_checks(test_object a, test_object b) {

		Object name_a = a.getIndexFileData().get("Test name");
		Object name_b = b.getIndexFileData().get("Test name");

		if (name_a == null || !name_a.equals(name_b)) {
			fail_reason = "Tests are not the same test : " + name_a + " / " + name_b;
		} else if (b.getLogResults().size() < a.getLogResults().size()) {
			fail_reason = "Second test has fewer results than the first";
		} else if (b.getLogStatistics().size() < a.getLogStatistics().size()) {
			fail_reason = "Second test has fewer statistics than the first";
		} else {
			is_valid = true;
		}
	}

	public boolean getIsValid() {
		return is_valid;
	}

	public String getFail_reason() {
		return fail_reason;
	}

}
