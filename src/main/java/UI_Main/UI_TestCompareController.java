/*
 * Loads two recorded test folders and shows them side by side in a JavaFX screen. Each select
 * button opens a file chooser and loads the chosen file's folder into a test_object on a
 * background thread, then shows that test's index data. The compare button runs pre-checks, sorts
 * both tests' results and statistics into group and sub group maps, and fills the overview table
 * and the two group lists. Clicks on those lists refill the detail tables and redraw pass/fail
 * doughnut charts or statistic bar charts from the maps. The handlers share the static tests, the
 * four maps and the last-selected group strings, and the lists stay empty until a comparison
 * succeeds.
 */
package UI_Main;

import QuarchLogging.QuarchLogger;

import Wrappers.LogResultStatistic;
import Wrappers.LogTestResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import testComparison.TestComparisonClass;
import testComparison.test_compare_pre_checks;
import testComparison.test_object;

import test_output.ResultFolderStructure;

public class UI_TestCompareController {

	/**
	 * The two loaded tests: each is set by its load thread, set back to null when that load fails,
	 * and must be non-null before the compare button does anything.
	 */
	private static test_object item;
	private static test_object item2;

	private static TestComparisonClass t_compare;

	/**
	 * Test 1's entries keyed by log group, then by sub group; only add_tests_to_maps fills these
	 * maps.
	 */
	private HashMap<String, HashMap<String, List<LogTestResult>>> test_1_result_groups = new HashMap<String, HashMap<String, List<LogTestResult>>>();
	private HashMap<String, HashMap<String, List<LogResultStatistic>>> test_1_statistic_groups = new HashMap<String, HashMap<String, List<LogResultStatistic>>>();

	/**
	 * Test 2's entries, filed under test 1's group and sub group keys by position, so each list
	 * here lines up index for index with the matching test 1 list.
	 */
	private HashMap<String, HashMap<String, List<LogTestResult>>> test_2_result_groups = new HashMap<String, HashMap<String, List<LogTestResult>>>();
	private HashMap<String, HashMap<String, List<LogResultStatistic>>> test_2_statistic_groups = new HashMap<String, HashMap<String, List<LogResultStatistic>>>();

	@FXML
	private Button btn_select1, btn_select2, btn_compare_tests;

	@FXML
	private Label lb_fail;

	@FXML
	private Button tests_btn, results_btn, stats_btn, Overview_btn, help_btn;

	@FXML
	private ScrollPane overview_scrollpane, select_test_scrollpane, comparison_scrollpane, Results_scrollpane, help_scrollpane;

	@FXML
	private TextArea tv_index1, tv_index2;

	@FXML
	private TableView overview_table;

	/**
	 * Group last chosen in the statistics group list; the statistics subgroup handler reads the
	 * maps under this key.
	 */
	private String last_selected_stats ="";

	/**
	 * Group last chosen in the results group list; the results subgroup handler reads the maps
	 * under this key.
	 */
	private String last_selected_results = "";

	@FXML
	private ListView<String> LV_t_group_stats,LV_t_subgroup_stats;

	@FXML
	private ListView<String> LV_t_group_results,LV_t_subgroup_results;

	@FXML
	private Label LB_testname_results;

	@FXML
	private TableView check_results_measure;

	@FXML
	private HBox h_b_doughnut_charts;

	@FXML
	private Label LB_testname_stats;

	@FXML
	private TableView stats_results_measure;

	@FXML
	private HBox h_b_bar_charts;

	/**
	 * Owner window for the file chooser dialog.
	 */
	Stage stage;

	/**
	 * Must run once after the FXML is loaded and before any user action: it stores the stage,
	 * shows the test selection pane, wires every handler and gives the two detail tables their
	 * columns.
	 */
	@FXML
	public void initialise(Stage stage) {
		this.stage = stage;
		select_test_scrollpane.toFront();
		assign_listeners();
		initiate_tables();
	}

