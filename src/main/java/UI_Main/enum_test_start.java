package UI_Main;

/**
 * Modes a test request can be sent in, and the button states of the main window.
 */
public enum enum_test_start {
	BACKGROUND_SETTING,
	INIT,
	START,
	RUNNING,
	COMPLETE,
	DOCUMENT,
	GEN_REPORT,
	CUSTOM_VARS
}
