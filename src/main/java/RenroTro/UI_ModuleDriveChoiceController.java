/*
 * Shows a modal table of modules or drives taken from InputProcessorSingleton's selectionList and
 * reports the user's choice by writing a "choiceResponse::" string into that singleton's
 * itemSelection. initialise wires the listeners and fills the table, and updateHeader adapts
 * titles and columns to conType. Each item's on property holds its selection state; switching one
 * on turns the others off and bumps the shared updateCheckboxes counter, which makes the table
 * refresh on the FX thread. startTest and rescanItems are the two exits: each may set
 * itemSelection, then closes the stage, clears selectionActive and empties the table.
 */
package RenroTro;

import IO.InputProcessorSingleton;
import IO.connectionTargetType;

import Properties.AppGlobals;

import UI_Settings.customTestSelectionWrapper;

import torririo.ClientMain;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Callback;

public class UI_ModuleDriveChoiceController {

	@FXML
	private	Button btn_select;

	@FXML
	private TitledPane TP_itemSelect;

	@FXML
	private Pane pane_output_mode;

	@FXML
	private Pane pane_description;
	
	@FXML
	private Button btn_Rescan;
	
	@FXML
	private Button btn_addIP;
	
	@FXML
	private Button btn_help;
	
	@FXML
	private TableView<customTestSelectionWrapper> Table_Modules; // Value injected by FXMLLoader

	@FXML
	private TableColumn<customTestSelectionWrapper, CheckBox> Column_Select_Item;

	@FXML
	private TableColumn<customTestSelectionWrapper, String> Column_ConnType; // Value injected by FXMLLoader

	@FXML
	private TableColumn<customTestSelectionWrapper, String> Column_QTL; // Value injected by FXMLLoader

	@FXML
	private TableColumn<customTestSelectionWrapper, String> Column_Desc; // Value injected by FXMLLoader
	
	@FXML
	private TableColumn<customTestSelectionWrapper, String> Column_IP; // Value injected by FXMLLoader
	
	@FXML
	private Label lb_requiredMsg;

	@FXML
	private Label label_description;
	
	@FXML
	private Label lb_syscmd;
	
	@FXML
	private TextField TF_IPAddressLookup;
	
	@FXML
	private ChoiceBox<String> cb_drivetype;
	
	@FXML// Value injected by FXMLLoader
	private VBox VB_OutputMode;

	@FXML
	private RadioButton RB_3v3; // Value injected by FXMLLoader

	@FXML
	private RadioButton RB_5v; // Value injected by FXMLLoader

	/**
	 * Window this controller closes on exit and retitles in updateHeader; only initialise sets it,
	 * so initialise must run before either.
	 */
	Stage stage;
	/**
	 * System command whose drives are currently listed in drive mode; static, so every instance of
	 * this controller shares it, and it is compared with cb_drivetype's value to tell a real
	 * change from a repeated pick.
	 */
	private static String lastSelected;

	/**
	 * Must be called after FXML loading with the window's stage; it installs the listeners and
	 * loads the rows, so calling it twice would add the rows a second time.
	 */
	@FXML
	public void initialise(Stage stage) {
	    this.stage = stage;
	    this.TP_itemSelect.setMinHeight(550);
	    this.TP_itemSelect.setMinWidth(850);
	    initListeners();
	    VB_OutputMode.setVisible(false);
	    lb_requiredMsg.setVisible(false);
	    // The checkbox column starts hidden and nothing in this class shows it again; selection
	    // still works by pressing rows.
	    Column_Select_Item.setVisible(false);
	    pane_output_mode.setVisible(false);
	    
	    ImageView icon_help = new ImageView(new Image(this.getClass().getResource("/help.png").toExternalForm()));
	    icon_help.setFitHeight(30);
	    icon_help.setPreserveRatio(true);
	    icon_help.setMouseTransparent(true); //So we don't block the mouse event
	    icon_help.setFocusTraversable(true);
		btn_help.setGraphic(icon_help);
		btn_help.setMinWidth(50);
		btn_help.setMaxWidth(50);
	}
	
	
  

