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

/**
 * Builds the settings window once, so showModal can be called repeatedly on the same stage and
 * only switches the tab each time.
 */
public class UI_SettingsScene extends Window
{

    FXMLLoader fxmlLoader;
    Stage stage = new Stage();

    public UI_SettingsScene() {
        Parent root = null;
        URL url = getClass().getResource("/fxml/UI_SettingsScene.fxml");
        try {
            fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(url);
            fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory());
            // Loading from the location set above resolves relative references inside the FXML,
            // and the loader closes the stream it opens.
            root = fxmlLoader.load();
            Scene scene = new Scene(root);
            stage.setScene(scene);
            stage.setMinHeight(600);
            stage.setMinWidth(800);
            stage.setResizable(false);
            stage.getIcons().addAll(AppGlobals.applicationIcons);
            stage.setTitle("Settings");
            stage.initOwner(null);

            // The controller exists only after load, and it needs the stage before any tab switch.
            UI_SettingsSceneController controller = fxmlLoader.getController();
            controller.initialise(stage);
            stage.initModality(Modality.WINDOW_MODAL);
        } catch (IOException ex) {
            ex.printStackTrace();
            QuarchLogger.logMessage(Level.WARNING, "Failed to start the selection screen");
        }
    }
    /**
     * Switch to the tab named by the passed keyword and show the window modally,
     * waiting until it is closed, unless it is already showing
     */
    public void showModal(String launchTab) {
        // The check uses contains, but changeTab matches exact names, so a longer string passes
        // here yet switches no pane.
        if(launchTab.contains("appearence") || launchTab.contains("general") || launchTab.contains("licensing") || launchTab.contains("support") )
        {
            UI_SettingsSceneController controller = fxmlLoader.getController();
            controller.changeTab(launchTab);
            // showAndWait throws if the stage is already showing, so a call while it is open only
            // switches the tab.
            if(!stage.showingProperty().get()) {
                stage.showAndWait();
            }
        }else{
            QuarchLogger.logMessage(Level.WARNING, "Passed invalid launchTab ");
        }
    }


}
