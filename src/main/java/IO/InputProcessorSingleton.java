package IO;

import Properties.AppGlobals;
import Properties.AppProperties;
import Properties.OSValidator;

import QuarchLogging.QuarchLogger;

import UI_CustomVariables.UI_CustomVariablesScene;

import RenroTro.UI_ModuleDriveChoice;

import UI_Main.UI_TestCompare;
import UI_Main.display_alerts;

import UI_Settings.UI_SettingsScene;
import UI_Settings.customTestSelectionWrapper;

import Wrappers.CmdStruct;
import Wrappers.LogObject_Base;

import application.pythonAlivePoll;
import application.pythonTimeout;
import application.server_controllers;

import torririo.ClientMain;

import com.license4j.License;

import comms_wrappers.RequestFunction;
import comms_wrappers.RequestTemplate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;

import javax.jmdns.ServiceEvent;

import report_generation.export_csv;

/***
 * Handles all incoming requests for the currently running test
 *
 */
public class InputProcessorSingleton {
	
	
    /** UI windows to be displayed on the screen if needed */
    public static UI_ModuleDriveChoice selectionActive = null;
    public static UI_CustomVariablesScene custom_variables_Scene = null;
    public static UI_SettingsScene settingsScene = null;
    public static UI_TestCompare testCompareScene = null;
    
    
	/** Reference Objects to processes which may have been launched from this PC */
	public static Process QIS_process = null; 
	public static Process QPS_process = null;
	
    /** Deals with xml protocol from MC */
	public xmlParser parsedXML = new xmlParser();
	/** List of obtained QPS licenses on this PC */
	public ArrayList<License> validLicenses = new ArrayList<>();
	/** Current test object being used */
	public static test_cover current_test = null;
	/** Defines how the connection (from this PC) is occurring */
	public static connectionTargetType conType = connectionTargetType.PYTHONMODULE;
	
	/** List of devices (modules / drives) available on the system */
	public ObservableList< customTestSelectionWrapper> selectionList = FXCollections.observableArrayList();
	
	/** List of modules (grouped by type) on the system */
	public List<customTestSelectionWrapper> system_devices = new ArrayList<customTestSelectionWrapper>();
	
	/** When should this class update the modules selection GUI */
	public boolean flag_update_modules_gui = false;
	
	/** State of connection from QCS to Quarch-Python */
	private static pythonConnectionStatus pythonConnStatus = pythonConnectionStatus.Connection_Required;
	
	/** Flags that the connection status image needs updating */
	public static BooleanProperty imageChangeReq = new SimpleBooleanProperty(false);
	
	/** Collection of log objects which correspond to messages received from python */
	public ObservableList<LogObject_Base> LogObjects = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
	/** Same as logObjects, but specified objects can be hidden from this list */
	public ObservableList<LogObject_Base> visibleObjects = FXCollections.observableArrayList();
	/** Contains templates loaded from CSV file */
	public List<xmlHeaderTemplate> fileDescriptions = new ArrayList<xmlHeaderTemplate>();
	
	//soft crash flag, indication for the treetableview that the log files need to be cleared
	public BooleanProperty clearScreen = new SimpleBooleanProperty(false);
	
	//Updates all lines of the test log
	public SimpleIntegerProperty updateCheckboxes = new SimpleIntegerProperty(0);
	
	//boolean for the server controllers to flag the current test as failed due to process closing early
	public BooleanProperty incorrectEndOfTest = new SimpleBooleanProperty(false);
	//boolean for the area which handles if the test completed as normal
	public BooleanProperty correctEndOfTest = new SimpleBooleanProperty(false);
	//time since last python update
	public long lastPythonUpdateTime = 0;
	//progress for test completion
	public DoubleProperty testCompleteProgress = new SimpleDoubleProperty(0);
	
	//progress of the current timed process
	public DoubleProperty timed_process_progress = new SimpleDoubleProperty(0);
	
