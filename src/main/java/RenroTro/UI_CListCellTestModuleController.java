package RenroTro;

import IO.InputProcessorSingleton;

import QuarchLogging.QuarchLogger;

import UI_Settings.customTestSelectionWrapper;

import java.io.IOException;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class UI_CListCellTestModuleController {
    private customTestSelectionWrapper listCellData;

    @FXML
    private Label LB_connItem;

    @FXML
    private Label LB_connDesc;

    @FXML
    private CheckBox cb_connSelected;

    @FXML
    private ImageView warningImage;

    @FXML
    private AnchorPane anchorPane;


    public UI_CListCellTestModuleController() {

            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/UI_CListCellModules.fxml"));
                // This must come before load(), or the @FXML fields stay null and the calls below
                // fail.
                loader.setController(this);
                anchorPane = loader.load();

                // A relative path, so it is resolved against this class's package, not the
                // resources root.
                warningImage.setImage( new Image(getClass().getResource("icons/baseline_warning_black_48dp.png").toExternalForm()));

                //Set tooltip
                Tooltip.install(warningImage, new Tooltip("Caution: This may be your System Drive!"));

                //Hide by default
                warningImage.setVisible( false);

                //Copy the checkbox state to the item when clicked
                cb_connSelected.setOnMouseClicked( (event) -> {
                    // Needs setListCellData to have been called first, since listCellData is null
                    // until then.
                    listCellData.setOn( cb_connSelected.selectedProperty().get());
                });

                //Every time a selection is made, remove/add ticks to checkboxes
                InputProcessorSingleton.getInstance().updateCheckboxes.addListener((obs, oldIndex, newIndex) -> {
                     // Deferred to the FX application thread so the checkbox is changed there,
                     // whichever thread fires the listener.
                     Platform.runLater( () -> cb_connSelected.setSelected( listCellData.isOn()));
                 });

            }
            catch (IOException exc)
            {
                QuarchLogger.logMessage(Level.SEVERE, "Exception caught during display of tests : " + exc);
            }
    }


    /**
     * Performs a raw set of this data to the cell
     *
     * @param item the selection item shown by this cell
     */
    public void setListCellData(customTestSelectionWrapper item) {

        listCellData = item; //retain the item for use in future listeners

        //Set items and descriptions
        LB_connItem.setText( item.getSelectionItem().getValue());
        // The ": " prefix makes the two labels read as "item: description".
        LB_connDesc.setText( ": " + item.getSelectionDescription().getValue());

        //Always Show checkbox
        cb_connSelected.setVisible(true);

        //Visible warning image if system drive
        if(item.isSystemDrive())
            warningImage.setVisible( true);

        //Mark selected if on
        if(  item.onProperty().get())
            cb_connSelected.setSelected(true);

        //Hide the checkbox if the item has a key
        if(  item.getHasKey().get())
            cb_connSelected.setVisible( false);

    }


    public customTestSelectionWrapper getData(){
        return listCellData;
    }

    public Node getView() {
        return anchorPane;
    }

    }
