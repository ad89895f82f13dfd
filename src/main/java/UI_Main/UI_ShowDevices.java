package UI_Main;

import Properties.AppGlobals;

import QuarchLogging.QuarchLogger;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Builds the device window on its own stage and shows it at once.
 */
public class UI_ShowDevices extends Window {

	FXMLLoader fxmlLoader;
	Stage stage = new Stage();

	public UI_ShowDevices() {
		Parent root = null;
		URL url = getClass().getResource("/fxml/UI_ShowDevices.fxml");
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
			stage.setMinHeight(500);
			stage.setMinWidth(700);

			// Setup icons and window titles
			stage.getIcons().addAll(AppGlobals.applicationIcons);
			stage.setTitle("Found devices");

			//  Set owner as null 
			// If not then the modal launced window is bound to
			// The  source of this window
			// That is, if the owner is the main window, the two window sill be tided
			stage.initOwner(null);

			// Close event handler
			stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

				// This empty handler is replaced when the controller's initialise sets its own
				// close handler on the same stage.
				@Override
				public void handle(WindowEvent event) {

				} // end handle

			});

			// Get the controller for this object
			UI_ShowDeviceController UI_Controller = fxmlLoader.getController();
			// Run controller initialiser
			UI_Controller.initialise(stage);
			// Show the waiting stage
			stage.show();

		} catch (IOException e) {
			QuarchLogger.logMessage(Level.WARNING,
									"Failed to start stage of uiMainScene " + e.toString() + e.getMessage());
		}

	}

}
