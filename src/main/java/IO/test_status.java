package IO;

/**
 * State of the current test run.
 */
public enum test_status {
	NOT_STARTED,
	INITIATED,
	FAIL,
	STOPPED_USER
}
