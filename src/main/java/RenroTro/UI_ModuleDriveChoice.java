/*
 * Builds the module selection window from FXML, hands its stage to the loaded controller and
 * guards window closing with a confirmation that aborts the running tests. The constructor loads
 * and configures everything once; showModal then reuses the same loader's controller to set the
 * output mode before blocking on the window.
 */
package RenroTro;

import IO.InputProcessorSingleton;

import Properties.AppGlobals;

import QuarchLogging.QuarchLogger;

import torririo.ClientMain;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class UI_ModuleDriveChoice extends Window {

    /**
     * Kept as a field so showModal can reach the controller that the constructor already
     * configured.
     */
    FXMLLoader fxmlLoader;

    Stage stage  = new Stage();

    public UI_ModuleDriveChoice()
    {
        Parent root = null;

        URL url = getClass().getResource("/fxml/UI_ModuleDriveChoiceScene.fxml");


        try {
            fxmlLoader = new FXMLLoader();
            // Loading from the location lets relative references inside the FXML resolve against
            // this URL, and the loader closes the stream it opens.
            fxmlLoader.setLocation(url);
            fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory());
            root = fxmlLoader.load();
            Scene scene = new Scene(root);
            stage.setScene(scene);
            stage.setMinHeight(500);
            stage.setMinWidth(800);

            //Set the icon
            stage.getIcons().addAll( AppGlobals.applicationIcons);

            stage.setTitle("Module Selection");

            // With no owner, the application-wide modality set below makes this window block input
            // to every other window of the application.
            stage.initOwner(null);

            ((UI_ModuleDriveChoiceController)fxmlLoader.getController()).updateHeader();
            ((UI_ModuleDriveChoiceController)fxmlLoader.getController()).initialise(stage);




            // OK sends the abort choice response, clears the active selection, stops the current
            // tests and restarts the alive thread. Any other answer consumes the event, so the
            // window stays open.
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

                @Override
                public void handle(WindowEvent we) {
                        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "This will stop current test execution. \nContinue?", new ButtonType[]{ButtonType.OK, ButtonType.CANCEL});
                        alert.showAndWait();
                        if (alert.getResult() == ButtonType.OK)
                        {
                            InputProcessorSingleton.getInstance().itemSelection = "choiceResponse::choice-abort";
                            InputProcessorSingleton.selectionActive = null;
                            InputProcessorSingleton.getInstance().userStopCurrentTests(true, false);
                            ClientMain.startPythonAliveThread();
                        }
                        else{
                            we.consume();
                        }


                }
            });

            //Always want this
            stage.initModality(Modality.APPLICATION_MODAL);



        }
        catch (IOException exc)
        {
            exc.printStackTrace();
            QuarchLogger.logMessage(Level.WARNING, "Failed to start the selection screen");
        }

    }




    /**
     * Sets whether the output selection is required, then blocks until the window closes; any
     * exception is printed rather than thrown.
     */
    public void showModal( boolean showOutputSelection)
    {

        try {

            ((UI_ModuleDriveChoiceController)fxmlLoader.getController()).requireOutputMode(showOutputSelection);
            // showAndWait does not return while the window is open, so the output mode must be set
            // on the controller before this call.
            stage.showAndWait();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
