package UI_Main;

/**
 * Status of one row of the results tree.
 */
public enum enum_test_results {
	NOT_A_TEST,
	RUNNING,
	PASSED,
	FAILED,
	ERROR
}
