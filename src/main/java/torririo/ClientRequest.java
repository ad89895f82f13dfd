/*
 * Turns GUI actions into command strings and sends each one through ClientMain.writeMessage. The
 * static methods build their command with one shared test_controller after setting
 * AppGlobals.test_running to true, and the test commands read the CSV path from
 * AppGlobals.client_handler. checkResponsiveness builds a poll request itself and sends it only
 * while ClientMain.validConnection is true. disconnect and shutdown close the client straight
 * after writing their command.
 */
package torririo;

import IO.InputProcessorSingleton;

import Properties.AppGlobals;

import QuarchLogging.QuarchLogger;

import UI_Main.enum_test_start;

import Wrappers.CmdStruct;

import application.ProductLicense;
import application.test_controller;

import comms_wrappers.RequestFunction;
import comms_wrappers.RequestPoll;
import comms_wrappers.RequestTemplate;
import comms_wrappers.RequestTypes;

import java.io.File;
import java.util.logging.Level;

/*
 * ClientRequest receives requests from the main GUI and uses other classes
 * to translate the requests into strings that the python module
 * will understand.
 *
 * The resulting commands are passed to the client and from there,
 * sent to the other side of the socket.
 *
 */

public class ClientRequest {

	private static final test_controller T_CONTROLLER = new test_controller();

	public void checkResponsiveness(boolean scan_for_devices){

		//No need to check on responsiveness if there is no current session.
		if(!ClientMain.validConnection){
			return;
		}

		try {
			//Poll Object that wraps around the request poll object.
			RequestTemplate new_poll = new RequestTemplate();
			new_poll.setRequest_type_enum(RequestTypes.Poll);
			// Carries scan_for_devices as the string "true" or "false".
			new_poll.setResponseRequired(String.valueOf(scan_for_devices));
			new_poll.setRequestType("poll");

			//Request poll object
			RequestPoll poll_object = new RequestPoll();
			poll_object.setPoll_type("alive_poll");
			poll_object.setScan_devices(scan_for_devices);

			new_poll.setPoll(poll_object);

			CmdStruct aliveCmd = new CmdStruct(InputProcessorSingleton.getInstance().parsedXML.request_to_string(new_poll));
			aliveCmd.required_response = false;

			ClientMain.writeMessage(aliveCmd.command);

		} catch (Exception e) {
			// Errors are only logged; the caller is not told.
			QuarchLogger.logMessage(Level.WARNING, "Error checking responsiveness of server");			
		}		
	}

	public RequestFunction create_function_wrapper() {

		return new RequestFunction();
	}
	
	/**
	 * Licenses are refreshed before the init command is built from the CSV file.
	 */
	public static void init_test(){
		
		AppGlobals.test_running.set(true);
		
		ProductLicense.get_licenses();
	
		CmdStruct newTestStruct = T_CONTROLLER.generate_test_init_cmd(new File(AppGlobals.client_handler.getCsvFile()));

	
		ClientMain.writeMessage(newTestStruct.command);		
		
	}
	
	public static void disconnect(){

		// The disconnect command is written, then close_client closes the channel and clears
		// validConnection.
		AppGlobals.test_running.set(true);
		CmdStruct newTestStruct = T_CONTROLLER.generate_disconnect_cmd();

	
		ClientMain.writeMessage(newTestStruct.command);
		
		ClientMain.close_client();
	}
	
	public static void shutdown(){
		
		AppGlobals.test_running.set(true);
		CmdStruct newTestStruct = T_CONTROLLER.generate_shutdown_cmd();

	
		ClientMain.writeMessage(newTestStruct.command);
		ClientMain.close_client();
	}
	
	public static void start_test(){
		
		AppGlobals.test_running.set(true);
		CmdStruct newTestStruct = T_CONTROLLER.generate_test_cmds(new File(AppGlobals.client_handler.getCsvFile()),enum_test_start.START);
		
		// The test directory is created before the start command is sent.
		InputProcessorSingleton.getInstance().current_test.generate_test_dir();
	
		ClientMain.writeMessage(newTestStruct.command);			
	}
	
	public static void gen_report(){
			
		AppGlobals.test_running.set(true);
		// reportRequested is set before the command goes out.
		AppGlobals.reportRequested = true;
		CmdStruct newTestStruct = T_CONTROLLER.generate_test_cmds(new File(AppGlobals.client_handler.getCsvFile()),enum_test_start.GEN_REPORT);
	
		ClientMain.writeMessage(newTestStruct.command);
		
	}
	
	public static void get_custom_vars() {

		AppGlobals.test_running.set(true);
		// Same flow as gen_report, but with enum_test_start.CUSTOM_VARS and without the report
		// flag.
		CmdStruct newTestStruct = T_CONTROLLER.generate_test_cmds(new File(AppGlobals.client_handler.getCsvFile()),enum_test_start.CUSTOM_VARS);
	
		ClientMain.writeMessage(newTestStruct.command);
		
	}
	
	public static void document_mode() {		
	
		AppGlobals.test_running.set(true);
		CmdStruct newTestStruct = T_CONTROLLER.generate_test_cmds(new File(AppGlobals.client_handler.getCsvFile()),enum_test_start.DOCUMENT);
	
		ClientMain.writeMessage(newTestStruct.command);
	}
	
}
