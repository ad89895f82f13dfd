/*
 * Builds the main window on the given stage. It loads the main FXML with a GridPane root and
 * applies the stylesheet, icons, versioned title and minimum size. A close request aborts any
 * pending user choice and then signals shutdown. The FXML controller is initialised with the stage
 * before the stage is shown. An IOException from loading is only logged, and the window is not
 * shown.
 */
package UI_Main;

import IO.InputProcessorSingleton;

import Properties.AppGlobals;
import Properties.AppVersion;

import QuarchLogging.QuarchLogger;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Scene;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class UI_MainScene extends Window {

	FXMLLoader fxmlLoader;
	UI_MainSceneController uiMainSceneController;

	public UI_MainScene(Stage primaryStage) {

		URL url = getClass().getResource("/fxml/UI_MainScene.fxml");
		try {

			// Read the FXML in and load document
			fxmlLoader = new FXMLLoader();
			fxmlLoader.setLocation(url);
			fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory());
			// The FXML root must be a GridPane or this assignment fails.
			GridPane root = fxmlLoader.load();

			Scene scene = new Scene(root);
			primaryStage.setMinHeight(750);
			primaryStage.setMinWidth(900);

			// Set stylesheet
			scene.getStylesheets().add(
					UI_MainScene.class.getResource("/stylesheets/quarchStyle.css").toExternalForm());

			primaryStage.getIcons().addAll(AppGlobals.applicationIcons);
			primaryStage.setTitle("Quarch Compliance Suite " + AppVersion.getQualifiedAppVersion());
			primaryStage.setScene(scene);

			// Close event handler
			primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {

				@Override
				public void handle(WindowEvent event) {

					// Abort test if user choice is active
					if (InputProcessorSingleton.getInstance().selectionActive != null) {
						// For a pending choice, the abort response is stored, the choice is
						// cleared, and running tests are stopped, all before shutdown.
						InputProcessorSingleton.getInstance().itemSelection = "choiceResponse::choice-abort";
						InputProcessorSingleton.getInstance().selectionActive = null;
						InputProcessorSingleton.getInstance().userStopCurrentTests(false, true);
					}

					// Shutdown is signalled on every close, whether or not a choice was pending.
					InputProcessorSingleton.getInstance().setShutdown();
					QuarchLogger.logMessage(Level.FINE, "User closed window");
				} // end handle

			});

			// The controller exists only after load() succeeds. It is initialised before show() so
			// the stage is set up before it appears.
			UI_MainSceneController UI_Controller = fxmlLoader.getController();
			UI_Controller.initialise(primaryStage);
			primaryStage.show();

		} catch (IOException e) {
			QuarchLogger.logMessage(Level.WARNING,
					"Failed to start stage of uiMainScene " + e.toString() + e.getMessage());
		}
	}

}