	//starting time of the test
	public LongProperty testStartTime = new SimpleLongProperty(System.currentTimeMillis());
	
	//has the test started running
	public BooleanProperty testTimerRunning = new SimpleBooleanProperty(false);
	
	//Display string for currently running tests
	public StringProperty display_test_running_string = new SimpleStringProperty("No current Test Running");
	
	public StringProperty connectionState = new SimpleStringProperty("No connection");
	
	public boolean lastUpgradeFileSuccess = false;
	
	
	/** Needed for designing the requests */
	public String itemSelection = null;
	
	/**  Name for the current test selection method */
	public String moduleSelectionHeader = "";
	
	/** Flag used to pause any level of test */
    public boolean userRequestedStop = false;
 
    /** Local object to launched python instance */
    private Process pythonServer = null;
    
    public ObservableList<ServiceEvent> mDNSObjects = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
    

	/** Shared static instance of this singleton */
	public static volatile InputProcessorSingleton instance = null;

	/**
	 * Returns the shared instance, creating it on first use
	 */
	public static InputProcessorSingleton getInstance()
	{
	    // The first check skips the lock once the instance exists; the second, made under the
	    // lock, stops two threads that both passed the first check from each creating an instance.
	    if (instance == null)
	    {
	        synchronized (InputProcessorSingleton.class)
	        {
	            if (instance == null)
	            {
	            	instance = new InputProcessorSingleton();
	            }
	        }
	    }
	    return instance;
	}
	
	/**
	 * Function called to shutdown the current running Quarchpy instance
	 */
	public void endPythonProcess()
	{

		
		RequestFunction func = new RequestFunction();
		func.setFunction_call("disconnect");
		//setup request template
		RequestTemplate template = new RequestTemplate();
		template.setResponseRequired("false");
		template.setFunction(func);
		
		//convert create xml for request to send
		CmdStruct cmdStruct = new CmdStruct(parsedXML.request_to_string(template));
		//assume that we won't require the response from the attempted disconnect as we are quitting either way
		cmdStruct.required_response = false;
		
		// The client is closed only when a handler exists; with none, nothing is closed here.
		if(AppGlobals.client_handler != null)
		{
			ClientMain.writeMessage(cmdStruct.command);
			ClientMain.close_client();
		}

	}

	/***
	 * Sets connection status and prompts image change 
	 * @param status : Enum for the current connection status
	 */
	public void setConnStatus(pythonConnectionStatus status)
	{
		QuarchLogger.logMessage(Level.CONFIG,"Connection Status swapped : " + status);
		switch (status)
		{
		case Connected:
			connectionState.set( "Connected on IP: " + server_controllers.CurrentIP);
			break;
		case Disconnected:
			// Only Disconnected, Timeout and ReplyFail close the client; Connected, Connecting and
			// Connection_Required leave it open.
			if(AppGlobals.client_handler != null)
			{
				ClientMain.close_client();
			}
			connectionState.set("Disconnected!");
			break;
		case Timeout:
			connectionState.set("Server timed out.");
			if(AppGlobals.client_handler != null)
			{
				ClientMain.close_client();
			}
			break;
		case ReplyFail:
			connectionState.set("Server failed to respond");
			if(AppGlobals.client_handler != null)
			{
				ClientMain.close_client();
			}
			break;
		case Connection_Required:
			connectionState.set("A connection is required");
			break;
		case Connecting:
			connectionState.set("Attempting a connection");
			break;
		default:
			QuarchLogger.logMessage(Level.WARNING,"No connection status sent to function");
		}
		// The status is stored and the image flag raised even when the default branch only logged
		// a warning.
		pythonConnStatus = status;
		// Setting a JavaFX property to the value it already holds fires no change event, so
		// listeners see this only if something has reset the flag to false in between.
		InputProcessorSingleton.imageChangeReq.set(true);
	}
	