	private void initiate_tables() {
		// The two detail tables get their columns once, here, while the overview table's columns
		// are rebuilt on every comparison. Each column reads a table_row getter through
		// PropertyValueFactory, so "measurement" is read with getMeasurement.
		TableColumn measurement_column = new TableColumn("measurement");
		measurement_column.setCellValueFactory(
				new PropertyValueFactory<table_row, String>("measurement"));

		TableColumn value1_column = new TableColumn("Test1");
		value1_column.setCellValueFactory(
				new PropertyValueFactory<table_row, String>("Test1"));

		TableColumn value2_column = new TableColumn("Test2");
		value2_column.setCellValueFactory(
				new PropertyValueFactory<table_row, String>("Test2"));

		
		// The widths total 660, and the measurement column takes half of that.
		measurement_column.prefWidthProperty().set(330);
		value1_column.prefWidthProperty().set(165);
		value2_column.prefWidthProperty().set(165);

		stats_results_measure.getColumns().addAll(
				measurement_column,
				value1_column,
				value2_column);
		
		TableColumn measurement_column2 = new TableColumn("measurement");
		measurement_column2.setCellValueFactory(
				new PropertyValueFactory<table_row, String>("measurement"));

		TableColumn value1_column2 = new TableColumn("Test1");
		value1_column2.setCellValueFactory(
				new PropertyValueFactory<table_row, String>("Test1"));

		TableColumn value2_column2 = new TableColumn("Test2");
		value2_column2.setCellValueFactory(
				new PropertyValueFactory<table_row, String>("Test2"));
		
		measurement_column2.prefWidthProperty().set(330);
		value1_column2.prefWidthProperty().set(165);
		value2_column2.prefWidthProperty().set(165);

		check_results_measure.getColumns().addAll(
				measurement_column2,
				value1_column2,
				value2_column2);

	}

