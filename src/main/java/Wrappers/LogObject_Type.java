package Wrappers;

/**
 * Types of log entry the server sends, matched on their text.
 */
public enum LogObject_Type {
	TESTRESULT("testResult"),
	STATISTIC("statistic"),
	WARNING("warning"),
	ERROR("error"),
	DEBUG("debug"),
	INFO("info"),
	UNKNOWN("unknown");

	private String typeText;

	LogObject_Type(String text) {
		this.typeText = text;
	}

	public String getText() {
		return this.typeText;
	}

	/** Unknown text gives UNKNOWN */
	public static LogObject_Type getByText(String str) {
		for (LogObject_Type type : LogObject_Type.values()) {
			if (type.getText().equalsIgnoreCase(str)) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