	/***
	 * Get the current connection status for QCS to python
	 * @return Current state of connection with QCS
	 */
	public pythonConnectionStatus getPythonConnStatus()
	{
		return pythonConnStatus;
	}
	
	/***
	 * Forcibly stops any launched QPS / QIS processes and exits the application
	 */
	public void setShutdown()
	{
		if(InputProcessorSingleton.getInstance().QPS_process != null)
		{
			// Child processes started through ProcessBuilder keep running after System.exit, so
			// they are destroyed before exiting.
			InputProcessorSingleton.getInstance().QPS_process.destroyForcibly();
		}
		if(InputProcessorSingleton.getInstance().QIS_process != null)
		{
			InputProcessorSingleton.getInstance().QIS_process.destroyForcibly();
		}
		System.exit(0);
	}
	
	/***
	 * Convert an input xml string to a logObject, setting up properties for GUI purposes  
	 * @param request : Input string to be converted to new LogObject
	 */
	public void processLogInput(CmdStruct request)
	{
		//parse xml to logObject
		LogObject_Base newObject = parsedXML.loadXmlToLogObject(request.command, true);	//Temp object made from parsing
				
		//If parse failed then respond to sender with failed
		if(newObject == null)
		{
			QuarchLogger.logMessage(Level.WARNING, "Failed to correctly parse a logObject: " + request.command);
			// On a parse failure the sender gets FAIL and the object is added to neither list.
			request.response.add("FAIL\n : Error Parsing Object");
			return;
		}
					
		//add this to both list arrays arrays
		LogObjects.add(newObject);
		// Both lists get the same object so that hiding an item from visibleObjects leaves the
		// full record in LogObjects.
		visibleObjects.add(newObject);
		
		QuarchLogger.logMessage(Level.FINER, "# of Log : " + LogObjects.size());
			
		//Complete processing of this item, so reply OK
		request.response.add("OK\n");
	}
	
	/**
	 * Process input command from the CSV parsing module
	 * @param command : Request sent from ip connection handler
	 */
	public void processLocalCommand(CmdStruct command)
	{
		csvTemplateLocal localCommand = parsedXML.loadXmlToTestObject(command);
		
		// Only lines whose type is "Command", in any case, reach the GUI; other line types are
		// parsed and then dropped.
		if(localCommand.getLineType().equalsIgnoreCase("Command"))
		{
			try
			{
				addToGUI(localCommand);
			} catch (InterruptedException e) {
				QuarchLogger.logMessage(Level.WARNING, "Failed to add item to tree table, " + String.valueOf(localCommand.getUniqueID()));
				QuarchLogger.logMessage(Level.FINE, "Add to tree failed : " + e.getMessage() + "\n Item : " + command.command);
			}
		}
	}
	
	/**
	 * Using the localCommand from the CSV parse, add to treeTable
	 * @param localCommand : Request from csv module, which needs to be added to GUI
	 * @throws InterruptedException : Thread has ceased waiting
	 */
	private void addToGUI(csvTemplateLocal localCommand) throws InterruptedException
	{
		LogObject_Base itemToAdd = new LogObject_Base();
		itemToAdd.setText(localCommand.getModule());
		itemToAdd.setUniqueID(localCommand.getLineNumber());
		itemToAdd.setLogType(localCommand.getLineType());
		
		// The line number serves as the ID, so any line number containing "end" in any case is
		// drawn green.
		if(itemToAdd.getUniqueID().toLowerCase().contains("end"))
		{
			itemToAdd.setDisplayColour("#6dd672");
		}
		
		// Blocks the calling thread in 250 ms steps until the GUI is up, with no time limit; an
		// interrupt ends the wait with an exception and the item is not added.
		while(!AppGlobals.guiActive)
		{
			Thread.sleep(250);
		}
		
		LogObjects.add(itemToAdd);
		visibleObjects.add(itemToAdd);
		
		QuarchLogger.logMessage(Level.FINER,"Added Local command to GUI, ID : " + itemToAdd.getUniqueID());
	}
	