	private void assign_listeners() {

		stats_results_measure.setRowFactory(tv -> new TableRow<table_row>() {
			@Override
			protected void updateItem(table_row item, boolean empty) {
				super.updateItem(item, empty);
				// Rows are reused as the table scrolls, so non-header and empty rows reset the
				// style. Without this a header's colour would stay on a recycled row.
				if (item != null) {
					if (item.get_is_header()) {
						setStyle("-fx-background-color: #33bfe6;");
					} else {

						setStyle("");
					}
				} else {
					setStyle("");
				}
			}
		});

		// The check point table uses the same header colouring and the same reset for recycled
		// rows as the statistics table.
		check_results_measure.setRowFactory(tv -> new TableRow<table_row>() {
			@Override
			protected void updateItem(table_row item, boolean empty) {
				super.updateItem(item, empty);
				if(item!=null) {
					if (item.get_is_header()) {
						setStyle("-fx-background-color: #33bfe6;");
					} else {

						setStyle("");
					}
				} else {
					setStyle("");
				}
			}
		});

		// Clicks on either detail table are only printed to standard output.
		stats_results_measure.setOnMouseClicked((evt) -> {

			System.out.println("Clicked stats table");

		});

		check_results_measure.setOnMouseClicked((evt) -> {

			System.out.println("Clicked check point table");

		});

		// Header rows in the overview table get the same background colour.
		overview_table.setRowFactory(tv -> new TableRow<table_row>() {
			@Override
			protected void updateItem(table_row item, boolean empty) {
				super.updateItem(item, empty);
				if (item != null) {
					if (item.get_is_header()) {
						setStyle("-fx-background-color: #33bfe6;");
					} else {

						setStyle("");
					}
				}
			}

		}
				);

		// Each navigation button brings its own pane to the front of the shared stack and reloads
		// nothing.
		tests_btn.setOnMouseClicked((evt) -> {
			select_test_scrollpane.toFront();
		});

		Overview_btn.setOnMouseClicked((evt) -> {
			overview_scrollpane.toFront();
		});

		stats_btn.setOnMouseClicked((evt) -> {
			comparison_scrollpane.toFront();

		});

		results_btn.setOnMouseClicked((evt) -> {
			Results_scrollpane.toFront();
		});

		help_btn.setOnMouseClicked((evt) -> {
			help_scrollpane.toFront();
		});

		btn_select1.setOnMouseClicked((evt) -> {

			QuarchLogger.logMessage(Level.CONFIG, "Select test 1 Button Clicked");

			File file_retrieval = retrieve_dir();

			// A cancelled dialog leaves the previously loaded test and its text as they were.
			if (file_retrieval == null) {
				return;
			}

			// The button stays disabled until the load thread reports back on either path, so this
			// slot cannot start a second load while one is running.
			btn_select1.setDisable(true);

			tv_index1.setText("LOADING...");

			new Thread() {
				public void run() {

					try {
						// Loading runs off the FX thread, and every control update goes through
						// Platform.runLater. If the constructor throws, no test 1 is left to compare.
						item = new test_object(file_retrieval);

						Platform.runLater(new Runnable() {
							public void run() {

								// The text area shows the loaded test's index data as JSON.
								tv_index1.setText(item.getIndexFileData().toJSONString());
								btn_select1.setDisable(false);
							}
						});

					} catch (Exception E) {

						item = null;
						QuarchLogger.logMessage(Level.WARNING, "Could not load test : " + E);
						Platform.runLater(new Runnable() {
							public void run() {

								tv_index1.setText("Could not load test");
								btn_select1.setDisable(false);

							}
						});

					}

				}
			}.start();

		});

		btn_select2.setOnMouseClicked((evt) -> {

			QuarchLogger.logMessage(Level.CONFIG, "Select test 2 Button Clicked");

			File file_retrieval = retrieve_dir();

			if (file_retrieval == null) {
				return;
			}

			btn_select2.setDisable(true);
			tv_index2.setText("LOADING...");

			new Thread() {
				public void run() {
					try {

						// Same as test 1: on failure no test 2 is left to compare.
						item2 = new test_object(file_retrieval);

						Platform.runLater(new Runnable() {
							public void run() {

								tv_index2.setText(item2.getIndexFileData().toJSONString());
								btn_select2.setDisable(false);

							}
						});

					} catch (Exception E) {

						item2 = null;
						QuarchLogger.logMessage(Level.WARNING, "Could not load test : " + E);
						Platform.runLater(new Runnable() {
							public void run() {

								tv_index2.setText("Could not load test");
								btn_select2.setDisable(false);

							}
						});

					}

				}
			}.start();

		});

		btn_compare_tests.setOnMouseClicked((evt) -> {

			// Both tests must be loaded first; otherwise the click does nothing and shows no
			// message.
			if (item == null) {
				return;
			}

			if (item2 == null) {
				return;
			}

			// The pre-checks decide whether this pair can be compared, and their fail reason is
			// what lb_fail shows.
			test_compare_pre_checks pre_checks = new test_compare_pre_checks(item, item2);

			// Views are emptied before the check result is read, so a failed comparison also
			// leaves every list, table and chart blank.
			clear_all_lists_and_tableviews();

			if (!pre_checks.getIsValid()) {

				Platform.runLater(new Runnable() {
					public void run() {

						lb_fail.setText("Failed to compare : " + pre_checks.getFail_reason());

					}
				});

				return;

			} else {

				// A successful comparison clears any earlier failure message.
				lb_fail.setText("");

				// The maps must be built before add_tests_to_gui, which reads their keys to fill
				// the lists and the overview table.
				add_tests_to_maps();

				add_tests_to_gui();

				overview_scrollpane.toFront();

			}

		});
		
		LV_t_group_stats.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                // A click on empty space leaves nothing selected, and nothing changes.
                if (LV_t_group_stats.getSelectionModel().getSelectedItem() == null) {
                    return;
                }

                // The subgroup list is rebuilt only when a different group is chosen, and this
                // call also stores the new group in last_selected_stats before the maps are read
                // under it.
                if (check_if_new_selection()) {
                    add_items_to_subgroup_listview();
                }

                set_test_name_labels();

                clear_table();
                
                HashMap<String, List<LogResultStatistic>> chart_map = new HashMap();
                HashMap<String, List<LogResultStatistic>> chart_map2 = new HashMap();

                // The table gets one section per subgroup: a coloured header row named after the
                // subgroup, then one row per statistic with test 1's value and units beside those
                // of the test 2 statistic at the same index.
                for (String key : test_1_statistic_groups.get(last_selected_stats).keySet()) {

                    table_row row = new table_row(key, "", "");
                    row.set_is_header(true);

                    stats_results_measure.getItems().add(row);

                    for (int i = 0; i < test_1_statistic_groups.get(last_selected_stats).get(key).size(); i++) {

                        // Value and units are joined with no space, so a value of 12.5 with units
                        // ms shows as 12.5ms.
                        table_row row2 = new table_row(test_1_statistic_groups.get(last_selected_stats).get(key).get(i).getText(), test_1_statistic_groups.get(last_selected_stats).get(key).get(i).value + test_1_statistic_groups.get(last_selected_stats).get(key).get(i).units,test_2_statistic_groups.get(last_selected_stats).get(key).get(i).value + test_2_statistic_groups.get(last_selected_stats).get(key).get(i).units);

                        stats_results_measure.getItems().add(row2);
                        
                        // Each category's list is created the first time that category appears and
                        // is then appended to; test 2's statistics go into buckets named by their
                        // own category.
                        if(!chart_map.keySet().contains(test_1_statistic_groups.get(last_selected_stats).get(key).get(i).getCategory())) {
                            List<LogResultStatistic> inner_list = new ArrayList<>();
                            chart_map.put(test_1_statistic_groups.get(last_selected_stats).get(key).get(i).getCategory(), inner_list);
                        }
                        
                        chart_map.get(test_1_statistic_groups.get(last_selected_stats).get(key).get(i).getCategory()).add(test_1_statistic_groups.get(last_selected_stats).get(key).get(i));
                        
                        if(!chart_map2.keySet().contains(test_2_statistic_groups.get(last_selected_stats).get(key).get(i).getCategory())) {
                            List<LogResultStatistic> inner_list = new ArrayList<>();
                            chart_map2.put(test_2_statistic_groups.get(last_selected_stats).get(key).get(i).getCategory(), inner_list);
                        }
                        
                        chart_map2.get(test_2_statistic_groups.get(last_selected_stats).get(key).get(i).getCategory()).add(test_2_statistic_groups.get(last_selected_stats).get(key).get(i));
                        
                        
                    }

                }
                
                // Each category in the bucket maps becomes one bar chart.
                create_charts(chart_map,chart_map2);

            }

