package UI_Main;

import Wrappers.LogObject_Base;

/**
 * Value of one row of the results tree: a log object and its test status.
 */
public class customTreeItem {

	private LogObject_Base logObject;
	private enum_test_results treeItemType = enum_test_results.NOT_A_TEST;

	/** Root of the tree */
	public customTreeItem() {
		this(new LogObject_Base());
	}

	public customTreeItem(LogObject_Base logObject) {
		this.logObject = logObject;
	}

	public String returnUniqueID() {
		return logObject.getUniqueID();
	}

	public LogObject_Base getLogObject() {
		return logObject;
	}

	public enum_test_results getTreeItemType() {
		return treeItemType;
	}

	public void convertToPass() {
		treeItemType = enum_test_results.PASSED;
	}

	public void convertToFail() {
		treeItemType = enum_test_results.FAILED;
	}

	public void convertToError() {
		treeItemType = enum_test_results.ERROR;
	}

	public void convertToTest() {
		treeItemType = enum_test_results.RUNNING;
	}
}