	/***
	 * Reset the UI_ModuleDriveChoice to a new screen
	 */
	public void showNewSelectionScreen(boolean showOutputMode)
	{
		Platform.runLater(new Runnable()
		{
			public void run()
			{
				//If the selection active object has no Windowed UI, create new one
				if( selectionActive == null)
				{
					// The window is created once and reused on later calls; this runs on the FX
					// thread because it builds UI.
					selectionActive = new UI_ModuleDriveChoice();
				}
				
				selectionActive.showModal(showOutputMode);
			}
		});
		
	}
	
	/**
	 * Function called to dump futures and clear log screen
	 */
	public void clearLists()
	{
		Iterator<LogObject_Base> iter;
		// The network thread adds to this list, so it is emptied under the list's own lock.
		synchronized (LogObjects) {
			iter = LogObjects.listIterator();
			while(iter.hasNext())
			{
				iter.next();
				iter.remove();
			}
		}
		
		iter = visibleObjects.listIterator();
		while(iter.hasNext())
		{
			iter.next();
			iter.remove();
		}
		// Raised only after both lists are empty; resetTestVariables lowers it again.
		clearScreen.set(true);
	}
	
	/***
	 * Reset all important variables used for a test
	 */
	public void resetTestVariables()
	{
		// Launched QPS/QIS processes are ended before any test state is cleared.
		if(InputProcessorSingleton.getInstance().QPS_process != null)
		{
			InputProcessorSingleton.getInstance().QPS_process.destroyForcibly();
		}
		
		if(InputProcessorSingleton.getInstance().QIS_process != null)
		{
			InputProcessorSingleton.getInstance().QIS_process.destroyForcibly();
		}
		
		clearLists();
		QuarchLogger.logMessage(Level.FINER,"Cleared lists of logObjects from tree");
		
		QuarchLogger.logMessage(Level.FINER,"Removed all items in CSV parse");

		selectionList.clear();
		QuarchLogger.logMessage(Level.FINER,"Cleared all items from selection list");
		
		clearScreen.set(false);
		QuarchLogger.logMessage(Level.FINER,"Clear Screen boolean reset");
		
		correctEndOfTest.set(false);
		QuarchLogger.logMessage(Level.FINER,"End of Tests false");
		
		lastPythonUpdateTime = 0;
		QuarchLogger.logMessage(Level.FINER,"Last Python update time set to 0");
		
		display_test_running_string.set("No Tests Running");
		QuarchLogger.logMessage(Level.FINER,"Reset test xml string");
		
		itemSelection = null;
		QuarchLogger.logMessage(Level.FINER,"Reset module/drive selection string to empty");
		
		// A fresh empty object rather than null, so readers of current_test after a reset get an
		// object.
		current_test = new test_cover();
		QuarchLogger.logMessage(Level.FINER,"Reset test cover to be empty");
		
		userRequestedStop = false;
		
		QuarchLogger.logMessage(Level.CONFIG,"Reset all test variables");
	}
	
