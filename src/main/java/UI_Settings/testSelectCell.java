package UI_Settings;

import RenroTro.UI_CListCellTestModuleController;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

/**
 * List cell showing a customTestSelectionWrapper through the module list cell view.
 */
class testSelectCell<T> extends ListCell<T> {

	private final UI_CListCellTestModuleController testCellController;
	private final Node view;

	public testSelectCell() {
		testCellController = new UI_CListCellTestModuleController();
		view = testCellController.getView();
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);

		setEditable(false);

		// Cells are reused, so an empty cell must drop its graphic.
		if (empty) {
			setGraphic(null);
		} else {
			testCellController.setListCellData((customTestSelectionWrapper) item);
			setGraphic(view);
		}

	}
}
