/*
 * Shows each list item through one UI_MDNSListCell made per cell. A non-empty update passes the
 * item to it and shows its view, and an empty update clears the graphic.
 */
package UI_Main;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

class MDNSCell<T> extends ListCell<T> {

	private final UI_MDNSListCell testCellController;
	private final Node view;

	public MDNSCell() {
		testCellController = new UI_MDNSListCell();
		view = testCellController.getView();
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);

		setEditable(false);

		if (empty) {
			setGraphic(null);
		} else {
			// Items that are not customDropDownElementMDNS throw ClassCastException here.
			testCellController.setListCellData((customDropDownElementMDNS) item);
			setGraphic(view);

		}

	}

	@Override
	public String toString() {

		if (testCellController != null && testCellController.getData() != null) { return testCellController.getData()
				.getServerIP(); }
		return "";

	}

}