	/**
	 * The drive system-command list is built before add_objects_to_cells because that method
	 * filters rows against the lastSelected value set here.
	 */
	private void initListeners() {
		btn_select.setOnMouseClicked(evt->{
			startTest();
		});
		
		// Adding an IP reuses the rescan path; the typed address travels as the "==" suffix built
		// in rescanItems.
		btn_addIP.setOnMouseClicked(evt->{
			rescanItems();
		});
		
		btn_Rescan.setOnMouseClicked(evt->{
			rescanItems();
		});
		
		btn_help.setOnMouseClicked(evt->{
			
			UI_selectionHelp helppage = new UI_selectionHelp();
			helppage.showModal();
			
		});
		
		
		// Holds the rows currently loaded; the choice-box handler captures this same list and
		// clears and refills it.
		List<customTestSelectionWrapper> testCells = new ArrayList<customTestSelectionWrapper>();
		
		//If we only want drives, create the list of possible drive commands
				for(customTestSelectionWrapper testInfo : InputProcessorSingleton.getInstance().selectionList) 
				{
					//If we're only searching for drives, create a list of the command (used in send command) so we can filter which drive to show
					if((InputProcessorSingleton.getInstance().conType.equals(connectionTargetType.DRIVE)) && !cb_drivetype.getItems().contains(testInfo.getSelectionItemDetails().getSystem_cmd())) 
					{
						//It was the first item in system selection list, make it the default from user.
						cb_drivetype.getItems().add(testInfo.getSelectionItemDetails().getSystem_cmd());
						// Only the first distinct system command becomes the default, so drive
						// mode first shows just the drives using it; e.g. commands A, B, A give
						// choices A and B with A preselected.
						if(cb_drivetype.getValue()==null) 
						{
							cb_drivetype.setValue(testInfo.getSelectionItemDetails().getSystem_cmd());
							lastSelected = testInfo.getSelectionItemDetails().getSystem_cmd();
						}
					}
				}
	

		add_objects_to_cells(testCells);
		 
		

		Table_Modules.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		// Checkbox cell factory: the box writes its state into the row's wrapper when toggled, and
		// updateItem reads isOn back so a refresh shows on-properties changed elsewhere.
		Callback<TableColumn<customTestSelectionWrapper, CheckBox>, TableCell<customTestSelectionWrapper, CheckBox>> selectBtn = 
				new Callback<TableColumn<customTestSelectionWrapper, CheckBox>, TableCell<customTestSelectionWrapper, CheckBox>>() {
					@Override public TableCell<customTestSelectionWrapper, CheckBox> call(TableColumn<customTestSelectionWrapper, CheckBox> param) { 
						TableCell<customTestSelectionWrapper, CheckBox> cell = new TableCell<customTestSelectionWrapper, CheckBox>() {
							private final CheckBox CB = new CheckBox();
							
							{
								CB.setOnAction(event -> {
									// Writing to the wrapper fires the single-selection listener
									// attached in add_objects_to_cells.
									getTableView().getItems().get(getIndex()).setOn(CB.selectedProperty().get());
									event.consume();
								});
							}

							@Override
							public void updateItem(CheckBox item, boolean empty) {
								super.updateItem(item, empty);
								if (empty) {
									setGraphic(null);
								} else {
									
									// Reads the wrapper by row index, since no cell value factory
									// is ever set for this column.
									customTestSelectionWrapper data = getTableView().getItems().get(getIndex());
									if(data.isOn() == true) {
										CB.setSelected(true);
									
									} else {
										CB.setSelected(false);
										
									}

									setGraphic(CB);
								}
							}
						};
						return cell;
					}
				};


		// Besides building rows, each non-empty row update reassigns column-wide headers and cell
		// value factories from its item's type, so the columns follow whichever item was rendered
		// last.
		Table_Modules.setRowFactory(
				new Callback<TableView<customTestSelectionWrapper>, TableRow<customTestSelectionWrapper>>() {
					public TableRow<customTestSelectionWrapper> call(
							TableView<customTestSelectionWrapper> param) {
						final TableRow<customTestSelectionWrapper> row = new TableRow<customTestSelectionWrapper>() {
							@Override
							protected void updateItem(customTestSelectionWrapper item, boolean empty) {
								super.updateItem(item, empty);
								// Rows are reused, so a row that showed a locked module is enabled again.
								this.setDisable(false);

								if (item != null) {
									Column_Select_Item.setCellFactory(selectBtn);
									if(item.getSelectionItemDetails().getItemType().toLowerCase().contains("module")) 
									{
										Column_ConnType.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSelectionItemDetails().getConnType()));
										Column_QTL.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSelectionItemDetails().getQtlNum()));
										// A module whose QTL number reads "LOCKED MODULE" in any
										// case gets a disabled row, and its name is overwritten in
										// the model, so the new name survives row reuse.
										if(item.getSelectionItemDetails().getQtlNum().equalsIgnoreCase("LOCKED MODULE"))
										{
											this.setDisable(true);
											item.getSelectionItemDetails().setName("Device is already in use");
											Column_Desc.setVisible(true);
										}
										Column_IP.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSelectionItemDetails().getIpAddress()));
									} else if(item.getSelectionItemDetails().getItemType().equalsIgnoreCase("drive")) 
									{
										Column_ConnType.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSelectionItemDetails().getConnType().toUpperCase()));
										
