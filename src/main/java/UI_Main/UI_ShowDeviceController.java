package UI_Main;

import IO.InputProcessorSingleton;

import UI_Settings.customTestSelectionWrapper;

import application.pythonAlivePoll;

import java.util.List;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

/**
 * Controller for the device window. It fills a drives table and a modules table from a background
 * polling thread.
 */
public class UI_ShowDeviceController {

	Stage stage;
	private List<customTestSelectionWrapper> oDeviceList;

	@FXML
	private TableView<customTestSelectionWrapper> Table_drives;
	@FXML
	private TableColumn<customTestSelectionWrapper, CheckBox> Column_Select_Item;
	@FXML
	private TableColumn<customTestSelectionWrapper, String> Column_ConnType;
	@FXML
	private TableColumn<customTestSelectionWrapper, String> Column_QTL;
	@FXML
	private TableColumn<customTestSelectionWrapper, String> Column_Desc;
	@FXML
	private TableColumn<customTestSelectionWrapper, String> Column_IP;

	@FXML
	private TableView<customTestSelectionWrapper> Table_modules;
	@FXML
	private TableColumn<customTestSelectionWrapper, CheckBox> Column_Select_Item1;
	@FXML
	private TableColumn<customTestSelectionWrapper, String> Column_ConnType1;
	@FXML
	private TableColumn<customTestSelectionWrapper, String> Column_QTL1;
	@FXML
	private TableColumn<customTestSelectionWrapper, String> Column_Desc1;
	@FXML
	private TableColumn<customTestSelectionWrapper, String> Column_IP1;

	/**
	 * This flag is static, so it is shared by every instance. Clearing it stops the polling loop
	 * of every open device window.
	 */
	private static volatile boolean update_listviews = false;
	private Thread module_updater;

