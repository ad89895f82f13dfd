/*
 * Wraps a selection row in observable properties for list cells. Each constructor fills a
 * different part: the upgrade-form one sets a name and key flag, and the server one keeps the
 * details object and copies its name.
 */
package UI_Settings;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * One row of a selection list: a module or drive the server offers, or a test on the upgrade form.
 */
public class customTestSelectionWrapper {

	private StringProperty selectionItem = new SimpleStringProperty("");
	private StringProperty selectionDescription = new SimpleStringProperty("");
	private BooleanProperty hasKey = new SimpleBooleanProperty(false);
	private boolean systemDrive = false;
	/**
	 * Rows from the upgrade-form constructor keep this empty default, so getSelectionItemDetails
	 * does not give null for them.
	 */
	private customSelectionItemDetails selectionItemDetails = new customSelectionItemDetails();
	private BooleanProperty on = new SimpleBooleanProperty(false);

	/** A test on the upgrade form */
	public customTestSelectionWrapper(String name, boolean hasKey) {
		this.selectionItem.set(name);
		this.hasKey.set(hasKey);
	}

	/** A module or drive offered by the server */
	public customTestSelectionWrapper(customSelectionItemDetails details, boolean systemDrive) {
		this.selectionItemDetails = details;
		// The name is copied once; renaming the details object later does not change the row.
		this.selectionItem.set(details.getName());
		// hasKey stays false for server rows, and systemDrive stays false for upgrade-form rows.
		this.systemDrive = systemDrive;
	}

	public StringProperty getSelectionItem() {
		return selectionItem;
	}

	public StringProperty getSelectionDescription() {
		return selectionDescription;
	}

	public void setSelectionDescription(String selectionDescription) {
		this.selectionDescription.set(selectionDescription);
	}

	public BooleanProperty getHasKey() {
		return hasKey;
	}

	public boolean isSystemDrive() {
		return systemDrive;
	}

	public customSelectionItemDetails getSelectionItemDetails() {
		return selectionItemDetails;
	}

	public BooleanProperty onProperty() {
		return on;
	}

	public boolean isOn() {
		return on.get();
	}

	/**
	 * Returns the same property as onProperty.
	 */
	public BooleanProperty getOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on.set(on);
	}
}
