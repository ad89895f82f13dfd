/*
 * Pairs a test header with an observable on/off flag for the test list.
 */
package UI_Main;

import IO.xmlHeaderTemplate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * One test in the test list: its header and whether it is switched on.
 */
public class customListCellElementTest {

	private xmlHeaderTemplate headerInfo;
	/**
	 * A property rather than a plain boolean so list controls can bind to it; isOn and setOn go
	 * through it.
	 */
	private BooleanProperty on = new SimpleBooleanProperty(false);

	public customListCellElementTest(xmlHeaderTemplate headerInfo, boolean on) {
		this.headerInfo = headerInfo;
		this.on.set(on);
	}

	public xmlHeaderTemplate getHeaderInfo() {
		return headerInfo;
	}

	/**
	 * Reads the header on each call, so a header change shows on the next read.
	 */
	public String getName() {
		return headerInfo.getTestName();
	}

	public String getTime() {
		return headerInfo.getEstimatedTime();
	}

	public BooleanProperty onProperty() {
		return on;
	}

	public boolean isOn() {
		return on.get();
	}

	public void setOn(boolean on) {
		this.on.set(on);
	}
}
