/*
 * Dispatches each request the server sends, by its RequestType, to the shared
 * InputProcessorSingleton and builds the ResponseAll sent back. Most branches only update shared
 * state; choice and custom variables block the calling thread until the user answers in a JavaFX
 * window. endOfTest stops the timeout watcher and queues the save on the FX thread. Failures
 * inside the switch come back as function_complete false rather than as an exception.
 */
package torririo;

import IO.InputProcessorSingleton;
import IO.connectionTargetType;
import IO.xmlParser;

import Properties.AppGlobals;

import QuarchLogging.QuarchLogger;

import UI_CustomVariables.UI_CustomVariablesScene;

import UI_Settings.customSelectionItemDetails;
import UI_Settings.customTestSelectionWrapper;

import Wrappers.CmdStruct;

import comms_wrappers.ResponseAll;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import javafx.application.Platform;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * ClientResponse acts on the requests the server sends during a test
 * and builds the answer that goes back to it.
 */
public class ClientResponse {

	/**
	 * @return the answer to send, never null
	 */
	public ResponseAll handle_request(CmdStruct request) {
		InputProcessorSingleton input = InputProcessorSingleton.getInstance();
		// Stamped on arrival and again before returning, so pythonTimeout, which flags 120 s of
		// silence during a run, counts a long wait for the user from its end.
		input.lastPythonUpdateTime = System.currentTimeMillis();
		ResponseAll response = new ResponseAll();
		Element body = input.parsedXML.parse_element(request.command, "Request");
		// A message the parser cannot read gets a reply marked not complete.
		if (body == null) {
			response.setFunction_complete(false);
			return response;
		}
		String value = xmlParser.text(body, "Value");
		try {
			switch (xmlParser.text(body, "RequestType")) {
			case "localCommand":
				input.processLocalCommand(request);
				break;
			case "logObject":
				input.processLogInput(request);
				break;
			case "progress":
				// A Value of 0.5 sets the progress to 0.5; a non-number throws
				// NumberFormatException and the reply is marked not complete.
				input.testCompleteProgress.set(Double.parseDouble(value));
				break;
			case "timedProcess":
				input.countdown_progress_bar_update(Integer.parseInt(value));
				break;
			case "endOfTest":
				end_of_test(body);
				break;
			case "startQPS":
				response.setResponse(input.startQPS(value) ? "OK" : "FAIL");
				break;
			case "choice":
				response.setResponse(ask_choice(body));
				break;
			case "customVariables":
				response.setItems(ask_custom_variables(body));
				break;
			case "deviceList":
				input.system_devices = read_items(body);
				input.flag_update_modules_gui = true;
				break;
			default:
				QuarchLogger.logMessage(Level.WARNING, "Unknown request from server : " + request.command);
				response.setFunction_complete(false);
			}
		} catch (Exception e) {
			// This also catches an interrupted wait in ask_choice or ask_custom_variables; the
			// reply is still returned, marked not complete.
			QuarchLogger.logMessage(Level.WARNING, "Failed to handle request : " + e);
			response.setFunction_complete(false);
		}
		input.lastPythonUpdateTime = System.currentTimeMillis();
		return response;
	}

	/** Keeps the custom variables the run used, saves the run once the tree holds all of it, then ends the test */
	private void end_of_test(Element body) {
		InputProcessorSingleton input = InputProcessorSingleton.getInstance();
		NodeList variables = body.getElementsByTagName("Variable");
		for (int i = 0; i < variables.getLength(); i++) {
			Element variable = (Element) variables.item(i);
			InputProcessorSingleton.current_test.current_test_cVariables.put(xmlParser.text(variable, "Name"), xmlParser.text(variable, "Value"));
		}
		// The watcher may never have been started; stopping it here keeps it from flagging a
		// timeout after the end.
		if (AppGlobals.recieveResponseTimeout != null) {
			AppGlobals.recieveResponseTimeout.terminate();
		}
		// runLater runs tasks in the order queued, so FX work queued before this runs before the
		// save.
		Platform.runLater(() -> {
			input.correctEndOfTest.set(true);
			InputProcessorSingleton.current_test.save_results(input.LogObjects);
		});
		// Cleared on this thread at once, before the queued save has run.
		AppGlobals.test_running.set(false);
	}

