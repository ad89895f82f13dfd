package UI_Main;

import IO.InputProcessorSingleton;

import QuarchLogging.QuarchLogger;

import UI_Settings.UI_SettingsScene;

import java.io.IOException;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;

/**
 * Row for one test in the test list. The loaded FXML row becomes the view and this instance is its
 * controller.
 */
public class UI_CListCellTestController extends ListCell<customListCellElementTest> {

	// Define object for this cell controller
	private customListCellElementTest listCellData;

	@FXML
	private Button Btn_UpgradeTest;
	@FXML
	private Label	Lb_TestName;
	@FXML
	private Label	LB_ETime;
	@FXML
	private CheckBox cb_TestAvailable;

	private HBox myHContainier;

	public UI_CListCellTestController() {
		try {

			FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/UI_CListCellTests.fxml"));
			// Binds the @FXML fields to this instance; they are null until load returns.
			loader.setController(this);
			myHContainier = loader.load();

			// Show and enable the check box
			cb_TestAvailable.setVisible(true);
			cb_TestAvailable.setDisable(false);

			Btn_UpgradeTest.setText("Buy now!");
			Btn_UpgradeTest.setVisible(false);
			Btn_UpgradeTest.setOnMouseClicked(e -> {
				// Launch licensing screen
				if (InputProcessorSingleton.getInstance().settingsScene == null) {
					InputProcessorSingleton.getInstance().settingsScene = new UI_SettingsScene();
				}

				InputProcessorSingleton.getInstance().settingsScene.showModal("licensing");
			});

			// Copies the tick back into the item, so setListCellData must have run first.
			cb_TestAvailable.setOnMouseClicked(e -> {
				listCellData.setOn(cb_TestAvailable.selectedProperty().get());
			});

			// Refresh the check box whenever a global check box update is signalled
			InputProcessorSingleton.getInstance().updateCheckboxes.addListener((obs, oldIndex, newIndex) -> {

				// The signal may come from any thread, so the tick is refreshed on the FX
				// application thread.
				Platform.runLater(() -> {

					cb_TestAvailable.setSelected(listCellData.isOn());
				});

			});

		} catch (IOException e) {
			QuarchLogger.logMessage(Level.SEVERE, "Exception caught during display of tests : " + e);
		} // end try catch

	}

	public void setListCellData(customListCellElementTest item) {

		this.listCellData = item;

		this.Lb_TestName.setText(item.getName());
		this.LB_ETime.setText(item.getTime());
		this.cb_TestAvailable.setVisible(true);
		this.Btn_UpgradeTest.setVisible(false);

		// Only ever set the check box on the display screen
		// Updating the list elements again will reset the display

		// Launch the default state as set
		cb_TestAvailable.setSelected(false);

		myHContainier.requestFocus();

		// The tick was reset above, so a reused row never keeps the previous test's state.
		if (item.onProperty().get()) {

			cb_TestAvailable.setSelected(true);
		}

		// Without a key the test cannot be ticked; the upgrade button takes its place and opens
		// licensing.
		if (!listCellData.getHeaderInfo().isHasKey()) {

			cb_TestAvailable.setVisible(false);
			Btn_UpgradeTest.setVisible(true);

		}

	}

	public customListCellElementTest getData() {

		return listCellData;
	}

	public Node getView() {

		return myHContainier;
	}

}
