/*
 * Builds and drives a small upgrade-request dialog. initialise stores the stage, sets up a
 * day-count spinner, fills a list with one selectable entry per test known to the input processor
 * singleton, and then wires the generate button. Listeners on each entry's on-property make the
 * entries mutually exclusive. When the button is clicked, generateUpgradeFile writes a text file
 * holding the current license string, a timestamp, the ticked tests, the requested extra days and
 * four hardware IDs. Its success flag is stored on the singleton, and then the stage is closed.
 */
package UI_Settings;

import IO.InputProcessorSingleton;
import IO.xmlHeaderTemplate;

import application.ProductLicense;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.stage.Stage;

public class UI_UpgradeSceneController
{
	@FXML
	private Spinner<Integer>  Spn_ExpiresDays;
	final int initialValue = 0;
	
    @FXML
    private ListView<customTestSelectionWrapper> LV_Upgrades;

    @FXML
    private Button Btn_GenUpgradeFile;

    @FXML
    private Label Lb_Instructions;
    
    Stage stage;

	/**
	 * Call this after FXML injection, because both helpers use the injected controls; the stage is
	 * stored first because the button handler closes it.
	 */
	public void initialise(Stage _stage)
	{
		stage = _stage;
		setupWidgetValues();
		initialiseListeners();
		
	}

	private void initialiseListeners()
	{
		Btn_GenUpgradeFile.setOnMouseClicked(evt ->
		{
			// The result is stored before the stage closes, so code that reads
			// lastUpgradeFileSuccess after the dialog shuts sees it; false means the output file
			// could not be created or UTF-8 was rejected.
			InputProcessorSingleton.getInstance().lastUpgradeFileSuccess = generateUpgradeFile();
			stage.close();
		});
	}

	private void setupWidgetValues()
	{
		// initialiseValues
        SpinnerValueFactory<Integer> valueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 365, initialValue);
        // The spinner accepts 0 to 365 days and starts at initialValue, which is 0.
        Spn_ExpiresDays.setValueFactory(valueFactory);
        
        String instructions = 
        		"How to Upgrade:\n" + 
        		"Fill out the form below\n" + 
        		"Send the file generated to support@vendor.example\n" + 
        		"Further instructions will be sent back via an email";

        
        // get tests from the input processor
        ObservableList<customTestSelectionWrapper> tests = FXCollections.observableArrayList();
        // Each header template becomes one list entry carrying its test name and whether it has a
        // key.
        for(xmlHeaderTemplate test : InputProcessorSingleton.getInstance().fileDescriptions) {
        	tests.add(new customTestSelectionWrapper(test.getTestName(), test.isHasKey()));
        }
        
    	LV_Upgrades.setCellFactory(lv -> new testSelectCell<customTestSelectionWrapper>());
    	
    	for(customTestSelectionWrapper testInfo : tests)
		{
			// only one test can be selected at a time
			testInfo.onProperty().addListener((observable, oldValue, newValue) ->
			{
				// Only a switch to true clears the other entries, so the setOn(false) calls do not
				// cascade: with A on, ticking B turns A off, and A's listener sees false and stops
				// there.
				if (newValue)
					for (customTestSelectionWrapper cb : LV_Upgrades.getItems())
						if(cb != testInfo)
							cb.setOn(false);
			});

			String purchaseDes = testInfo.getHasKey().get() ? "Already Puchased" : "Coming soon";
			testInfo.setSelectionDescription("");
			LV_Upgrades.getItems().add(testInfo);
		}
    	
    	// refresh the list of items
    	LV_Upgrades.refresh();
        
      	//set values
        Lb_Instructions.setText(instructions);
        
	}
	

	/**
	 * Creates or truncates the file in the working directory, then writes the sections in a fixed
	 * order; it returns false only for the two checked exceptions on opening, since PrintWriter
	 * does not throw on later write errors.
	 */
	private boolean generateUpgradeFile()
	{
		ProductLicense productLicense = new ProductLicense();
		String oldLicenseText ="";
	
		
		// get old license info
		if(productLicense.checkExists())
		{
			oldLicenseText =  productLicense.getLicenseString();
		}
		else
		{
			oldLicenseText = "No current license";
		}
		
		List<String> testRequested = new ArrayList<String>();
		testRequested.add("test x");
		testRequested.add("test y");
		testRequested.add("test z");
		
		
		//create the output file

		PrintWriter writer;
		try
		{
			writer = new PrintWriter("QuarchDTSUpgradeSpecs.txt", "UTF-8");
			writer.println("Current License :");
			writer.println(oldLicenseText);
			writer.println("\nCurrent Date :");
			// Day-first date with a 24-hour time, down to seconds.
			SimpleDateFormat formatter= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date date = new Date();
			
			writer.println(formatter.format(date));
			writer.println("\nTests Requested:");
			// Writes the name of each entry whose on flag is set; the exclusivity listeners
			// normally leave at most one.
			for (customTestSelectionWrapper item : LV_Upgrades.getItems())
				if(item.getOn().get())
				{
					writer.println(item.getSelectionItem().get());
				}
			
			writer.println("\nIncrease Subscription Time Requested : ");
			// The spinner value is followed by the unit, so 30 is written as "30 days".
			writer.println(Spn_ExpiresDays.getValue().toString() +" days");
			
			// The four machine identifiers come from license4j's HardwareID helpers.
			writer.println("Ethernet ID : " +com.license4j.HardwareID.getHardwareIDFromEthernetAddress());
			writer.println("HDD ID : " +com.license4j.HardwareID.getHardwareIDFromHDDSerial());
			writer.println("HostName ID : " +com.license4j.HardwareID.getHardwareIDFromHostName());
			writer.println("Volume ID : " +com.license4j.HardwareID.getHardwareIDFromVolumeSerialNumber());
			writer.close();
			
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
		
	}
	
	
}
