package UI_CustomVariables;

import Properties.AppGlobals;

import QuarchLogging.QuarchLogger;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;

import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Window listing the custom variables the server offers, each {name, value, description}, so the
 * user can edit the values before the test starts.
 */
public class UI_CustomVariablesScene extends Window {

	FXMLLoader fxmlLoader;
	Stage stage = new Stage();

	public UI_CustomVariablesScene(List<String[]> variables) {
		Parent root = null;
		URL url = getClass().getResource("/fxml/UI_CustomVariablesScene.fxml");
		try {
			fxmlLoader = new FXMLLoader();
			fxmlLoader.setLocation(url);
			fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory());
			root = fxmlLoader.load(url.openStream());
			Scene scene = new Scene(root);
			stage.setScene(scene);
			stage.setMinHeight(400);
			stage.setMinWidth(600);
			stage.getIcons().addAll(AppGlobals.applicationIcons);
			stage.setTitle("Custom Variables");
			stage.initOwner(null);

			UI_CustomVariablesSceneController controller = fxmlLoader.getController();
			controller.initialise(stage, variables);
			stage.initModality(Modality.WINDOW_MODAL);
		} catch (IOException ex) {
			ex.printStackTrace();
			QuarchLogger.logMessage(Level.WARNING, "Failed to start the custom variables screen");
		}
	}

	/**
	 * Show the window and wait until it is closed
	 */
	public void showModal() {
		stage.showAndWait();
	}
}
