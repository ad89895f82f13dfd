/*
 * Loads an FXML row with server-name and server-IP labels, using this object as controller, and
 * fills them from a customDropDownElementMDNS. MDNSCell uses the loaded root as its cell graphic.
 */
package UI_Main;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;

public class UI_MDNSListCell extends ListCell<customDropDownElementMDNS> {

	// Define object for this cell controller
	private customDropDownElementMDNS listCellData;

	@FXML
	private Label LB_ServerName;
	@FXML
	private Label LB_ServerIP;
	@FXML
	private HBox HBox_Cell;

	public UI_MDNSListCell() {

		try {

			FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/UI_CDropDownElementMDNS.fxml"));
			loader.setController(this);
			// load() injects the @FXML labels, and the root it returns is stored as HBox_Cell,
			// which getView hands out. On IOException only the stack trace is printed.
			HBox_Cell = loader.load();
			HBox_Cell.setStyle("-fx-background-color: #33bfe6;");

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// Populate the List Cell
	public void setListCellData(customDropDownElementMDNS item) {

		this.listCellData = item;

		/* Cell Layout
		 * -----------------
		 * |serverName
		 * |serverIP
		 * ----------------- 
		 */

		Platform.runLater(new Runnable() {

			@Override
			public void run() {

				if (listCellData.getServerName() != null && !listCellData.getServerName().isEmpty()) {
					LB_ServerName.setText(item.getServerName());
				} else {
					// server name may be empty
					LB_ServerName.setText("N/A");
				}

				LB_ServerIP.setText(item.getServerIP());
			}

		});

	}

	public customDropDownElementMDNS getData() {

		return listCellData;
	}

	public Node getView() {

		return HBox_Cell;
	}

}