										Column_Desc.setText("Drive Path");
										Column_Desc.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSelectionItemDetails().getDrive_Path()));
										
										Column_IP.setText("Name");
										Column_IP.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSelectionItemDetails().getName()));

										Column_QTL.setText("System Cmd");
										Column_QTL.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSelectionItemDetails().getSystem_cmd()));
									}

								} else {
									// Empty rows clear any inline style left over from a reused
									// row.
									this.setStyle("");
								}
							}
						};

						// A primary press switches the row's item on, and through its listener
						// every other item off; a press with click count 2 also submits through
						// startTest.
						row.setOnMousePressed(
								new EventHandler<MouseEvent>() {
									@Override
									public void handle(MouseEvent mouseEvent) {
										if(mouseEvent.getButton().equals(MouseButton.PRIMARY)){
											customTestSelectionWrapper item = row.getItem();
											if(item !=null) 
											{
												item.setOn(true);
												if (mouseEvent.getClickCount() == 2) {
													startTest();
												}
											}
										}
									}
								});
						return row;
					}
				});
		// updateCheckboxes serves only as a change signal; runLater makes the refresh run on the
		// FX thread whatever thread changed the counter.
		InputProcessorSingleton.getInstance().updateCheckboxes.addListener((observable, oldIndex, newIndex)-> {
			
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					Table_Modules.refresh();
				}
			});
			
		});

		// The two voltage buttons are kept exclusive by hand: clicking one clears the other.
		RB_3v3.setOnMouseClicked(evt ->{
			if(RB_5v.isSelected()) {
				RB_5v.setSelected(false);
			}
		});
		
		RB_5v.setOnMouseClicked(evt ->{
			if(RB_3v3.isSelected()) {
				RB_3v3.setSelected(false);
			}
		});

		
		cb_drivetype.setOnAction(event -> {

			// Reloads only on a real change: clears the captured list and the table, records the
			// new command, then refills with the rows that match it.
			if (!cb_drivetype.getValue().equals(lastSelected)) {
				testCells.clear();
				Table_Modules.getItems().clear();
				lastSelected = cb_drivetype.getValue();
				add_objects_to_cells(testCells);
			} else 
			{
				return;
			}

		});

	}

	/**
	 * Appends to testCells each selectionList item that passes the filter (in DRIVE mode only
	 * items whose system command equals lastSelected, in other modes all), attaches a listener to
	 * each, then copies them into the table.
	 */
	private void add_objects_to_cells(List<customTestSelectionWrapper> testCells) {
				
		for(customTestSelectionWrapper testInfo : InputProcessorSingleton.getInstance().selectionList) 
		{
			//If we're only searching for drives, proceed.
			if((InputProcessorSingleton.getInstance().conType.equals(connectionTargetType.DRIVE)) && !testInfo.getSelectionItemDetails().getSystem_cmd().equals(lastSelected)) 
			{
				//Drive wanted was not the one user wanted, skip.
				continue;
			}
			
			// When this item turns on, every other table row is turned off; turning off does
			// nothing here, so those setOn(false) calls do not cascade.
			testInfo.onProperty().addListener((observable, oldV, newV)->
			{
				if(newV == true)
				{
					for(customTestSelectionWrapper cb : Table_Modules.getItems()) 
						{
							if (cb != testInfo) 
							{
								 cb.setOn(false);
							}
							
						}
					// Incrementing changes the counter's value, firing the listener from
					// initListeners that refreshes the table so the checkbox cells redraw.
					InputProcessorSingleton.getInstance().updateCheckboxes.set(InputProcessorSingleton.getInstance().updateCheckboxes.get() + 1);
				}
			});
			testCells.add(testInfo);
			
		}
		
		testCells.forEach(Item->Table_Modules.getItems().add(Item));
		
		
	}

	/**
	 * Requests a rescan instead of a choice: an empty text field sends "choiceResponse::rescan",
	 * while typing abc sends "choiceResponse::rescan==abc".
	 */
	private void rescanItems() {
			//Send Rescan Command
			//Close this window.
			String ipAdditionalString = "";
			if(!TF_IPAddressLookup.getText().isEmpty())
				ipAdditionalString = "=="+TF_IPAddressLookup.getText();
			
			InputProcessorSingleton.getInstance().itemSelection= "choiceResponse::rescan" + ipAdditionalString;
			stage.close();
			InputProcessorSingleton.getInstance().selectionActive= null;
			Table_Modules.getItems().clear();
	}
	
	/**
	 * Posts the layout change to the FX thread; beyond hiding the description column, only DRIVE,
	 * QPSMODULE and PYTHONMODULE change anything.
	 */
	public void updateHeader() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Setting an empty title first forces a change notification even when the header
				// text is unchanged.
				TP_itemSelect.setText("");
				TP_itemSelect.setText(InputProcessorSingleton.getInstance().moduleSelectionHeader);
				Column_Desc.setVisible(false);
				switch(InputProcessorSingleton.getInstance().conType) {
					case DRIVE:
						btn_addIP.setVisible(false);
						Column_Desc.setVisible(true);
						stage.setTitle("Drive Selection");
						label_description.setText("Please pick the drive attatched to selected Quarch Module");
						lb_syscmd.setVisible(true);
						cb_drivetype.setVisible(true);
						break;
					case QPSMODULE:
						btn_addIP.setVisible(false);
						Column_Desc.setVisible(false);
						Column_QTL.setVisible(true);
						stage.setTitle("Module Selection");
						label_description.setText("Please pick the Quarch module attached to DUT");
						cb_drivetype.setVisible(false);
						lb_syscmd.setVisible(false);
						break;
					case PYTHONMODULE:
						btn_addIP.setVisible(true);
						Column_Desc.setVisible(false);
						Column_QTL.setVisible(true);
						stage.setTitle("Module Selection");
						label_description.setText("Please pick the Quarch module attached to DUT. If you are using \r\n"
													+ "a Quarch controller, select the module attatched to the controller.");
						cb_drivetype.setVisible(false);
						lb_syscmd.setVisible(false);
						break;
					default:
						break;
				}
				
			}
		});
		
	}


	public void requireOutputMode(boolean requiredOutputMode) {
		VB_OutputMode.setVisible(requiredOutputMode);
	}

	/**
	 * Submits the first row whose on flag is set; if none is on, nothing happens and the window
	 * stays open.
	 */
	public void startTest() {
		boolean hasATestSelected = false;
		for(customTestSelectionWrapper customElement: Table_Modules.getItems()) 
		{
			if(customElement.isOn()) 
			{
				
				String sendConnection = "";
				// Modules are addressed by IP when one is present, otherwise by QTL number; e.g.
				// conn type USB with no IP and QTL number QTL123 gives USB:QTL123.
				if(customElement.getSelectionItemDetails().getItemType().toLowerCase().contains("module")) 
				{
					//This is a module, build the module connection
					sendConnection = (!customElement.getSelectionItemDetails().getIpAddress().isEmpty()) ? (customElement.getSelectionItemDetails().getConnType()+ ":" + customElement.getSelectionItemDetails().getIpAddress()) : (customElement.getSelectionItemDetails().getConnType()+ ":" + customElement.getSelectionItemDetails().getQtlNum());
					
					// Only a module whose output mode is "disabled" consults the radio buttons; if
					// one is chosen, requiresOutputMode stores it in the item and returns false,
					// so the next line appends it, e.g. USB:QTL123::5V. With neither chosen, this
					// returns and leaves the window open.
					if(customElement.getSelectionItemDetails().getOutputMode().equalsIgnoreCase("disabled") && requiresOutputMode(customElement)){
							//Output mode not selected, no need to use the connection.
							return;
					}
					
					sendConnection = sendConnection + "::" + customElement.getSelectionItemDetails().getOutputMode();
					
				} else if(customElement.getSelectionItemDetails().getItemType().equalsIgnoreCase("drive")) 
				{
					//This is a drive, build the drive connection
					sendConnection = customElement.getSelectionItemDetails().getStandard();
				}
				
				
				// Drives send their standard value instead; an item of any other type ends up as
				// the bare prefix "choiceResponse::".
				sendConnection = "choiceResponse::" + sendConnection;
				hasATestSelected = true;
				
				//Only set the connection as running if we actually have one to send!
				ClientMain client_handler = AppGlobals.client_handler;
				// Without a valid client connection the response is not stored, yet the window
				// still closes and the table is emptied.
				if(client_handler.validConnection) 
				{
				InputProcessorSingleton.getInstance().itemSelection = sendConnection;
				}
				stage.close();
				InputProcessorSingleton.getInstance().selectionActive= null;
				Table_Modules.getItems().clear();
				
				// Only one item is submitted, even if several were on.
				break;
			}
		}
	}

	/**
	 * Returns true while an output mode is still needed, i.e. neither voltage button is selected;
	 * otherwise it writes the choice into the item and returns false.
	 */
	private boolean requiresOutputMode(customTestSelectionWrapper customElement) 
	{
		if(RB_3v3.isSelected() || RB_5v.isSelected()){
			// 5V takes priority if both are selected; the 3.3 V mode is spelled "3v3".
			String outputMode = (RB_5v.isSelected()) ?  "5V":"3v3";
			customElement.getSelectionItemDetails().setOutputMode(outputMode);
		} else {
			//Output mode not selected, no need to use the connection.
			//Send a message back to the user
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Platform.runLater(new Runnable() {
						@Override 
						public void run() {
							lb_requiredMsg.setVisible(true);
						}
					});


					try {
						// The 5 second wait runs on this separate thread, so the FX thread keeps
						// working while the required-message label shows; both visibility changes
						// are posted back with runLater.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Platform.runLater(new Runnable() {
						@Override 
						public void run() {
							lb_requiredMsg.setVisible(false);
						}
					});

				}
			});
			t.start();
			return true;
		}
		
		return false;
	}
}
