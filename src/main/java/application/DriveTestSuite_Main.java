/*
 * Application entry point. main scans the arguments for debug keywords, runs the JavaFX
 * application, and once that returns, ends the Python process and marks shutdown. start checks for
 * an update, loads or creates a license and populates tests from it, and starts an mDNS listener
 * thread. It then stops if another instance already holds the port, or builds the main scene. A
 * missing license file leads to a saved free license, an information alert and restartRequired
 * being set.
 */
package application;

import IO.InputProcessorSingleton;

import Properties.AppGlobals;
import Properties.AppVersion;
import Properties.IconsFX;

import QuarchApplication.QuarchApplication_2;
import QuarchApplication.QuarchUpdateInfo;

import QuarchLogging.QuarchLogger;
import QuarchLogging.QuarchLoggerInterface;

import UI_Main.UI_MainScene;
import UI_Main.display_alerts;

import com.license4j.License;

import java.util.logging.Level;

import javafx.application.Application;
import javafx.scene.control.Alert;
import javafx.stage.Stage;

public class DriveTestSuite_Main extends Application implements QuarchLoggerInterface, QuarchApplication_2
{
	public static QuarchLogger quarchLogger;
	private static ProductLicense productLicense;
	private static License license;
	private static boolean licenseOk = true;

	public static void main(String[] args) throws Exception
	{
		// collect the args and set the debug level
		String argsInput = "";

		// Only arguments containing "debug" reach determineDebugLevel, but every argument is
		// joined without separators for the log line, so "userdebug" and "x" give "userdebugx".
		for (String arg : args)
		{
			if (arg.toLowerCase().contains("debug"))
			{
				determineDebugLevel(arg);
			}

			argsInput += arg;
		}

		QuarchLogger.logMessage(Level.CONFIG, "Args input = " + argsInput);

		// Application.launch blocks until the JavaFX application exits, so the cleanup below runs
		// only after the UI is gone; the command-line arguments are not forwarded.
		launch(new String[0]);


		//cut the python stream
		InputProcessorSingleton.getInstance().endPythonProcess();
		
		QuarchLogger.logMessage(Level.CONFIG, "System shutdown, goodbye!");
		InputProcessorSingleton.getInstance().setShutdown();
	}

	/**
	 * With no license file, a free license is written and licenseOk becomes false; otherwise the
	 * static loader runs. In both cases test_controller adds tests from the productLicense
	 * instance.
	 */
	private static void get_licenses()
	{
			productLicense = new ProductLicense();
			if(!productLicense.checkExists())
			{
				QuarchLogger.logMessage(Level.WARNING,"No license file exists");
				productLicense.setLicenseString(ProductLicense.getFreeLicense());
				productLicense.saveLicense(true);
				licenseOk = false;
			}
			else
			{
				ProductLicense.get_licenses();

			}
		
		// populate the tests from the license
			test_controller iController = new test_controller();
			iController.add_test_to_list(productLicense);
			iController = null;

	}

	public static void startMDNSListener()
	{
		AppGlobals.mDNSListener = new mDNS_Service();
		Thread mDNSListener = new Thread(AppGlobals.mDNSListener);
		mDNSListener.setName("mDNSListener thread");
		mDNSListener.start();
	}

	/**
	 * An argument matching no case, such as plain "debug", leaves debugLevel unchanged, but the
	 * app is still initialised and the logger level is set from whatever value is current.
	 */
	private static void determineDebugLevel(String arg)
	{
		switch (arg.trim().toLowerCase())
		{
		case("minimaldebug"):
			AppGlobals.debugLevel = Level.WARNING;
		break;

		case("userdebug"):
			AppGlobals.debugLevel = Level.CONFIG;
		break;

		case("debugleveldev"):
			AppGlobals.debugLevel = Level.FINEST;
		break;
		}

		QuarchApplication_2.initQuarchApp("QuarchComplianceSuite", 10 * 1024 * 1024, 5);

		QuarchLogger.setLoggerLevel(AppGlobals.debugLevel.getName());
	}
	
	public void start(Stage primaryStage) throws InterruptedException
	{
		AppGlobals.applicationIcons  = new IconsFX().getAppIcons();
		
		// check for updates 

		QuarchUpdateInfo updateInfo = QuarchApplication_2.getUpdateInfo("http://software.vendor.example/software_update/qcs/current_version.xml");
		
		if(updateInfo != null)
		{
			// A null answer, or "latest" in any case, means no alert; any other string is treated
			// as a newer version being available.
			if(updateInfo.isLatest(AppVersion.getQualifiedAppVersion()) != null && !updateInfo.isLatest(AppVersion.getQualifiedAppVersion()).equalsIgnoreCase("latest"))
			{
				display_alerts.displayAlertMessages("New QCS update available on website", "QCS Update Available", "QCS Update");
				QuarchLogger.logMessage(Level.WARNING,"New QCS available on website! ");
			}
		}
		
		// The instance check below runs only after licenses are loaded and the mDNS thread is
		// started.
		get_licenses();
		startMDNSListener();

		//if not first instance
		if (AppGlobals.firstInstance == false) 
		{
			Alert alert = new Alert(Alert.AlertType.INFORMATION);
			alert.setTitle("Running");	
			alert.setHeaderText("Could not claim port 9921");
			alert.setContentText("Is another instance of QCS running?");
			alert.showAndWait();
			return;
		}

		if (licenseOk == false)
		{
			QuarchLogger.logMessage(Level.WARNING,"No license currently on machine");

			Alert alert = new Alert(Alert.AlertType.INFORMATION);
			alert.setTitle("License");
			alert.setHeaderText("No Valid Drive Test Suite License");
			alert.setContentText("No valid license is set for this pc, defaulting to free version.");
			alert.showAndWait();
		}
		
		try
		{
			new UI_MainScene(primaryStage);
			
			// Assigned only after the main scene is built without error; if the constructor
			// throws, neither the stage reference nor restartRequired is set.
			AppGlobals.uiStage = primaryStage;		//set this shared ref
			if(licenseOk == false)
			{
				QuarchLogger.logMessage(Level.CONFIG,"Main class set the license to invalid - License was not OK");

				AppGlobals.restartRequired.set(true);
			}
		}
		catch (Exception e)
		{
			QuarchLogger.logMessage(Level.SEVERE,"Failed to start GUI thread! " + e.getMessage());
			e.printStackTrace();
		}
	}

}