	/**
	 * User function to stop all current active tests
	 * @param restartPoll : Boolean should the python poll thread be restarted
	 * @param requestStop : Boolean should the software initialize a request stop 
	 */
	public void userStopCurrentTests(boolean restartPoll, boolean requestStop)
	{
		if(AppGlobals.pythonAlivePollThread != null)
		{
			AppGlobals.pythonAlivePollThread.terminate();	
			
			// Waits up to 10 rounds of about 1 ms each for the poll to report it stopped, roughly
			// 10 ms, before forcing it.
			int attempts = 10;
			boolean stopped = false;
			do {
				if (pythonAlivePoll.pollingStopped) {
					stopped = true;
					break;
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				attempts--;
			} while (attempts != 0);
			
			// Poll still active...
			if(!stopped)
			{
				AppGlobals.pythonAlivePollThread.force_stop();
			}
		}
		
		
		QuarchLogger.logMessage(Level.FINER,"Terminated python receive items poll");
		
		// Passing false clears any earlier stop request.
		userRequestedStop = requestStop;
		
		InputProcessorSingleton.getInstance().testTimerRunning.set(false);
		
		if( restartPoll == true)
		{
			restart_poll();
		}
		
		if(AppGlobals.recieveResponseTimeout != null)
		{
			AppGlobals.recieveResponseTimeout.terminate();
		}

		QuarchLogger.logMessage(Level.FINER,"Terminated python send items poll");
	}
	
	/***
	 * Placeholder for restarting the outbound poll thread; currently does nothing
	 */
	private void restart_poll()
	{
		 	
	}
	/***
	 * Start new application thread for polling timeout of server
	 */
	public void startPythonTimeoutThread()
	{
		   //Run thread commands
		AppGlobals.recieveResponseTimeout = new pythonTimeout();
	    // The runnable is stored in AppGlobals before the thread starts, so userStopCurrentTests
	    // can reach it to terminate.
	    Thread timeoutThread = new Thread(AppGlobals.recieveResponseTimeout);
	    timeoutThread.setName("pythonTimeoutThread");
	    timeoutThread.start();
	}
	
	/**
	 * Filled in by attempt_find_qps_qpy; empty until a pip "Location:" line has been read.
	 */
	private String qps_location = "";
	
    /***
     * Start QPS application on this PC
     * @param program_requested - use of qps or qis
     * @return true if the program launches ok
     */
    public boolean startQPS(String program_requested)
    {
    	
    	// A bundled JRE under ./jre8 in the working directory selects that launcher with a 2 GB
    	// heap; otherwise "java" from the PATH runs with its default heap.
    	Path path = Paths.get("./jre8/bin/javaw.exe");
		if(Files.exists(path))
		{
			QuarchLogger.logMessage(Level.CONFIG,"Standalone Java8 exists for launching QIS/QPS");
		}

    	
    	// The lookup has already queued its own alert when Quarchpy is missing.
    	if(attempt_find_qps_qpy() == false)
    	{
    		return false;
    	}
    	
    	long start = System.currentTimeMillis();
	    //setup qps and qis command to run
	    String qisStartupString = qps_location + AppProperties.fileSeparator + "quarchpy" + AppProperties.fileSeparator + 
	    		"connection_specific" + AppProperties.fileSeparator + "QPS" + AppProperties.fileSeparator + "qis" + AppProperties.fileSeparator;
	    
	    
	    // Set up the paths relative to the current directory
	    String javaw_pathString = System.getProperty("user.dir") + AppProperties.fileSeparator + "jre8" + AppProperties.fileSeparator + "bin" + AppProperties.fileSeparator + "javaw.exe";
	    // For example, location /opt/py/site-packages gives
	    // /opt/py/site-packages/quarchpy/connection_specific/QPS/qis/; the jar is launched with
	    // this as its working directory so "qis.jar" resolves there.
	    QuarchLogger.logMessage(Level.CONFIG,"Qis launch command path : " + qisStartupString);
	    
    	// Compared case-insensitively; any value other than "qis" or "qps" returns false without
    	// launching anything.
    	if(program_requested.equalsIgnoreCase("qis"))
    	{
    		try
    		{
    			if(Files.exists(path))
    			{
    				InputProcessorSingleton.getInstance().QIS_process = new ProcessBuilder(javaw_pathString,"-Xmx2g","-jar", "qis.jar").directory(new File(qisStartupString)).start();
    			}else {
    				InputProcessorSingleton.getInstance().QIS_process = new ProcessBuilder("java","-jar", "qis.jar").directory(new File(qisStartupString)).start();
    			}
    			
    			return true;
    		}catch(Exception e)
    		{
    			e.printStackTrace();
    			QuarchLogger.logMessage(Level.WARNING,"Failed to start QIS!");
    			return false;
    		}
    	}else if(program_requested.equalsIgnoreCase("qps")) {
		    try
		    {
		    	start = System.currentTimeMillis();
		    	//setup qps command to run
			    String qpStartupCommandString = qps_location + AppProperties.fileSeparator + "quarchpy" + AppProperties.fileSeparator + 
			    		"connection_specific" + AppProperties.fileSeparator + "QPS" + AppProperties.fileSeparator;
			    
				    QuarchLogger.logMessage(Level.CONFIG,"Qps launch command path : " + qpStartupCommandString);
			    //Start QPS instance
			    if(Files.exists(path))
    			{
    				// Only QPS gets the "-ccs" argument.
    				InputProcessorSingleton.getInstance().QPS_process = new ProcessBuilder(javaw_pathString,"-Xmx2g","-jar", "qps.jar","-ccs").directory(new File(qpStartupCommandString)).start();
    			}else {
    				InputProcessorSingleton.getInstance().QPS_process = new ProcessBuilder("java","-jar", "qps.jar","-ccs").directory(new File(qpStartupCommandString)).start();
    			}
			    return true;
		    }catch(Exception e)
		    {
		    	e.printStackTrace();
		    	QuarchLogger.logMessage(Level.WARNING,"Failed to start QPS!");
		    	return false;
		    }
    	}
    	// Reached only when program_requested is neither qis nor qps.
    	return false;
    }
    
    /***
     * Open a new thread which updates progress bar related to time on a timed process
     */
    public void countdown_progress_bar_update(int countdown_time)
    {
    	// Keeps the JavaFX runtime alive after its last window closes.
    	Platform.setImplicitExit(false);
    	
    	Task<Void> task = new Task<Void>() {
    	    @Override 
    	    protected Void call() throws Exception {
    	    	int delay = 1000;
    	    	int period = 1000;
    	    	Timer timer = new Timer();
    	    	// Remaining time, held in an array so the timer task can count it down
    	    	int[] interval = {countdown_time};
                // The timer ticks first after 1 s and then every 1 s on its own thread; call()
                // returns straight away, so task.run() does not block the caller.
                timer.scheduleAtFixedRate(new TimerTask() {
                	 
                    public void run() {
                             interval[0] = InputProcessorSingleton.setInterval(interval[0], timer);
                             // With countdown_time 5, the ticks give progress 0.2, 0.4, 0.6, 0.8
                             // and then 1.0; a zero or negative countdown shows 1.0 at once.
                             double set_completion = countdown_time > 0 ? (double) (countdown_time - interval[0]) / countdown_time : 1.0;
                             InputProcessorSingleton.getInstance().timed_process_progress.set(set_completion);
                    }
                }, delay, period);
    	        return null;
    	    }
    	};
    	task.run();
    }
    
    private static final int setInterval(int interval, Timer timer) {
        // Cancels on the tick that takes the count to 0, so that tick is the last; the value it
        // returns is still used for that tick's progress.
        if(interval<=1)
            timer.cancel();
        return --interval;
        
    }
	
	
	/**
	 * Start QCS running on THIS computer
	 * @return true if the server process was launched
	 */
	public boolean start_qcs_serverlocalhost() {
		
		//Check Quarchpy is present on this system
	
		if(attempt_find_qps_qpy())
		{
			try
		    {
				String[] args = null;
				if(OSValidator.isWindows())
				{
		    	    // On Windows a new console opens and /K keeps it open after the command ends.
		    	    args = new String[] {"cmd", "/c", "start","cmd.exe", "/K", "python -m quarchpy.run qcs"}; 
				}
				if(OSValidator.isUnix())
				{
					 args = new String[] {"gnome-terminal", "-e", "bash", "-c","python3 -m quarchpy.run qcs"}; 
				}    	
		        // On an OS that is neither Windows nor Unix, args stays null, the builder throws,
		        // and the catch shows the same alert. True means the process was launched, not
		        // that the server is up.
		        new ProcessBuilder(args).start();
		        return true;
		    }catch(Exception err){
		    	QuarchLogger.logMessage(Level.WARNING,"error launching QCs server " + err);
		    	display_alerts.displayAlertMessages("Problem launching QCS server, is Quarchpy installed on this system?", "Could not start QCS server on localhost", "Error launch server");
		    	return false;
		    }
		}else {
			display_alerts.displayAlertMessages("Problem launching QCS server, is Quarchpy installed on this system?", "Could not start QCS server on localhost", "Error launch server");
			return false;
		}

	}
	
	/***
	 * Confirm if quarchpy is present on the current system
	 * @return : True if quarchpy is present on this PC, otherwise no local quarchpy
	 */
	public boolean attempt_find_qps_qpy()
	{
		//Check Quarchpy is present on this system
		boolean fail = true;
		// Tried in order; once one yields a location, the rest are skipped.
		String[] commands_to_try = {"pip show quarchpy","python3 -m pip show quarchpy","pip3 show quarchpy","python -m pip show quarchpy"};	
		
		//loop over possible python locations and attempt to find the qps location
		
		for(String cmdString : commands_to_try)
		{
			if(fail)
			{
				try
				{
					
					// A command missing from this system throws IOException, which is logged
					// before the next command is tried.
					Process process = Runtime.getRuntime().exec(cmdString,null);
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line;
					while((line=reader.readLine()) != null)
					{
						if(line.toLowerCase().contains("location:"))
						{
							// Drops the 10-character "Location: " prefix, e.g. "Location:
							// /opt/py/site-packages" gives "/opt/py/site-packages".
							qps_location = line.substring(10);
							QuarchLogger.logMessage(Level.FINER,"qpsLocation : " + qps_location);
						}
					}
					reader.close();
					
					// qps_location is never cleared, so a value found by an earlier call still
					// counts here.
					if(qps_location.isEmpty() == false)
					{
						fail = false;
					}
				}catch(IOException err)
				{
					QuarchLogger.logMessage(Level.WARNING,"Could not find Quarchpy using " + cmdString);
				}
			}
		}
		

		
		if(fail)
		{
			// The alert is queued on the FX thread; this method returns false without waiting for
			// it.
			Platform.runLater(new Runnable()
			{
				public void run()
				{
					Alert alert = new Alert(Alert.AlertType.INFORMATION);
					alert.setTitle("Test Stopped");
					alert.setHeaderText("Test cannot be continued.");
					alert.setContentText("Could not find Quarchpy installed on this QCS PC");

					alert.showAndWait();
				}
			});
			return false;
		}
		return true;
	}
	
	
	public void execute_csv()
	{

		export_csv csv_generator = new export_csv();
		//Thread the generation
		Thread gen_csv_Thread = new Thread(csv_generator);
		gen_csv_Thread.setName("csv generator");
		
		gen_csv_Thread.start();
		
		// The watcher thread polls every 250 ms until the generator thread finishes, then reports
		// errors joined with "\r" or shows the success message.
		new Thread()
		{
			public void run()
			{
				while(gen_csv_Thread.isAlive())
				{
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if(csv_generator.was_success() == false)
				{
					String errorString = "";
					for(String error : csv_generator.get_errors())
					{
						errorString = errorString + "\r" +  error;
					}
					
					display_alerts.displayAlertWarning(errorString, "CSV Generator Error" ,"An error occured during CSV creation : " + errorString);
				}else {
					display_alerts.displayAlertMessages("PDF saved to location : " + AppGlobals.Save_directory, "CSV Generated", "Generated a CSV : " + export_csv.get_file_name());
				}	
			}
		}.start();
		
		
		
		
	}
		
	
}
