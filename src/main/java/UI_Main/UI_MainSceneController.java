/*
 * Runs the main window of a test client: it connects to a Python test server, lists the parsed
 * test files so one can be chosen, sends init, start, document, report, custom-variable and stop
 * requests on worker threads, and builds a results tree from log objects as they arrive. Worker
 * threads and the UI share observable properties on InputProcessorSingleton, AppGlobals and
 * test_controller, and listeners post widget changes to the FX thread with Platform.runLater.
 * set_test_mode sets which buttons show, and the mode it records decides what a double-click on a
 * test does. Log entries are nested by dotted IDs, and pass, fail and error colours spread through
 * the tree.
 */
package UI_Main;

import IO.InputProcessorSingleton;
import IO.pythonConnectionStatus;
import IO.test_status;
import IO.xmlHeaderTemplate;

import Properties.AppGlobals;
import Properties.AppVersion;

import QuarchLogging.QuarchLogger;

import UI_Settings.UI_SettingsScene;

import Wrappers.LogObject_Base;
import Wrappers.LogObject_Type;

import application.server_controllers;
import application.test_controller;

import torririo.ClientRequest;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.StringConverter;

import javax.jmdns.ServiceEvent;

public class UI_MainSceneController {

	/**
	 * Prefix for LB_ServerName text; the converter, the Enter path through the converter and
	 * get_localhost_ip all build the label from it, so the shown text stays in one form.
	 */
	private static String servernameText = "Server Name : ";
	/**
	 * Toggle state for the expand/collapse hyperlink: false means the next click expands every
	 * top-level branch, true means the next click collapses them.
	 */
	private boolean treeExpanded = false;

	/**
	 * Current device window. The menu handler closes it and drops it before making a new one, so
	 * only one window opened from here is shown at a time.
	 */
	UI_ShowDevices show_devices = null;
	
	/**
	 * Keys passed to swapTabs, which matches them with contains, so any string holding one of
	 * these keys selects that tab.
	 */
	private static final String resultsTab = "ResultsTab";
	private static final String testTab = "TestTab";
	/**
	 * Mirror of the last mode applied by set_test_mode, written on the FX thread inside its
	 * runLater; the row double-click handler reads it to choose between initTests and startTest.
	 */
	private enum_test_start state = enum_test_start.BACKGROUND_SETTING;
	/**
	 * Test most recently prepared by initTests, static so it outlives a single instance. The
	 * on-flag listener compares a newly chosen test with it by name, ignoring case, to go straight
	 * to START mode; disconnect, stop server and the Disconnected-style statuses clear it.
	 */
	private static customListCellElementTest test_initiated = null;
	final int maxSize = 10; 
	/**
	 * Only addChildObject sets this, so every later entry that is not a main point is attached
	 * under the newest main-point node; while it is null such entries are not added at all.
	 */
	private TreeItem<customTreeItem> lastNonDebugObj = null;	//Last expandable object that has been added to tree

	@FXML
	private Hyperlink hyper_ExpandCollapse; // Expand collapse all elements in treeTableView
	
	@FXML
	private TreeTableView<customTreeItem> TreeView_Main; // Main Tree table listing results
	
	@FXML
	private TreeTableColumn<customTreeItem, String> idCol; //ID column
	@FXML
	private TreeTableColumn<customTreeItem, String> typeCol; //Log type column
	@FXML
	private TreeTableColumn<customTreeItem, String> timeCol; //time column
	@FXML
	private TreeTableColumn<customTreeItem, String> textCol; //Log Message
	@FXML
	private TreeTableColumn<customTreeItem, String> additionalCol; //LogObject Dictionary
	@FXML
	private TreeTableColumn<customTreeItem, String> sourceCol; //Object that has originated the log message
	
	@FXML
	private TableView<customListCellElementTest> TV_Tests; //Tests table
	
	
	@FXML
	private TableColumn<customListCellElementTest, String> Column_TestName; // Test name
	
	@FXML
	private TableColumn<customListCellElementTest, String> Column_versionNo; //Version control information
	
	@FXML
	private TableColumn<customListCellElementTest, String> Column_QCS_NUM;  // QCS number for version information
	
	@FXML
	private TableColumn<customListCellElementTest, Void> Column_TestUpgrade; //Upgrade licensce table button
	
	@FXML
	private TableColumn<customListCellElementTest, CheckBox> Column_TestSelect; //CheckBox for tests in use
	
	@FXML
	private Button btn_NewConnection; //Connect if no connection established
	
	@FXML
	private Button btn_disconnect; //Disconnect connected server
	
	@FXML
	private Button btn_StartTests;	//Start tests on server
	
	@FXML
	private Button TestsTab;		//show test insight
	
	@FXML
	private Button ResultsTab;		//show results
	
	@FXML
	private Button btn_init_mode;	//Init test button showing intention of initiating server tests
	
	@FXML
	private Button btn_StopTests;	//Stop running tests
	
	@FXML
	private Button btn_custom_variables; //show custom variables in on screen display 
	
	@FXML
	private MenuItem aboutMenuItem; //about displayed
	
	@FXML
	private MenuItem quickStartMenuItem; //pdf of quickstart
	
	@FXML
	private MenuItem supportMenuItem; //support box
	
	@FXML
	private MenuItem exitMenuItem; //exit program
	
	@FXML
	private MenuItem clearScreenItem; //clears the screen of results
	
	@FXML
	private MenuItem MI_document_mode; //title says document mode
	
	@FXML
	private MenuItem MI_Gen_Report; //generates report
	
	@FXML
	private MenuItem mi_license; //License dialog
	
	@FXML
	private MenuItem mi_settings; //settings dialog
	@FXML
	private MenuItem mi_show_devices;
	
	@FXML
	private MenuItem MI_stop_server; //python server stop dialog
	
	@FXML
	private MenuItem MI_gen_csv; //utility menu item to generate csv
	
	@FXML
	private MenuItem MI_LoadTest; //opens the test compare dialog
	
	@FXML
	private ImageView IV_PCIcon; //Image PC link
	
	@FXML
	private ImageView img_start; //Start tests image
	
	@FXML
	private ImageView img_stop; //Stop tests image
	
	@FXML
	private ComboBox<customDropDownElementMDNS> CB_IPAddress; //new connection ipaddress

	@FXML
	private HBox newConnectinHBOX;
	
	@FXML
	private HBox Hbox_restart;
	
	@FXML
	private ScrollPane MonitorPane;
	
	@FXML
	private ScrollPane TestsPane;
	
	@FXML
	private StackPane stackPane_Tabs; //tabs anchorPane
	 
	@FXML
	private AnchorPane anchorRight;
	
	@FXML
	private Label LB_testRunning;
	
	@FXML
	private Label LB_IPWarning;
	
	@FXML
	private Label Lb_ConnectionTitle;

	
	@FXML
	private Label lb_connStatusBar;
	
	@FXML
	private Label LB_savedCVals;
	
	@FXML
	private Label LB_ServerName;
	
	@FXML
	private Label lb_passPoints;
	
	@FXML
	private Label lb_failedPoints;
	
	@FXML
	private Label lb_errorPoints;
	
	@FXML
	private Label lb_warningPoints;
	
	@FXML
	private Label lb_elapsedTime;
	
	@FXML
	private Label lb_test_status;
	
	@FXML
	private ProgressBar pbar_testProgress;
	
	@FXML
	private ProgressBar pbar_testProgress1;
	
	@FXML
	private TextFlow TF_TestsTabDesc; //right side description of active wheel
	
	@FXML
	private RowConstraints MainScene_GridHide;

	Stage stage; //UI stage
	
    /**
     * Setup runs in a fixed order: appearance and starting mode, then property and button
     * listeners, then tree bindings, tooltips and finally the test table and dropdown.
     * setupOnLoadPopulate reads InputProcessorSingleton.fileDescriptions, so the test headers must
     * already be parsed when this is called.
     */
    @FXML
    public void initialise(Stage stage){
    	
    	// Hidden until the connection switchboard reports Connected, at which point it swaps
    	// places with the connect button.
    	btn_disconnect.setVisible(false);
    	
    	this.stage = stage;
    	
    	try {
    		// A missing scene resource is only logged as severe; setup carries on with the
    		// listeners regardless.
    		appearenceSetup();			//sets up the appearance initially
		} catch (FileNotFoundException e) {
			QuarchLogger.logMessage(Level.SEVERE, "Could not find FXML fime for main scene");
		}
    	
    	initBoundsListeners();		//starts all listeners within the file
		QuarchLogger.logMessage(Level.FINER, "Finsihed initiating widget listeners");
    	
    	//Initialises all the tree listeners to populate the tree with elements
		initTreeView();
		QuarchLogger.logMessage(Level.FINER, "Finsihed initiating Log Tree");
		
		
		setToolTips();
		
		// Raised after listeners, tree and tooltips are wired but before the test table is filled.
		AppGlobals.guiActive = true;
		
	    setupOnLoadPopulate();
    
    }
    
    /**
     * Sets up the ToolTips for all buttons on screen
     */
    private void setToolTips() {
    	hyper_ExpandCollapse.setTooltip(new Tooltip( "Opens / closes all tree elements" ));
    	// The connect button's label is set here, replacing whatever text the scene file gave it.
    	btn_NewConnection.setText("Connect to QCS Server");
    	btn_NewConnection.setTooltip(new Tooltip( "Attempts to connect to Python backend running on IP address specified" ));
    	btn_disconnect.setTooltip(new Tooltip( "Closes current connection to Python backend" ));
    	btn_StartTests.setTooltip(new Tooltip( "Start the selected test" ));
    	btn_custom_variables.setTooltip(new Tooltip( "Change variables used in selected test" ));
    	btn_StopTests.setTooltip(new Tooltip( "Signals Python to Stop the test at next available point" ));
    	CB_IPAddress.setTooltip(new Tooltip( "Display all discovered python servers" ));
    	
    }

	
    /**
     * General appearence works for setting up the window
     * 
     * 
     * @throws FileNotFoundException
     */
    private void appearenceSetup() throws FileNotFoundException {
    	/**
    	 * We default to tests tab and ready to run
    	 */
    	swapTabs(testTab);
    	// INIT shows only the init button and enables the table. set_test_mode posts its work to
    	// the FX thread, so this mode is applied after the current setup call returns, not
    	// immediately.
    	set_test_mode(enum_test_start.INIT);
    	
    	stackPane_Tabs.setStyle("-fx-background-color: #33bfe6;");
    	// The checkbox and source columns start hidden; a test is normally chosen by selecting its
    	// row, which turns it on through the selection listener.
    	Column_TestSelect.setVisible(false);
    	sourceCol.setVisible(false);
    	MI_gen_csv.setVisible(false);
    	
    	TreeView_Main.setPlaceholder(new Label("Click start tests to begin"));
    	TreeView_Main.getStyleClass().add("myTree");

    	//set the columns read-only and styled
    	idCol.editableProperty().set(false);
    	idCol.setStyle("-fx-border-color: #ffffff; -fx-text-fill: #505050;");
    	typeCol.editableProperty().set(false);
    	typeCol.setStyle("-fx-border-color: #ffffff; -fx-text-fill: #505050;");
    	timeCol.editableProperty().set(false);
    	timeCol.setStyle("-fx-border-color: #ffffff; -fx-text-fill: #505050;");
    	textCol.editableProperty().set(false);
    	textCol.setStyle("-fx-border-color: #ffffff; -fx-text-fill: #505050;");
    	additionalCol.editableProperty().set(false);
    	additionalCol.setStyle("-fx-border-color: #ffffff; -fx-text-fill: #505050;");
    	sourceCol.editableProperty().set(false);
    	sourceCol.setStyle("-fx-border-color: #ffffff; -fx-text-fill: #505050;");
    	// The device list menu item starts disabled.
    	mi_show_devices.setDisable(true);
    	MI_LoadTest.setText("Test Compare (BETA)");
    	
    	TV_Tests.setEditable(false);
    	
    	//provide scene images
    	IV_PCIcon.setImage(new Image(getClass().getResource("/icons/QPy-logos_connection-status_required.png").toExternalForm()));
    	img_start.setImage(new Image(getClass().getResource("/icons/start_img.png").toExternalForm()));
    	img_stop.setImage(new Image(getClass().getResource("/icons/stop_img.png").toExternalForm()));
    	
    	LB_IPWarning.setText("Connect to a host");
    	
    	// Raising the title keeps it above sibling nodes in the same parent.
    	Lb_ConnectionTitle.toFront();	//ensures always visible
    	
	}