	@FXML
	public void initialise(Stage newStage) {

		stage = newStage;
		// Get Objects
		init_objects();
		// Start modules on gui
		start_device_scan();
		// Set clean up instruction for main thread
		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

			// This only clears the flag. The loop ends at its next check, within about 500 ms when
			// idle.
			@Override
			public void handle(WindowEvent arg0) {
				// Close module thread & clean up instructions
				update_listviews = false;

			}

		});

	}

	private void init_objects() {

		// Init column
		Column_Desc1.setVisible(false);
		Column_QTL1.setVisible(true);
		// Init Columns n
		Column_Desc.setVisible(true);
		Column_QTL.setVisible(false);

		// Register row factories

		Table_modules.setRowFactory(new Callback<TableView<customTestSelectionWrapper>, TableRow<customTestSelectionWrapper>>() {
			@Override
			public TableRow<customTestSelectionWrapper> call(TableView<customTestSelectionWrapper> param) {
				final TableRow<customTestSelectionWrapper> row = new TableRow<customTestSelectionWrapper>() {
					@Override
					protected void updateItem(customTestSelectionWrapper item, boolean empty) {
						super.updateItem(item, empty);
						// Rows are reused, so a row that showed a locked module is enabled again.
						setDisable(false);
						// Go ahead and bind any data (like i.e. setText
						// or setGraphic) to the row and the cells in
						// the row
						if (item != null) {
							Column_ConnType1.setCellValueFactory(cellData -> {

								return new SimpleStringProperty(
										cellData.getValue().getSelectionItemDetails().getConnType());

							});

							Column_QTL1.setCellValueFactory(cellData -> {

								return new SimpleStringProperty(
										cellData.getValue().getSelectionItemDetails().getQtlNum());
							});

							// "LOCKED MODULE" in the QTL field marks a device in use. Its row is
							// disabled, its name is replaced and the description column is shown.
							if (item.getSelectionItemDetails().getQtlNum().equalsIgnoreCase("LOCKED MODULE")) {

								setDisable(true);
								item.getSelectionItemDetails().setName("Device is already in use");
								// Once shown, this column stays visible for as long as this window
								// is open.
								Column_Desc1.setVisible(true);

							}

							Column_IP1.setCellValueFactory(cellData -> {

								return new SimpleStringProperty(
										cellData.getValue().getSelectionItemDetails().getIpAddress());

							});

						}

					}
				};

				return row;

			}
		});

		Table_drives.setRowFactory(new Callback<TableView<customTestSelectionWrapper>, TableRow<customTestSelectionWrapper>>() {
			@Override
			public TableRow<customTestSelectionWrapper> call(TableView<customTestSelectionWrapper> param) {
				final TableRow<customTestSelectionWrapper> row = new TableRow<customTestSelectionWrapper>() {
					@Override
					protected void updateItem(customTestSelectionWrapper item, boolean empty) {
						super.updateItem(item, empty);
						// Go ahead and bind any data (like i.e. setText
						// or setGraphic) to the row and the cells in
						// the row
						if (item != null) {

							Column_ConnType.setCellValueFactory(cellData -> {

								return new SimpleStringProperty(
										cellData.getValue().getSelectionItemDetails().getConnType().toUpperCase());

							});

							// Name for this object is a path like string
							///dev/sdb
							// /dev/sdb1
							// /Volumes/SD...

							Column_Desc.setCellValueFactory(cellData -> {

								return new SimpleStringProperty(
										cellData.getValue().getSelectionItemDetails().getDrive_Path());
							});

							// This column is retitled "Name" and shows the device name, not its
							// IP.
							Column_IP.setText("Name");
							Column_IP.setCellValueFactory(cellData -> {

								return new SimpleStringProperty(
										cellData.getValue().getSelectionItemDetails().getName());

							});

						}

					}
				};
				return row;

			}
		});

	}

	/**
	 * The first call creates and starts the polling thread. When a thread is alive, the scan is
	 * reset through pythonAlivePoll and polling is re-enabled.
	 * Each window's first call also asks pythonAlivePoll for a scan, so that the new window fills.
	 */
	private void start_device_scan() {
		// Start or resume the device list polling

		if (module_updater == null) {

			pythonAlivePoll.set_scan_devices();
			create_scan();

		} else if (!module_updater.isAlive()) {

			module_updater.start();
			update_listviews = true;
		} else {
			// Reset update device list
			pythonAlivePoll.set_scan_devices();
			update_listviews = true;
		}

	}

	private void create_scan() {

		// Flag for polling enabled
		update_listviews = true;
		// Create monitor task
		Task scan = new Task<Void>() {
			@Override
			protected Void call() throws Exception {

				// While no update is requested, the loop sleeps 500 ms between checks. It runs
				// until update_listviews is cleared.
				while (update_listviews) {
					// Create update flag
					boolean update = true;
					// Check for update request
					if (!InputProcessorSingleton.getInstance().flag_update_modules_gui) {
						Thread.sleep(500);
						continue;
					}

					// The tables belong to the FX thread, so they are rebuilt there and the loop waits
					// for it.
					FutureTask<Void> rebuild = new FutureTask<>(() -> {
						// Grab the list of available devices
						oDeviceList = InputProcessorSingleton.getInstance().system_devices;
						// Clear the table views ready for update
						// This may add a little time
						Table_drives.getItems().clear();
						Table_modules.getItems().clear();
						Table_drives.refresh();
						Table_modules.refresh();
						// Loop and insert
						if (oDeviceList.size() > 0) {
							for (customTestSelectionWrapper item : oDeviceList) {
								// Items of type exactly "drive" (any case) go to drives. Types
								// containing "module" go to modules. All other types are dropped.
								if (item.getSelectionItemDetails().getItemType().equalsIgnoreCase("drive")) {

									Table_drives.getItems().add(item);

								} else if (item.getSelectionItemDetails().getItemType().toLowerCase().contains("module")) {

									Table_modules.getItems().add(item);
								}

							}
						}
					}, null);
					Platform.runLater(rebuild);
					rebuild.get();

					// The request flag is cleared only after both tables are rebuilt.
					InputProcessorSingleton.getInstance().flag_update_modules_gui = false;

				}

				return null;
			}
		};
		// Start the device list polling thread.
		module_updater = new Thread(scan);
		module_updater.start();

	}

}
