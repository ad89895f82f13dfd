package UI_CustomVariables;

import IO.InputProcessorSingleton;

import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.stage.Stage;

/**
 * Controller for the custom variables window. Save stores the values in the current test and
 * closes; closing with the window X stores nothing.
 */
public class UI_CustomVariablesSceneController {

	@FXML
	private TableView<String[]> Table_Variables;
	@FXML
	private TableColumn<String[], String> Column_Name;
	@FXML
	private TableColumn<String[], String> Column_Value;
	@FXML
	private TableColumn<String[], String> Column_Desc;
	@FXML
	private Button btn_save;

	Stage stage;

	public void initialise(Stage stage, List<String[]> variables) {
		this.stage = stage;

		Column_Name.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue()[0]));
		Column_Value.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue()[1]));
		Column_Desc.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue()[2]));
		Column_Value.setCellFactory(TextFieldTableCell.forTableColumn());
		// Rows are copies, so an edit reaches the caller's arrays only through Save.
		Column_Value.setOnEditCommit(evt -> evt.getRowValue()[1] = evt.getNewValue());

		for (String[] variable : variables) {
			Table_Variables.getItems().add(variable.clone());
		}

		btn_save.setOnAction(evt -> {
			Map<String, String> values = InputProcessorSingleton.current_test.current_test_cVariables;
			values.clear();
			for (String[] row : Table_Variables.getItems()) {
				values.put(row[0], row[1]);
			}
			stage.close();
		});
	}
}
