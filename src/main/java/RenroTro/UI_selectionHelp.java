/*
 * Builds an application-modal help window from /fxml/UI_selectionHelp.fxml in the constructor,
 * hands its stage to the loaded controller, and shows it through showModal, which blocks until the
 * window closes.
 */
package RenroTro;

import Properties.AppGlobals;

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

public class UI_selectionHelp extends Window {

	FXMLLoader fxmlLoader;
	Stage stage = new Stage();

	/**
	 * If loading fails, the IOException is printed and logged and the stage is left without a
	 * scene.
	 */
	public UI_selectionHelp() {

		Parent root = null;
		URL url = this.getClass().getResource("/fxml/UI_selectionHelp.fxml");
		try {

			fxmlLoader = new FXMLLoader();
			fxmlLoader.setLocation(url);
			fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory());
			// Loading from the location resolves relative references in the FXML, and the loader
			// closes the stream it opens.
			root = fxmlLoader.load();
			Scene scene = new Scene(root);
			
			stage.setScene(scene);
			stage.setMinHeight(400);
			stage.setMinWidth(600);
			
			stage.getIcons().addAll(AppGlobals.applicationIcons);
	        stage.setTitle("Selection Help");
	        stage.initOwner(null);
			
			UI_selectionHelpController  controller = fxmlLoader.getController();
			controller.initialise(stage);
			// Modality has to be set before the stage is first shown, so it is set here rather
			// than in showModal.
			stage.initModality(Modality.APPLICATION_MODAL);
		} catch (IOException e1) {
			e1.printStackTrace();
			QuarchLogger.logMessage(Level.WARNING,"Failed to start the selection help screen");
		}
	}

	public void showModal() {
		// Does nothing when the stage is already showing.
		if(stage.showingProperty().get() == false) {
			stage.showAndWait();
		} else {
			return;
		}
	}
}