            private void clear_table() {
                stats_results_measure.getItems().clear();

            }

            private void set_test_name_labels() {
                LB_testname_stats.setText(LV_t_group_stats.getSelectionModel().getSelectedItem().toString());

            }

            /**
             * checks if the last selected was different to the one just pressed.
             *
             * @return
             */
            private boolean check_if_new_selection() {

                // last_selected_stats is updated as a side effect, so this must run before any map
                // lookup under that key.
                if (!last_selected_stats.equals(LV_t_group_stats.getSelectionModel().getSelectedItem())) {

                    last_selected_stats = LV_t_group_stats.getSelectionModel().getSelectedItem().toString();

                    return true;
                }

                return false;
            }

            // Subgroup names come from test 1's map only, because test 2's map has the same keys,
            // and they are shown sorted in natural String order.
            private void add_items_to_subgroup_listview() {
                LV_t_subgroup_stats.getItems().clear();
                List<String> groups_list2 = new ArrayList();
                groups_list2.addAll(test_1_statistic_groups.get(last_selected_stats).keySet());
                groups_list2.sort(null);

                LV_t_subgroup_stats.getItems().addAll(groups_list2);

            }

        });
		
		LV_t_subgroup_stats.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                if (LV_t_subgroup_stats.getSelectionModel().getSelectedItem() == null) {
                    return;
                }

                set_test_name_labels();

                clear_table();
                
                HashMap<String, List<LogResultStatistic>> chart_map = new HashMap();
                HashMap<String, List<LogResultStatistic>> chart_map2 = new HashMap();

                // Rows are read under last_selected_stats, which the last group click set, because
                // subgroup entries only appear after a group has been chosen. A single subgroup is
                // shown, so no header row is added.
                for (int i = 0; i < test_1_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).size(); i++) {

                    table_row row2 = new table_row(test_1_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i).getText(), test_1_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i).value + test_1_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i).units,test_2_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i).value + test_2_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i).units);

                    stats_results_measure.getItems().add(row2);
                    
                    if(!chart_map.keySet().contains(test_1_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i).getCategory())) {
                            List<LogResultStatistic> inner_list = new ArrayList<>();
                            chart_map.put(test_1_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i).getCategory(), inner_list);
                        }
                        
                      chart_map.get(test_1_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i).getCategory()).add(test_1_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i));  
                      
                      
                       if(!chart_map2.keySet().contains(test_2_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i).getCategory())) {
                            List<LogResultStatistic> inner_list = new ArrayList<>();
                            chart_map2.put(test_2_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i).getCategory(), inner_list);
                        }
                        
                      chart_map2.get(test_2_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i).getCategory()).add(test_2_statistic_groups.get(last_selected_stats).get(LV_t_subgroup_stats.getSelectionModel().getSelectedItem()).get(i));  

                }
                
                create_charts(chart_map,chart_map2);

            }

            private void clear_table() {
                stats_results_measure.getItems().clear();

            }

            private void set_test_name_labels() {
                LB_testname_stats.setText(LV_t_subgroup_stats.getSelectionModel().getSelectedItem().toString());

            }

            /**
             * checks if the last selected was different to the one just pressed.
             *
             * @return
             */
            private boolean check_if_new_selection() {

                if (!last_selected_stats.equals(LV_t_group_stats.getSelectionModel().getSelectedItem())) {

                    last_selected_stats = LV_t_group_stats.getSelectionModel().getSelectedItem().toString();

                    return true;
                }

                return false;
            }

        });

		LV_t_group_results.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {

				if (LV_t_group_results.getSelectionModel().getSelectedItem() == null) {
					return;
				}

				set_test_name_labels();

				if (check_if_new_selection()) {
					add_items_to_subgroup_listview();
				}

				clear_table();
				
				// Pass and fail counts over every subgroup in the group feed the two doughnut
				// charts.
				int pass_t1 = 0;
				int fail_t1 = 0;
				
				int pass_t2 = 0;
				int fail_t2 = 0;

				for (String key : test_1_result_groups.get(last_selected_results).keySet()) {

					table_row row = new table_row(key, "", "");
					row.set_is_header(true);
					check_results_measure.getItems().add(row);
					
					for (LogTestResult value : test_1_result_groups.get(last_selected_results).get(key)) {
                        // A result counts as a pass when its lower-cased text contains the letter
                        // t and as a fail otherwise; for example "TRUE" becomes "true" and counts
                        // as a pass.
                        if (value.getTest_result().toLowerCase().contains("t")) {
                            pass_t1++;
                        } else {
                            fail_t1++;
                        }
                    }

                    for (LogTestResult value : test_2_result_groups.get(last_selected_results).get(key)) {
                        if (value.getTest_result().toLowerCase().contains("t")) {
                            pass_t2++;
                        } else {
                            fail_t2++;
                        }
                    }
					

					// The selected item equals last_selected_results here, because
					// check_if_new_selection has just stored it.
					for (int i = 0; i < test_1_result_groups.get(LV_t_group_results.getSelectionModel().getSelectedItem()).get(key).size(); i++) {

						// Each row pairs the test 1 outcome and the test 2 outcome found at the
						// same index in this subgroup.
						table_row row2 = new table_row(test_1_result_groups.get(last_selected_results).get(key).get(i).getText(), test_1_result_groups.get(last_selected_results).get(key).get(i).getTest_result(), test_2_result_groups.get(last_selected_results).get(key).get(i).getTest_result());

						check_results_measure.getItems().add(row2);

					}

				}
				
				 create_doughtnuts(fail_t1, pass_t1,fail_t2, pass_t2);

			}

			private void clear_table() {
				check_results_measure.getItems().clear();

			}

			private void set_test_name_labels() {
				LB_testname_results.setText(LV_t_group_results.getSelectionModel().getSelectedItem().toString());

			}

			/**
			 * checks if the last selected was different to the one just pressed.
			 *
			 * @return
			 */
			private boolean check_if_new_selection() {

				if (!last_selected_results.equals(LV_t_group_results.getSelectionModel().getSelectedItem())) {

					last_selected_results = LV_t_group_results.getSelectionModel().getSelectedItem().toString();

					return true;
				}

				return false;
			}

			private void add_items_to_subgroup_listview() {
				LV_t_subgroup_results.getItems().clear();
				List<String> groups_list2 = new ArrayList();
				groups_list2.addAll(test_1_result_groups.get(last_selected_results).keySet());
				groups_list2.sort(null);

				LV_t_subgroup_results.getItems().addAll(groups_list2);

			}

		});
		
		LV_t_subgroup_results.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                if (LV_t_subgroup_results.getSelectionModel().getSelectedItem() == null) {
                    return;
                }

                set_test_name_labels();

                clear_table();
                
                // Counts here are taken from the chosen subgroup's results only.
                int pass_t1 = 0;
                int fail_t1 = 0;

                int pass_t2 = 0;
                int fail_t2 = 0;

                for (int i = 0; i < test_1_result_groups.get(last_selected_results).get(LV_t_subgroup_results.getSelectionModel().getSelectedItem()).size(); i++) {

                    table_row row2 = new table_row(test_1_result_groups.get(last_selected_results).get(LV_t_subgroup_results.getSelectionModel().getSelectedItem()).get(i).getText(), test_1_result_groups.get(last_selected_results).get(LV_t_subgroup_results.getSelectionModel().getSelectedItem()).get(i).getTest_result(), test_2_result_groups.get(last_selected_results).get(LV_t_subgroup_results.getSelectionModel().getSelectedItem()).get(i).getTest_result());

                    check_results_measure.getItems().add(row2);

                    for (LogTestResult value : test_1_result_groups.get(last_selected_results).get(LV_t_subgroup_results.getSelectionModel().getSelectedItem())) {
                        if (value.getTest_result().toLowerCase().contains("t")) {
                            pass_t1++;
                        } else {
                            fail_t1++;
                        }
                    }

                    for (LogTestResult value : test_2_result_groups.get(last_selected_results).get(LV_t_subgroup_results.getSelectionModel().getSelectedItem())) {
                        if (value.getTest_result().toLowerCase().contains("t")) {
                            pass_t2++;
                        } else {
                            fail_t2++;
                        }
                    }

                }

                create_doughtnuts(fail_t1, pass_t1, fail_t2, pass_t2);

            }

            private void clear_table() {
                check_results_measure.getItems().clear();

            }

            private void set_test_name_labels() {
                LB_testname_results.setText(LV_t_subgroup_results.getSelectionModel().getSelectedItem().toString());

            }

            /**
             * checks if the last selected was different to the one just pressed.
             *
             * @return
             */
            private boolean check_if_new_selection() {

                if (!last_selected_results.equals(LV_t_group_results.getSelectionModel().getSelectedItem())) {

                    last_selected_results = LV_t_group_results.getSelectionModel().getSelectedItem().toString();

                    return true;
                }

                return false;
            }

        });

	}
	
	private void clear_all_lists_and_tableviews() {
		overview_table.getItems().clear();
		// The overview columns are added again with the next comparison.
		overview_table.getColumns().clear();
		// The group lists are emptied, so the next click on any group is a new selection.
		last_selected_stats = "";
		last_selected_results = "";
		
		stats_results_measure.getItems().clear();
		check_results_measure.getItems().clear();

		
		LV_t_group_results.getItems().clear(); 
		LV_t_subgroup_results.getItems().clear(); 
		
		LV_t_group_stats.getItems().clear();
		LV_t_subgroup_stats.getItems().clear();
		
		// Charts are removed as well, so charts from the previous pair never sit beside new data.
		h_b_doughnut_charts.getChildren().clear();
		h_b_bar_charts.getChildren().clear();
	}

	/**
	 * Both group lists are filled from test 1's keys in sorted order, since test 2's maps carry
	 * the same keys. The overview table is built last.
	 */
	private void add_tests_to_gui() {
		
		List<String> groups_list = new ArrayList();
		groups_list.addAll(test_1_statistic_groups.keySet());
		groups_list.sort(null);

		LV_t_group_stats.getItems().addAll(groups_list);
		
		List<String> groups_list2 = new ArrayList();
		groups_list2.addAll(test_1_result_groups.keySet());
		groups_list2.sort(null);

		LV_t_group_results.getItems().addAll(groups_list2);

		create_overview_table();

	}
	
	/**
	 * The overview has three sections: index file entries, then pass/fail results, then
	 * statistics, with each group and sub group under its own header row.
	 */
	private void create_overview_table() {

		TableColumn measurement_column = new TableColumn("measurement");
		measurement_column.setCellValueFactory(
				new PropertyValueFactory<table_row, String>("measurement"));

		TableColumn value1_column = new TableColumn("test1");
		value1_column.setCellValueFactory(
				new PropertyValueFactory<table_row, String>("test1"));

		TableColumn value2_column = new TableColumn("test2");
		value2_column.setCellValueFactory(
				new PropertyValueFactory<table_row, String>("test2"));


		overview_table.getColumns().addAll(
				measurement_column,
				value1_column,
				value2_column);

		// Keys come from test 1's index data and test 2 is looked up under the same key;
		// String.valueOf turns a value test 2 lacks into the text "null".
		for (Object key : item.getIndexFileData().keySet()) {
			
			String key_str = String.valueOf(key);

			table_row row = new table_row(key_str, String.valueOf(item.getIndexFileData().get(key_str)), String.valueOf(item2.getIndexFileData().get(key_str)));
			
			overview_table.getItems().add(row);

		}
		
		for (String key : test_1_result_groups.keySet()) {
            for (Map.Entry<String, List<LogTestResult>> value : test_1_result_groups.get(key).entrySet()) {

                String key_str = key + " " + value.getKey();

                // Result headers put "HEADER" in the measurement column and the group and sub
                // group in both test columns.
                table_row row = new table_row("HEADER", key_str, key_str);
                row.set_is_header(true);
                overview_table.getItems().add(row);

                for (int i = 0; i < value.getValue().size(); i++) {
                   
                    key_str = key + " " + value.getKey();

                    // Result rows are labelled by group and sub group rather than by the result's
                    // text, and test 2's outcome comes from the same position in its matching
                    // list.
                    table_row row2 = new table_row(key_str, value.getValue().get(i).getTest_result(), test_2_result_groups.get(key).get(value.getKey()).get(i).getTest_result());

                    overview_table.getItems().add(row2);
                }

            }
        }
		
		for (String key : test_1_statistic_groups.keySet()) {
            for (Map.Entry<String, List<LogResultStatistic>> value : test_1_statistic_groups.get(key).entrySet()) {

                String key_str = key + " " + value.getKey();

                // Statistic headers carry the group and sub group in the measurement column and
                // leave both test columns blank.
                table_row row = new table_row(key_str, "", "");
                row.set_is_header(true);
                overview_table.getItems().add(row);

                for (int i = 0; i < value.getValue().size(); i++) {
                   
                    key_str = value.getValue().get(i).getText();

                    table_row row2 = new table_row(key_str, value.getValue().get(i).value + value.getValue().get(i).units,test_2_statistic_groups.get(key).get(value.getKey()).get(i).value + test_2_statistic_groups.get(key).get(value.getKey()).get(i).units);

                    overview_table.getItems().add(row2);
                }

            }
        }
		
		// Makes the table rebuild its cells, which runs the row factory again on the new items.
		overview_table.refresh();

	}
	
	/**
	 * Test 1's results and statistics are sorted by group and sub group, and test 2's entry at the
	 * same list index goes into the matching test 1 bucket. If test 1's fourth result is in group
	 * A, sub group x, then test 2's fourth result is filed under A and x whatever its own group
	 * is. Test 2 needs at least as many results and statistics as test 1, or get throws
	 * IndexOutOfBoundsException; any extra test 2 entries are ignored.
	 */
	private void add_tests_to_maps() {
		// Clearing first means each comparison starts from empty maps.
		test_1_result_groups.clear();
		test_2_result_groups.clear();
		
		test_1_statistic_groups.clear();
		test_2_statistic_groups.clear();
		
		// counter is the shared index into test 2's lists and moves on once for each test 1 entry.
		int counter=0;
		
		for (LogTestResult item_log : item.getLogResults()) {
            if (!test_1_result_groups.containsKey(item_log.getLog_group())) {
                test_1_result_groups.put(item_log.getLog_group(), new HashMap<>());
                // Test 2 gets a group or sub group key at the same moment test 1 does, which keeps
                // both maps the same shape.
                test_2_result_groups.put(item_log.getLog_group(), new HashMap<>());
            }
            if (!test_1_result_groups.get(item_log.getLog_group()).keySet().contains(item_log.getLog_sub_group())) {
                test_1_result_groups.get(item_log.getLog_group()).put(item_log.getLog_sub_group(), new ArrayList<>());
                test_2_result_groups.get(item_log.getLog_group()).put(item_log.getLog_sub_group(), new ArrayList<>());
            }

            test_1_result_groups.get(item_log.getLog_group()).get(item_log.getLog_sub_group()).add(item_log);
            test_2_result_groups.get(item_log.getLog_group()).get(item_log.getLog_sub_group()).add(item2.getLogResults().get(counter));
            counter++;
        }
		
		// The index goes back to 0 so statistics are paired from the start of both lists.
		counter = 0;
		
		for (LogResultStatistic item_log : item.getLogStatistics()) {
            if (!test_1_statistic_groups.containsKey(item_log.getLog_group())) {
                test_1_statistic_groups.put(item_log.getLog_group(), new HashMap<>());
                test_2_statistic_groups.put(item_log.getLog_group(), new HashMap<>());
            }

            if (!test_1_statistic_groups.get(item_log.getLog_group()).keySet().contains(item_log.getLog_sub_group())) {
                test_1_statistic_groups.get(item_log.getLog_group()).put(item_log.getLog_sub_group(), new ArrayList<>());
                test_2_statistic_groups.get(item_log.getLog_group()).put(item_log.getLog_sub_group(), new ArrayList<>());
            }

            test_1_statistic_groups.get(item_log.getLog_group()).get(item_log.getLog_sub_group()).add(item_log);
            test_2_statistic_groups.get(item_log.getLog_group()).get(item_log.getLog_sub_group()).add(item2.getLogStatistics().get(counter));
            counter++;
        }
		
	}

	/**
	 * Opens a file chooser on the recordings directory and returns the folder that holds the
	 * chosen file, because a test is loaded from its folder. It returns null when the dialog is
	 * cancelled.
	 */
	private File retrieve_dir() {

		final FileChooser fc = new FileChooser();

		fc.setInitialDirectory(new File(ResultFolderStructure.pathToRecordingsDir.toString()));
		fc.setTitle("QCS file chooser");

		File f = fc.showOpenDialog(stage);

		// dialog was cancelled
		if (f == null) {
			return null;
		}

		return f.getParentFile();
	}
	
	/**
	 * Row model for all three tables. PropertyValueFactory finds its values through the public
	 * getters, so renaming a getter empties the matching column, and is_header decides the row
	 * factories' background colour.
	 */
	public class table_row {

		private String measurement;
		private String test1;
		private String test2;

		private boolean is_header;

		private boolean is_sub_header;

		public table_row(String measurement, String test1, String test2) {
			this.measurement = measurement;
			this.test1 = test1;
			this.test2 = test2;
		}

		public String getMeasurement() {
			return measurement;
		}

		public String getTest1() {
			return test1;
		}

		public String getTest2() {
			return test2;
		}

		public void set_is_header(boolean flag) {
			this.is_header = flag;
		}

		public boolean get_is_header() {
			return this.is_header;
		}

		public void set_is_sub_header(boolean flag) {
			this.is_sub_header = flag;
		}

		public boolean get_is_sub_header() {
			return this.is_sub_header;
		}

	}
	
	/**
	 * The counts arrive as floats so the percentage sums are not integer division. For example, 3
	 * passes and 1 fail give the labels "Pass : 75.0%" and "Fail : 25.0%", while the slice sizes
	 * stay the raw counts.
	 */
	private void create_doughtnuts(float fail_t1, float pass_t1, float fail_t2, float pass_t2) {
		
        String pass_percent = "Pass : " + String.valueOf((pass_t1 / (fail_t1 + pass_t1)) * 100) + "%";
        String fail_percent = "Fail : " + String.valueOf((fail_t1 / (fail_t1 + pass_t1)) * 100) + "%";
        
        String t2fail_percent = "Fail : " + String.valueOf((fail_t2 / (fail_t2 + pass_t2)) * 100) + "%";
        String t2pass_percent = "Pass : " + String.valueOf((pass_t2 / (fail_t2 + pass_t2)) * 100) + "%";
        
         
        ObservableList<PieChart.Data> m_list = FXCollections.observableArrayList(new PieChart.Data[]{
            new PieChart.Data(pass_percent, pass_t1),
            new PieChart.Data(fail_percent, fail_t1)
        });
        
        ObservableList<PieChart.Data> m_list2 = FXCollections.observableArrayList(new PieChart.Data[]{
            new PieChart.Data(t2pass_percent, pass_t2),
            new PieChart.Data(t2fail_percent, fail_t2)
        });
         
        
        // Each test gets its own chart titled with the "Drive under test" entry from its index
        // data, and the box is cleared first so only the latest pair is shown.
        DoughnutChart chart = new DoughnutChart(m_list);
        
        chart.setTitle("Drive1 " + item.getIndexFileData().get("Drive under test"));
        
        DoughnutChart chart2 = new DoughnutChart(m_list2);
        
        chart2.setTitle("Drive2 " + item2.getIndexFileData().get("Drive under test"));
        
         h_b_doughnut_charts.getChildren().clear();
         
        h_b_doughnut_charts.getChildren().add(chart);
        
        h_b_doughnut_charts.getChildren().add(chart2);
        
         
    }
	
	/**
	 * Draws one bar chart for each statistics category in test 1, with one bar per statistic: test
	 * 1's bars under the first drive's category and test 2's under the second. Test 2's statistics
	 * are looked up under the same category name as test 1's.
	 */
	private void create_charts(HashMap<String, List<LogResultStatistic>> chart_map, HashMap<String, List<LogResultStatistic>> chart_map2) {
		
		h_b_bar_charts.getChildren().clear();
		
		for (Map.Entry<String, List<LogResultStatistic>> entry : chart_map.entrySet()) {
			
			 CategoryAxis xAxis = new CategoryAxis();
			 
			 List<String> x_axis = new ArrayList<>();
			 
			 String drive_1_name = (String) item.getIndexFileData().get("Drive under test");
			 
			 x_axis.add(drive_1_name);
			 
	         // When both drives report the same name, "(2)" is added to the second so the axis has
	         // two separate categories; drives both named X give X and X(2).
	         String drive_2_name = item.getIndexFileData().get("Drive under test").equals(item2.getIndexFileData().get("Drive under test")) ? item.getIndexFileData().get("Drive under test") + "(2)" : (String) item2.getIndexFileData().get("Drive under test");
	        
	         x_axis.add(drive_2_name);
	         
	         xAxis.setCategories(FXCollections.observableArrayList(x_axis));
	         
             NumberAxis yAxis = new NumberAxis();
             
             // The y axis takes its unit from the category's first statistic, so all statistics in
             // a category are shown as sharing that unit.
             yAxis.setLabel("Value (" + entry.getValue().get(0).units + ")" );
              
              
              
              // BarChart accepts x (category) and y (value) axis objects 
              
              
              BarChart<String, Number> barChart = new  BarChart<>(xAxis, yAxis);
              
              
              barChart.setTitle(entry.getKey());
	        
	        for(LogResultStatistic log : entry.getValue()) {
	            
	            // Each statistic is its own series with a single point, so bars stand side by side
	            // within a drive's category and each can carry its own tooltip.
	            XYChart.Series<String, Number> series = new XYChart.Series<>();
	            
	            series.setName(log.log_sub_group + " - " + log.getText());
	            
	            series.getData().add(new XYChart.Data<>(drive_1_name, Float.valueOf(log.value)));
	            
	            barChart.getData().add(series);
	        
	        }
	        
	         for(LogResultStatistic log : chart_map2.get(entry.getKey())) {
	            
	            XYChart.Series<String, Number> series2 = new XYChart.Series<>();
	            
	            series2.setName(log.log_sub_group + " " + log.getText());
	            
	            series2.getData().add(new XYChart.Data<>(drive_2_name, Float.valueOf(log.value)));
	            
	            barChart.getData().add(series2);
	        
	        }
	        
	        // The legend is hidden, and series names show through the tooltips instead.
	        barChart.setLegendVisible(false);

	        
	        h_b_bar_charts.getChildren().add(barChart);
	        
	        // Tooltips are added only after the series are in the chart, because the chart creates
	        // each bar's node when its series is added.
	        for (XYChart.Series<String, Number> series : barChart.getData()) {
		        for (XYChart.Data<String, Number> data : series.getData()) {
		          Tooltip tooltip = new Tooltip();
		          tooltip.setText(series.getName() + " : " + data.getYValue().toString());
		          Tooltip.install(data.getNode(), tooltip);
		        }
		      }
	        
	       
	        
		}
		
		

	}

}
