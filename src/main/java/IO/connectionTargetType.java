package IO;

/**
 * What the server asks the user to choose: a module through Python, a module through QPS, or a drive.
 */
public enum connectionTargetType {
	PYTHONMODULE,
	QPSMODULE,
	DRIVE
}