    /**
     * Changes the tabs based on what tab is passed to the function
     * @param tab
     */
	private void swapTabs(String tab) {
		
		// Only the two tab keys are handled; any other string leaves both panes and both button
		// styles as they were. The active tab's button gets the accent colour and the other turns
		// white.
		if (tab.contains(resultsTab) ) {
			MonitorPane.setVisible(true);
			TestsPane.setVisible(false);
			
			ResultsTab.setStyle("-fx-background-color: #33bfe6;");
			TestsTab.setStyle("-fx-background-color: #ffffff;");
		
		} else if (tab.contains(testTab)) {
			MonitorPane.setVisible(false);
			TestsPane.setVisible(true);
			
			
			TestsTab.setStyle("-fx-background-color: #33bfe6;");
			ResultsTab.setStyle("-fx-background-color: #ffffff;");

		}

	}

	/**
	 * Setups up bvarious on load information for user
	 * This includes the grid loading for test suite
	 * and IP ip box setup
	 */
	private void setupOnLoadPopulate() {

		
		// Dropdown list cells are drawn by MDNSCell, while the converter below decides the text
		// that appears in the editable field.
		CB_IPAddress.setCellFactory( listView -> new MDNSCell<customDropDownElementMDNS>());
		
		// Converter between dropdown entries and editor text. Its currentServerName field keeps
		// the name of the last entry rendered, so fromString can put the server-name label back
		// after it rewrites the editor.
		CB_IPAddress.setConverter(new StringConverter<customDropDownElementMDNS>() {
			
			String currentServerName = "";
			@Override
			public customDropDownElementMDNS fromString(String string) {
				
		        // Typed text becomes a fresh entry: the value and editor are cleared first and the
		        // text is written back, so the combo holds a new element rather than a stale
		        // discovered one. Null text yields null and leaves the editor empty.
		        CB_IPAddress.setValue(null);
		        CB_IPAddress.getEditor().clear();
		        if (string != null) {
		        	CB_IPAddress.getEditor().setText(string);
		        	if (!currentServerName.isEmpty()) {
		    			LB_ServerName.setText(servernameText + currentServerName);
		        	}
					// The new entry is built from an empty string and the typed text.
					return new customDropDownElementMDNS("", string);
		        }
		        return null;
			}
			
			
			/**
			 * Manages the content view for MDNS services found on network
			 */
			@Override
			public String toString(customDropDownElementMDNS server) {
				 // Called whenever the combo renders its value, including after a pick. It
				 // remembers the entry's server name, shows it in the label when non-empty, and
				 // returns the IP so the editor holds the address that connectionSetup reads; null
				 // gives an empty editor.
				 QuarchLogger.logMessage(Level.CONFIG, "Selected item from connections dropdown");
				if ( server !=  null) {
					
					currentServerName = server.getServerName();
					if (!currentServerName.isEmpty()) {
						LB_ServerName.setText(servernameText + currentServerName);
					}
			        return server.getServerIP();
				} else {

		        return "";
				}
			}
		});
		
		// Enter in the combo starts a connection with whatever the editor holds, the same path the
		// connect button takes.
		CB_IPAddress.setOnKeyPressed(e -> {
	        if ( e.getCode() == KeyCode.ENTER )
	        {
	        	connectionSetup();
	        }
		});
		
		// Any typing means the address may no longer belong to the discovered server, so the name
		// label is blanked until a converter call or get_localhost_ip sets it again.
		CB_IPAddress.getEditor().setOnKeyTyped(e -> {
			QuarchLogger.logMessage(Level.CONFIG, "Changed text in connection Combobox");
			LB_ServerName.setText("");
		});
		
		
		/**
		 * Test view setup
		 * Initialises all the tests in the test wheel and the 
		 * Description field to the right
		 */	
		//set system to reprint on cell click based on the test selected
		List<customListCellElementTest> testCells = new ArrayList<>();
				
		// One row per parsed test header. Each row's on flag behaves like a radio button:
		// switching one on switches every other one off, so at most one test is on.
		for (xmlHeaderTemplate testInfo : InputProcessorSingleton.getInstance().fileDescriptions) {
			customListCellElementTest newTest = new customListCellElementTest(testInfo, false);
				
			// Only changes to true are acted on. Example: tests A and B, A last prepared by
			// initTests; turning A on gives START, ready to run without another init, while
			// turning B on gives INIT.
			newTest.onProperty().addListener((observable, oldValue, newValue) -> {
				if (newValue) {
					for(customListCellElementTest item : TV_Tests.getItems()) {
						if (!item.getName().equalsIgnoreCase(newTest.getName())) {
							item.setOn(false);
						}
					}
					if (test_initiated != null) {
						if ( test_initiated.getName().equalsIgnoreCase(newTest.getName())) {
							set_test_mode(enum_test_start.START);
						} else {
							set_test_mode(enum_test_start.INIT);
						}
					} else {
						set_test_mode(enum_test_start.INIT);
					}
					
					TV_Tests.getSelectionModel().select(newTest); //clear previous list cell selections as only 1
					TV_Tests.requestFocus();
					// The counter's new value only serves to fire the updateCheckboxes listener,
					// which refreshes the table on the FX thread so checkbox and upgrade cells
					// redraw.
					InputProcessorSingleton.getInstance().updateCheckboxes.set(InputProcessorSingleton.getInstance().updateCheckboxes.get() +1);
				}

				if (!newValue) {
				} 
			});
			testCells.add(newTest);
		}
		
		testCells.forEach(Item -> TV_Tests.getItems().add(Item));
	 	

		// Cell factory for the upgrade column: a row whose header has no key shows an Upgrade
		// button that opens the licensing page, and a keyed row shows its license type as a plain
		// label.
		Callback<TableColumn<customListCellElementTest, Void>, TableCell<customListCellElementTest, Void>> cellFactory = new Callback<TableColumn<customListCellElementTest, Void>, TableCell<customListCellElementTest, Void>>() {
	        	   @Override
	        	   public TableCell<customListCellElementTest, Void> call(final TableColumn<customListCellElementTest, Void> param) {
	        	      final TableCell<customListCellElementTest, Void> cell = new TableCell<customListCellElementTest, Void>() {

	        	         private final Button btn = new Button("Upgrade");
	        	         		{
		        	            btn.setOnAction((ActionEvent event) -> {
		        	            	QuarchLogger.logMessage(Level.CONFIG, "Upgrade button on test clicked");
		        	            	// The settings scene is created on first use and kept on
		        	            	// InputProcessorSingleton, so every button and menu item here
		        	            	// reuses one instance.
		        	            	if (InputProcessorSingleton.settingsScene== null) {
		        	           	          InputProcessorSingleton.settingsScene = new UI_SettingsScene();
		        	           	         }
		        	           	      InputProcessorSingleton.settingsScene.showModal("licensing");
		        	            });
	        	         		}
	        	            @Override
	        	            public void updateItem(Void item, boolean empty) {
	        	               super.updateItem(item, empty);
	        	               if (empty) {
	        	                  setGraphic(null);
	        	               } else {
	        	            	   // The column carries no value (Void), so the row's test is read
	        	            	   // from the table items by the cell's index.
	        	            	   customListCellElementTest data  = getTableView().getItems().get(getIndex());
	        	            	   if (!data.getHeaderInfo().isHasKey()) {
	        	            		   setGraphic(btn);
	        	            	   } else {
	        	            		   setGraphic(new Label(data.getHeaderInfo().getLicense_type()));
	        	            	   }
	        	               }
	        	            }
	        	         
	        	      };
	        	      return cell;
	        	   }
	        	};
	        	
	        // Cell factory for the selection column: only keyed tests get a checkbox, set from
	        // isOn on each redraw. Ticking it calls setOn, which fires the radio-style listener
	        // and switches the other tests off.
	        Callback<TableColumn<customListCellElementTest, CheckBox>, TableCell<customListCellElementTest, CheckBox>> selectBtn = new Callback<TableColumn<customListCellElementTest, CheckBox>, TableCell<customListCellElementTest, CheckBox>>() {
	        	   @Override
	        	   public TableCell<customListCellElementTest, CheckBox> call(final TableColumn<customListCellElementTest, CheckBox> param) {
	        	      final TableCell<customListCellElementTest, CheckBox> cell = new TableCell<customListCellElementTest, CheckBox>() {

	        	         private final CheckBox CB = new CheckBox();
	        	         		{
		        	            CB.setOnAction((ActionEvent event) -> {
		        	            	QuarchLogger.logMessage(Level.CONFIG, "Selected a checkbox for test");
		        	            	customListCellElementTest data  = getTableView().getItems().get(getIndex());
		        	            	data.setOn(CB.selectedProperty().get());
		        	            	// Focus moves to the parent and the action event is consumed,
		        	            	// so it is not dispatched any further.
		        	            	getParent().requestFocus();
		        	            	event.consume();
		        	            });
	        	         		}
	        	            @Override
	        	            public void updateItem(CheckBox item, boolean empty) {
	        	               super.updateItem(item, empty);
	        	               if (empty) {
	        	                  setGraphic(null);
	        	               } else {
	        	            	   customListCellElementTest data  = getTableView().getItems().get(getIndex());
	        	            	   if (data.getHeaderInfo().isHasKey()) {
	        	            		   setGraphic(CB);
	        	            		   if (data.isOn()) {
	        	            			   CB.setSelected(true);
	        	            		   } else {
	        	            			   CB.setSelected(false);
	        	            		   }
	        	            	   } else {
		        	            		   setGraphic(null);
		        	            	   }
	        	            	   }
	        	            }
	        	         
	        	      };
	        	      return cell;
	        	   }
	        	};
        
        // Row factory for the tests table. When a row receives an item it sets the cell value
        // factories for the name, number and version columns and attaches the upgrade and
        // selection cell factories; an empty row only clears its style.
        TV_Tests.setRowFactory( tv -> {
            TableRow<customListCellElementTest> row = new TableRow<customListCellElementTest>() {
                @Override
                protected void updateItem(customListCellElementTest item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item == null) {
						setStyle("");
                    } else {
                    	// Names may hold the literal two-character escapes backslash-r and
                    	// backslash-n; here they are dropped, while the description pane turns
                    	// them into real line breaks.
                    	Column_TestName.setCellValueFactory(cellData -> new SimpleStringProperty(item.getHeaderInfo().getTestName().replace("\\r\\n", "")));
                    	Column_QCS_NUM.setCellValueFactory(cellData -> new SimpleStringProperty(item.getHeaderInfo().getQtl_number()));
                    	Column_TestUpgrade.setCellFactory(cellFactory);
                    	Column_TestSelect.setCellFactory(selectBtn);
                    	
                    	// Example: a header whose version string is empty is shown as version 1.
                    	String versionNo = (!item.getHeaderInfo().getTestVersionNumber().isEmpty())? item.getHeaderInfo().getTestVersionNumber() : "1";
                    	Column_versionNo.setCellValueFactory(cellData -> new SimpleStringProperty(versionNo));
                    }
                }
            };
            // A primary double-click acts on the current state: INIT prepares the chosen test,
            // START runs it, and in any other state the click does nothing.
            row.setOnMousePressed(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent mouseEvent) {
					if(mouseEvent.getButton().equals(MouseButton.PRIMARY))
					{
						if(mouseEvent.getClickCount() == 2)
						{
							if (state == enum_test_start.INIT) {
								initTests();
							} else if (state == enum_test_start.START) {
								startTest(enum_test_start.START);
							}
						}
					}
				}
			});
            return row ;
        });

		
		
        // Selecting a row rebuilds the description pane and turns the test on, which switches the
        // others off and picks the mode. Empty requirements, points or reporting text get
        // placeholder wording; name and description are shown as given.
        TV_Tests.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
                if ( newSelection != null) {
                	
                	ArrayList<Text> textList = new ArrayList<>();
                	
                	
             	   // Divider placed after every section but the last. Four separate Text nodes are
             	   // needed because a JavaFX node can belong to only one parent at a time.
             	   String text = "\r\n\r\n-------------------------------------------------------------------------------------------------------------------------------------------------------";
             	   Text separater1 = new Text(text);
             	   Text separater2 = new Text(text);
             	   Text separater3 = new Text(text);
             	   Text separater4 = new Text(text);
             	   
             	   
             	   String Name = newSelection.getHeaderInfo().getTestName();
             	   // Literal backslash-r backslash-n sequences from the header are turned into
             	   // real CRLF breaks, so multi-line header text wraps as written.
             	   Text textName = new Text(Name.replace("\\r\\n", "\r\n"));
             	   textName.setStyle("-fx-font-weight: regular");
             	   Text textNameTitle = new Text("Test Name: ");
             	   textNameTitle.setStyle("-fx-font-weight: bold");
             	   textList.add(textNameTitle);
             	   textList.add(textName);
             	   textList.add(separater1);
             	   

             	   String Reqs = newSelection.getHeaderInfo().getTestRequirements().isEmpty()?"No Requirements" : newSelection.getHeaderInfo().getTestRequirements();
             	   Text textReqs = new Text(Reqs.replace("\\r\\n", "\r\n"));
             	   textReqs.setStyle("-fx-font-weight: regular");
             	   Text textReqsTitle = new Text("\r\nTest Requirements: ");
             	   textReqsTitle.setStyle("-fx-font-weight: bold");
             	   textList.add(textReqsTitle);
             	   textList.add(textReqs);
             	   textList.add(separater2);
             	   
             	   String Desc = newSelection.getHeaderInfo().getTestDescription();
             	   Text textDesc = new Text(Desc.replace("\\r\\n", "\r\n"));
             	   textDesc.setStyle("-fx-font-weight: regular");
             	   Text textDescTitle = new Text("\r\nTest Description: ");
             	   textDescTitle.setStyle("-fx-font-weight: bold");
             	   textList.add(textDescTitle);
             	   textList.add(textDesc);
             	   textList.add(separater3);
             	   
             	   String Points = newSelection.getHeaderInfo().getTestPoints().isEmpty()?"None Specified" : newSelection.getHeaderInfo().getTestPoints();
             	   Text textPoints = new Text(Points.replace("\\r\\n", "\r\n"));
             	   textPoints.setStyle("-fx-font-weight: regular");
             	   Text textPointsTitle = new Text("\r\nTest Points: ");
             	   textPointsTitle.setStyle("-fx-font-weight: bold");
             	   textList.add(textPointsTitle);
             	   textList.add(textPoints);
             	   textList.add(separater4);
             	   
             	   
             	   String Purpose = newSelection.getHeaderInfo().getTestReporting().isEmpty()?"Unspecified for this test" : newSelection.getHeaderInfo().getTestReporting();
             	   Text textPurpose = new Text(Purpose.replace("\\r\\n", "\r\n"));
             	   textPurpose.setStyle("-fx-font-weight: regular");
             	   Text textPurposeTitle = new Text("\r\nTest Reporting: ");
             	   textPurposeTitle.setStyle("-fx-font-weight: bold");
             	   textList.add(textPurposeTitle);
             	   textList.add(textPurpose);
             	   
             	   // Turning the test on here fires its on-flag listener, so selecting a row is
             	   // enough to choose the test and set INIT or START.
             	   newSelection.setOn(true);
                	
             	   // The pane is emptied first so each selection replaces the previous description
             	   // instead of adding to it.
             	   TF_TestsTabDesc.getChildren().clear();
                	TF_TestsTabDesc.getChildren().addAll(textList);
                }
            });
           
        // Any change of the counter triggers one table refresh; it is posted to the FX thread
        // because the counter can be changed from other threads.
        InputProcessorSingleton.getInstance().updateCheckboxes.addListener(( observable, oldIndex, newIndex) -> {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					TV_Tests.refresh();
				}
			});

        });
	}

	/**
	 * helper function for converting time from xml reported in seconds to
	 * minutes
	 *
	 * @param estimatedTime
	 * @param units
	 * @return
	 */
	private float convertToMinutes(String estimatedTime, String units) {
		// Three input shapes: text containing 'minutes' has that word removed and is parsed as a
		// float, so '5 minutes' gives 5.0; unit s divides the integer by 60 in integer arithmetic,
		// so 90 gives 1.0; unit h multiplies by 60; any other unit parses the text as minutes
		// already. Non-numeric text throws NumberFormatException.
		if (estimatedTime.toLowerCase().contains("minutes")) {
			return Float.valueOf(estimatedTime.toLowerCase().replace("minutes", ""));
		} else if (units.toLowerCase().equals("s")) {
			return Integer.valueOf(estimatedTime) / 60;
		} else if (units.toLowerCase().equals("h")) {
			return Integer.valueOf(estimatedTime) * 60;
		}
		return Float.valueOf(estimatedTime);
	}
	
	
	/** Initialises The relevant columns and creates the bindings for the main tree view
	 * 
	 */
	private void initTreeView() {
		
		// The row factory is installed before the root, so each row is bound before any log entry
		// arrives.
		bindColumns();
		
		// define a tree item as the root
		TreeItem<customTreeItem> node = new TreeItem<>(new customTreeItem());
		// The root holds an empty customTreeItem and is hidden; its children are the top-level log
		// entries, and checkRootAndAdd and addTreeNode compare against it to recognise the top
		// level.
		TreeView_Main.setRoot(node);
		TreeView_Main.setShowRoot(false);
		
		
		// visibleObjects can be filled from a worker thread, so the listener only copies the
		// additions and leaves all tree edits to the FX thread.
		InputProcessorSingleton.getInstance().visibleObjects.addListener(new ListChangeListener<LogObject_Base>() {

			@Override
			public void onChanged(Change<? extends LogObject_Base> c) {
	            // Every change step is read. Its added items are copied now and placed in the tree
	            // on the FX thread, followed by one refresh.
	            while (c.next()) {
	            		List<LogObject_Base> added = new ArrayList<>(c.getAddedSubList());
	            		Platform.runLater(new Runnable() {
							@Override
							public void run() {
								added.forEach(logObj -> {										    
										// Each object starts its search at the hidden root;
										// checkRootAndAdd and addTreeNode walk it down by dotted
										// ID to its place.
										checkRootAndAdd(TreeView_Main.getRoot(),logObj);
								});
								TreeView_Main.refresh();
							}
		            	});
	                }
				}

			});
	}
	
	/**
	 * Binds the colums to the tree structure.
	 * add listener to rows so click can do something
	 */
	private void bindColumns() {
		
		// Rows are reused by the TreeTableView, so updateItem resets clickability and style every
		// time. Each non-empty row sets the column value factories from its item and paints itself
		// with the log object's display colour, which setTreeObjectStatus changes as results
		// arrive.
		TreeView_Main.setRowFactory( tv -> {
            TreeTableRow<customTreeItem> row = new TreeTableRow<customTreeItem>() {
                @Override
                protected void updateItem(customTreeItem item, boolean empty) {
                    super.updateItem(item, empty);
                    // Rows are reused, so a row that showed a debug entry takes clicks again.
                    setMouseTransparent(false);
                    if (item == null) {
                        setStyle("");
                    } else {
                    	idCol.setCellValueFactory(cellData -> new SimpleStringProperty(item.returnUniqueID()));
                    	idCol.editableProperty().set(false);
                    	textCol.setCellValueFactory(cellData -> new SimpleStringProperty(item.getLogObject().getText()));
                    	typeCol.setCellValueFactory(cellData -> new SimpleStringProperty(item.getLogObject().getLogType()));
						if  (item.getLogObject().getLogDetails() !=  null) {
							String LogDetails = ToDebugString(item.getLogObject().getLogDetails());
							// An empty details map is shown as "n/a". A null map shows "N/A" with
							// the plain row style.
							String tempLogDetails = (LogDetails.isEmpty())? "n/a" : LogDetails;
							additionalCol.setCellValueFactory(cellData -> new SimpleStringProperty(tempLogDetails));
               	
							// The colour is re-read on every update, so a status change becomes
							// visible after the next TreeView_Main.refresh.
							setStyle("-fx-background-color: " + item.getLogObject().getDisplayColour());
							if (item.getLogObject().getEnumType() == LogObject_Type.DEBUG)
							{
								// A debug row ignores the mouse, so it cannot be selected or
								// clicked.
								this.setMouseTransparent(true);
							}
						} else {
							additionalCol.setCellValueFactory(cellData -> new SimpleStringProperty("N/A"));
							setStyle("");
						}
	                    if (item.getLogObject().getMessageSource() != null) {
	                    	// Source parts are concatenated with no separator.
	                    	sourceCol.setCellValueFactory(cellData -> new SimpleStringProperty(item.getLogObject().getMessageSource().stream().collect(Collectors.joining())));
	                   	}
							timeCol.setCellValueFactory(cellData -> new SimpleStringProperty(item.getLogObject().getTimestamp()));
						}
					}
				};
				// The border is set once when the row is created and is kept across reuse, unlike
				// the background set in updateItem.
				row.setStyle("-fx-border-color: black; -fx-border-style: solid;");
			 return row;
			});
	}
	
	
	/**
	 * Collapses the TreeView
	 *
	 * @param item required to collapse
	 */
	private void  collapseTreeView(TreeItem<?> item)  
	{  
	    // Recurses depth-first through non-leaf items; null items and leaves are left alone. A
	    // parent is collapsed before its children, giving a fully collapsed branch.
	    if( item != null && !item.isLeaf() )  
	    {  
	        item.setExpanded(false);  
	        for(TreeItem<?> child: item.getChildren())  
	        {  
	            collapseTreeView(child);  
	        }  
	    }  
	} 
	
	/**
	 * Expands the TreeView
	 * @param item required to expand
	 */
	private  void  expandTreeView(TreeItem<?> item) {  
	    // Same walk as collapseTreeView but expanding, so a whole branch opens down to its leaves.
	    if( item != null && !item.isLeaf() )  
	    {  
	        item.setExpanded(true);  
	        for(TreeItem<?> child: item.getChildren())  
	        {  
	            expandTreeView(child);  
	        }  
	    }  
	}  
	/**
	 *Starts the timer showing the time the test has been running
	 */
	public void elapseTimer() {
		
		// A worker thread polls until testTimerRunning goes false. Elapsed milliseconds become
		// hundredths of a second and are split: 125,430 ms gives counter 12,543, minutes 2,
		// seconds 5, shown as 02:05. The label update is posted only when the seconds value
		// changes, about once a second.
		Thread elapseTimerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int lastPassSeconds = 0;
				
				while(InputProcessorSingleton.getInstance().testTimerRunning.get()) {
					// testStartTime must be set before the running flag is raised; startSetup does
					// this in that order.
					Long counter = (System.currentTimeMillis() - InputProcessorSingleton.getInstance().testStartTime.get()) / 10;
					int minutes = (int) ( counter / 6000 )   ;
					int seconds = (int) ( ( counter % 6000 ) / 100 );
					int milliseconds = (int) (counter % 100);
					
					if (lastPassSeconds != seconds) {
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								// Values below 10 get a leading zero; minutes past 99 print in
								// full, so 100 minutes shows as 100:00.
								String secondsString = ( Integer.toString(seconds).length() <  2 ) ? "0" + Integer.toString(seconds) : Integer.toString(seconds);
								String minutesString = ( Integer.toString(minutes).length() <  2 ) ? "0" + Integer.toString(minutes) : Integer.toString(minutes);
								lb_elapsedTime.setText(minutesString + ":" + secondsString );
							}
						});
					}
					
					lastPassSeconds = seconds;
						
				}
			}
		});
		
		
		elapseTimerThread.setName("elapseTimer");
		elapseTimerThread.start();
		
	}

	/**
	 * Master of the class
	 * Sets up all the listeners for the main test
	 */
	private void initBoundsListeners() {

		//expand all children option of tree view
		hyper_ExpandCollapse.setOnAction( new EventHandler<ActionEvent>() {
			@Override 
			public void handle(ActionEvent event) {
				// Only the top-level children are walked; the hidden root itself is never
				// collapsed.
				if (!treeExpanded) {
					for (TreeItem<?> child: TreeView_Main.getRoot().getChildren()) {
						expandTreeView(child); 
					}
					treeExpanded = true;
				} else {
					for (TreeItem<?> child: TreeView_Main.getRoot().getChildren()) {
						collapseTreeView(child); 
					}
					treeExpanded = false;
				}
			
				QuarchLogger.logMessage(Level.CONFIG, "Expand / Collapse hyperText clicked");
			}
	 });
		
		//sets state of test to COMPLETE when tests stop running
		AppGlobals.test_running.addListener(( observable, oldValue, newValue) -> {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {

					// Only the false transition matters: when the running flag drops, the UI moves
					// to COMPLETE. The change may come from any thread, hence the runLater.
					if (newValue == false) {
						set_test_mode(enum_test_start.COMPLETE);
					}					
				}
			});
		 });
		//populates restart highlighter to show tool needs restarting
		AppGlobals.restartRequired.addListener(( observable, oldValue, newValue) -> {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
		            // Any change shows the 25-pixel restart bar and disables the init button; only
		            // a true value paints the bar red.
		            if (newValue) {
		            	Hbox_restart.setBackground(new Background(new BackgroundFill(Color.RED, null, null)));
		            }
		            Hbox_restart.setMinHeight(25);
		            Hbox_restart.setMaxHeight(25);
		            Hbox_restart.setVisible(true);
		            btn_init_mode.setDisable(true);
				}
		
			});

		 });

		
		//returns the state of the GUI to pre test running status
		InputProcessorSingleton.getInstance().correctEndOfTest.addListener((observable, oldValue, newValue) -> {
			// Raised when a run ends normally. Unless start_mode is CUSTOM_VARS, the last
			// top-level branch is finished: its running descendants become PASSED and it becomes
			// PASSED unless already FAILED. The flag and timer are then reset and the status label
			// is chosen from the point counters.
			if (newValue)
			{
				int lastTreeItemIndex = TreeView_Main.getRoot().getChildren().size();
				
				if (lastTreeItemIndex == 0)
				{
					return; //nothing in the tree !
				}
				//if test was a custom variables run we dont want to finsh then
				//those we want to wait until the complete is ran
				if (!(AppGlobals.start_mode == enum_test_start.CUSTOM_VARS)) {
					finishTests(TreeView_Main.getRoot().getChildren().get(lastTreeItemIndex-1));
					if (TreeView_Main.getRoot().getChildren().get(lastTreeItemIndex-1).getValue().getTreeItemType() != enum_test_results.FAILED) { //If test fail, maintain fail until last child path 
						setTreeObjectStatus(TreeView_Main.getRoot().getChildren().get(lastTreeItemIndex-1), enum_test_results.PASSED);
					}
				}
				
				// Setting the flag back to false lets the next true fire this listener again;
				// dropping testTimerRunning ends the elapseTimer loop.
				InputProcessorSingleton.getInstance().correctEndOfTest.set(false); //reset the status
				InputProcessorSingleton.getInstance().testTimerRunning.set(false); //update the counter
				
				TreeView_Main.refresh(); //refresh view to show all changes made during tree walk
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// Example: 0 fails, 0 warnings and 0 errors with status STOPPED_USER shows
						// STOPPED, the same with any other status shows PASSED, and a single
						// warning is enough to show FAIL.
						if (test_controller.failPoints.get() + test_controller.warningPoints.get() + test_controller.errorPoints.get() == 0) {
							if (InputProcessorSingleton.current_test.getStatus() == test_status.STOPPED_USER) {
								lb_test_status.setText("STOPPED");
								
							} else {
								lb_test_status.setText("PASSED");
							}
						}
						else
						{
						lb_test_status.setText("FAIL");
						}
					}
				});
				
			}
		});
		
		// Both progress bars follow values set by the processing side; each new value is applied
		// on the FX thread.
		InputProcessorSingleton.getInstance().testCompleteProgress.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					pbar_testProgress.setProgress( (double) newValue);	
				}
			});
		});

		InputProcessorSingleton.getInstance().timed_process_progress.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					pbar_testProgress1.setProgress( (double) newValue);	
				}
			});
		});
		
		InputProcessorSingleton.getInstance().display_test_running_string.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					LB_testRunning.setText(newValue);	
				}
			});
		});
		
		//clears the results tree on request
		InputProcessorSingleton.getInstance().clearScreen.addListener(( observable, oldValue, newValue) -> {
            // Acts on true only and sets the flag back to false, so a later clear request fires
            // again. The listener runs on whichever thread sets the flag.
            if (newValue) {
            	TreeView_Main.getRoot().getChildren().clear();
            	TreeView_Main.refresh();
            	InputProcessorSingleton.getInstance().clearScreen.set(false);
            	QuarchLogger.logMessage(Level.FINE, "Removed all items from lists and results tree");
            }
		 });


			
		// Only the first change step is inspected; an addition or a removal both rebuild the whole
		// dropdown from mDNSObjects on the FX thread.
		InputProcessorSingleton.getInstance().	mDNSObjects.addListener(new ListChangeListener<ServiceEvent>() {

			public void onChanged(Change<? extends ServiceEvent> c)
			 {
				   if (c.next()) {
			          if (c.wasAdded()){
			        	  Platform.runLater(new Runnable() {
								@Override
								public void run() {
								  add_mdns_cell();     
								}
								});
			            

			          }  
			          else if(c.wasRemoved()) {
			        	  Platform.runLater(new Runnable() {
								@Override
								public void run() {
								  add_mdns_cell();     
								}
								});
			          }
	          
			   }
			}//end of change
			});// endOfListner
		// The local entry is added straight away, so this machine can be chosen before any service
		// is discovered.
		add_local_host_mdns();
		
		
		//Master swicth board used to change the UI states only
		// Connection status is read from the singleton each time the flag goes true. The flag is
		// cleared afterwards, so the next request fires the listener again.
		InputProcessorSingleton.imageChangeReq.addListener(( observable, oldValue, newValue) -> {
            if (newValue) {
            		Platform.runLater(new Runnable() {
						@Override
						public void run() {
				           // The switch reads the current status from the singleton, not the flag
				           // value, so several requests before the runLater runs all show the
				           // latest status. Connected swaps the connect button for disconnect;
				           // Connecting changes only the icon and the warning label.
				           switch (InputProcessorSingleton.getInstance().getPythonConnStatus())
				           {
				           case Connected:
				       		IV_PCIcon.setImage(new Image(getClass().getResource("/icons/QPy-logos_connection-status_connected.png").toExternalForm()));
				       		LB_IPWarning.setText("Connected");
				       		LB_IPWarning.setStyle("-fx-text-fill: #6dd672");
				       		lb_connStatusBar.setText("Server Status: Connected");
				       		lb_connStatusBar.setStyle("-fx-text-fill: #6dd672");
				       		btn_disconnect.setVisible(true);
				       		btn_NewConnection.setVisible(false);

				       		break;
				            case Connecting:
				            IV_PCIcon.setImage(new Image(getClass().getResource("/icons/QPy-logos_connection-status_pending_v2.png").toExternalForm()));
				            LB_IPWarning.setText("Attempting Connection");
				            LB_IPWarning.setStyle("-fx-text-fill: #33bfe6");
							break;
				            case Connection_Required:
				        		IV_PCIcon.setImage(new Image(getClass().getResource("/icons/QPy-logos_connection-status_required.png").toExternalForm()));
				        		LB_IPWarning.setText("Connect to a host");
				        		LB_IPWarning.setStyle("-fx-text-fill: #000000");
				        		lb_connStatusBar.setText("Server Status: No Connection");
				        		lb_connStatusBar.setStyle("-fx-text-fill: #ff9696");
							case ReplyFail:
							case Timeout:
							case Disconnected:
								// ReplyFail, Timeout and Disconnected share this branch: it
								// forgets the prepared test, shows the connect button, stops the
								// elapsed timer and sets the same button layout as
								// set_test_mode(INIT), done inline because this already runs on
								// the FX thread.
								test_initiated = null;
								IV_PCIcon.setImage(new Image(getClass().getResource("/icons/QPy-logos_connection-status_disconnected.png").toExternalForm()));
				        		LB_IPWarning.setText("Disconnected!");
				        		LB_IPWarning.setStyle("-fx-text-fill: #ff9696");
				        		lb_connStatusBar.setText("Server Status: No Connection");
				        		lb_connStatusBar.setStyle("-fx-text-fill: #ff9696");
				        		btn_NewConnection.setVisible(true);
				        		btn_disconnect.setVisible(false);
				        		AppGlobals.start_mode = enum_test_start.START;
				    			TV_Tests.setDisable(false);
				    			MI_document_mode.setDisable(true);
				    			MI_stop_server.setDisable(false);
				    			btn_init_mode.setVisible(true);
				    			btn_StartTests.setVisible(false);
				    			btn_disconnect.setDisable(false);
				    			btn_StopTests.setVisible(false);
				    			btn_custom_variables.setVisible(false);
				    			state = enum_test_start.INIT;
				    			InputProcessorSingleton.getInstance().testTimerRunning.set(false);
								break;
	
				           }
							InputProcessorSingleton.imageChangeReq.set(false); //turns off image change req
							}
    		
            		});
            }

		 });
		
		
		
		//button actions
		btn_NewConnection.setOnMouseClicked(evt -> {
			// Mouse click only; the Enter key in the dropdown reaches the same connectionSetup.
			QuarchLogger.logMessage(Level.CONFIG, "Connect Button Clicked");
			connectionSetup();
		});
		
		//button actions for disconnection
		btn_disconnect.setOnMouseClicked(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "Disconnect Button Clicked");
			disconnect();
		});
		
		btn_StartTests.setOnMouseClicked(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "Start tests Button Clicked");
			startTest(enum_test_start.START);
		});
		

		btn_custom_variables.setOnMouseClicked(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "Custom Variables button Clicked");
			/**
			 * lets check if anything has been previously before starting
			 */

			AppGlobals.reset_test_variables = "";
			// The reset answer is cleared first because check_for_test_reset waits until it is
			// non-empty; a false result cancels the custom variables request.
			if (!check_for_test_reset()) {
				return;
			}
			select_test_variables();
		});
		
		btn_init_mode.setOnMouseClicked(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "Init mode button Clicked");
			initTests();
		});
		
		btn_StopTests.setOnMouseClicked(evt -> {
            
			// Stopping needs confirmation. On OK the current test is marked STOPPED_USER before
			// the stop request, so the end-of-test listener shows STOPPED when no points failed,
			// and the stop button is disabled afterwards.
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION,
					"Do you want to stop tests?",
							           ButtonType.OK,
							           ButtonType.CANCEL);
    		stage = (Stage) alert.getDialogPane().getScene().getWindow();
    		stage.getIcons().addAll(AppGlobals.applicationIcons);
			
			alert.showAndWait();
			
			QuarchLogger.logMessage(Level.CONFIG, "Stop tests Button Clicked");
			if (alert.getResult() == ButtonType.OK)
			{
				QuarchLogger.logMessage(Level.CONFIG, "Confirmed stop test");
				//only if yes is pressed in message can stop tests be issued
				InputProcessorSingleton.current_test.setStatus(test_status.STOPPED_USER);
				InputProcessorSingleton.getInstance().userStopCurrentTests(true, true);
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						btn_StopTests.setDisable(true);	
					}
				});
				InputProcessorSingleton.getInstance().userStopCurrentTests(true, true);
				
			}
			
		});
		
		TestsTab.setOnMouseClicked(evt -> {
			
			swapTabs(testTab);
			QuarchLogger.logMessage(Level.CONFIG, "Swapped to tests tab");
		});
		ResultsTab.setOnMouseClicked(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "Swapped to results tab");
			swapTabs(resultsTab);
		});
		
		//menu bar actions
		aboutMenuItem.setOnAction(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "About menu button clicked");
			
			List<String> aboutText = new ArrayList<>();
			AppVersion.getAppHeaderInfo(aboutText);
			String title = "";
			String aboutStr = "";
			
			// The first non-empty line becomes the dialog header; every later non-empty line goes
			// into the body followed by CRLF. Example: lines Title, empty, v1 give header Title
			// and body v1 plus CRLF.
			for (String s : aboutText) {
				if (title.isEmpty()) {
					title = s;
				} else if (!s.isEmpty()) {
					aboutStr += s + "\r\n";
				}
			}
			
			Alert alert = new Alert(Alert.AlertType.INFORMATION, aboutStr);
			alert.setTitle("About");
			alert.setHeaderText(title);
    		stage = (Stage) alert.getDialogPane().getScene().getWindow();
    		stage.getIcons().addAll(AppGlobals.applicationIcons);
			alert.showAndWait();
		});
		
		quickStartMenuItem.setOnAction(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "Quick Start button clicked");
			if (Desktop.isDesktopSupported()) {
				// Not on the FX thread: on Linux, Desktop waits there for the GTK lock that the FX thread holds
				new Thread(() -> {
					try {
						// The relative file name is resolved against the process working
						// directory.
						File myFile = new File("Quarch Compliance Suite - QuickStart.pdf");
						Desktop.getDesktop().open(myFile);
					} catch (IOException ex) {
						QuarchLogger.logMessage(Level.WARNING, "Error occured finding the quick start guide");
					}
				}).start();
			}
		});
		
		supportMenuItem.setOnAction(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "Support menu Button Clicked");
			
			if (InputProcessorSingleton.settingsScene == null)
			{
				InputProcessorSingleton.settingsScene = new UI_SettingsScene();
			}
			InputProcessorSingleton.settingsScene.showModal("support");
			
		});
		mi_license.setOnAction(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "Support menu Button Clicked");
			
			// Same shared settings scene as the support item, opened on the licensing page; the
			// settings item below opens the general page.
			if (InputProcessorSingleton.settingsScene == null)
			{
				InputProcessorSingleton.settingsScene = new UI_SettingsScene();
			}
			InputProcessorSingleton.settingsScene.showModal("licensing");
			
		});
		
		mi_settings.setOnAction(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "Support menu Button Clicked");
			
			if (InputProcessorSingleton.settingsScene == null)
			{
				InputProcessorSingleton.settingsScene = new UI_SettingsScene();
			}
			InputProcessorSingleton.settingsScene.showModal("general");
			
		});
		
		exitMenuItem.setOnAction(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "Exit menu Button Clicked");
			
			// The main stage is closed before the FX runtime is asked to exit.
			AppGlobals.uiStage.close();
			Platform.exit();
		});
		
		//Lambda to clear out the list view  
		clearScreenItem.setOnAction(evt -> {
			
			QuarchLogger.logMessage(Level.CONFIG, "Clear screen menu Button Clicked");
			
			// Clearing the lists is deferred to the FX thread, after the menu action returns.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					InputProcessorSingleton.getInstance().clearLists();
				}
			});
		});
		
		MI_document_mode.setOnAction(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "Document mode menu item Clicked");
			
			// Document mode goes through startTest, so it also resets counters and starts the
			// elapsed timer.
			startTest(enum_test_start.DOCUMENT);
		});
		
		MI_Gen_Report.setOnAction(evt -> {
			
			QuarchLogger.logMessage(Level.CONFIG, "Generate report menu item Clicked");
			
			gen_report();
		});
		
		MI_gen_csv.setOnAction(evt -> {
			
			QuarchLogger.logMessage(Level.CONFIG, "Generate csv menu item Clicked");
			
			InputProcessorSingleton.getInstance().execute_csv();
		});
		
		MI_stop_server.setOnAction(evt -> {
			
			QuarchLogger.logMessage(Level.CONFIG, "Stop server button pressed");
			stop_server();
		});
		
		mi_show_devices.setOnAction(evt -> {
			QuarchLogger.logMessage(Level.CONFIG, "Generate report menu item Clicked");
			// An open device window is closed and dropped before a new one is created.
			if (show_devices != null) {
				show_devices.stage.close();
				show_devices = null;
			}
				show_devices = new UI_ShowDevices();
		});
		
	
		
		MI_LoadTest.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent e) {
				// The compare window is created once and stored on InputProcessorSingleton; later
				// clicks reopen the same instance.
				if (InputProcessorSingleton.testCompareScene == null)
				{
					InputProcessorSingleton.testCompareScene = new UI_TestCompare();
				}
				InputProcessorSingleton.testCompareScene.showModal();
			}});	
		
		/**
		* Set up listeners to XML point updates, this will run on a different thread that updates the pass annd fail points
		*/
		test_controller.passPoints.addListener(new ChangeListener<Number>() {            
		        @Override
		        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
		        		// Counters change on the tree-building path and in startSetup. Each label
		        		// update is posted to the FX thread and reads the counter when it runs, so
		        		// a burst of changes still ends on the latest count.
		        		Platform.runLater(new Runnable() {
							@Override
							public void run() {
								lb_passPoints.setText(test_controller.passPoints.getValue().toString());
							}
		        		});
		        }
		    });
		
		test_controller.failPoints.addListener(new ChangeListener<Number>() {            
	        @Override
	        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
	        		Platform.runLater(new Runnable() {
						@Override
						public void run() {
							lb_failedPoints.setText(test_controller.failPoints.getValue().toString());
						}
	        		});
	        }
	    });
		
		test_controller.errorPoints.addListener(new ChangeListener<Number>() {            
	        @Override
	        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
	        		Platform.runLater(new Runnable() {
						@Override
						public void run() {
							lb_errorPoints.setText(test_controller.errorPoints.getValue().toString());
						}
	        		});
	        }
	    });
		
		test_controller.warningPoints.addListener(new ChangeListener<Number>() {            
	        @Override
	        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
	        		Platform.runLater(new Runnable() {
						@Override
						public void run() {
							lb_warningPoints.setText(test_controller.warningPoints.getValue().toString());
						}
	        		});
	        }
	    });
		
		// Zeroing after the listeners exist means a non-zero count left from before is shown as 0;
		// a counter already at zero fires no change and its label is left as it is.
		test_controller.failPoints.set(0);
		test_controller.passPoints.set(0);
		test_controller.errorPoints.set(0);
		test_controller.warningPoints.set(0);
		
	}

	/**
	 * add local host to the list o available machines we can connect to
	 */
	private void add_local_host_mdns() {
		
		// Entry for this machine at the loopback address; add_mdns_cell appends it again after
		// each rebuild, so it stays the last entry.
		customDropDownElementMDNS data = new customDropDownElementMDNS();
		data.setServerName("This Computer");
		data.setServerIP("127.0.0.1");
		
		CB_IPAddress.getItems().add(data);
	}
	
	/**
	 * Stops the server running on remote computer
	 */
	private void stop_server() {
		
		// Runs off the FX thread. With a valid connection it asks the server to shut down, marks
		// Disconnected, forgets the prepared test, and keeps the connect button disabled for about
		// one second before returning to INIT. Without one it still marks Disconnected and INIT,
		// then shows an alert.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				/**
				 * If we have a valid connection stop the server
				 */
				if (AppGlobals.client_handler.validConnection) {

					ClientRequest.shutdown();
					InputProcessorSingleton.getInstance().setConnStatus(pythonConnectionStatus.Disconnected);
					test_initiated = null;
					
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							btn_NewConnection.setDisable(true);
						}
					});
				
					try {
						Thread.sleep(1000); //add in delay
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						QuarchLogger.logMessage(Level.WARNING, "Interrupted exception occured during thread sleep inside disconnect");
					}
		
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							btn_NewConnection.setDisable(false);
						}
					});
					
					set_test_mode(enum_test_start.INIT);
			
				} else {
					InputProcessorSingleton.getInstance().setConnStatus(pythonConnectionStatus.Disconnected);
					set_test_mode(enum_test_start.INIT);
					
				    Platform.runLater(()-> 
				    display_alerts.displayAlertMessages("Server connection not valid"));
					return;
				}
			}
		});
		
		t.start();
	}
	
	/**
	 * disconnect the server
	 */
	private void disconnect() {
		
	
		// Same pattern as stop_server but always sends disconnect: connect button disabled, status
		// Disconnected, prepared test forgotten, a one-second pause, button re-enabled, then INIT.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						btn_NewConnection.setDisable(true);
					}
				});
				ClientRequest.disconnect();
				InputProcessorSingleton.getInstance().setConnStatus(pythonConnectionStatus.Disconnected);
				test_initiated = null;
				
				try {
					Thread.sleep(1000); //add in delay
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					QuarchLogger.logMessage(Level.WARNING, "Interrupted exception occured during thread sleep inside disconnect");
				}
	
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						btn_NewConnection.setDisable(false);
					}
				});
				
				set_test_mode(enum_test_start.INIT);
		
			}
		});
		
		t.start();
	}
	
	/**
	 * Connection to the server
	 */
	private void connectionSetup() {

		// INIT is posted before the attempt, so the test buttons are reset whatever the outcome.
		set_test_mode(enum_test_start.INIT);
		
	/**
	 * Start a new thread to start a connection attempt
	 */
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						btn_NewConnection.setDisable(true);
					}
				});
				InputProcessorSingleton.getInstance().setConnStatus(pythonConnectionStatus.Connecting);
				
				// An empty editor means this machine: get_localhost_ip supplies its address and
				// writes it into the dropdown.
				String ipAddress =  (CB_IPAddress.getEditor().getText() == null)? "" : CB_IPAddress.getEditor().getText();
				
				/**
				 * Handle no IP address entered by using the local host address
				 */
				if (ipAddress == null || ipAddress.isEmpty()) {
					ipAddress = get_localhost_ip(ipAddress);
				}
				
				QuarchLogger.logMessage(Level.CONFIG, "Attempting connection on ipAddress: " + ipAddress );
				server_controllers.tls_client_connect(ipAddress);
				
				
				/**
				 * wait for connection to succeed or fail
				 */
		        // Waits on this thread, not the FX thread, until the client handler reports the
		        // attempt as finished before validConnection is read.
		        while (!AppGlobals.client_handler.is_finished)
		        { 
		        	try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        }
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						btn_NewConnection.setDisable(false);

						// On failure, an editor holding the loopback address offers to launch the
						// local server, while any other address gets a warning; both end with
						// status Connection_Required. Success sets Connected.
						if (!AppGlobals.client_handler.validConnection) {
							//connection failed
							
							if (CB_IPAddress.getEditor().getText().equalsIgnoreCase("127.0.0.1")) {
								
								ButtonType yes = new ButtonType("Yes", ButtonBar.ButtonData.OK_DONE);
								ButtonType no = new ButtonType("No", ButtonBar.ButtonData.CANCEL_CLOSE);
								
								Alert alert = new Alert(Alert.AlertType.CONFIRMATION,
										"Could not connect to QCS server on localhost.\r Launch it from client?", yes, no
						                );
								alert.setTitle("Disconnected");
								Optional<ButtonType> result = alert.showAndWait();
								// Closing the dialog without a choice counts as No.
								if (result.orElse(no) == yes ) {
									 InputProcessorSingleton.getInstance().start_qcs_serverlocalhost();
								}
							} else {
								Alert alert = new Alert(Alert.AlertType.WARNING   );
								alert.setTitle("Disconnected");
					             alert.setHeaderText("Invalid connection to QCS server");
					             alert.setContentText("Failed to connect to QSC server, have you started the server side?");
					    		stage = (Stage) alert.getDialogPane().getScene().getWindow();
					    		stage.getIcons().addAll(AppGlobals.applicationIcons);					             
					             alert.showAndWait();
							}

						
						InputProcessorSingleton.getInstance().setConnStatus(pythonConnectionStatus.Connection_Required);	

						} else {
							InputProcessorSingleton.getInstance().setConnStatus(pythonConnectionStatus.Connected);
						}

					}
				});
			}

			/**
			 * attempt to determine what the hosts ip address is
			 * @param ipAddress
			 * @return ipAddress
			 */
			private String get_localhost_ip(String ipAddress) {
				try {
					// InetAddress.toString gives host name, slash, address; the part after the
					// slash is kept, so host/a.b.c.d becomes a.b.c.d, and text with no slash is
					// kept whole. On UnknownHostException the empty input is returned.
					ipAddress = InetAddress.getLocalHost().toString();
					int splitIndex = ipAddress.indexOf("/");
					ipAddress = ipAddress.substring(splitIndex+1, ipAddress.length());
					
					String localAddress = ipAddress;
					
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
				        	 CB_IPAddress.getEditor().setText(localAddress);
				        	 LB_ServerName.setText(servernameText + "localhost");
							}
						});
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				return ipAddress;
			}
		});
		
		t.start();
		
		
	}
	
	/**
	 * Allows us to send the python server into info gather mode
	 */
	private void initTests() {
		
		// Counters and test variables are reset without starting the timer. The worker checks the
		// connection and chosen test, moves to BACKGROUND_SETTING and records the test in
		// test_initiated before init_test. If the server reports the test working, the results tab
		// opens with PREPARED; otherwise the UI returns to INIT.
		startSetup(false);

		/**
		 * Send the init request on a background thread
		 */
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				enum_test_start modeStart = enum_test_start.INIT;
				if ((AppGlobals.client_handler == null) || !AppGlobals.client_handler.validConnection) {
					InputProcessorSingleton.getInstance().setConnStatus(pythonConnectionStatus.Disconnected);
					set_test_mode(enum_test_start.INIT);
					
				    Platform.runLater(()-> 
				    display_alerts.displayAlertMessages("Server connection not valid"));
					return;
				}
				
				// checkForSelectedTest returns false without any alert when the chosen test needs
				// decryption and has no valid license ID; the mode is then left as it was.
				if (!checkForSelectedTest(modeStart)) {
					return;
				}
				
				set_test_mode(enum_test_start.BACKGROUND_SETTING);
				
				// Custom variables left from an earlier run are cleared so the init starts from
				// none.
				InputProcessorSingleton.current_test.current_test_cVariables.clear();
				// The first test that is on is recorded; the radio-style listener keeps at most
				// one on.
				for (customListCellElementTest customElement : TV_Tests.getItems()) {
										
					if (customElement.isOn()) {
						test_initiated = customElement;
						break;
					}
				}
				
				// The status is forced to Connected because validConnection was just confirmed
				// true.
				if (InputProcessorSingleton.getInstance().getPythonConnStatus() != pythonConnectionStatus.Connected) {
					InputProcessorSingleton.getInstance().setConnStatus(pythonConnectionStatus.Connected);
				}
				
				ClientRequest.init_test();						
				
				if (!InputProcessorSingleton.current_test.test_working) {
					set_test_mode(enum_test_start.INIT);
					return;
				}
				
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
							swapTabs(resultsTab);
							lb_test_status.setText("PREPARED");
					}
				});

			}
		});
		t.start();
		
		//wait for the request to finish and then start the alive thread
				Thread background_wait = new Thread(new Runnable() {
					@Override
					public void run() {
						// A second thread starts the server alive thread only after the request
						// thread has ended; with no client handler nothing is started.
						if (AppGlobals.client_handler != null) {
							while (t.isAlive()) {}
							AppGlobals.client_handler.startPythonAliveThread();
						}
					}
				});
				background_wait.start();	
		
	}

	/**
	 * Requests the test report from the server
	 * This uses a background thread
	 */
	private void gen_report() {
		
		// No counters are reset here, and an invalid connection returns silently, with no alert or
		// status change.
		enum_test_start modeStart = enum_test_start.GEN_REPORT;

		/**
		 * Send the report request on a background thread
		 */
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				if ((AppGlobals.client_handler == null) || !AppGlobals.client_handler.validConnection) {
					return;
					 
				}
				
				if (!checkForSelectedTest(modeStart)) {
					return;
				}
							
				ClientRequest.gen_report();						

			}			
		});
		
		t.start();
		
		//wait for the request to finish and then start the alive thread
		Thread background_wait = new Thread(new Runnable() {
			@Override
			public void run() {
				if (AppGlobals.client_handler != null) {
					while (t.isAlive()) {}
					AppGlobals.client_handler.startPythonAliveThread();
				}
			}
		});
		background_wait.start();	
		
	}

	
	/**
	 * Actually start the tests running
	 * This is a background thread
	 */
	public void startTest(enum_test_start modeStart) {
		
		// Reached from the start button, the document mode menu and a double-click in START mode.
		// Counters reset and the elapsed timer starts here, before the connection and test checks
		// run.
		startSetup(true);
		
		/**
		 * Send the start request on a background thread
		 */
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				if ((AppGlobals.client_handler == null) || !AppGlobals.client_handler.validConnection) {
					set_test_mode(enum_test_start.INIT);
					InputProcessorSingleton.getInstance().setConnStatus(pythonConnectionStatus.Disconnected);
					
				    Platform.runLater(()-> 
				    display_alerts.displayAlertMessages("Server connection not valid"));
					return;
				}
				
				if (!checkForSelectedTest(modeStart)) {
					// No run follows, so the elapsed timer started by startSetup is stopped again.
					InputProcessorSingleton.getInstance().testTimerRunning.set(false);
					return;
				}
							
				// RUNNING is posted before and after the tab swap, so the three run on the FX
				// thread in that order.
				set_test_mode(enum_test_start.RUNNING);
				Platform.runLater(() -> swapTabs(resultsTab));
				set_test_mode(enum_test_start.RUNNING);
				
				// DOCUMENT sends the document request; every other mode sends the normal start
				// request.
				if (modeStart == enum_test_start.DOCUMENT) {
					ClientRequest.document_mode();
				} else {
					ClientRequest.start_test();
				}
			}
		});
		t.start();
		
	}
	
	/** Generate menus to allow us to select the variables straight from python side
	 * 
	 */
	public void select_test_variables() {
		
		// Requests the chosen test's custom variables. Unlike initTests, an invalid connection
		// here changes only the status, not the button mode.
		startSetup(false);
		
		/**
		 * Request the custom variables on a background thread
		 */
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				enum_test_start modeStart = enum_test_start.CUSTOM_VARS;
				if ((AppGlobals.client_handler == null) || !AppGlobals.client_handler.validConnection) {
					InputProcessorSingleton.getInstance().setConnStatus(pythonConnectionStatus.Disconnected);
					
				    Platform.runLater(()-> 
				    display_alerts.displayAlertMessages("Server connection not valid"));
					return;
				}
				
				if (!checkForSelectedTest(modeStart)) {
					return;
				}
				
				set_test_mode(enum_test_start.BACKGROUND_SETTING);
				
				ClientRequest.get_custom_vars();						

			}
		});
		t.start();
	}
	
	/**
	 * Common startup functionality regardless of method of start
	 * @param start_timer 
	 */
	private void startSetup(boolean start_timer) {
		
		test_controller.failPoints.set(0);
		test_controller.passPoints.set(0);
		test_controller.errorPoints.set(0);
		test_controller.warningPoints.set(0);
		
		InputProcessorSingleton.getInstance().testCompleteProgress.set(0); //set the counter to 0%
        
		if (start_timer) {
			// The start time is stored before the running flag is raised, and both before
			// elapseTimer, whose loop ends at once if the flag is still false.
			InputProcessorSingleton.getInstance().testStartTime.set(System.currentTimeMillis()); //get the atatum to calucilate the times now
			InputProcessorSingleton.getInstance().testTimerRunning.set(true); //boot the counter
			elapseTimer();
		}

		InputProcessorSingleton.getInstance().resetTestVariables();
	}
	
	/**
	 * Populates the tree based on the root object
	 * @param childNode
	 * @param item 
	 */
	private void checkRootAndAdd(TreeItem<customTreeItem> childNode, LogObject_Base item) {
		
		//refuse to add anything wtih no content
		if (item.toString().isEmpty()) {
			// Objects whose toString is empty are never placed in the tree.
			return;
		}
		
		//set all the nodes to auto expand
		for ( TreeItem<customTreeItem> node: TreeView_Main.getRoot().getChildren()) {
			// Every collapsed top-level branch is reopened on each new object, so new output stays
			// visible even after a collapse.
			if (!node.isExpanded()) {
				node.setExpanded(true);
			}
		}
		
		
		// Objects that are not main points are leaves placed under lastNonDebugObj and drive the
		// pass, fail and error counts; main points are placed by their dotted IDs.
		if (!item.get_is_main_point()) {
			
			//atttempt to add node to lower branch;
			TreeItem<customTreeItem> newnode = new TreeItem<customTreeItem>(new customTreeItem(item));
			if (lastNonDebugObj != null)
			{
				lastNonDebugObj.getChildren().add(newnode); //adds the node to the last expandable child
				
				/*
				 * Each time test has passed or failed we return to parent, these are status making its way back up the tree
				 * but only if a test status
				 */
				if (lastNonDebugObj.getValue().getTreeItemType() == enum_test_results.NOT_A_TEST)
					setTreeObjectStatus(lastNonDebugObj, enum_test_results.RUNNING);

				// An error increments the error count, marks the parent and each ancestor below
				// the root ERROR, and skips the NOT_A_TEST colouring of the new leaf.
				if (item.getEnumType() == LogObject_Type.ERROR) {
					
					test_controller.errorPoints.set(test_controller.errorPoints.get()+1); // increment error counter
					updateHeirachyFails(lastNonDebugObj, enum_test_results.ERROR);
					/*
					 * There was an issue with the system, we have gone back up the tree and populated everything with this error type
					 */
					return;
				}else if ((item.getEnumType() == LogObject_Type.TESTRESULT )) {
					
					// Any result text other than true, ignoring case, counts as a fail, empty text
					// included: TRUE passes, false or pass fails. A fail marks the current test
					// FAIL and each ancestor FAILED unless already ERROR.
					if (!item.getTest_result().equalsIgnoreCase("true")) {
						test_controller.failPoints.set(test_controller.failPoints.get()+1); // increment fail counter
						InputProcessorSingleton.current_test.setStatus(test_status.FAIL);
						
						updateHeirachyFails(lastNonDebugObj, enum_test_results.FAILED);
							
						} else {
							test_controller.passPoints.set(test_controller.passPoints.get()+1); // increment pass counter		
					}
				}
				
				/*
				 * If have now moved on from the test, we must ensure all its children are properly set
				 */
				if (!(item.getEnumType() == LogObject_Type.TESTRESULT)) {
					// Leaves that are not results get the NOT_A_TEST colour; result leaves keep
					// whatever colour their log object already had.
					setTreeObjectStatus(newnode, enum_test_results.NOT_A_TEST);
				}
			} 
		} else {
			
			 try {            // Try a load operation which may fail on invalid input.
				 // At the root a main point always goes on to addTreeNode; below the root it does
				 // only when its ID descends from this node's ID, and otherwise nothing is added
				 // here.
				 if (TreeView_Main.getRoot().equals(childNode)) {
					 addTreeNode(childNode, item);
				 }			
				 else if (find_if_child(item.getUniqueID(), childNode.getValue().returnUniqueID())) {
					 addTreeNode(childNode, item);
				 }
				 QuarchLogger.logMessage(Level.CONFIG, "Added item to tree");
	  		} catch (Exception e) {
			  // Catch error if load fails.
	  			QuarchLogger.logMessage(Level.WARNING, "Failed to add an object to tree");
	  			QuarchLogger.logMessage(Level.FINER, e.getMessage());
	  			QuarchLogger.logMessage(Level.FINER, 	"LogOBject : [ID:"+item.getUniqueID()+", LogType:"+item.getLogType()+", timeStamp:"+item.getTimestamp() + "]");

	  		}
		}
	}
	/**
	 * make sure user realises they wont be able to save results on custom vars
	 * however reset then blow away all their old reults
	 * @return
	 */
	private boolean check_for_test_reset() {
		
		// Asks only when custom variables are stored. The answer is written into
		// AppGlobals.reset_test_variables as 'true' or 'false' and then read back; the method
		// returns false only when the user did not choose OK.
		if (!InputProcessorSingleton.current_test.current_test_cVariables.isEmpty()) {
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Do you wish to continue?",
			        ButtonType.OK,
			        ButtonType.CANCEL);
			alert.setTitle("Start new Test");
			alert.setHeaderText("Changing custom varibles will remove previous test results");
			alert.showAndWait().ifPresent(response -> {
			     if (response == ButtonType.OK) {
			    	 AppGlobals.reset_test_variables = "true";
			     } else {
			    	 AppGlobals.reset_test_variables = "false";
			     }
			});	
			
			while (AppGlobals.reset_test_variables.isEmpty()) {try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				QuarchLogger.logMessage(Level.WARNING, "Interrupted exception caught during thread sleep of wait for test reset");
			}
			}
			if (AppGlobals.reset_test_variables.contains("false")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Only execute test if actually parsed test
	 * @param modeStart
	 * @return
	 */
	private boolean checkForSelectedTest(enum_test_start modeStart) {
		// Uses the first test that is on. For it: refuse when decryption is needed without a
		// license ID, pass its file name to the client handler, for START record status INITIATED,
		// the header and the current date and time, then set the running caption. With none on, a
		// warning is shown.
		for (customListCellElementTest customElement : TV_Tests.getItems()) {
			
			 if (customElement.isOn()) {
				 if (customElement.getHeaderInfo().getValidLicenseID().isEmpty() && customElement.getHeaderInfo().isDecryptReq() ) {
					 return false;
				 }
				 
				// Every caller in this file checks client_handler for null and validity before
				// calling this.
				AppGlobals.client_handler.setCSVFile(customElement.getHeaderInfo().getFileName());
				if (modeStart == enum_test_start.START) {
					InputProcessorSingleton.current_test.setStatus(test_status.INITIATED);
					InputProcessorSingleton.current_test.setTest_description(customElement.getHeaderInfo());
					 // Pattern gives year/month/day with 24-hour time, taken from the local clock.
					 DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");  
					 LocalDateTime now = LocalDateTime.now();  
					 InputProcessorSingleton.current_test.setTest_date(dtf.format(now));
				}
				InputProcessorSingleton.getInstance().display_test_running_string.set("Test Running : " + customElement.getHeaderInfo().getTestName());
				return true;
			 }
		}
		
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				btn_StartTests.setDisable(false);
				btn_StartTests.setVisible(true);
				Alert alert = new Alert(Alert.AlertType.WARNING, "No test selected");
				alert.showAndWait();		
			}
		});
		
		return false;
	}
	
	/**
	 * Converts dictionaries to debug string
	 * @param additionData
	 * @return
	 */
	public static String ToDebugString (Map<String, String> additionData) {
		// Null and empty maps both give an empty string; any other map gives its own toString,
		// such as {a=1, b=2}, in the map's iteration order.
		String dictionaryString = "";
		if (additionData == null) {
			QuarchLogger.logMessage(Level.FINE, "No accompaning data / dictionary with log message");
			dictionaryString = "";
			return dictionaryString;
		}
		else {
				dictionaryString = additionData.toString();
				if (additionData.isEmpty()) {
					dictionaryString = "";
				}
			}
		return dictionaryString;
	}
	
	/**
	 * Key handler for button state
	 * @param type
	 */
	private void set_test_mode(enum_test_start type) {
		
		// All work runs inside runLater, so this may be called from worker threads and takes
		// effect later on the FX thread, where state is written too. Calls made one after another
		// apply in that order.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				switch (type) {
				
					// INIT also resets AppGlobals.start_mode to START and shows only the init
					// button, so a test must be prepared before it can run.
					case INIT:
						AppGlobals.start_mode = enum_test_start.START;
						TV_Tests.setDisable(false);
						MI_document_mode.setDisable(true);
						MI_stop_server.setDisable(false);
						btn_init_mode.setVisible(true);
						btn_StartTests.setVisible(false);
						btn_disconnect.setDisable(false);
						btn_StopTests.setVisible(false);
						btn_custom_variables.setVisible(false);
						state = enum_test_start.INIT;
						
					break;
					
					case DOCUMENT:
						MI_document_mode.setDisable(false);
						MI_stop_server.setDisable(false);
						btn_init_mode.setVisible(false);
						btn_StartTests.setVisible(true);
						btn_custom_variables.setVisible(true);
						btn_StopTests.setVisible(false);
						state = enum_test_start.DOCUMENT;
					
						break;
						
					case BACKGROUND_SETTING:
						TV_Tests.setDisable(true);		
						btn_disconnect.setDisable(true);
						MI_document_mode.setDisable(true);
						MI_stop_server.setDisable(false);
						btn_init_mode.setVisible(false);
						btn_StartTests.setVisible(false);
						btn_StopTests.setVisible(true);
						btn_StopTests.setDisable(false);
						btn_custom_variables.setDisable(true);
						btn_StopTests.setDisable(true);
						state = enum_test_start.BACKGROUND_SETTING;
						break;

					// START means a test is prepared: run and custom variables are offered,
					// document mode is enabled and the table stays usable.
					case START:
						MI_document_mode.setDisable(false);
						MI_stop_server.setDisable(false);
						btn_StartTests.setVisible(true);
						btn_init_mode.setVisible(false);
						btn_StopTests.setVisible(false);
						btn_custom_variables.setVisible(true); 
						btn_custom_variables.setDisable(false);
						TV_Tests.setDisable(false);
						state = enum_test_start.START;
						
					break;
					
					
					// RUNNING locks the table, disconnect and server stop, leaving only the stop
					// button active.
					case RUNNING:
						lb_test_status.setText("Running");
						TV_Tests.setDisable(true);
						MI_document_mode.setDisable(true);
						MI_stop_server.setDisable(true);
						btn_init_mode.setVisible(false);
						btn_disconnect.setDisable(true);
						btn_StartTests.setVisible(false);
						btn_StopTests.setVisible(true);
						btn_StopTests.setDisable(false);
						btn_custom_variables.setDisable(true);
						state = enum_test_start.RUNNING;
	
					break;
					
					// COMPLETE re-enables the table and controls and offers start again, so the
					// same test can run again without a new init.
					case COMPLETE:
						
						
						TV_Tests.setDisable(false);
						MI_document_mode.setDisable(false);
						MI_stop_server.setDisable(false);
						btn_init_mode.setVisible(false);
						btn_disconnect.setDisable(false);
						btn_StartTests.setVisible(true);
						btn_StopTests.setVisible(false);
						btn_custom_variables.setVisible(true);
						btn_custom_variables.setDisable(false);
						state = enum_test_start.COMPLETE;
	
					break;
						
					default:
					break;
				}
		}});
	}
	
	/**
	 * Rebuilds the list of discovered servers in the connection dropdown
	 */
	private void add_mdns_cell() {
		 // Rebuilds the list from scratch on each discovery change, so removed services disappear
		 // and the entry list matches mDNSObjects.
		 CB_IPAddress.getItems().clear();

		 Iterator<ServiceEvent> iter = InputProcessorSingleton.getInstance().mDNSObjects.listIterator();
		 
		 while (iter.hasNext()) {
			 ServiceEvent item = iter.next();
			 QuarchLogger.logMessage(Level.FINE, "Adding service Item to UI " + item);
			 customDropDownElementMDNS data = new customDropDownElementMDNS();
			 String serverName = item.getInfo().getNiceTextString();
			 
			 // The server name is the part of the service's text after the 'server-name=' marker.
			 int SplitIndex = serverName.indexOf("server-name=");
			 serverName = serverName.substring(SplitIndex+"server-name=".length(), serverName.length());
			 data.setServerName(serverName);

			 // For each IPv4 address: when the service's name matches this machine's host name,
			 // any address is taken; otherwise loopback addresses are skipped. The last address
			 // that qualifies is kept.
			 for(Inet4Address iPAddress : item.getInfo().getInet4Addresses()) {
				try {
					 if (serverName.toLowerCase().equalsIgnoreCase(InetAddress.getLocalHost().getHostName())) {
						 data.setServerIP(iPAddress.getHostAddress());
					 } else if (!iPAddress.toString().contains("127.0.0.1")) {
						 data.setServerIP(iPAddress.getHostAddress());
					 }
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}

			 }

			 CB_IPAddress.getItems().add(data);

		 } 
		 
		 // The local entry is appended after the discovered ones, so it is always last.
		 add_local_host_mdns();
 
		}
	
	/**
	 * Adds a tree node element 
	 * Carries out series of walks depending on initial childnode launch state
	 * @param childNode
	 * @param item
	 */
	private void addTreeNode(TreeItem<customTreeItem> childNode, LogObject_Base item) {
		
		
		// A node with no children takes the item directly. The first object into an empty tree
		// also records lastPythonUpdateTime and starts the timeout thread, so that watch begins
		// with the first output.
		if (childNode.getChildren().isEmpty()) {	//Lowest node in system
			
			if (childNode.equals(TreeView_Main.getRoot())) {
				InputProcessorSingleton.getInstance().lastPythonUpdateTime = System.currentTimeMillis();
				InputProcessorSingleton.getInstance().startPythonTimeoutThread();
			}
			
			addChildObject(childNode, item);
		} else {
			
			boolean childFound = false;
			// Children are scanned: an equal ID means a duplicate and nothing is added; a child
			// whose ID is a dotted prefix of the item's takes the search down through
			// checkRootAndAdd; with no match the item becomes a child here. Example: 1.2.1 under a
			// root with child 1 goes into 1, then into 1.2 if present.
			for (TreeItem<customTreeItem> node: childNode.getChildren()) 
		{
					//ensureing only one child is proccessed if initial addTree object was found.
					if (node.getValue().returnUniqueID().equalsIgnoreCase(item.getUniqueID())) { 
						return;
					} else if (find_if_child(item.getUniqueID(), node.getValue().returnUniqueID())) {
						// A different length means a different ID; find_if_child already rejects
						// IDs with the same number of parts.
						if (node.getValue().returnUniqueID().length() != item.getUniqueID().length()) {
							childFound = true;
							checkRootAndAdd(node, item);
						}
					}
				}

				if (!childFound) { //No child matching the newNumber was found. Add it as a child and return;
					addChildObject(childNode, item);
					return;
				}
			}
		
	}

	/**
	 * once determined that we have the correct place to put the node, add based on ID back in  
	 * carry out check for tree shift and status update here
	 * @param childNode
	 */
	private void addChildObject(TreeItem<customTreeItem> childNode, LogObject_Base item) {
				
		// An item whose ID equals the target node's own ID is dropped as a duplicate. Otherwise it
		// becomes the newest child: errors get the ERROR colour and count, warnings add to the
		// warning count, the previous sibling is closed out, and the node becomes lastNonDebugObj.
		if (childNode.getValue() != null) {
		
			if (item.getUniqueID().equals(childNode.getValue().getLogObject().getUniqueID())) {
				return;
			}
			TreeItem<customTreeItem> newnode = new TreeItem<customTreeItem>(new customTreeItem(item));
			childNode.getChildren().add(newnode);		

			if (item.getEnumType() == LogObject_Type.ERROR) {
				setTreeObjectStatus(newnode, enum_test_results.ERROR);	
				test_controller.errorPoints.set(test_controller.errorPoints.get()+1);
			}
			
			if (item.getEnumType() == LogObject_Type.WARNING)
			{
				test_controller.warningPoints.set(test_controller.warningPoints.get()+1);
			}
			
			/* update the client behind status to ensure no hanging test */
			updatePreviousTest(newnode);
			
			lastNonDebugObj = newnode;
		}	
	}


	/**
	 * Updates the previous test that has passed if there is another sibling behind one running
	 * @param newnode
	 */
	private void updatePreviousTest(TreeItem<customTreeItem> newnode) {
		// A first child marks its parent RUNNING. With earlier siblings, the one just before is
		// finished: its running descendants become PASSED, and it becomes PASSED unless FAILED or
		// ERROR. Example: 1.1 is running and 1.2 arrives, so 1.1 turns green.
		if (newnode.getParent().getChildren().size() ==1 ) {
			setTreeObjectStatus(newnode.getParent(), enum_test_results.RUNNING);
		} else { 
			TreeItem<customTreeItem> previousnode = newnode.previousSibling(); //the sibling added before this node
			finishTests(previousnode);
			if  ( (previousnode.getValue().getTreeItemType() != enum_test_results.FAILED) &&
					previousnode.getValue().getTreeItemType() != enum_test_results.ERROR ){
				setTreeObjectStatus(previousnode, enum_test_results.PASSED);
			}	
		}		
	}
	
	/**
	 * Once the test has passed, finsh off all the test nodes before it
	 * @param childnode
	 */
	private void finishTests(TreeItem<customTreeItem> childnode) {
		// Walks the whole branch below the node: RUNNING children become PASSED and are walked
		// further, and FAILED children are walked so their running descendants pass; other
		// children and their branches are left unchanged.
		for (TreeItem<customTreeItem> child: childnode.getChildren()) {
			if (child.getValue().getTreeItemType() == enum_test_results.RUNNING ) {
				setTreeObjectStatus(child, enum_test_results.PASSED);
				finishTests(child);
			}
			if (child.getValue().getTreeItemType() == enum_test_results.FAILED ) {
				finishTests(child);
			}
		}
	}

	/**
	 * Set the object to fail based on param
	 * @param newnode
	 * @param type
	 */
	private void setTreeObjectStatus(TreeItem<customTreeItem> newnode, enum_test_results type) {
		// Each status calls the matching convert method on the tree item and sets the row colour:
		// PASSED green, FAILED red, ERROR amber, RUNNING light blue. NOT_A_TEST changes only the
		// colour, not the item type. Rows repaint on the next refresh.
		switch (type) {
		case PASSED:
			newnode.getValue().convertToPass();
			newnode.getValue().getLogObject().setDisplayColour("#6dd672");
			break;
		case FAILED:
			newnode.getValue().convertToFail();
			newnode.getValue().getLogObject().setDisplayColour("#ff9696");
			break;
		case ERROR:
			newnode.getValue().convertToError();
			newnode.getValue().getLogObject().setDisplayColour("#f2c20c");
			break;
		case RUNNING:
			newnode.getValue().convertToTest();
			newnode.getValue().getLogObject().setDisplayColour("#7ce2f2");
			break;
		case NOT_A_TEST:
			newnode.getValue().getLogObject().setDisplayColour(newnode.getValue().getLogObject().getDisplayColour());
			newnode.getValue().getLogObject().setDisplayColour("#9CC0E7");
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Updates the parents of the branch to have fails
	 * @param node
	 * @param this_type
	 */
	private void updateHeirachyFails(TreeItem<customTreeItem> node, enum_test_results this_type) {
		// Walks from the node up to its top-level ancestor, setting the status on each node not
		// already ERROR, so ERROR is never replaced by FAILED. The hidden root is never changed.
		if  (node.getValue().getTreeItemType() != enum_test_results.ERROR ) {
			setTreeObjectStatus(node, this_type);
		}
		
		if (node.getParent() != null) {
			if (node.getParent() != TreeView_Main.getRoot()) {
				updateHeirachyFails(node.getParent(), this_type);
			}
		}
	}
	
	/**
	 * Determines if a child is found based oon ID's
	 * @param newNumber
	 * @param compareValue
	 * @return
	 */
		private  static boolean find_if_child(String newNumber, String compareValue) {
			// True only when newNumber has more dot-separated parts and begins with every part of
			// compareValue. Example: 1.2.3 against 1.2 gives true; 1.3 against 1.2 gives false,
			// same count; 12.1 against 1 gives false; 1.2 against 1.2.3 runs past the shorter
			// array and the caught exception gives false.
			try {
			String[] new_number_array = newNumber.split("\\.");
			String[] compare_value_array = compareValue.split("\\.");
			
			if (new_number_array.length == compare_value_array.length) {
				return false;
			}

			for (int i = 0; i<compare_value_array.length; i++) {
				if (!new_number_array[i].equals(compare_value_array[i])) return false;
			}

			if (new_number_array.length > compare_value_array.length) return true;
			
			} catch(Exception e){
				return false;
			}
			
		return false;
	}

	
}
