/*
 * Shows modal information and warning alerts carrying the application icons, from any thread.
 */
package UI_Main;

import Properties.AppGlobals;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.stage.Stage;

/**
 * Message and warning dialogs that may be raised from any thread.
 */
public class display_alerts {

	public static void displayAlertMessages(String content) {
		// Default title "Information" and no header text.
		displayAlertMessages(content, "Information", null);
	}

	public static void displayAlertMessages(String content, String title, String header) {
		show(Alert.AlertType.INFORMATION, content, title, header);
	}

	public static void displayAlertWarning(String content, String title, String header) {
		show(Alert.AlertType.WARNING, content, title, header);
	}

	private static void show(Alert.AlertType type, String content, String title, String header) {
		// Off the FX thread the call is queued with runLater and returns at once, so the caller
		// does not wait for the user.
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(() -> show(type, content, title, header));
			return;
		}
		Alert alert = new Alert(type, content);
		alert.setTitle(title);
		alert.setHeaderText(header);
		// The dialog's window is cast to Stage so the icons can be added before it is shown.
		Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
		stage.getIcons().addAll(AppGlobals.applicationIcons);
		alert.showAndWait();
	}
}
