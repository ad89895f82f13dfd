package RenroTro;

import javafx.stage.Stage;

/**
 * Controller for the selection help window; the help text is in UI_selectionHelp.fxml.
 */
public class UI_selectionHelpController {

	Stage stage;

	public void initialise(Stage stage) {
		this.stage = stage;
	}
}
