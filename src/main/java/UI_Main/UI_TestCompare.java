package UI_Main;

import Properties.AppGlobals;
import Properties.AppVersion;

import QuarchLogging.QuarchLogger;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;

import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Builds the test compare window but does not show it; showModal does.
 */
public class UI_TestCompare extends Window {

	FXMLLoader fxmlLoader;
	Stage stage = new Stage();

	public UI_TestCompare() {

		Parent root = null;
		URL url = getClass().getResource("/fxml/UI_TestCompare.fxml");
		try {

			// Read the FXML in and load document
			fxmlLoader = new FXMLLoader();
			// The location is set so that relative references inside the FXML resolve against this
			// file.
			fxmlLoader.setLocation(url);
			fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory());

			// Create the root node
			root = fxmlLoader.load();

			Scene scene = new Scene(root);
			// Set the stage
			stage.setScene(scene);
			stage.setMinHeight(400);
			stage.setMinWidth(900);
			// Fixed size; the minimums above are the size the window opens at.
			stage.setResizable(false);

			// Setup icons and window titles
			stage.getIcons().addAll(AppGlobals.applicationIcons);
			stage.setTitle("Quarch Compliance Suite " + AppVersion.getQualifiedAppVersion());

			//  Set owner as null 
			// If not then the modal launced window is bound to
			// The  source of this window
			// That is, if the owner is the main window, the two window sill be tided
			stage.initOwner(null);

			// Get the controller for this object
			UI_TestCompareController UI_Controller = fxmlLoader.getController();
			// Run controller initialiser
			UI_Controller.initialise(stage);
			// Set modality
			stage.initModality(Modality.APPLICATION_MODAL);

		} catch (IOException e) {
			QuarchLogger.logMessage(Level.WARNING,
									"Failed to start stage of uiMainScene " + e.toString() + e.getMessage());
		}
	}

	/**
	 * Modality can only be set before the first show, so the constructor sets it and this method
	 * only shows.
	 */
	public void showModal() {

		// showAndWait throws on a stage that is already showing. When it runs, it blocks the
		// caller until the window closes.
		if (!stage.showingProperty().get()) {
			stage.showAndWait();
		}

	}

}
