/*
 * Builds the upgrade form window from its FXML file and keeps it ready for showModal. The
 * constructor loads the layout, sets the minimum size, icons and title, passes the stage to the
 * controller's initialise method, and makes it window-modal before it is ever shown. If loading
 * fails, the error is logged and the stage stays without a scene.
 */
package UI_Settings;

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

public class UI_UpgradeScene extends Window
{

    FXMLLoader fxmlLoader;
    Stage stage = new Stage();

    public UI_UpgradeScene() {
        Parent root = null;
        URL url = getClass().getResource("/fxml/UI_UpgradeScene.fxml");
        try {
            fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(url);
            fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory());
            // The location is set above so the loader can resolve relative references, even though
            // the content itself is read from the stream passed here.
            root = fxmlLoader.load(url.openStream());
            Scene scene = new Scene(root);
            stage.setScene(scene);
            stage.setMinHeight(440);
            stage.setMinWidth(658);
            stage.getIcons().addAll(AppGlobals.applicationIcons);
            stage.setTitle("Upgrade Form");
            stage.initOwner(null);

            UI_UpgradeSceneController controller = fxmlLoader.getController();
            controller.initialise(stage);
            // Modality can only be set before the stage is first shown, so it is set here, before
            // showModal can run.
            stage.initModality(Modality.WINDOW_MODAL);
        } catch (IOException ex) {
            ex.printStackTrace();
            QuarchLogger.logMessage(Level.WARNING, "Failed to start the upgrade scene");
        }
    }
    /**
     * Show the window modally and wait until it is closed
     */
    public void showModal() {
        // Blocks the caller until the window is closed. showAndWait throws an
        // IllegalStateException if the stage is already showing.
        stage.showAndWait();
    }


}