	/** Shows the selection window and waits for the user's choice */
	private String ask_choice(Element body) throws InterruptedException {
		InputProcessorSingleton input = InputProcessorSingleton.getInstance();
		// Lowercased before matching: Drive gives DRIVE, QPSModule gives QPSMODULE, any other
		// value PYTHONMODULE.
		String type = xmlParser.text(body, "ChoiceType").toLowerCase();
		InputProcessorSingleton.conType = type.equals("drive") ? connectionTargetType.DRIVE
				: (type.equals("qpsmodule") ? connectionTargetType.QPSMODULE : connectionTargetType.PYTHONMODULE);
		input.moduleSelectionHeader = xmlParser.text(body, "Header");
		input.selectionList.setAll(read_items(body));
		// Reset before the window opens, as the loop below waits for a non-null value and a
		// leftover one would end the wait at once.
		input.itemSelection = null;
		input.showNewSelectionScreen(Boolean.parseBoolean(xmlParser.text(body, "OutputMode")));
		// Polls every 100 ms with no time limit, blocking this thread until itemSelection is set
		// elsewhere.
		while (input.itemSelection == null) {
			Thread.sleep(100);
		}
		if (InputProcessorSingleton.conType == connectionTargetType.DRIVE) {
			for (customTestSelectionWrapper item : input.selectionList) {
				// A drive answer has the form choiceResponse:: plus the item's standard; the drive
				// under test takes the matching item's name, the last one if several match.
				if (input.itemSelection.equals("choiceResponse::" + item.getSelectionItemDetails().getStandard())) {
					InputProcessorSingleton.current_test.drive_under_test = item.getSelectionItemDetails().getName();
				}
			}
		}
		return input.itemSelection;
	}

	/** Opens the custom variables window and returns the stored values as name=value */
	private List<String> ask_custom_variables(Element body) throws InterruptedException {
		List<String[]> variables = new ArrayList<>();
		NodeList nodes = body.getElementsByTagName("Variable");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element variable = (Element) nodes.item(i);
			variables.add(new String[] {xmlParser.text(variable, "Name"), xmlParser.text(variable, "Value"), xmlParser.text(variable, "Description")});
		}
		// runLater returns at once, so the latch holds this thread until the window code has
		// finished; called on the FX thread this would wait for good, as the queued task could
		// never run.
		CountDownLatch closed = new CountDownLatch(1);
		Platform.runLater(() -> {
			try {
				InputProcessorSingleton.custom_variables_Scene = new UI_CustomVariablesScene(variables);
				InputProcessorSingleton.custom_variables_Scene.showModal();
			} finally {
				// In finally so a throwing window still releases the waiting thread.
				closed.countDown();
			}
		});
		closed.await();
		List<String> values = new ArrayList<>();
		// Values are read back from current_test_cVariables, not from the request, as name=value.
		for (Map.Entry<String, String> entry : InputProcessorSingleton.current_test.current_test_cVariables.entrySet()) {
			values.add(entry.getKey() + "=" + entry.getValue());
		}
		return values;
	}

	/** The modules and drives listed in a request */
	private List<customTestSelectionWrapper> read_items(Element body) {
		List<customTestSelectionWrapper> items = new ArrayList<>();
		NodeList nodes = body.getElementsByTagName("Item");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element item = (Element) nodes.item(i);
			customSelectionItemDetails details = new customSelectionItemDetails();
			details.setName(xmlParser.text(item, "Name"));
			details.setConnType(xmlParser.text(item, "ConnType"));
			details.setQtlNum(xmlParser.text(item, "QtlNumber"));
			details.setIpAddress(xmlParser.text(item, "IpAddress"));
			details.setItemType(xmlParser.text(item, "ItemType"));
			details.setDrive_Path(xmlParser.text(item, "DrivePath"));
			details.setSystem_cmd(xmlParser.text(item, "SystemCmd"));
			details.setOutputMode(xmlParser.text(item, "OutputMode"));
			details.setStandard(xmlParser.text(item, "Standard"));
			// parseBoolean is true only for true in any letter case; a missing or other value
			// gives false.
			items.add(new customTestSelectionWrapper(details, Boolean.parseBoolean(xmlParser.text(item, "SystemDrive"))));
		}
		return items;
	}
}
