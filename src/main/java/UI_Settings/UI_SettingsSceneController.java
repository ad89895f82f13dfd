/*
 * Controller for the settings window, with four panes: general, appearance, licensing and support.
 * initialise must be called once the FXML has injected the fields; it stores the stage, wires
 * every button through initListeners, selects the general pane and fills in the current license
 * details. changeTab shows exactly one pane for the four known keywords and is also called from
 * outside to open the window on a given tab. The licensing pane reads a license file, validates it
 * and saves it, while the general pane stores a save directory that the hardware ID export then
 * writes into. showValidation gives short-lived feedback on a label.
 */
package UI_Settings;

import IO.InputProcessorSingleton;

import Properties.AppGlobals;
import Properties.AppPropertiesData;

import QuarchLogging.QuarchLogger;

import UI_Main.display_alerts;

import application.ProductLicense;

import com.license4j.HardwareID;
import com.license4j.License;
import com.license4j.ValidationStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class UI_SettingsSceneController
{

    /**
     * Keywords accepted by changeTab. They are final fields with literal values, which makes them
     * compile-time constants, and that is what lets the switch in changeTab use them as case
     * labels.
     */
    private final String general = "general";
    private final String appearence = "appearence";
    private final String licensing = "licensing";
    private final String support = "support";

    @FXML private Button btn_generalTab;
    @FXML private Button btn_appearenceTab;
    @FXML private Button btn_licensingTab;
    @FXML private Button btn_supportTab;
    @FXML private Pane pane_general;
    @FXML private Pane pane_appearence;
    @FXML private Pane pane_licensing;
    @FXML private Pane pane_support;
    @FXML private Pane pane_newUpgrade;
    @FXML private Button btn_SelectLicense;
    @FXML private Button btn_ValidateLicense;
    @FXML private Button btn_copyTest;
    @FXML private Button Btn_genHardwareID;
    @FXML private Button btn_save_file_chooser;
    @FXML private Button btn_save_dir;
    @FXML private TextField TF_LicenseLocation, tf_save_dir;
    @FXML private TextField ti_name, ti_po;
    @FXML private ChoiceBox<String> cb_license;
    @FXML private TextArea TA_license_details, TA_current_license_deets;
    @FXML private Label LB_Confirmation, LB_Instructions, lb_support1, lb_support2, lb_support3, LB_validation, LB_fileLocation, lb_show_save;
    @FXML private Label required_po, required_name, required_license;
    @FXML private ImageView IV_Quarch_icon;
    @FXML private VBox VBox_CurrentLicense;

    /**
     * A single chooser is shared by the license picker and the test-file copy, so a filter added
     * by one click stays in place for later dialogs from either button.
     */
    final FileChooser fileChooser = new FileChooser();

    Stage stage;
    /**
     * Used by no code in this class.
     */
    List<String> licenseStuff = new ArrayList<>();

    /**
     * The stage must be stored before the listeners run, because the file and directory dialogs
     * use it as their owner. Hiding the appearance button removes the only click route to that
     * pane, but changeTab("appearence") still shows it.
     */
    @FXML public void initialise(Stage stage)
    {
        this.stage = stage;
        btn_appearenceTab.setVisible(false);
        initListeners();
        changeTab(general);
        showCurrentLicenseFeatures();
        // The properties object is created only for its class, which is used to find the logo
        // image on the classpath.
        AppPropertiesData appProperties = new AppPropertiesData();
        IV_Quarch_icon.setImage( new Image(appProperties.getClass().getResource("/Quarch_logo.png").toExternalForm()));
    }

    /**
     * Fills the current-license area from the licenses held by the input processor singleton. The
     * area is cleared at the start of every pass, so after the loop it holds the details of the
     * last license only when that license is valid, and it is empty when that license is invalid.
     * If the list is empty, the area keeps whatever it had.
     */
    private void showCurrentLicenseFeatures() {
        for(License l : InputProcessorSingleton.getInstance().validLicenses)
        {
            TA_current_license_deets.clear();
            if(l.getValidationStatus() == ValidationStatus.LICENSE_VALID){

                String fullName = l.getLicenseText().getUserFullName() != null ? l.getLicenseText().getUserFullName() : "n/a";
                String productName = l.getLicenseText().getLicenseProductName() != null ? l.getLicenseText().getLicenseProductName() : "n/a";
                String emailAddress = l.getLicenseText().getUserEMail() != null ? l.getLicenseText().getUserEMail() : "n/a" ;
                String userRegisteredTo = l.getLicenseText().getUserRegisteredTo() != null ? l.getLicenseText().getUserRegisteredTo() : "n/a" ;
                // A company that is null or equals the given text, ignoring case, is shown as
                // "n/a".
                String userCompany = l.getLicenseText().getUserCompany() != null && !l.getLicenseText().getUserCompany().equalsIgnoreCase("License4j test") ? l.getLicenseText().getUserCompany() : "n/a" ;
                String expirationDate = l.getLicenseText().getLicenseExpireDate() != null ? l.getLicenseText().getLicenseExpireDate().toString() : "No Expiration" ;
                String HardwareID = l.getLicenseText().getLicenseHardwareID() != null ? l.getLicenseText().getLicenseHardwareID().toString() : "N/A" ;

                StringBuilder details = new StringBuilder();
                details.append("Full name: "+ fullName);
                details.append("\n\nProduct name: "+ productName);
                details.append("\n\nEmail Address: "+ emailAddress);
                details.append("\n\nRegistered to: "+ userRegisteredTo);
                details.append("\n\nCompany: "+ userCompany);
                details.append("\n\nExpiration date: "+ expirationDate);
                details.append("\n\nHardware ID : "+ HardwareID);

                TA_current_license_deets.textProperty().set(details.toString());
            }
        }
    }

    /**
     * Initialise the listeners for all fx objects displayed
     */
    private void initListeners() {


        LB_Instructions.setText("To browse license options, visit our website : www.vendor.example" + "\n" +"To request an upgrade, contact your local reseller.");
        // The save directory field starts at the home directory, which is also the fallback for an
        // empty field in the save button below.
        tf_save_dir.setText(AppGlobals.homeDIR);
        lb_support1.setText("Vendor Website : www.vendor.example");
        lb_support2.setText("Support email  : Support@vendor.example");
        lb_support3.setText("Documentation  : www.vendor.example ");

        // The markers for required fields start hidden, and the hardware ID button shows the name
        // and PO markers when either field is empty.
        required_license.setVisible(false);
        required_name.setVisible(false);
        required_po.setVisible(false);

        cb_license.setItems(FXCollections.observableArrayList(
                        "Gold_1yr" )
        );
        cb_license.setValue("Gold_1yr");
        btn_appearenceTab.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
               changeTab(appearence);
            }
        });
        btn_generalTab.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                changeTab(general);
            }
        });
        btn_licensingTab.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                changeTab(licensing);
            }
        });
        btn_supportTab.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                changeTab(support);
            }
        });
        btn_SelectLicense.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e)
            {
                File file = fileChooser.showOpenDialog(stage);
                // A cancelled dialog returns null, and the field then keeps its old path.
                if (file != null) {
                    TF_LicenseLocation.setText(file.getAbsolutePath());
                }
            }
        });

        btn_save_file_chooser.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e)
            {
                DirectoryChooser directoryChooser = new DirectoryChooser();
                File selectedDirectory = directoryChooser.showDialog(stage);
                // Cancelling the dialog resets the field to the home directory instead of keeping
                // the previous text.
                if(selectedDirectory == null){
                    tf_save_dir.setText(AppGlobals.homeDIR);
                }else
                {
                    tf_save_dir.setText(selectedDirectory.getAbsolutePath());
                }
            }
        });


        btn_save_dir.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Only this button changes the directory that the hardware ID export uses, so
                // picking a folder without saving has no effect on where the file goes.
                AppGlobals.Save_directory = tf_save_dir.getText().isEmpty() ? AppGlobals.homeDIR : tf_save_dir.getText();
                showValidation(lb_show_save, "Saved directory");
            }
        });
        Btn_genHardwareID.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Both the name and the PO number must be non-empty, otherwise both required
                // markers are shown and nothing is generated.
                if(!ti_name.getText().isEmpty() && !ti_po.getText().isEmpty())
                {
                    // The text area gets a blank line between the customer fields and the IDs, and
                    // the file written below has no blank line. Each hardware ID is queried again
                    // for the file rather than reused.
                    StringBuilder hw_id = new StringBuilder();
                    hw_id.append("Customer name : " + ti_name.getText());
                    hw_id.append("\nPO Number : " + ti_po.getText());
                    hw_id.append("\n");
                    hw_id.append("\nEthernet ID : " + HardwareID.getHardwareIDFromEthernetAddress());
                    hw_id.append("\nHDD ID : " + HardwareID.getHardwareIDFromHDDSerial());
                    hw_id.append("\nHostName ID : " + HardwareID.getHardwareIDFromHostName());
                    hw_id.append("\nVolume ID : " + HardwareID.getHardwareIDFromVolumeSerialNumber());
                    TA_license_details.setText(hw_id.toString());
                    QuarchLogger.logMessage(Level.CONFIG, "HW ID Generated");
                    QuarchLogger.logMessage(Level.CONFIG, "HW id: " + hw_id.toString());

                    PrintWriter writer = null;
                    try
                    {
                        // The PrintWriter constructor creates the file or truncates an existing
                        // one in the saved directory. The finally block closes the writer when it
                        // was opened, which flushes the lines. If opening fails, the stack trace
                        // is printed and no confirmation is shown.
                        writer = new PrintWriter(AppGlobals.Save_directory+System.getProperty("file.separator") +"QuarchHardwareID.txt", "UTF-8");
                        writer.println("Customer name : " + ti_name.getText());
                        writer.println("PO Number : " + ti_po.getText());
                        writer.println("Ethernet ID : " + HardwareID.getHardwareIDFromEthernetAddress());
                        writer.println("HDD ID : " + HardwareID.getHardwareIDFromHDDSerial());
                        writer.println("HostName ID : " + HardwareID.getHardwareIDFromHostName());
                        writer.println("Volume ID : " + HardwareID.getHardwareIDFromVolumeSerialNumber());

                        showValidation(LB_fileLocation, "Saved to " + AppGlobals.Save_directory+System.getProperty("file.separator") +"QuarchHardwareID.txt");
                    } catch (FileNotFoundException | UnsupportedEncodingException e1)
                    {
                        e1.printStackTrace();
                    }finally {
                        if (writer != null) {
                            writer.close();
                        }
                    }
                }else{
                    required_name.setVisible(true);
                    required_po.setVisible(true);
                }
            }
        });

        btn_ValidateLicense.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e){
                validate();
            }
        });
        // Copies a chosen file into the content folder under the user directory, replacing any
        // file with the same name, and marks that a restart is needed.
        btn_copyTest.setOnMouseClicked(evt ->
        {
            // The description mentions text files, but the pattern matches only the .des
            // extension.
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("TEXT files (*.txt)", "*.des");
            fileChooser.getExtensionFilters().add(extFilter);
            File fileToCopy = fileChooser.showOpenDialog(stage);
            if(fileToCopy == null){return;}
            Path path = Paths.get(fileToCopy.getAbsolutePath());
            // The name is taken from the last separator to the end, so it keeps its leading
            // separator. For example, /a/b/t.des gives /t.des, which is then appended after
            // content and another separator.
            String name  = fileToCopy.getAbsolutePath().substring(fileToCopy.getAbsolutePath().lastIndexOf(System.getProperty("file.separator")), fileToCopy.getAbsolutePath().length());
            String destination  = AppGlobals.userDIR + System.getProperty("file.separator") + "content" + System.getProperty("file.separator") +name ;
            File destFolder = new File(destination);
            Path destPath = Paths.get(destFolder.getAbsolutePath());
            try {
                Files.copy(path, destPath, StandardCopyOption.REPLACE_EXISTING);
                // The success alert is queued on the FX thread, so the restart flag below is set
                // before the alert appears.
                Platform.runLater(new Runnable() {
                    public void run(){
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.setTitle("Success");
                        alert.setHeaderText("File was added correctly");
                        alert.setContentText("To see the new test, please restart the program");
                        alert.showAndWait();
                    }
                });
                AppGlobals.restartRequired.set(true);
            } catch (IOException e) {
                e.printStackTrace();
                display_alerts.displayAlertWarning(e.toString(), "Error", "File could not be added");
            }
        });
    }
    /**
     * Each known keyword shows its own pane, hides the other three and moves focus to that tab's
     * button. Any other string matches no case and leaves the panes as they are. The callers only
     * check that the keyword is contained in their argument, so an argument with extra text passes
     * their check and is then ignored here. A null argument throws a NullPointerException from the
     * switch.
     */
    public void changeTab(String tab){
        switch(tab){
            case support: {
                pane_support.setVisible(true);
                pane_appearence.setVisible(false);
                pane_general.setVisible(false);
                pane_licensing.setVisible(false);
                btn_supportTab.requestFocus();
                break;
            }
            case licensing: {
                pane_support.setVisible(false);
                pane_appearence.setVisible(false);
                pane_general.setVisible(false);
                pane_licensing.setVisible(true);
                btn_licensingTab.requestFocus();
                break;
            }
            case appearence: {
                pane_support.setVisible(false);
                pane_appearence.setVisible(true);
                pane_general.setVisible(false);
                pane_licensing.setVisible(false);
                btn_appearenceTab.requestFocus();
                break;
            }
            case general: {
                pane_support.setVisible(false);
                pane_appearence.setVisible(false);
                pane_general.setVisible(true);
                pane_licensing.setVisible(false);
                btn_generalTab.requestFocus();
                break;
            }
        }

    }
    /**
     * An empty path field returns without any message.
     */
    private void validate(){
        if(TF_LicenseLocation.getText().isEmpty()){
            return;
        }
        // Read the license file, validate its text and save it as the new license

        File file = null;
        QuarchLogger.logMessage(Level.CONFIG, "Textfield for license : " + TF_LicenseLocation.getText());
        try {
            // Creating a File does not check that the file exists; a missing file is caught later
            // as a FileNotFoundException, which prints the stack trace and shows no dialog.
            file = new File(TF_LicenseLocation.getText());
            QuarchLogger.logMessage(Level.CONFIG, "Trying to check file : " + file.getAbsolutePath());
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));

            // Join all lines of the license file into one string
            StringBuilder contents = new StringBuilder();
            String st;
            // readLine drops the line terminators, so the lines are joined with nothing between
            // them before the text is validated.
            while ((st = br.readLine()) != null){
                contents.append(st);
            }
            QuarchLogger.logMessage(Level.CONFIG, "License text from file : " + contents.toString());

            ProductLicense pLicense = new ProductLicense();
            pLicense.setLicenseType("LicenseText");
            pLicense.setLicenseString(contents.toString());

            // Any status other than valid shows an error alert and stops, so nothing is saved. A
            // valid license is then saved, and only a successful save confirms it on the label and
            // sets the restart flag.
            License license = pLicense.validateLicense(true);
            if(license.getValidationStatus() != ValidationStatus.LICENSE_VALID){
                QuarchLogger.logMessage(Level.CONFIG, "Validation status = " + license.getValidationStatus().toString());
                QuarchLogger.logMessage(Level.WARNING, "Failed to save new license");
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Validation Error");
                alert.setHeaderText("An error occured during saving of license");
                alert.setContentText("Please report issue to support@vendor.example");
                alert.showAndWait();
                return;
            }
            QuarchLogger.logMessage(Level.CONFIG, "License was valid!");
            if(pLicense.saveLicense(false)){
                QuarchLogger.logMessage(Level.CONFIG, "Saved new License");
                showValidation(LB_validation, "License Saved!" + "\n" + "An application restart is required for changes to take effect");
                AppGlobals.restartRequired.set(true);
            }else{
                QuarchLogger.logMessage(Level.WARNING, "Failed to save new license");
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Validation Error");
                alert.setHeaderText("An error occured during saving of license");
                alert.setContentText("Please report issue to support@vendor.example");
                alert.showAndWait();
                return;
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return;
        }catch (IOException e){
            e.printStackTrace();
            return;
        }
    }
    /**
     * Shows an information alert first, and only after that puts the message on the label. The
     * label update and the later clear must run on the FX thread, so both are queued through
     * Platform.runLater. The five-second wait happens on a new thread so the UI stays responsive.
     * If the sleep is interrupted, the label is cleared at once. When two calls overlap on the
     * same label, the first call's clear can remove the second call's message early.
     */
    private void showValidation(Label labelName, String message){
        display_alerts.displayAlertMessages(message, "Hardware ID File", "Saved Hardware ID File");
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Platform.runLater(new Runnable(){
                    @Override
                    public void run()
                    {
                        labelName.setText(message);
                    }
                });
                try
                {
                    Thread.sleep(5000);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                Platform.runLater(new Runnable(){
                    @Override
                    public void run()
                    {
                        labelName.setText("");
                    }
                });
            }
        });
        t.start();
    }

}
