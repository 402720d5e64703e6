/*
 * Runs a setup wizard that collects surface area, water volume, treatment type, Wi-Fi credentials,
 * a system name and an optional location, sends the credentials to a gateway over a socket, and
 * posts account or system data to a server over HTTPS. The first screen sets userChoice to
 * CFLOAT_CHOICE (steps 1 to 7) or CFLOAT_HOME_CHOICE (steps 1 to 4). currentStep then picks the
 * builder that redraws setupView after each Next or Back tap. Typed values are saved on each tap
 * and restored when a screen is rebuilt. Worker threads and didFinishedToSendMessage post service
 * codes to handler, which picks the next screen.
 */
package cec.cfloat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;
import pt.cec.guinchofw.UIViewController;

/**
 * Builds every wizard screen inside setupView and keeps all wizard state in its own fields. It
 * implements LocationListener so the GPS step can register it with LocationManager, and
 * onLocationChanged can then advance the wizard.
 */
class gSetup extends UIViewController implements LocationListener {

    /**
     * Service codes carried in each Message bundle under the key "service". handleMessage switches
     * on them to decide what the screen does after a request thread or a gateway send finishes.
     */
    private static final int FINISH_CREATE_ACCOUNT = 1001;
    private static final int FINISH_SOCKET_CONNECTION = 1002;
    private static final int SERVICE_GOT_ERROR = 1004;
    private static final int COMMUNICATION_GOT_ERROR = 1005;
    private static final int FINISH_P_ADD_NEW_SYSTEM = 1006;

    /**
     * Tags that each field's Done handler writes to auxBarButtonItem, so closeKeyboard knows which
     * pair of fields to copy out. CHLORINE is also the starting value of currentWaterTreatment.
     */
    private static final int SURFACE_AREA = 30;
    private static final int WATER_VOLUME = 31;
    private static final int NETWORK_ID = 32;
    private static final int NETWORK_PASS = 33;
    private static final int SYSTEM_NAME = 40;
    private static final int SALT = 20;
    private static final int CHLORINE = 21;

    /**
     * SETUP_START is step 0, the screen before STEP1 in both paths. The choice codes are stored in
     * userChoice. The GPS codes are stored in currentGPSOption, whose yes or no image getGPSChoise
     * redraws.
     */
    private static final int SETUP_START = 0;
    private static final int CFLOAT_CHOICE = 100;
    private static final int CFLOAT_HOME_CHOICE = 101;
    private static final int GPS_YES = 50;
    private static final int GPS_NO = 51;

    CLocalization cLocalization;
    Handler handler;
    private GuinchoKit guinchoKit;
    /**
     * Counts Next presses on the GPS step that found no last known location. While it is 2 or less
     * a toast asks the user to try again; once it is above 2, onLocationChanged records "NA".
     * backTap and backCfloatHome reset it to 0.
     */
    private int GPSRetrys = 0;

    private AppData appData;
    URLService urlService;
    /**
     * Response lines filled by the HTTPS request threads. connectionDidFinishLoading reads them,
     * takes the first line as the server's answer, and then empties the list.
     */
    ArrayList<String> lines = new ArrayList<String>();
    /**
     * currentStep is the position in whichever path userChoice chose. It is 0 for the intro, then
     * 1 to 7 on the CFLOAT_CHOICE path or 1 to 4 on the CFLOAT_HOME_CHOICE path.
     */
    int currentStep, currentWaterTreatment, currentGPSOption, maxStep;
    int optionNoImageFile, optionYesImageFile;

    /**
     * These boxed flags start null. connectionDidFinishLoading sets finished true before the
     * handler reads it. waitingDots must be set before startWaitingDots tests it, and clearing it
     * ends the dot animation once the running one-second timer finishes. cancelTap sets
     * cancelCommunications.
     */
    Boolean finished, cancelCommunications;
    Boolean waitingDots;
    /**
     * Set from the create-account reply. When its first line is "NOK" this is true, and the
     * handler then returns to the login screen instead of showing the success screen.
     */
    Boolean userAlreadyExist = false;
    CPoolLayerView poolLayerView;
    private UIView setupView;

    private static final int STEP1 = 1;
    private static final int STEP2 = 2;
    private static final int STEP3 = 3;
    private static final int STEP4 = 4;
    private static final int STEP5 = 5;
    private static final int STEP6 = 6;
    private static final int STEP7 = 7;

    /**
     * Once a path is picked, userChoice is CFLOAT_CHOICE or CFLOAT_HOME_CHOICE. It selects the
     * step builders, the screen that cancel returns to, and the success image. The two
     * *SelectedFile ints hold the drawable ids for the two path buttons.
     */
    int cFloatSelectedFile, cFloatHomeSelectedFile, userChoice;
    UIImage setupImage, dotImage, showPasswordImage, optionYesNoImage, cFloatSelectedImage, cFloatHomeSelectedImage, validationSaltImage, validationChlorineImage;
    int setupImageFile, dotImageFile, showPasswordImageFile, validationImageFile;
    /**
     * Next dot frame to show. startWaitingDots cycles it 1, 2, 3 and back to 1.
     */
    int dotImageValue;
    /**
     * Number of attempts checkWificFloat has made to read a system id from the SSID.
     * initCommunicationTest resets it to 0, and so does giving up after too many attempts.
     */
    int connectingTrysCount;

    UIImageView setupImageView, dotImageView, showPasswordImageView, optionYesNoImageView, cFloatHomeSelectedImageView, cFloatSelectedImageView, validationSaltImageView, validationChlorineImageView;

    /**
     * These fields are recreated every time their screen is drawn, so they always refer to the
     * latest screen's widgets. closeKeyboard, backTap and nextTap read them, assuming the current
     * step's screen built them.
     */
    EditTextView waterVolume, surfaceArea, networkID, networkPass, systemName;
    /**
     * Toggle flag for the password field. Each network screen sets it false and then calls
     * switchShowPasswordFieldSecurityEntry at once. The field therefore opens masked with the flag
     * true, and true means the next tap will reveal the text.
     */
    Boolean showPasswordField;
    UIView arrowBackView, arrowNextView, exitView, nextView, cancelView, retryView;
    UIView saltView, chlorineView, yesView, noView;
    /**
     * Heights in the same units as guinchoKit.screenHeight, recomputed by each screen builder.
     * exitViewHeight keeps the last value set, 8% of screenHeight in every builder that sets it.
     * The note screens reuse it for their Next boxes.
     */
    double exitViewHeight, nextViewHeight, arrowsSize, yesNoViewHeight;

    String currentSystemName;

    /**
     * The request thread sets this just before sending, to P_CREATE_ACCOUNT or P_ADD_NEW_SYSTEM,
     * so connectionDidFinishLoading knows how to read the reply. It is reset to P_NOT_PARSING
     * afterwards.
     */
    private int currentParsingMode;

    /**
     * sendMessageToGw creates a new messageSocket for each gateway send, and
     * didFinishedToSendMessage closes it. currentMessageType is 6 while that send is outstanding
     * and 0 once it reports back. auxBarButtonItem holds the tag of the last field whose Done key
     * was pressed.
     */
    cSocket messageSocket;
    int errorCount;
    int currentMessageType;
    int gatewayCommunicationCount;
    int currentSysIDSize;
    int auxBarButtonItem;

    UITextView emailLabel;
    UITextView titleLabel;

    /**
     * currentSystemID is "-1" from initSocket until checkWificFloat parses it from the SSID. It
     * then goes into the gateway message, the gateway check request and both server URLs.
     */
    String currentNetworkID, currentNetworkPass, currentSystemID;
    /**
     * Result of the last gateway send. didFinishedToSendMessage writes it, and the handler reads
     * it to choose between the wait timer and the retry screen.
     */
    private boolean socketIsOk;
    /**
     * Text placed directly into the server URLs. It is "NA" when no location is used; otherwise it
     * holds six-decimal values with a dot as the decimal separator.
     */
    String latitude, longitude;
    LocationManager locationManager;

    /**
     * Makes onLocationChanged advance currentStep only on its first call. Back taps clear it.
     * createNewAccountToDB sets it, so later location callbacks no longer move the wizard.
     */
    Boolean locationStart = false;

    Boolean serviceDone;

    int messageCount;

    String mprovider;

    /**
     * First line of the add-system reply. The handler compares it with "NOK".
     */
    String serviceResponse;

    /**
     * Only stores the shared objects and builds the handler. No views exist until viewDidLoad
     * runs.
     */
    gSetup(GuinchoKit guinchoKit, AppData appData) {
        super(guinchoKit);

        this.guinchoKit = guinchoKit;
        this.appData = appData;

        cLocalization = this.appData.cLocalization;

        // A Handler built with no arguments binds to the Looper of the thread running this
        // constructor. Messages posted by request threads and by the socket result method are
        // therefore handled on that thread, not on the sender's.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // getInt returns 0 when the key is absent. No case matches 0, so such a message is
                // ignored.
                int serviceCode = msg.getData().getInt("service");
                switch (serviceCode) {
                    case FINISH_CREATE_ACCOUNT:
                        // In the code shown, finished is only assigned true, by
                        // connectionDidFinishLoading, before this message is posted.
                        if (finished) {
                            // A first reply line of "NOK" marks the account as already existing:
                            // the dots stop and the login screen replaces the wizard. Otherwise
                            // the success screen for the chosen path is drawn.
                            if (userAlreadyExist) {
                                presentAlertMessage("Create Account", "Please try again later.");
                                waitingDots = false;
                                appData.delegate.changeToNewScreen(AppData.LOGIN_SCREEN, AppData.SETUP);
                            }
                            else {
                                createSucessfullyScreen();
                            }
                        }
                        else {
                            presentAlertMessage("MYTAG", "No connection with service.\nPlease try again later.");
                        }
                        break;
                    case FINISH_SOCKET_CONNECTION:
                        // After a successful send, the 70-second wait starts before internet
                        // polling. After a failed send, the dots stop and the retry screen offers
                        // Retry or Cancel.
                        if (socketIsOk) {
                            initTimer();
                        }
                        else {
                            waitingDots = false;
                            createRetryScreen();
                        }
                        break;
                    case SERVICE_GOT_ERROR:
                        // Posted when a request thread throws or when the server answers with a
                        // status other than 200. A throw includes I/O failures, an http URL
                        // failing the https cast, and an empty reply body.
                        presentAlertMessage("Warning", "Cannot connect to the server.");
                        if (appData.whiteWaitingLayer != null)     // the wizard itself starts no waiting screen
                            appData.endWaitingScreenOnView(setupView);
                        break;
                    case FINISH_P_ADD_NEW_SYSTEM:
                        if (finished) {
                            // serviceResponse holds the first reply line. "NOK" sends the user
                            // back to the login screen.
                            if (serviceResponse.equals("NOK")) {
                                presentAlertMessage("Add New System", "Please try again later.");
                                waitingDots = false;
                                appData.delegate.changeToNewScreen(AppData.LOGIN_SCREEN, AppData.SETUP);
                            }
                            else {
                                // On success, the cached sensor types and systems are emptied
                                // first, so the new request fills empty lists.
                                if (appData.listOfSensorTypes.size() > 0) {
                                    appData.listOfSensorTypes.clear();
                                }
                                if (appData.listOfSystems.size() > 0) {
                                    appData.listOfSystems.clear();
                                }
                                // The credentials of the last successful login become current
                                // again, and the SETUP request below is made with them.
                                appData.currentUser = appData.lastSucessfullLogin;
                                appData.currentPassword = appData.lastSucessfullPass;
                                // A fresh URLService is built. createClassHandler is called before
                                // createNewURLServiceFor, the same order used in
                                // testInternetConnection.
                                urlService = new URLService(guinchoKit, appData);
                                urlService.createClassHandler();
                                urlService.createNewURLServiceFor(AppData.SETUP, appData.currentUser, appData.currentPassword);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Resets every value the step screens restore from, then builds the layout for the device
     * type. It must run before any step is drawn, because the builders and restore methods read
     * these fields.
     */
    void viewDidLoad() {
        // The string "0" is the value getUserSurfaceWaterChoise treats as nothing entered, so the
        // area and volume fields show their "Add" hint.
        appData.waterVolumeRead = "0";
        appData.poolAreaRead = "0";
        latitude = "0";
        longitude = "0";
        currentStep = SETUP_START;
        currentWaterTreatment = CHLORINE;
        currentGPSOption = GPS_YES;
        maxStep = STEP7;
        dotImageValue = 1;
        // Empty strings likewise mean nothing has been entered for the network name, the password
        // and the system name.
        currentNetworkID = "";
        currentNetworkPass = "";
        currentSystemName = "";
        // These "NA" values are what the server URLs carry when the GPS step is answered No.
        latitude = "NA";
        longitude = "NA";
        showPasswordField = false;

        // The phone and tablet initialisers both end with the same background layer, a full-size
        // setupView and the step 0 screen.
        if (guinchoKit.isPhone) {
            gInitPhone();
        }
        if (guinchoKit.isTablet) {
            gInitTablet();
        }
    }

    private void gInitPhone() {
        if (guinchoKit.isPortrait) {
            gInitPhonePortrait();
        }
        else {
            gInitPhoneLandscape();
        }
    }

    private void gInitTablet() {
        if (guinchoKit.isPortrait) {
            gInitTabletPortrait();
        }
        else {
            gInitTabletLandscape();
        }
    }

    /**
     * Draws the CPoolLayerView background into cView and adds setupView over all of cView with
     * proportional size 1.0 by 1.0. It then draws the step 0 choice screen; every later screen is
     * added as a child of setupView.
     */
    private void gInitPhonePortrait() {

        poolLayerView = new CPoolLayerView(appData, guinchoKit);
        poolLayerView.poolViewlayerPhone(cView);

        setupView = new UIView(guinchoKit);

        guinchoKit.addUIViewToScreen(setupView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, 0.0, 1.0, 1.0, guinchoKit.G_NIL_FRAME);

        createViewFromStepCFloat(currentStep);
    }
    /**
     * Landscape reuses the portrait layout unchanged.
     */
    private void gInitPhoneLandscape() {
        gInitPhonePortrait();
    }
    /**
     * Same as the phone layout, including the call to poolViewlayerPhone.
     */
    private void gInitTabletPortrait() {

        poolLayerView = new CPoolLayerView(appData, guinchoKit);
        poolLayerView.poolViewlayerPhone(cView);

        setupView = new UIView(guinchoKit);

        guinchoKit.addUIViewToScreen(setupView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, 0.0, 1.0, 1.0, guinchoKit.G_NIL_FRAME);

        createViewFromStepCFloat(currentStep);
    }
    private void gInitTabletLandscape() {
        gInitTabletPortrait();
    }

    /**
     * Entry point of the gateway test for both paths. checkWifiParameters refreshes
     * appData.currentSSID first, so the substring test sees the current network. The test starts
     * only on the gateway network. Otherwise the alert names the button to press again: Next on
     * the CFLOAT_HOME_CHOICE path, Test on the other.
     */
    private void checkForNetworkAndInitTest() {

        appData.delegate.checkWifiParameters();
        if (appData.currentSSID.contains("cFloatSys_")) {
            initCommunicationTest();
        }
        else {
            if (userChoice == CFLOAT_HOME_CHOICE) {
                presentAlertMessage("Warning", "Please make sure you are connected to the cFloatSys_XXXX Wi-Fi Network.\n\nThen return to the cFloat App and press \"Next\" to continue.");
            }
            else {
                presentAlertMessage("Warning", "Please make sure you are connected to the cFloatSys_XXXX Wi-Fi Network.\n\nThen return to the cFloat App and press \"Test\" to continue.");
            }
        }
    }

    /**
     * Clears setupView, then draws the CFLOAT_CHOICE screen for the given step. STEP3 first shows
     * a note screen whose Next builds the network fields directly without changing currentStep, so
     * both screens count as step 3. A value outside 0 to 7 leaves setupView empty.
     */
    private void createViewFromStepCFloat(int step) {

        setupView.container.removeAllViews();

        switch (step) {
            case SETUP_START:
                createInitSetupStart();
                break;
            case STEP1:
                createStep1();
                break;
            case STEP2:
                createStep2();
                break;
            case STEP3:
                showCloatStepNote();
                break;
            case STEP4:
                createStep4();
                break;
            case STEP5:
                createStep5();
                break;
            case STEP6:
                createStep6();
                break;
            case STEP7:
                createStep7();
                break;
        }
    }

    /**
     * Counterpart for CFLOAT_HOME_CHOICE. STEP1 shows a note screen whose Next builds the network
     * fields with currentStep still 1. STEP2 to STEP4 draw the name, GPS and final screens. Any
     * other value leaves setupView empty.
     */
    private void createViewFromStepCFloatHome(int stepHome) {

        setupView.container.removeAllViews();

        switch (stepHome) {
            case SETUP_START:
                createInitSetupStart();
                break;
            case STEP1:
                showCloatHomeStepNote();
                break;
            case STEP2:
                createStep2Home();
                break;
            case STEP3:
                createStep3Home();
                break;
            case STEP4:
                createStep4Home();
                break;
        }
    }

    /**
     * Animates the three loading dots while waitingDots is true. Each pass starts a one-second
     * CountDownTimer that advances the frame on its tick and calls this method again when it
     * finishes. Clearing waitingDots therefore stops the chain after the running timer ends.
     */
    private void startWaitingDots() {

        if (waitingDots) {

            new CountDownTimer(1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    // Trace from dotImageValue 1: show loading_dot1 and store 2; next pass show
                    // loading_dot2 and store 3; then show loading_dot3 and store 1 again. Any
                    // other value shows loading_dot1 and leaves the counter as it is.
                    switch (dotImageValue) {
                        case 1:
                            dotImageFile = R.drawable.loading_dot1;
                            dotImageValue = 2;
                            break;
                        case 2:
                            dotImageFile = R.drawable.loading_dot2;
                            dotImageValue = 3;
                            break;
                        case 3:
                            dotImageFile = R.drawable.loading_dot3;
                            dotImageValue = 1;
                            break;
                        default:
                            dotImageFile = R.drawable.loading_dot1;
                    }
                    // dotImageView must already exist. initCommunicationTest creates it before
                    // setting waitingDots and starting the animation.
                    dotImageView.imageView.setImageResource(dotImageFile);
                }

                @Override
                public void onFinish() {
                    startWaitingDots();
                }
            }.start();
        }
    }

    /**
     * Shows the tick beside the treatment that appData.isSalt selects and hides the other one.
     * saltTap and chlorineTap call it after changing the flag; createStep1 calls it to restore the
     * earlier choice. Both tick views must already be built.
     */
    private void getUserWaterTreatmentChoise() {

        if (appData.isSalt) {
            validationSaltImageView.imageView.setVisibility(View.VISIBLE);
            validationChlorineImageView.imageView.setVisibility(View.INVISIBLE);
        }
        else {
            validationSaltImageView.imageView.setVisibility(View.INVISIBLE);
            validationChlorineImageView.imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the saved area and volume back into the step 2 fields. A saved "0" leaves the field
     * empty so its hint shows; any other text, including an empty string, is written back as it
     * is.
     */
    private void getUserSurfaceWaterChoise() {

        if (!appData.poolAreaRead.equals("0")) {
            surfaceArea.editText.setText(appData.poolAreaRead);
        }
        if (!appData.waterVolumeRead.equals("0")) {
            waterVolume.editText.setText(appData.waterVolumeRead);
        }
    }

    /**
     * Restores the saved network name and password into the fields just built. An empty saved
     * value leaves the field showing its hint.
     */
    private void getUserNetworksChoise() {

        if (!currentNetworkID.equals("")) {
            networkID.editText.setText(currentNetworkID);
        }
        if (!currentNetworkPass.equals("")) {
            networkPass.editText.setText(currentNetworkPass);
        }
    }

    /**
     * Same pattern for the system name: an empty saved name means there is nothing to restore.
     */
    private void getSystemNameChoise() {

        if (!currentSystemName.equals("")) {
            systemName.editText.setText(currentSystemName);
        }
    }

    /**
     * Redraws the yes or no image to match currentGPSOption. Any other value leaves the image as
     * the builder loaded it, which is the yes image.
     */
    private void getGPSChoise() {

        switch (currentGPSOption) {
            case GPS_YES:
                optionYesNoImageView.imageView.setImageResource(optionYesImageFile);
                break;
            case GPS_NO:
                optionYesNoImageView.imageView.setImageResource(optionNoImageFile);
                break;
        }
    }


    /**
     * Step 0 screen: a title and two stacked image buttons. The upper button chooses the
     * CFLOAT_CHOICE path and the lower one CFLOAT_HOME_CHOICE.
     */
    private void createInitSetupStart() {

        double choiceLeftMargin;

        // Set true only here; both path intro screens set it false.
        appData.isInInitSetup = true;

        // Phones get a proportional button size of 0.75 and tablets 0.6, each with its own
        // drawables. The exit and next heights are 8% and 12% of screenHeight on both device
        // types.
        if (guinchoKit.isPhone) {

            choiceLeftMargin = 0.75;
            cFloatSelectedFile = R.drawable.cfloat_setup_button;
            cFloatHomeSelectedFile = R.drawable.cfloat_home_setup_button;
            exitViewHeight = guinchoKit.screenHeight * 0.08;
            nextViewHeight = guinchoKit.screenHeight * 0.12;
        }
        else {

            choiceLeftMargin = 0.6;
            cFloatSelectedFile = R.drawable.cfloat_setup_button_tablet;
            cFloatHomeSelectedFile = R.drawable.cfloat_home_setup_button_tablet;
            exitViewHeight = guinchoKit.screenHeight * 0.08;
            nextViewHeight = guinchoKit.screenHeight * 0.12;
        }

        titleLabel = new UITextView(guinchoKit);
        // The title's horizontal size is screenWidth minus a tenth of it, so 972 for a screenWidth
        // of 1080. It is given 0.05 and 0.12 of screenHeight as its vertical values.
        guinchoKit.addTextViewToScreen("Please select which system you wish to setup", titleLabel, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1, guinchoKit.screenHeight * 0.05, guinchoKit.screenWidth - guinchoKit.screenWidth * 0.1, guinchoKit.screenHeight * 0.12, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        titleLabel.setTypeface(appData.avenirNextRegular);
        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);

        cFloatSelectedImage = new UIImage(guinchoKit);
        cFloatSelectedImageView = new UIImageView(guinchoKit);

        // The two buttons differ only in their drawable and in the value passed after them: 0.18
        // for the first and 0.56 for the second, both in proportional mode.
        guinchoKit.addImageToScreen(cFloatSelectedFile, cFloatSelectedImage, cFloatSelectedImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.18, choiceLeftMargin, -1, guinchoKit.G_NIL_FRAME);

        cFloatHomeSelectedImage = new UIImage(guinchoKit);
        cFloatHomeSelectedImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(cFloatHomeSelectedFile, cFloatHomeSelectedImage, cFloatHomeSelectedImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.56, choiceLeftMargin, -1, guinchoKit.G_NIL_FRAME);

        // Tapping either button records userChoice and draws that path's intro screen.
        cFloatSelectedImageView.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceCfloat();
            }
        });

        cFloatHomeSelectedImageView.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceCfloatHome();
            }
        });
    }


    /**
     * Intro screen of the CFLOAT_HOME_CHOICE path. It clears setupView itself, because
     * choiceCfloatHome and backToStartHomeSetup call it directly instead of going through
     * createViewFromStepCFloatHome. Its exit box returns to the choice screen. Its Next box calls
     * nextCfloatHome with currentStep at 0, which moves to step 1.
     */
    private void createCfloatHomeSetupStart() {

        double exitLeftMargin, exitTopMargin, exitWidthMargin, exitHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        appData.isInInitSetup = false;

        setupView.container.removeAllViews();

        if (guinchoKit.isPhone) {

            setupImageFile = R.drawable.setup_home_start;
            exitViewHeight = guinchoKit.screenHeight * 0.08;
            nextViewHeight = guinchoKit.screenHeight * 0.12;
        }
        else {

            setupImageFile = R.drawable.setup_home_start_tablet;
            exitViewHeight = guinchoKit.screenHeight * 0.08;
            nextViewHeight = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        // Every wizard screen is one background image placed with G_CENTERED_ON_PARENT on both
        // axes, at a proportional size of 0.88 on phones or 0.95 on tablets. The tap boxes are
        // then added to setupImageView.cView, using fractions of that image's frame, so they
        // follow the drawing on any screen size.
        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {
            // Phone exit box: left value 0, top value 8% of screenHeight, sizes 0.16 of frame.sX
            // and 0.09 of frame.sY.
            exitWidthMargin = (setupImageView.frame.sX * 0.16);
            exitHeightMargin = (setupImageView.frame.sY * 0.09);

            exitLeftMargin = 0.0;
            exitTopMargin = guinchoKit.screenHeight * 0.08;

            // Phone Next box: left value 0.18 of frame.sX and a span of frame.sX minus twice that.
            // With frame.sX at 1000 it runs from 180 to 820, leaving equal 180 margins on both
            // sides.
            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);

        }
        else {

            // On tablets the exit box and the Next box share a left value of 0.22 of frame.sX.
            // With frame.sX at 1000 the Next box starts at 220 and spans 560.
            exitLeftMargin = (setupImageView.frame.sX * 0.22);
            exitTopMargin = guinchoKit.screenHeight * 0.09;
            exitWidthMargin = (setupImageView.frame.sX * 0.12);
            exitHeightMargin = (setupImageView.frame.sY * 0.09);

            nextLeftMargin = exitLeftMargin;
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (exitLeftMargin * 2);
        }

        exitView = new UIView(guinchoKit);
        // Both boxes are children of the image's cView, so their values are measured within the
        // image rather than the screen.
        guinchoKit.addUIViewToScreen(exitView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, exitLeftMargin, exitTopMargin, exitWidthMargin, exitHeightMargin, guinchoKit.G_NIL_FRAME);

        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, exitViewHeight, guinchoKit.G_NIL_FRAME);

        // Exit returns to the path choice; Next goes through nextCfloatHome, which increments
        // currentStep from 0.
        exitView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToSelectSystem();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextCfloatHome();
            }
        });
    }


    /**
     * Note screen at step 1 of the home path. Back calls backToStartHomeSetup, which drops
     * currentStep to 0 and redraws the intro. Next builds createStep1Home directly, so currentStep
     * stays 1 and nextCfloatHome on that screen validates the network fields.
     */
    private void showCloatHomeStepNote() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_alert;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_alert_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {

            arrowLeftMargin = 0.0;
            arrowTopMargin = guinchoKit.screenHeight * 0.08;
            arrowWidthMargin = (setupImageView.frame.sX * 0.16);
            arrowHeightMargin = (setupImageView.frame.sY * 0.09);

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);
        }
        else {

            arrowLeftMargin = (setupImageView.frame.sX * 0.22);
            arrowTopMargin = guinchoKit.screenHeight * 0.09;
            arrowWidthMargin = (setupImageView.frame.sX * 0.12);
            arrowHeightMargin = (setupImageView.frame.sY * 0.09);

            nextLeftMargin = arrowLeftMargin;
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (arrowLeftMargin * 2);
        }

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);

        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, exitViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToStartHomeSetup();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createStep1Home();
            }
        });
    }


    /**
     * Home-path network screen: background, Next box, back and forward arrows, a network name
     * field, a password field below it and a show-password toggle. Both the forward arrow and Next
     * call nextCfloatHome. The back arrow returns to the intro through backToStartHomeSetup, not
     * to the note screen.
     */
    private void createStep1Home() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_home_page1;
            showPasswordImageFile = R.drawable.show_password_empty;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_home_page1_tablet;
            showPasswordImageFile = R.drawable.show_password_empty;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        // Reset here so the toggle call further down always leaves the password masked when the
        // screen opens.
        showPasswordField = false;

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        // The back arrow is a square of arrowsSize, 9% of screenHeight. On phones it sits at left
        // value 0 with a top value of 0.09 of frame.sY; on tablets at 0.2 of frame.sX and 0.1 of
        // frame.sY.
        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);

            arrowLeftMargin = 0.0;
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;


        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);

            arrowLeftMargin = (setupImageView.frame.sX * 0.2);
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        // Forward arrow. On phones its left value is frame.sX minus arrowsSize, so the square ends
        // exactly at frame.sX. On tablets it starts at 0.66 of frame.sX.
        if (guinchoKit.isPhone) {

            arrowLeftMargin = (setupImageView.frame.sX - arrowsSize);
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        else {

            arrowLeftMargin = setupImageView.frame.sX * 0.66;
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        arrowNextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowNextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        double imageWidthMargin, imageHeightMargin;
        double imageTopMargin, imageLeftMargin;

        CGRect networkFrame;


        if (guinchoKit.isPhone) {

            // Field box: left value 0.52 of frame.sX and a span of frame.sX minus 0.58 of it. With
            // frame.sX at 1000 it covers 520 to 940; the tablet version covers 540 to 960.
            imageLeftMargin = setupImageView.frame.sX * 0.52;
            imageTopMargin = setupImageView.frame.sY * 0.43;
            imageWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.58);
            imageHeightMargin = nextViewHeight;
        }
        else {
            imageLeftMargin = setupImageView.frame.sX * 0.54;
            imageTopMargin = setupImageView.frame.sY * 0.45;
            imageWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.58);
            imageHeightMargin = guinchoKit.screenHeight * 0.05;
        }

        networkFrame = new CGRect();
        networkFrame.CGRectMake(imageLeftMargin, imageTopMargin, imageWidthMargin, imageHeightMargin);
        // EditTextView is built from the CGRect. Its text is right-aligned, and the keyboard's
        // action key is Done, which the listener below turns into a save.
        networkID = new EditTextView(guinchoKit);
        networkID.initWithFrame(networkFrame, "");
        networkID.editText.setBackgroundColor(Color.TRANSPARENT);
        networkID.setTextColor(Color.BLACK);
        networkID.setTypeface(appData.avenirNextMedium);
        networkID.editText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        networkID.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The no-suggestions flag stops the keyboard from offering word suggestions for the
        // network name.
        networkID.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        networkID.editText.setHint("Add");
        networkID.editText.setHintTextColor(Color.LTGRAY);
        setupImageView.cView.addUIView(networkID.cView);

        // hasFocus is ignored, so this runs on both gaining and losing focus, and whichever
        // listener runs last sets the colours. Moving from the name to the password leaves the
        // password white and the name transparent.
        networkID.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                networkPass.editText.setBackgroundColor(Color.TRANSPARENT);
                networkID.editText.setBackgroundColor(Color.WHITE);
            }
        });
        // On Done it records NETWORK_ID, so closeKeyboard copies both network fields into
        // currentNetworkID and currentNetworkPass. Returning false leaves the framework's default
        // Done handling in place.
        networkID.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    auxBarButtonItem = NETWORK_ID;
                    closeKeyboard();
                    networkID.editText.setBackgroundColor(Color.TRANSPARENT);
                    handled = false;
                }
                return handled;
            }
        });

        if (guinchoKit.isPhone) {

            imageLeftMargin = setupImageView.frame.sX * 0.52;
            // The password box sits under the name box: networkID.frame.pY plus
            // networkID.frame.sY, plus 6 on phones or 1.5% of screenHeight on tablets. The name
            // field must be laid out first for this value to be right.
            imageTopMargin = networkID.frame.pY + networkID.frame.sY + 6;
            imageWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.58);
            imageHeightMargin = nextViewHeight;
        }
        else {
            imageLeftMargin = setupImageView.frame.sX * 0.54;
            imageTopMargin = networkID.frame.pY + networkID.frame.sY + guinchoKit.screenHeight * 0.015;
            imageWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.58);
            imageHeightMargin = guinchoKit.screenHeight * 0.05;
        }

        networkFrame = new CGRect();
        networkFrame.CGRectMake(imageLeftMargin, imageTopMargin, imageWidthMargin, imageHeightMargin);
        networkPass = new EditTextView(guinchoKit);
        networkPass.initWithFrame(networkFrame, "");
        networkPass.editText.setBackgroundColor(Color.TRANSPARENT);
        networkPass.setTextColor(Color.BLACK);
        networkPass.setTypeface(appData.avenirNextMedium);
        networkPass.editText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        // No input type is set here; switchShowPasswordFieldSecurityEntry sets one below.
        networkPass.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        networkPass.editText.setHint("Add");
        networkPass.editText.setHintTextColor(Color.LTGRAY);

        setupImageView.cView.addUIView(networkPass.cView);

        networkPass.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                networkID.editText.setBackgroundColor(Color.TRANSPARENT);
                networkPass.editText.setBackgroundColor(Color.WHITE);
            }
        });
        networkPass.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    auxBarButtonItem = NETWORK_PASS;
                    closeKeyboard();
                    networkPass.editText.setBackgroundColor(Color.TRANSPARENT);
                    handled = false;
                }
                return handled;
            }
        });

        // Toggle image: left value 0.28 of frame.sX and top value 0.67 of frame.sY on phones, or
        // 0.36 and 0.61 on tablets, with a proportional size of 0.07 or 0.06.
        if (guinchoKit.isPhone) {
            imageLeftMargin = setupImageView.frame.sX * 0.28;
            imageTopMargin = setupImageView.frame.sY * 0.67;
            imageWidthMargin = 0.07;
        }
        else {
            imageLeftMargin = setupImageView.frame.sX * 0.36;
            imageTopMargin = setupImageView.frame.sY * 0.61;
            imageWidthMargin = 0.06;
        }

        showPasswordImage = new UIImage(guinchoKit);
        showPasswordImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(showPasswordImageFile, showPasswordImage, showPasswordImageView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, imageLeftMargin, imageTopMargin, imageWidthMargin, -1, guinchoKit.G_NIL_FRAME);

        // Masks the password. It has to come after networkPass and the toggle image exist, since
        // it changes both. getUserNetworksChoise then puts back any saved values.
        switchShowPasswordFieldSecurityEntry();

        getUserNetworksChoise();

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToStartHomeSetup();
            }
        });

        arrowNextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextCfloatHome();
            }
        });

        showPasswordImageView.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchShowPasswordFieldSecurityEntry();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextCfloatHome();
            }
        });
    }


    /**
     * Home-path system name screen. Back runs backCfloatHome, which saves the name and returns to
     * step 1. Both forward controls run nextCfloatHome, which refuses an empty name.
     */
    private void createStep2Home() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_home_page2;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_home_page2_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);

            arrowLeftMargin = 0.0;
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;


        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);

            arrowLeftMargin = (setupImageView.frame.sX * 0.2);
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        if (guinchoKit.isPhone) {

            arrowLeftMargin = (setupImageView.frame.sX - arrowsSize);
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        else {

            arrowLeftMargin = setupImageView.frame.sX * 0.66;
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        arrowNextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowNextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);

        double imageWidthMargin, imageHeightMargin;
        double imageTopMargin, imageLeftMargin;

        CGRect networkFrame;

        if (guinchoKit.isPhone) {

            // Same field-box arithmetic as the network name field: 520 to 940 for a frame.sX of
            // 1000 on phones.
            imageLeftMargin = setupImageView.frame.sX * 0.52;
            imageTopMargin = setupImageView.frame.sY * 0.43;
            imageWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.58);
            imageHeightMargin = nextViewHeight;
        }
        else {
            imageLeftMargin = setupImageView.frame.sX * 0.54;
            imageTopMargin = setupImageView.frame.sY * 0.45;
            imageWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.58);
            imageHeightMargin = guinchoKit.screenHeight * 0.05;
        }

        networkFrame = new CGRect();
        networkFrame.CGRectMake(imageLeftMargin, imageTopMargin, imageWidthMargin, imageHeightMargin);
        systemName = new EditTextView(guinchoKit);
        systemName.initWithFrame(networkFrame, "");
        systemName.editText.setBackgroundColor(Color.TRANSPARENT);
        systemName.setTextColor(Color.BLACK);
        systemName.setTypeface(appData.avenirNextMedium);
        systemName.editText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        systemName.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        systemName.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        systemName.editText.setHint("Add");
        systemName.editText.setHintTextColor(Color.LTGRAY);

        setupImageView.cView.addUIView(systemName.cView);

        // This listener only turns the field white; Done turns it transparent again.
        systemName.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                systemName.editText.setBackgroundColor(Color.WHITE);
            }
        });
        systemName.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    auxBarButtonItem = SYSTEM_NAME;
                    closeKeyboard();
                    systemName.editText.setBackgroundColor(Color.TRANSPARENT);
                    handled = false;
                }
                return handled;
            }
        });

        // Restores a saved name after the field exists.
        getSystemNameChoise();

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backCfloatHome();
            }
        });

        arrowNextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextCfloatHome();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextCfloatHome();
            }
        });
    }


    /**
     * Home-path GPS screen: a yes/no image with two tap boxes over it. yesTap and noTap set
     * currentGPSOption and swap the image. nextCfloatHome then either reads a location or skips
     * it.
     */
    private void createStep3Home() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        optionNoImageFile = R.drawable.setup_page5_no;
        optionYesImageFile = R.drawable.setup_page5_yes;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_home_page3;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
            yesNoViewHeight = guinchoKit.screenHeight * 0.10;
        }
        else {
            setupImageFile = R.drawable.setup_home_page3_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
            yesNoViewHeight = guinchoKit.screenHeight * 0.10;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);

            arrowLeftMargin = 0.0;
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;


        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);

            arrowLeftMargin = (setupImageView.frame.sX * 0.2);
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        if (guinchoKit.isPhone) {

            arrowLeftMargin = (setupImageView.frame.sX - arrowsSize);
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        else {

            arrowLeftMargin = setupImageView.frame.sX * 0.66;
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        arrowNextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowNextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);

        double imageWidthMargin, imageHeightMargin;
        double imageTopMargin, imageLeftMargin;

        // This 0.55 is passed in the same argument position where the other images pass
        // constraintWidth, with proportional mode.
        imageTopMargin = 0.55;

        optionYesNoImage = new UIImage(guinchoKit);
        optionYesNoImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(optionYesImageFile, optionYesNoImage, optionYesNoImageView, setupImageView.cView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, imageTopMargin, -1, guinchoKit.G_NIL_FRAME);


        yesView = new UIView(guinchoKit);
        // Yes box: a square of yesNoViewHeight, 10% of screenHeight, with a left value of 0.22 of
        // frame.sX and a top value of 0.44 of frame.sY.
        guinchoKit.addUIViewToScreen(yesView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, (setupImageView.frame.sX * 0.22), (setupImageView.frame.sY * 0.44), yesNoViewHeight, yesNoViewHeight, guinchoKit.G_NIL_FRAME);


        if (guinchoKit.isPhone) {

            // The phone No box starts at yesView.frame.pX plus 1.75 times yesView.frame.sX; with
            // values of 220 and 100 that is 395. Tablets use a fixed 0.64 of frame.sX.
            imageLeftMargin = yesView.frame.pX + (yesView.frame.sX * 1.75);
            imageTopMargin = setupImageView.frame.sY * 0.44;
            imageWidthMargin = yesNoViewHeight;
            imageHeightMargin = yesNoViewHeight;
        }
        else {
            imageLeftMargin = (setupImageView.frame.sX * 0.64);
            imageTopMargin = setupImageView.frame.sY * 0.44;
            imageWidthMargin = yesNoViewHeight;
            imageHeightMargin = yesNoViewHeight;
        }
        noView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(noView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, imageLeftMargin, imageTopMargin, imageWidthMargin, imageHeightMargin, guinchoKit.G_NIL_FRAME);

        // Restores the earlier choice, so returning to this screen keeps No if it was picked.
        getGPSChoise();

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backCfloatHome();
            }
        });

        arrowNextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextCfloatHome();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextCfloatHome();
            }
        });

        yesView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesTap();
            }
        });

        noView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noTap();
            }
        });
    }

    /**
     * Final home-path screen, with no inputs. Next and the forward arrow start the gateway test
     * through checkForNetworkAndInitTest; back returns to the GPS screen.
     */
    private void createStep4Home() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_home_page4;
            nextViewHeight = guinchoKit.screenHeight * 0.12;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_home_page4_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.12;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);

            arrowLeftMargin = 0.0;
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;


        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);

            arrowLeftMargin = (setupImageView.frame.sX * 0.2);
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        if (guinchoKit.isPhone) {

            arrowLeftMargin = (setupImageView.frame.sX - arrowsSize);
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        else {

            arrowLeftMargin = setupImageView.frame.sX * 0.66;
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        arrowNextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowNextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backCfloatHome();
            }
        });

        arrowNextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForNetworkAndInitTest();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForNetworkAndInitTest();
            }
        });
    }


    /**
     * Intro screen of the CFLOAT_CHOICE path, laid out like the home intro. Its Next runs nextTap
     * with currentStep at 0, which increments it to STEP1 and draws createStep1.
     */
    private void createCfloatSetupStart() {

        double nextLeftMargin, nextTopMargin, nextWidthMargin;
        double exitLeftMargin, exitTopMargin, exitWidthMargin, exitHeightMargin;

        appData.isInInitSetup = false;

        setupView.container.removeAllViews();

        if (guinchoKit.isPhone) {

            setupImageFile = R.drawable.setup_cfloat;
            exitViewHeight = guinchoKit.screenHeight * 0.08;
            nextViewHeight = guinchoKit.screenHeight * 0.12;
        }
        else {

            setupImageFile = R.drawable.setup_cfloat_tablet;
            exitViewHeight = guinchoKit.screenHeight * 0.08;
            nextViewHeight = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {
            exitWidthMargin = (setupImageView.frame.sX * 0.16);
            exitHeightMargin = (setupImageView.frame.sY * 0.09);

            exitLeftMargin = 0.0;
            exitTopMargin = guinchoKit.screenHeight * 0.08;

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);

        }
        else {

            exitLeftMargin = (setupImageView.frame.sX * 0.22);
            exitTopMargin = guinchoKit.screenHeight * 0.09;
            exitWidthMargin = (setupImageView.frame.sX * 0.12);
            exitHeightMargin = (setupImageView.frame.sY * 0.09);

            nextLeftMargin = exitLeftMargin;
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (exitLeftMargin * 2);
        }

        exitView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(exitView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, exitLeftMargin, exitTopMargin, exitWidthMargin, exitHeightMargin, guinchoKit.G_NIL_FRAME);

        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, exitViewHeight, guinchoKit.G_NIL_FRAME);

        exitView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToSelectSystem();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });
    }


    /**
     * Step 1 of CFLOAT_CHOICE: two tap rows, salt above chlorine, each holding a tick image. A tap
     * stores appData.isSalt, and getUserWaterTreatmentChoise shows the matching tick. Back runs
     * backToStartSetup, which returns to the intro with currentStep at 0.
     */
    private void createStep1() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;
        double validation_leftMargin;
        double viewWidthMargin, viewHeightMargin, validationTopMargin, validationWidthMargin;

        if (guinchoKit.isPhone) {

            setupImageFile = R.drawable.setup_page1;
            validationImageFile = R.drawable.validation_black_2x;

            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {

            setupImageFile = R.drawable.setup_page1_tablet;
            validationImageFile = R.drawable.validation_black_2x;

            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);

            arrowLeftMargin = 0.0;
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;


        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);

            arrowLeftMargin = (setupImageView.frame.sX * 0.2);
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        if (guinchoKit.isPhone) {

            arrowLeftMargin = (setupImageView.frame.sX - arrowsSize);
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        else {

            arrowLeftMargin = setupImageView.frame.sX * 0.66;
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        arrowNextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowNextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);


        validationWidthMargin = 0.05;

        if (guinchoKit.isPhone) {

            viewWidthMargin = 0.0;

            // The salt row's top value is 0.43 of frame.sY on phones or 0.45 on tablets, and its
            // span value is all of frame.sX.
            nextTopMargin = setupImageView.frame.sY * 0.43;
            nextWidthMargin = setupImageView.frame.sX;
            viewHeightMargin = nextViewHeight;
        }
        else {

            viewWidthMargin = 0.0;

            nextTopMargin = setupImageView.frame.sY * 0.45;
            nextWidthMargin = setupImageView.frame.sX;
            viewHeightMargin = guinchoKit.screenHeight * 0.05;
        }
        saltView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(saltView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, viewWidthMargin, nextTopMargin, nextWidthMargin, viewHeightMargin, guinchoKit.G_NIL_FRAME);


        if (guinchoKit.isPhone) {

            // The tick's left value is the row's frame.sX minus 15% of screenWidth; with 950 and
            // 1080 that is 950 minus 162, or 788. Its top value is 0.4 of the row's frame.sY on
            // phones and 0.3 on tablets.
            validation_leftMargin = saltView.frame.sX - (guinchoKit.screenWidth * 0.15);
            validationTopMargin = saltView.frame.sY * 0.4;
        }
        else {

            validation_leftMargin = saltView.frame.sX - (guinchoKit.screenWidth * 0.15);
            validationTopMargin = saltView.frame.sY * 0.3;
        }

        validationSaltImage = new UIImage(guinchoKit);
        validationSaltImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(validationImageFile, validationSaltImage, validationSaltImageView, saltView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, validation_leftMargin, validationTopMargin, validationWidthMargin, -1, guinchoKit.G_NIL_FRAME);


        if (guinchoKit.isPhone) {

            viewWidthMargin = 0.0;

            // The chlorine row follows the salt row: saltView.frame.pY plus saltView.frame.sY,
            // plus a gap of 5 on phones or 1.5% of screenHeight on tablets.
            nextTopMargin = saltView.frame.pY + saltView.frame.sY + 5;
            nextWidthMargin = setupImageView.frame.sX;
            viewHeightMargin = nextViewHeight;
        }
        else {

            viewWidthMargin = 0.0;

            nextTopMargin = saltView.frame.pY + saltView.frame.sY + guinchoKit.screenHeight * 0.015;
            nextWidthMargin = setupImageView.frame.sX;
            viewHeightMargin = guinchoKit.screenHeight * 0.05;
        }
        chlorineView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(chlorineView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, viewWidthMargin, nextTopMargin, nextWidthMargin, viewHeightMargin, guinchoKit.G_NIL_FRAME);


        if (guinchoKit.isPhone) {

            validation_leftMargin = chlorineView.frame.sX - (guinchoKit.screenWidth * 0.15);
            validationTopMargin = chlorineView.frame.sY * 0.4;
        }
        else {

            validation_leftMargin = chlorineView.frame.sX - (guinchoKit.screenWidth * 0.15);
            validationTopMargin = chlorineView.frame.sY * 0.3;
        }

        validationChlorineImage = new UIImage(guinchoKit);
        validationChlorineImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(validationImageFile, validationChlorineImage, validationChlorineImageView, chlorineView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, validation_leftMargin, validationTopMargin, validationWidthMargin, -1, guinchoKit.G_NIL_FRAME);

        // Runs after both ticks exist, because it sets the visibility of each one.
        getUserWaterTreatmentChoise();

        saltView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saltTap();
            }
        });

        chlorineView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chlorineTap();
            }
        });

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToStartSetup();
            }
        });

        arrowNextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });
    }


    /**
     * Step 2 of CFLOAT_CHOICE: a numeric surface-area field with the water-volume field below it.
     * backTap and nextTap copy both texts into appData exactly as typed, so an empty field is
     * stored as an empty string. Pressing Done on an empty field stores "0" instead.
     */
    private void createStep2() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_page2;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_page2_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);

            arrowLeftMargin = 0.0;
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;


        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);

            arrowLeftMargin = (setupImageView.frame.sX * 0.2);
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        if (guinchoKit.isPhone) {

            arrowLeftMargin = (setupImageView.frame.sX - arrowsSize);
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        else {

            arrowLeftMargin = setupImageView.frame.sX * 0.66;
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        arrowNextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowNextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        double imageWidthMargin, imageHeightMargin;
        double imageTopMargin, imageLeftMargin;

        CGRect networkFrame;


        if (guinchoKit.isPhone) {

            imageLeftMargin = setupImageView.frame.sX * 0.52;
            imageTopMargin = setupImageView.frame.sY * 0.43;
            imageWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.58);
            imageHeightMargin = nextViewHeight;
        }
        else {
            imageLeftMargin = setupImageView.frame.sX * 0.54;
            imageTopMargin = setupImageView.frame.sY * 0.45;
            imageWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.58);
            imageHeightMargin = guinchoKit.screenHeight * 0.05;
        }

        networkFrame = new CGRect();
        networkFrame.CGRectMake(imageLeftMargin, imageTopMargin, imageWidthMargin, imageHeightMargin);
        surfaceArea = new EditTextView(guinchoKit);
        surfaceArea.initWithFrame(networkFrame, "");
        surfaceArea.editText.setBackgroundColor(Color.TRANSPARENT);
        surfaceArea.setTextColor(Color.BLACK);
        surfaceArea.setTypeface(appData.avenirNextMedium);
        surfaceArea.editText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        surfaceArea.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Accepts signed decimal numbers.
        surfaceArea.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        surfaceArea.editText.setHint("Add");
        surfaceArea.editText.setHintTextColor(Color.LTGRAY);

        setupImageView.cView.addUIView(surfaceArea.cView);

        // Unlike the home network fields, both focus listeners here keep both fields transparent.
        surfaceArea.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                waterVolume.editText.setBackgroundColor(Color.TRANSPARENT);
                surfaceArea.editText.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        surfaceArea.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    auxBarButtonItem = SURFACE_AREA;
                    closeKeyboard();
                    surfaceArea.editText.setBackgroundColor(Color.TRANSPARENT);
                    handled = false;
                }
                return handled;
            }
        });


        if (guinchoKit.isPhone) {

            imageLeftMargin = setupImageView.frame.sX * 0.52;
            // The volume box goes under the area box with the same gap of 6, or 1.5% of
            // screenHeight, used for the network fields.
            imageTopMargin = surfaceArea.frame.pY + surfaceArea.frame.sY + 6;
            imageWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.58);
            imageHeightMargin = nextViewHeight;
        }
        else {
            imageLeftMargin = setupImageView.frame.sX * 0.54;
            imageTopMargin = surfaceArea.frame.pY + surfaceArea.frame.sY + guinchoKit.screenHeight * 0.015;
            imageWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.58);
            imageHeightMargin = guinchoKit.screenHeight * 0.05;
        }

        networkFrame = new CGRect();
        networkFrame.CGRectMake(imageLeftMargin, imageTopMargin, imageWidthMargin, imageHeightMargin);
        waterVolume = new EditTextView(guinchoKit);
        waterVolume.initWithFrame(networkFrame, "");
        waterVolume.editText.setBackgroundColor(Color.TRANSPARENT);
        waterVolume.setTextColor(Color.BLACK);
        waterVolume.setTypeface(appData.avenirNextMedium);
        waterVolume.editText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        waterVolume.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        waterVolume.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        waterVolume.editText.setHint("Add");
        waterVolume.editText.setHintTextColor(Color.LTGRAY);

        setupImageView.cView.addUIView(waterVolume.cView);

        waterVolume.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                surfaceArea.editText.setBackgroundColor(Color.TRANSPARENT);
                waterVolume.editText.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        waterVolume.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    auxBarButtonItem = WATER_VOLUME;
                    closeKeyboard();
                    waterVolume.editText.setBackgroundColor(Color.TRANSPARENT);
                    handled = false;
                }
                return handled;
            }
        });

        // The restore runs last, after both fields are in place.
        getUserSurfaceWaterChoise();

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTap();
            }
        });

        arrowNextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });
    }


    /**
     * Step 3 note screen of CFLOAT_CHOICE. Back runs backTap at STEP3. Next builds createStep3
     * with currentStep still 3.
     */
    private void showCloatStepNote() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_alert;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_alert_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {

            arrowLeftMargin = 0.0;
            arrowTopMargin = guinchoKit.screenHeight * 0.08;
            arrowWidthMargin = (setupImageView.frame.sX * 0.16);
            arrowHeightMargin = (setupImageView.frame.sY * 0.09);

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);
        }
        else {

            arrowLeftMargin = (setupImageView.frame.sX * 0.22);
            arrowTopMargin = guinchoKit.screenHeight * 0.09;
            arrowWidthMargin = (setupImageView.frame.sX * 0.12);
            arrowHeightMargin = (setupImageView.frame.sY * 0.09);

            nextLeftMargin = arrowLeftMargin;
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (arrowLeftMargin * 2);
        }

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);

        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, exitViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTap();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createStep3();
            }
        });
    }


    /**
     * Network name and password screen of CFLOAT_CHOICE. The layout matches createStep1Home, but
     * it uses its own drawables and focus listeners that keep both fields transparent. Back and
     * forward run backTap and nextTap, and nextTap rejects an empty name or password.
     */
    private void createStep3() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;
        double fieldHeight;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_page3;
            showPasswordImageFile = R.drawable.show_password_empty;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_page3_tablet;
            showPasswordImageFile = R.drawable.show_password_empty;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        // Reset so the toggle below opens the screen with the password masked.
        showPasswordField = false;

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);

            arrowLeftMargin = 0.0;
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;


        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);

            arrowLeftMargin = (setupImageView.frame.sX * 0.2);
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        if (guinchoKit.isPhone) {

            arrowLeftMargin = (setupImageView.frame.sX - arrowsSize);
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        else {

            arrowLeftMargin = setupImageView.frame.sX * 0.66;
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        arrowNextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowNextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        // Name field box: left value 0.52 of frame.sX and a span of frame.sX minus 0.58 of it, so
        // 520 to 940 for a frame.sX of 1000. Tablets start at 0.54.
        if (guinchoKit.isPhone) {

            nextWidthMargin = (setupImageView.frame.sX - (setupImageView.frame.sX * 0.58));
            nextTopMargin = (setupImageView.frame.sY * 0.43);
            nextLeftMargin = (setupImageView.frame.sX * 0.52);
            fieldHeight = nextViewHeight;
        }
        else {

            nextWidthMargin = (setupImageView.frame.sX - (setupImageView.frame.sX * 0.58));
            nextTopMargin = (setupImageView.frame.sY * 0.45);
            nextLeftMargin = (setupImageView.frame.sX * 0.54);
            fieldHeight = guinchoKit.screenHeight * 0.05;
        }
        CGRect networkFrame = new CGRect();
        networkFrame.CGRectMake(nextLeftMargin, nextTopMargin, nextWidthMargin, fieldHeight);
        networkID = new EditTextView(guinchoKit);
        networkID.initWithFrame(networkFrame, "");
        networkID.editText.setBackgroundColor(Color.TRANSPARENT);
        networkID.setTextColor(Color.BLACK);
        networkID.setTypeface(appData.avenirNextMedium);
        networkID.editText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        networkID.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        networkID.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        networkID.editText.setHint("Add");
        networkID.editText.setHintTextColor(Color.LTGRAY);
        setupImageView.cView.addUIView(networkID.cView);

        networkID.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                networkPass.editText.setBackgroundColor(Color.TRANSPARENT);
                networkID.editText.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        networkID.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    auxBarButtonItem = NETWORK_ID;
                    closeKeyboard();
                    networkID.editText.setBackgroundColor(Color.TRANSPARENT);
                    handled = false;
                }
                return handled;
            }
        });

        if (guinchoKit.isPhone) {

            nextLeftMargin = setupImageView.frame.sX * 0.52;
            // The password box is stacked below the name box with a gap of 6, or 1.5% of
            // screenHeight on tablets.
            nextTopMargin = networkID.frame.pY + networkID.frame.sY + 6;
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.58);
            fieldHeight = nextViewHeight;
        }
        else {
            nextLeftMargin = setupImageView.frame.sX * 0.54;
            nextTopMargin = networkID.frame.pY + networkID.frame.sY + guinchoKit.screenHeight * 0.015;
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.58);
            fieldHeight = guinchoKit.screenHeight * 0.05;
        }

        networkFrame = new CGRect();
        networkFrame.CGRectMake(nextLeftMargin, nextTopMargin, nextWidthMargin, fieldHeight);
        networkPass = new EditTextView(guinchoKit);
        networkPass.initWithFrame(networkFrame, "");
        networkPass.editText.setBackgroundColor(Color.TRANSPARENT);
        networkPass.setTextColor(Color.BLACK);
        networkPass.setTypeface(appData.avenirNextMedium);
        networkPass.editText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        networkPass.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        networkPass.editText.setHint("Add");
        networkPass.editText.setHintTextColor(Color.LTGRAY);
        setupImageView.cView.addUIView(networkPass.cView);

        networkPass.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                networkID.editText.setBackgroundColor(Color.TRANSPARENT);
                networkPass.editText.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        networkPass.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    auxBarButtonItem = NETWORK_PASS;
                    closeKeyboard();
                    networkPass.editText.setBackgroundColor(Color.TRANSPARENT);
                    handled = false;
                }
                return handled;
            }
        });

        if (guinchoKit.isPhone) {
            nextLeftMargin = setupImageView.frame.sX * 0.28;
            nextTopMargin = setupImageView.frame.sY * 0.67;
            nextWidthMargin = 0.07;
        }
        else {
            nextLeftMargin = setupImageView.frame.sX * 0.36;
            nextTopMargin = setupImageView.frame.sY * 0.61;
            nextWidthMargin = 0.06;
        }

        showPasswordImage = new UIImage(guinchoKit);
        showPasswordImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(showPasswordImageFile, showPasswordImage, showPasswordImageView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, nextLeftMargin, nextTopMargin, nextWidthMargin, -1, guinchoKit.G_NIL_FRAME);

        // Masks the password before the saved values are restored.
        switchShowPasswordFieldSecurityEntry();

        getUserNetworksChoise();

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTap();
            }
        });

        arrowNextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });

        showPasswordImageView.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchShowPasswordFieldSecurityEntry();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });
    }


    /**
     * System name screen of CFLOAT_CHOICE. nextTap at STEP4 stores the text in currentSystemName
     * and refuses an empty one; backTap stores it without checking.
     */
    private void createStep4() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;
        double fieldHeight;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_page4;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_page4_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);

            arrowLeftMargin = 0.0;
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;


        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);

            arrowLeftMargin = (setupImageView.frame.sX * 0.2);
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        if (guinchoKit.isPhone) {

            arrowLeftMargin = (setupImageView.frame.sX - arrowsSize);
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        else {

            arrowLeftMargin = setupImageView.frame.sX * 0.66;
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        arrowNextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowNextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        if (guinchoKit.isPhone) {

            nextWidthMargin = (setupImageView.frame.sX - (setupImageView.frame.sX * 0.58));
            nextTopMargin = (setupImageView.frame.sY * 0.43);
            nextLeftMargin = (setupImageView.frame.sX * 0.52);
            fieldHeight = nextViewHeight;
        }
        else {

            nextWidthMargin = (setupImageView.frame.sX - (setupImageView.frame.sX * 0.58));
            nextTopMargin = (setupImageView.frame.sY * 0.45);
            nextLeftMargin = (setupImageView.frame.sX * 0.54);
            fieldHeight = guinchoKit.screenHeight * 0.05;
        }
        CGRect networkFrame = new CGRect();
        networkFrame.CGRectMake(nextLeftMargin, nextTopMargin, nextWidthMargin, fieldHeight);
        systemName = new EditTextView(guinchoKit);
        systemName.initWithFrame(networkFrame, "");
        systemName.editText.setBackgroundColor(Color.TRANSPARENT);
        systemName.setTextColor(Color.BLACK);
        systemName.setTypeface(appData.avenirNextMedium);
        systemName.editText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        systemName.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        systemName.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        systemName.editText.setHint("Add");
        systemName.editText.setHintTextColor(Color.LTGRAY);

        setupImageView.cView.addUIView(systemName.cView);

        // This listener only clears the background, so on this screen the field never turns white.
        systemName.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                systemName.editText.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        systemName.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    auxBarButtonItem = SYSTEM_NAME;
                    closeKeyboard();
                    systemName.editText.setBackgroundColor(Color.TRANSPARENT);
                    handled = false;
                }
                return handled;
            }
        });

        getSystemNameChoise();

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTap();
            }
        });

        arrowNextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });
    }


    /**
     * GPS yes/no screen of CFLOAT_CHOICE, laid out like createStep3Home. nextTap at STEP5 reads a
     * location only when currentGPSOption is GPS_YES.
     */
    private void createStep5() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;
        double imageWidthMargin, imageHeightMargin;
        double imageTopMargin, imageLeftMargin;


        optionNoImageFile = R.drawable.setup_page5_no;
        optionYesImageFile = R.drawable.setup_page5_yes;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_page5;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
            yesNoViewHeight = guinchoKit.screenHeight * 0.10;
        }
        else {
            setupImageFile = R.drawable.setup_page5_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
            yesNoViewHeight = guinchoKit.screenHeight * 0.10;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);

            arrowLeftMargin = 0.0;
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;


        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);

            arrowLeftMargin = (setupImageView.frame.sX * 0.2);
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        if (guinchoKit.isPhone) {

            arrowLeftMargin = (setupImageView.frame.sX - arrowsSize);
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        else {

            arrowLeftMargin = setupImageView.frame.sX * 0.66;
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        arrowNextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowNextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);

        imageTopMargin = 0.55;

        optionYesNoImage = new UIImage(guinchoKit);
        optionYesNoImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(optionYesImageFile, optionYesNoImage, optionYesNoImageView, setupImageView.cView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, imageTopMargin, -1, guinchoKit.G_NIL_FRAME);


        yesView = new UIView(guinchoKit);
        // The yes box uses the same 0.22 and 0.44 fractions as the home GPS screen.
        guinchoKit.addUIViewToScreen(yesView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, (setupImageView.frame.sX * 0.22), (setupImageView.frame.sY * 0.44), yesNoViewHeight, yesNoViewHeight, guinchoKit.G_NIL_FRAME);


        if (guinchoKit.isPhone) {

            // As on the home screen, the phone No box starts 1.75 times yesView.frame.sX after
            // yesView.frame.pX.
            imageLeftMargin = yesView.frame.pX + (yesView.frame.sX * 1.75);
            imageTopMargin = setupImageView.frame.sY * 0.44;
            imageWidthMargin = yesNoViewHeight;
            imageHeightMargin = yesNoViewHeight;
        }
        else {
            imageLeftMargin = (setupImageView.frame.sX * 0.64);
            imageTopMargin = setupImageView.frame.sY * 0.44;
            imageWidthMargin = yesNoViewHeight;
            imageHeightMargin = yesNoViewHeight;
        }
        noView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(noView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, imageLeftMargin, imageTopMargin, imageWidthMargin, imageHeightMargin, guinchoKit.G_NIL_FRAME);

        getGPSChoise();

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTap();
            }
        });

        arrowNextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });

        yesView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesTap();
            }
        });

        noView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noTap();
            }
        });
    }

    /**
     * Step 6 screen of CFLOAT_CHOICE, with no inputs. nextTap at STEP6 will not advance until the
     * SSID contains the gateway prefix it checks.
     */
    private void createStep6() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_page6;
            nextViewHeight = guinchoKit.screenHeight * 0.12;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_page6_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.12;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);

            arrowLeftMargin = 0.0;
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;


        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);

            arrowLeftMargin = (setupImageView.frame.sX * 0.2);
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        if (guinchoKit.isPhone) {

            arrowLeftMargin = (setupImageView.frame.sX - arrowsSize);
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        else {

            arrowLeftMargin = setupImageView.frame.sX * 0.66;
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        arrowNextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowNextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTap();
            }
        });

        arrowNextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTap();
            }
        });

    }


    /**
     * Last CFLOAT_CHOICE screen. It has a single Next box in the middle of the image, at 0.55 of
     * frame.sY and spanning 0.56 of frame.sX from 0.22, plus both arrows. The forward controls
     * start the gateway test; back returns to step 6.
     */
    private void createStep7() {

        double arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin;
        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_page7;
            nextViewHeight = guinchoKit.screenHeight * 0.12;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_page7_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.12;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);


        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.55);
            nextWidthMargin = setupImageView.frame.sX * 0.56;

            arrowLeftMargin = 0.0;
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;


        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.55);
            nextWidthMargin = setupImageView.frame.sX * 0.56;

            arrowLeftMargin = (setupImageView.frame.sX * 0.2);
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }

        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        arrowBackView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowBackView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);



        if (guinchoKit.isPhone) {

            arrowLeftMargin = (setupImageView.frame.sX - arrowsSize);
            arrowTopMargin = (setupImageView.frame.sY * 0.09);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        else {

            arrowLeftMargin = setupImageView.frame.sX * 0.66;
            arrowTopMargin = (setupImageView.frame.sY * 0.1);
            arrowWidthMargin = arrowsSize;
            arrowHeightMargin = arrowsSize;
        }
        arrowNextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(arrowNextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, arrowLeftMargin, arrowTopMargin, arrowWidthMargin, arrowHeightMargin, guinchoKit.G_NIL_FRAME);

        arrowBackView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTap();
            }
        });

        arrowNextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForNetworkAndInitTest();
            }
        });

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForNetworkAndInitTest();
            }
        });
    }

    /**
     * Package-visible way to show the success screen from outside the wizard's own flow.
     */
    void goToSucessfullyScreen() {
        createSucessfullyScreen();
    }

    /**
     * Success screen. The image depends on userChoice; if neither choice is set, setupImageFile
     * keeps the previous screen's drawable.
     */
    void createSucessfullyScreen() {

        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        // Children are removed from the last index down, so each removal never shifts an index
        // still to be visited.
        for(int i = setupView.container.getChildCount() - 1; i >= 0; i--) {
            setupView.container.removeViewAt(i);
        }

        if (guinchoKit.isPhone) {
            if (userChoice == CFLOAT_CHOICE) {
                setupImageFile = R.drawable.setup_page9;
            }
            if (userChoice == CFLOAT_HOME_CHOICE) {
                setupImageFile = R.drawable.setup_home_page6;
            }
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            if (userChoice == CFLOAT_CHOICE) {
                setupImageFile = R.drawable.setup_page9_tablet;
            }
            if (userChoice == CFLOAT_HOME_CHOICE) {
                setupImageFile = R.drawable.setup_home_page6_tablet;
            }
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);

        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);
        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);
        }

        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        // 1: first system of a new account, 2: another system added from the settings
        switch (appData.typeOfSystemAdding) {
            // After account creation, CFLOAT_CHOICE shows finishSetupTap's page before the e-mail
            // page, while CFLOAT_HOME_CHOICE goes straight to the e-mail page. From settings, Next
            // returns to the settings screen. Any other typeOfSystemAdding leaves Next without a
            // listener.
            case AppData.ADDING_SYSTEM_FROM_CREATE:
                if (userChoice == CFLOAT_CHOICE) {
                    nextView.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishSetupTap();
                        }
                    });
                }
                if (userChoice == CFLOAT_HOME_CHOICE) {
                    nextView.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emailWarningTap();
                        }
                    });
                }
                break;
            case AppData.ADDING_SYSTEM_FROM_SETTINGS:
                nextView.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToSettingsAddSystem();
                    }
                });
                break;
            }
    }

    /**
     * Retry screen that the handler shows after a failed gateway send. Retry clears setupView and
     * runs the whole network check and test again. Cancel runs cancelTap, which stops the dots and
     * redraws the path's last step.
     */
    private void createRetryScreen() {

        double nextLeftMargin, nextTopMargin, nextWidthMargin;
        double viewWidthMargin, nextViewTopMargin, nextViewWidthMargin;

        for(int i = setupView.container.getChildCount() - 1; i >= 0; i--) {
            setupView.container.removeViewAt(i);
        }

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_page10;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_page10_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);


        if (guinchoKit.isPhone) {

            // Retry box on phones: from 0.22 of frame.sX with a span of 0.56 of it. On tablets:
            // from 0.34, with frame.sX minus twice that, which is 0.32 of frame.sX.
            viewWidthMargin = (setupImageView.frame.sX * 0.22);
            nextViewTopMargin = (setupImageView.frame.sY * 0.55);
            nextViewWidthMargin = setupImageView.frame.sX * 0.56;
        }
        else {

            viewWidthMargin = (setupImageView.frame.sX * 0.34);
            nextViewTopMargin = (setupImageView.frame.sY * 0.57);
            nextViewWidthMargin = setupImageView.frame.sX - (viewWidthMargin * 2);
        }

        retryView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(retryView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, viewWidthMargin, nextViewTopMargin, nextViewWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);



        if (guinchoKit.isPhone) {

            nextLeftMargin = setupImageView.frame.sX * 0.18;
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);
        }
        else {

            nextLeftMargin = setupImageView.frame.sX * 0.22;
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);
        }

        cancelView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(cancelView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        retryView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryTap();
            }
        });

        cancelView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTap();
            }
        });
    }


    /**
     * Toggles the password between shown and masked; showPasswordField true means the next call
     * reveals. When true, it sets the ok image and the visible-password type and becomes false.
     * When false, it sets the empty image and TYPE_CLASS_TEXT with the password variation, masking
     * the text, and becomes true. Trace on a fresh screen: false, builder call masks, flag true;
     * first tap reveals, flag false.
     */
    private void switchShowPasswordFieldSecurityEntry() {

        if (showPasswordField) {
            showPasswordImageView.imageView.setImageResource(R.drawable.show_password_ok);
            networkPass.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordField = false;
        }
        else {
            showPasswordImageView.imageView.setImageResource(R.drawable.show_password_empty);
            networkPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordField = true;
        }
    }

    /**
     * Final e-mail page. It shows appData.currentCreateAccountUser in a single-line label over the
     * image, and Next runs finishTap to go to the login screen.
     */
    private void emailWarningTap() {

        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        for(int i = setupView.container.getChildCount() - 1; i >= 0; i--) {
            setupView.container.removeViewAt(i);
        }

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_page12;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_page12_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);


        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);
        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);
        }

        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);


        double emailLabelTopMargin, emaillLabelWidthMargin, emailLabelHeightMargin;

        if (guinchoKit.isPhone) {
            emailLabelTopMargin = setupImageView.frame.sY * 0.53;
            emaillLabelWidthMargin = setupImageView.frame.sX;
            emailLabelHeightMargin = setupImageView.frame.sY * 0.05;
        }
        else {
            emailLabelTopMargin = setupImageView.frame.sY * 0.42;
            emaillLabelWidthMargin = setupImageView.frame.sX;
            emailLabelHeightMargin = setupImageView.frame.sY * 0.05;
        }
        emailLabel = new UITextView(guinchoKit);

        // The label takes the whole frame.sX as its span, with a top value of 0.53 of frame.sY on
        // phones or 0.42 on tablets.
        guinchoKit.addTextViewToScreen(appData.currentCreateAccountUser, emailLabel, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0.0, emailLabelTopMargin, emaillLabelWidthMargin, emailLabelHeightMargin, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        emailLabel.setTypeface(appData.avenirNextDemiBold);
        emailLabel.setFontColor(Color.BLACK);
        emailLabel.setFontSize(appData.createAccountFontSize);

        // smaller text for long addresses on phones, larger on tablets unless very long
        int defaultSizeCount = 14;

        // A phone address longer than 40 characters gets 14 minus 4, or 10. A tablet address of 50
        // characters or fewer gets 14 plus 4, or 18. Every other case keeps 14.
        if (guinchoKit.isPhone) {
            if (appData.currentCreateAccountUser.length() > 40) {
                defaultSizeCount = defaultSizeCount - 4;
            }
        }
        else {
            if (!(appData.currentCreateAccountUser.length() > 50)) {
                defaultSizeCount = defaultSizeCount + 4;
            }
        }
        // setTextSize(float) measures in scaled pixels. It runs after setFontSize, and
        // setMaxLines(1) keeps even a long address on one line.
        emailLabel.textViewArea.setTextSize(defaultSizeCount);
        emailLabel.textViewArea.setMaxLines(1);

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTap();
            }
        });
    }

    /**
     * Intermediate page, shown only on the CFLOAT_CHOICE path after account creation. Its Next
     * leads to the e-mail page.
     */
    private void finishSetupTap() {

        double nextLeftMargin, nextTopMargin, nextWidthMargin;

        for(int i = setupView.container.getChildCount() - 1; i >= 0; i--) {
            setupView.container.removeViewAt(i);
        }

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_page11;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_page11_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);


        if (guinchoKit.isPhone) {

            nextLeftMargin = (setupImageView.frame.sX * 0.18);
            nextTopMargin = (setupImageView.frame.sY * 0.83);
            nextWidthMargin = setupImageView.frame.sX - (setupImageView.frame.sX * 0.18 * 2);
        }
        else {

            nextLeftMargin = (setupImageView.frame.sX * 0.22);
            nextTopMargin = (setupImageView.frame.sY * 0.79);
            nextWidthMargin = setupImageView.frame.sX - (nextLeftMargin * 2);
        }

        nextView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(nextView, setupImageView.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, nextLeftMargin, nextTopMargin, nextWidthMargin, nextViewHeight, guinchoKit.G_NIL_FRAME);

        nextView.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailWarningTap();
            }
        });
    }

    /**
     * Starts the gateway exchange; initSocket does the actual work.
     */
    private void testGwCommunication() {

        initSocket();
    }

    /**
     * Shows the waiting page with animated dots and starts the gateway exchange.
     */
    private void initCommunicationTest() {

        double nextTopMargin, nextWidthMargin;

        // Reset so checkWificFloat gets its full run of attempts on every test, including retries
        // from the retry screen.
        connectingTrysCount = 0;

        dotImageFile = R.drawable.loading_dot1;
        cancelCommunications = false;

        if (guinchoKit.isPhone) {
            setupImageFile = R.drawable.setup_page8;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }
        else {
            setupImageFile = R.drawable.setup_page8_tablet;
            nextViewHeight = guinchoKit.screenHeight * 0.08;
            arrowsSize = guinchoKit.screenHeight * 0.09;
        }

        double constraintWidth;

        if (guinchoKit.isPhone) {
            constraintWidth = 0.88;
        }
        else {
            constraintWidth = 0.95;
        }

        setupImage = new UIImage(guinchoKit);
        setupImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(setupImageFile, setupImage, setupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, constraintWidth, -1, guinchoKit.G_NIL_FRAME);


        if (guinchoKit.isPhone) {

            // The dot row's top value is 55% of screenHeight on phones or 50% on tablets, with a
            // proportional size of 0.6 or 0.5.
            nextTopMargin = guinchoKit.screenHeight * 0.55;
            nextWidthMargin = 0.6;
        }
        else {

            nextTopMargin = guinchoKit.screenHeight * 0.50;
            nextWidthMargin = 0.5;
        }

        dotImage = new UIImage(guinchoKit);
        dotImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(dotImageFile, dotImage, dotImageView, setupImageView.cView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, nextTopMargin, nextWidthMargin, -1, guinchoKit.G_NIL_FRAME);

        // Order matters: the dot view exists before waitingDots is set and the animation starts,
        // and the animation runs before the first SSID check.
        waitingDots = true;
        startWaitingDots();

        testGwCommunication();
    }

    /**
     * Result of a gateway send. The socket is closed first in both cases. socketIsOk then records
     * the outcome, and the same FINISH_SOCKET_CONNECTION message goes to the handler, which picks
     * the retry screen or the wait timer.
     */
    void didFinishedToSendMessage(Boolean status, String message){

        currentMessageType = 0;

        messageSocket.closeSockets();

        if (!status){
            socketIsOk = false;
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("service", FINISH_SOCKET_CONNECTION);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        else {
            socketIsOk = true;
            // On success isConnectedToInternet is cleared, so polling continues until
            // appData.isConnectedToInternet reads true after checkWifiParameters.
            appData.isConnectedToInternet = false;
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("service", FINISH_SOCKET_CONNECTION);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    // waits for the gateway to switch networks before checking internet access
    private void initTimer() {

        // 70 000 ms in total with 1 000 ms ticks that do nothing. Only onFinish matters, so this
        // is a single 70-second delay before polling starts.
        new CountDownTimer(70000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Cleared again right before the first poll.
                appData.isConnectedToInternet = false;
                testInternetConnection();
            }
        }.start();
    }


    /**
     * Polls every 2 seconds. After checkWifiParameters, if isConnectedToInternet is true, it
     * starts a URLService request of type SETUP_CHECK_GATEWAY_COMMUNICATION with currentSystemID
     * and the new account password. Otherwise a 2-second timer calls this method again; the number
     * of attempts is not limited.
     */
    private void testInternetConnection(){
        appData.delegate.checkWifiParameters();
        if (appData.isConnectedToInternet) {
            urlService = new URLService(guinchoKit, appData);
            urlService.createClassHandler();
            urlService.createNewURLServiceFor(AppData.SETUP_CHECK_GATEWAY_COMMUNICATION, currentSystemID, appData.currentCreateAccountPass);
        }
        else {
            // Each retry is a new 2-second CountDownTimer with empty ticks; only onFinish repeats
            // the check.
            new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    testInternetConnection();
                }
            }.start();
        }
    }

    // the system id is the part of the SSID after "_"; retried every 5 seconds
    private void checkWificFloat() {

        // Each attempt counts itself and rereads the SSID. Splitting on "_" keeps only the second
        // part: a quoted SSID like "abc_X1" splits into "abc and X1", and removing the quote
        // characters leaves X1. An SSID such as abc_X1_Y also yields X1.
        connectingTrysCount++;
        appData.delegate.checkWifiParameters();
        String[] subSplit = appData.currentSSID.split("_");
        if (subSplit.length > 1) {
            currentSystemID = subSplit[1];
            currentSystemID = currentSystemID.replace("\"", "");
            sendMessageToGw();
        } else {
            // Attempts 1 to 8 without a "_" each schedule another try 5 seconds later. The ninth
            // failure, about 40 seconds after the first, resets the count, shows the alert and
            // cancels the test.
            if (connectingTrysCount > 8) {
                connectingTrysCount = 0;
                presentAlertMessage("Warning", "Please make sure you are connected to cFloatSys_XXXX wifi network, and press test again.");
                cancelTap();
            }
            else {
                new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        checkWificFloat();
                    }
                }.start();
            }
        }
    }

    /**
     * Sets the system id to "-1", meaning unknown, until checkWificFloat replaces it from the
     * SSID.
     */
    private void initSocket(){
        currentSystemID = "-1";
        checkWificFloat();
    }

    // sends the Wi-Fi credentials, system id and user to the gateway
    void sendMessageToGw(){

        // Message layout, fields separated by ":": "::7:", then the network name length and name,
        // the password length and password, the system id length and id, then the current user
        // without a length, and finally ":***". Example: name home, password pw12, id AB, user u
        // gives ::7:4:home:4:pw12:2:AB:u:***. Lengths are String.length() character counts.
        String  messageToSent = "";
        currentSysIDSize = currentSystemID.length();

        messageToSent += "::7:"
                    + currentNetworkID.length() + ":"
                    + currentNetworkID + ":"
                    + currentNetworkPass.length() + ":"
                    + currentNetworkPass + ":"
                    + currentSysIDSize + ":"
                    + currentSystemID + ":"
                    + appData.currentUser
                    + ":***";
        // currentMessageType 6 marks the send as pending until didFinishedToSendMessage resets it
        // to 0. The socket receives this wizard along with the message, and is typed
        // SOCKET_CONNECT_MINI_AP before initNetworkCommunication starts it.
        currentMessageType = 6;
        messageSocket = new cSocket();
        messageSocket.initWithAppData(appData, messageToSent, this);
        messageSocket.type = AppData.SOCKET_CONNECT_MINI_AP;
        messageSocket.initNetworkCommunication();
    }

    /**
     * Only shows an error alert; no wizard state changes.
     */
    void stopSendInitToGw() {

        presentAlertMessage("Error", "Cannot connect to Gateway, please try again..");
    }

    /**
     * Resets messageCount and errorCount before asking messageSocket to send. messageSocket must
     * already have been built by sendMessageToGw.
     */
    void startSendInitToGw() {

        messageCount = 0;
        errorCount = 0;
        messageSocket.startSendToMCU();
    }

    /**
     * Creates the account on the server from a background thread. While the phone is still on the
     * gateway network, it only shows an alert asking the user to connect to the internet.
     */
    void callCreateNewAccountToDB() {

        appData.delegate.checkWifiParameters();
        if (appData.currentSSID.contains("cFloatSys_")) {
            presentAlertMessage("Setup", "Please connect to your internet and then continue.");
        }
        else {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    try {

                        // The parsing mode is set before the request, so
                        // connectionDidFinishLoading reads the reply as a create-account answer.
                        currentParsingMode = AppData.P_CREATE_ACCOUNT;
                        createNewAccountToDB();
                    } catch (Exception e) {

                        Log.d("MYTAG", "Exception --->" + e);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("service", SERVICE_GOT_ERROR);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            };
            // Each call starts a new thread. The thread's catch logs any exception and reports
            // SERVICE_GOT_ERROR to the handler.
            Thread requestThread = new Thread(runnable);
            requestThread.start();
        }
    }

    /**
     * Builds a POST to the server with the wizard values in the query string and the password in
     * the body. It reads every reply line into lines, parses them, and posts
     * FINISH_CREATE_ACCOUNT. A status other than 200 posts SERVICE_GOT_ERROR instead. It runs on
     * the request thread and reaches the views only through the handler.
     */
    private void createNewAccountToDB() throws IOException {

        // Setting locationStart here stops any later location callback from advancing currentStep
        // once the account request has begun.
        locationStart = true;
        // URLEncoder turns spaces into "+", and those are then rewritten as "%20", so "My Pool"
        // becomes My+Pool and then My%20Pool. A typed plus sign is encoded as %2B first, so only
        // spaces are rewritten.
        String encodedSystemName = URLEncoder.encode(currentSystemName, "UTF-8");
        String encodedAccountName = URLEncoder.encode(appData.currentCreateAccountName, "UTF-8");

        if (encodedSystemName.contains("+")) {
            encodedSystemName = encodedSystemName.replace("+", "%20");
        }
        if (encodedAccountName.contains("+")) {
            encodedAccountName = encodedAccountName.replace("+", "%20");
        }

        String saltChlorine;
        // poolType is "1" for salt and "0" for chlorine, taken from appData.isSalt.
        if (appData.isSalt) {
            saltChlorine = "1";
        }
        else {
            saltChlorine = "0";
        }

        // Only the user, the system name and the account name are URL-encoded. The other values go
        // in as stored: "NA" for an unknown location, and the area and volume text exactly as
        // typed.
        String url = appData.mainServer + ":" + appData.portNumber + "/processUserRequest/main?s=5010&user=" + URLEncoder.encode(appData.currentCreateAccountUser, "UTF-8") + "&systemID=" + currentSystemID + "&systemName=" + encodedSystemName + "&lat=" + latitude + "&lon=" + longitude + "&area="+ appData.poolAreaRead + "&offset=" + appData.currentGMTOffset + "&gal=" + appData.waterVolumeRead + "&name=" + encodedAccountName + "&poolType=" + saltChlorine;
        StringBuilder responseStringBuilder = new StringBuilder();
        URL requestUrl = new URL(url);
        // The cast needs an https URL. Any other scheme throws here, and the thread's catch
        // reports it as SERVICE_GOT_ERROR.
        HttpsURLConnection con = (HttpsURLConnection) requestUrl.openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);

        con.setRequestMethod("POST");
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        // The body starts with "&" and carries only the password. The stream is flushed and closed
        // before the response is read, and a failed write is only logged.
        String urlParameters = "&password=" + appData.currentCreateAccountPass;

        try {
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();
        } catch (Exception e) {
            Log.d("MYTAG", "Exception->" + e);
        }

        con.connect();
        // Each reply line is added to the shared lines list. An empty body leaves the list empty,
        // so lines.get(0) in connectionDidFinishLoading throws, and the thread's catch reports
        // SERVICE_GOT_ERROR.
        if (con.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            BufferedReader input;
            input = new BufferedReader(new InputStreamReader(con.getInputStream()), 8192);
            String strLine;
            while ((strLine = input.readLine()) != null) {
                responseStringBuilder.append(strLine);
                lines.add(strLine);
            }
            input.close();

            // Parsing happens on this thread before the message is posted, so the handler finds
            // finished and the parsed fields already set.
            connectionDidFinishLoading();

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("service", FINISH_CREATE_ACCOUNT);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            Log.d("MYTAG", "Connection NOT OK");
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("service", SERVICE_GOT_ERROR);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Adds a further system for the logged-in user on a background thread. Unlike
     * callCreateNewAccountToDB, it does not check the SSID first. Exceptions become
     * SERVICE_GOT_ERROR.
     */
    void callcreateAnotherSystem() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {

                    currentParsingMode = AppData.P_ADD_NEW_SYSTEM;
                    createAnotherSystem();
                } catch (Exception e) {

                    Log.d("MYTAG", "Exception --->" + e);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("service", SERVICE_GOT_ERROR);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        };
        Thread requestThread = new Thread(runnable);
        requestThread.start();
    }

    /**
     * Same request shape as createNewAccountToDB, but it identifies the user by
     * appData.currentUserID on a different path and service number, and sends no account name.
     * Success posts FINISH_P_ADD_NEW_SYSTEM, and that handler branch checks the first reply line.
     */
    private void createAnotherSystem() throws IOException {

        String encodedSystemName = URLEncoder.encode(currentSystemName, "UTF-8");
        if (encodedSystemName.contains("+")) {
            encodedSystemName = encodedSystemName.replace("+", "%20");
        }
        String saltChlorine;
        if (appData.isSalt) {
            saltChlorine = "1";
        }
        else {
            saltChlorine = "0";
        }

        // As in the account request, only the system name is encoded; currentUserID and the other
        // values are inserted as stored.
        String url = appData.mainServer + ":" + appData.portNumber + "/cFloatMeasurementServer/main?s=1026&user=" + appData.currentUserID + "&systemID=" + currentSystemID + "&systemName=" + encodedSystemName + "&lat=" + latitude + "&lon=" + longitude + "&area="+ appData.poolAreaRead + "&offset=" + appData.currentGMTOffset + "&gal=" + appData.waterVolumeRead + "&poolType=" + saltChlorine;
        StringBuilder responseStringBuilder = new StringBuilder();
        URL requestUrl = new URL(url);
        HttpsURLConnection con = (HttpsURLConnection) requestUrl.openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);

        con.setRequestMethod("POST");
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        String urlParameters = "&password=" + appData.currentCreateAccountPass;

        try {
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();
        } catch (Exception e) {
            Log.d("MYTAG", "Exception->" + e);
        }

        con.connect();
        if (con.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            BufferedReader input;
            input = new BufferedReader(new InputStreamReader(con.getInputStream()), 8192);
            String strLine;
            while ((strLine = input.readLine()) != null) {
                responseStringBuilder.append(strLine);
                lines.add(strLine);
            }
            input.close();

            connectionDidFinishLoading();

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("service", FINISH_P_ADD_NEW_SYSTEM);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            Log.d("MYTAG", "Connection NOT OK");
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("service", SERVICE_GOT_ERROR);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * Clears the retry screen, then rechecks the SSID and restarts the whole test from attempt 0.
     */
    private void retryTap() {

        for(int i = setupView.container.getChildCount() - 1; i >= 0; i--) {
            setupView.container.removeViewAt(i);
        }
        checkForNetworkAndInitTest();
    }

    /**
     * Stops the dot chain and marks communications as cancelled. It then redraws the last step of
     * the chosen path, STEP7 or home STEP4, without changing currentStep.
     */
    private void cancelTap() {

        cancelCommunications = true;
        waitingDots = false;
        if (userChoice == CFLOAT_CHOICE) {
            createViewFromStepCFloat(STEP7);
        }
        if (userChoice == CFLOAT_HOME_CHOICE) {
            createViewFromStepCFloatHome(STEP4);
        }
    }

    /**
     * Records the GPS choice and shows the matching image at once. The choice only takes effect
     * when Next is pressed on this step.
     */
    private void yesTap() {

        currentGPSOption = GPS_YES;
        optionYesNoImageView.imageView.setImageResource(optionYesImageFile);
    }

    private void noTap() {

        currentGPSOption = GPS_NO;
        optionYesNoImageView.imageView.setImageResource(optionNoImageFile);
    }

    /**
     * Stores the treatment choice in appData.isSalt, which both server requests send as poolType,
     * then refreshes the ticks.
     */
    private void saltTap() {

        appData.isSalt = true;
        getUserWaterTreatmentChoise();
    }

    private void chlorineTap() {

        appData.isSalt = false;
        getUserWaterTreatmentChoise();
    }

    /**
     * Back handler for CFLOAT_CHOICE steps 2 to 7. It copies the current screen's fields without
     * validating them: area and volume, the network pair, or the system name.
     */
    private void backTap() {

        switch (currentStep) {

            case STEP2:
                appData.waterVolumeRead = waterVolume.editText.getText().toString();
                appData.poolAreaRead = surfaceArea.editText.getText().toString();
                break;
            case STEP3:
                currentNetworkID = networkID.editText.getText().toString();
                currentNetworkPass = networkPass.editText.getText().toString();
                break;
            case STEP4:
                currentSystemName = systemName.editText.getText().toString();
                break;
            default:
                break;

        }
        // It then steps back one and redraws through createViewFromStepCFloat. From step 4 this
        // lands on the step 3 note screen, not on the fields.
        currentStep--;

        createViewFromStepCFloat(currentStep);
        // Clearing GPSRetrys and locationStart means the next visit to the GPS step starts its
        // retries over and can advance again.
        GPSRetrys = 0;
        locationStart = false;
    }

    /**
     * Forward handler of CFLOAT_CHOICE. Step 5 with GPS_YES waits for a location before advancing;
     * every other case that passes its checks increments currentStep and redraws.
     */
    private void nextTap() {


        // At STEP6 the field switch is skipped because that screen has no fields. Only the SSID is
        // checked, and if it passes, the final else moves on to STEP7.
        if (currentStep == STEP6) {
            appData.delegate.checkWifiParameters();
            if (!appData.currentSSID.contains("cFloatSys_")) {
                presentAlertMessage("Warning", "Please make sure you are connected to the cFloatSys_XXXX Wi-Fi Network.\n\nThen return to the cFloat App and press \"Next\" to continue.");
                return;
            }
        }
        else {

            switch (currentStep) {
                case STEP2:
                    appData.waterVolumeRead = waterVolume.editText.getText().toString();
                    appData.poolAreaRead = surfaceArea.editText.getText().toString();
                    break;
                case STEP3:
                    currentNetworkID = networkID.editText.getText().toString();
                    currentNetworkPass = networkPass.editText.getText().toString();
                    // Validation returns before currentStep changes, so the user stays on the
                    // screen with the values already saved.
                    if (currentNetworkID.equals("")) {
                        presentAlertMessage("Warning", "Please insert NetworkID.");
                        return;
                    }
                    if (currentNetworkPass.equals("")) {
                        presentAlertMessage("Warning", "Please insert Password.");
                        return;
                    }
                    break;
                case STEP4:
                    currentSystemName = systemName.editText.getText().toString();
                    if (currentSystemName.equals("")) {
                        presentAlertMessage("Warning", "Please insert cfloat name.");
                        return;
                    }
                    break;
            }
        }

        // Reached only at STEP5 with GPS_YES. Permission is requested when neither fine nor coarse
        // location is granted. The request is asynchronous, so the second check returns early and
        // the user presses Next again after answering.
        if (currentStep == STEP5 && currentGPSOption == GPS_YES) {

            if (ActivityCompat.checkSelfPermission(appData.delegate.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appData.delegate.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(appData.delegate, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                ActivityCompat.requestPermissions(appData.delegate, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 300);
            }
            // Locations come from the network provider. getLastKnownLocation may return null.
            // requestLocationUpdates registers this object for readings at most every 15 seconds
            // or every metre of movement, each delivered to onLocationChanged.
            locationManager = (LocationManager) appData.delegate.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            mprovider = "network";

            if (mprovider != null && !mprovider.equals("")) {

                if (ActivityCompat.checkSelfPermission(appData.delegate.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appData.delegate.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Location location = locationManager.getLastKnownLocation(mprovider);
                locationManager.requestLocationUpdates(mprovider, 1000 * 15, 1, this);

                // Trace with no stored location: presses 1 to 3 show the toast and raise GPSRetrys
                // to 3. Press 4 calls onLocationChanged(null), which sees GPSRetrys above 2,
                // records "NA" and advances. A stored location advances at once with its
                // coordinates.
                if (location == null && GPSRetrys <= 2) {
                    Toast.makeText(appData.delegate.getBaseContext(), "Please enable GPS and press Next.", Toast.LENGTH_LONG).show();
                    GPSRetrys++;
                }
                else {
                    onLocationChanged(location);
                }
            }
            else {

                if (GPSRetrys > 2) {
                    onLocationChanged((Location) null);
                }
                else {
                    GPSRetrys++;
                }
            }
        }
        else if (currentStep == STEP5 && currentGPSOption == GPS_NO) {

            // Skipping GPS keeps whatever latitude and longitude already hold, which is "NA" after
            // viewDidLoad.
            currentStep++;
            createViewFromStepCFloat(currentStep);
        }
        else {
            currentStep++;
            createViewFromStepCFloat(currentStep);
        }
    }

    /**
     * Back handler for home steps 2 to 4. It saves the fields of the screen being left, then
     * decrements currentStep and redraws. From step 2 this lands on the step 1 note screen rather
     * than on the network fields, and GPS state is reset as in backTap.
     */
    private void backCfloatHome() {

        switch (currentStep) {

            case STEP1:

                currentNetworkID = networkID.editText.getText().toString();
                currentNetworkPass = networkPass.editText.getText().toString();
                break;
            case STEP2:

                currentSystemName = systemName.editText.getText().toString();
                break;
        }
        currentStep--;

        createViewFromStepCFloatHome(currentStep);
        GPSRetrys = 0;
        locationStart = false;
    }

    /**
     * Forward handler of the home path, mirroring nextTap. Step 1 requires both network values and
     * step 2 a system name. Step 3 with GPS_YES waits for a location; every other step simply
     * increments currentStep and redraws. From the intro at step 0 it moves to the step 1 note
     * screen.
     */
    private void nextCfloatHome() {

        switch (currentStep) {

            case STEP1:

                currentNetworkID = networkID.editText.getText().toString();
                currentNetworkPass = networkPass.editText.getText().toString();
                if (currentNetworkID.equals("")) {
                    presentAlertMessage("Warning", "Please insert NetworkID.");
                    return;
                }
                if (currentNetworkPass.equals("")) {
                    presentAlertMessage("Warning", "Please insert Password.");
                    return;
                }
                break;
            case STEP2:

                currentSystemName = systemName.editText.getText().toString();
                if (currentSystemName.equals("")) {
                    presentAlertMessage("Warning", "Please insert System name.");
                    return;
                }
                break;
        }
        // Same permission, provider and retry handling as the STEP5 branch of nextTap.
        // onLocationChanged uses userChoice to redraw the home path.
        if (currentStep == STEP3 && currentGPSOption == GPS_YES) {

            if (ActivityCompat.checkSelfPermission(appData.delegate.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appData.delegate.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(appData.delegate, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                ActivityCompat.requestPermissions(appData.delegate, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 300);
            }
            locationManager = (LocationManager) appData.delegate.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            mprovider = "network";

            if (mprovider != null && !mprovider.equals("")) {

                if (ActivityCompat.checkSelfPermission(appData.delegate.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appData.delegate.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Location location = locationManager.getLastKnownLocation(mprovider);
                locationManager.requestLocationUpdates(mprovider, 1000 * 15, 1, this);

                if (location == null && GPSRetrys <= 2) {
                    Toast.makeText(appData.delegate.getBaseContext(), "Please enable GPS and press Next.", Toast.LENGTH_LONG).show();
                    GPSRetrys++;
                }
                else {
                    onLocationChanged(location);
                }
            }
            else {

                if (GPSRetrys > 2) {
                    onLocationChanged((Location) null);
                }
                else {
                    GPSRetrys++;
                }
            }
        }
        else if (currentStep == STEP3 && currentGPSOption == GPS_NO) {

            currentStep++;
            createViewFromStepCFloatHome(currentStep);
        }
        else {
            currentStep++;
            createViewFromStepCFloatHome(currentStep);
        }
    }

    // parsing modes: 5001 create account, 5034 add another system, 5000 none
    private void connectionDidFinishLoading() {

        // Interprets the reply collected in lines according to currentParsingMode, which the
        // request thread set before sending.
        switch (currentParsingMode) {
            case AppData.P_CREATE_ACCOUNT:

                // For account creation, a first line equal to "NOK" sets userAlreadyExist; any
                // other first line clears it.
                if (lines.get(0).equals("NOK")) {

                    userAlreadyExist = true;
                } else {

                    userAlreadyExist = false;
                }
                    break;
            case AppData.P_ADD_NEW_SYSTEM:

                // For a new system, the first line is kept in serviceResponse for the handler to
                // compare.
                serviceResponse = lines.get(0);
                break;
        }

        // Emptying the list here means the next request starts with no leftover lines.
        if (lines.size() > 0) {
            lines.clear();
        }
        currentParsingMode = AppData.P_NOT_PARSING;
        // finished is set last, after the mode reset, right before the caller posts the handler
        // message.
        finished = true;
    }

    /**
     * Leaves the wizard for the screen it was entered from: account creation, or settings with
     * cameFromSetup set. Any other typeOfSystemAdding value does nothing.
     */
    void exitTap() {

        switch (appData.typeOfSystemAdding) {
            case AppData.ADDING_SYSTEM_FROM_CREATE:
                appData.delegate.changeToNewScreen(AppData.CREATE_ACCOUNT_SCREEN, AppData.SETUP);

                break;
            case AppData.ADDING_SYSTEM_FROM_SETTINGS:
                appData.cameFromSetup = true;
                appData.delegate.changeToNewScreen(AppData.SETTINGS_SCREEN, AppData.SETUP);

                break;
        }
    }


    /**
     * Back from step 1 to the intro screen, with currentStep becoming 0.
     */
    private void backToStartHomeSetup() {

        currentStep--;
        createCfloatHomeSetupStart();
    }

    /**
     * Same for the CFLOAT_CHOICE path.
     */
    private void backToStartSetup() {

        currentStep--;
        createCfloatSetupStart();
    }

    /**
     * Returns to the path choice screen. It is only called from the intro screens, where
     * currentStep is already 0.
     */
    private void backToSelectSystem() {

        setupView.container.removeAllViews();
        createInitSetupStart();
    }

    /**
     * Sets cameFromSetup, as exitTap does, then switches to the settings screen.
     */
    private void goToSettingsAddSystem() {

        appData.cameFromSetup = true;
        appData.delegate.changeToNewScreen(AppData.SETTINGS_SCREEN, AppData.SETUP);
    }

    /**
     * Clears the wizard's views before handing over to the login screen.
     */
    private void finishTap() {

        for(int i = setupView.container.getChildCount() - 1; i >= 0; i--) {
            setupView.container.removeViewAt(i);
        }

        appData.delegate.changeToNewScreen(AppData.LOGIN_SCREEN, AppData.SETUP);
    }

    /**
     * Path choice handlers: they store userChoice, which step navigation, cancelTap, the success
     * screen and onLocationChanged all read, then draw that path's intro.
     */
    private void choiceCfloat() {

        userChoice = CFLOAT_CHOICE;
        createCfloatSetupStart();
    }

    private void choiceCfloatHome() {

        userChoice = CFLOAT_HOME_CHOICE;
        createCfloatHomeSetupStart();
    }

    /**
     * Runs after Done on a field. It copies the pair of fields named by auxBarButtonItem into the
     * saved values. Both fields of the pair are read, so both must exist on the current screen.
     */
    private void closeKeyboard() {

        switch (auxBarButtonItem) {

            case WATER_VOLUME:

                // The WATER_VOLUME and SURFACE_AREA cases are identical, saving both fields
                // whichever one received Done. Example: area "12.5" with volume empty stores
                // "12.5" and "0".
                if (!surfaceArea.editText.getText().toString().equals("")) {
                    appData.poolAreaRead = surfaceArea.editText.getText().toString();
                } else {
                    appData.poolAreaRead = "0";
                }

                if (!waterVolume.editText.getText().toString().equals("")) {
                    appData.waterVolumeRead = waterVolume.editText.getText().toString();
                } else {
                    appData.waterVolumeRead = "0";
                }
                break;

            case SURFACE_AREA:

                if (!surfaceArea.editText.getText().toString().equals("")) {
                    appData.poolAreaRead = surfaceArea.editText.getText().toString();
                } else {
                    appData.poolAreaRead = "0";
                }

                if (!waterVolume.editText.getText().toString().equals("")) {
                    appData.waterVolumeRead = waterVolume.editText.getText().toString();
                } else {
                    appData.waterVolumeRead = "0";
                }
                break;

            case NETWORK_ID:

                // The network cases are identical as well; an empty entry is saved as "-" here,
                // unlike the "0" used for numbers.
                if (!networkID.editText.getText().toString().equals("")) {
                    currentNetworkID = networkID.editText.getText().toString();
                } else {
                    currentNetworkID = "-";
                }

                if (!networkPass.editText.getText().toString().equals("")) {
                    currentNetworkPass = networkPass.editText.getText().toString();
                } else {
                    currentNetworkPass = "-";
                }
                break;
            case NETWORK_PASS:

                if (!networkID.editText.getText().toString().equals("")) {
                    currentNetworkID = networkID.editText.getText().toString();
                } else {
                    currentNetworkID = "-";
                }

                if (!networkPass.editText.getText().toString().equals("")) {
                    currentNetworkPass = networkPass.editText.getText().toString();
                } else {
                    currentNetworkPass = "-";
                }
                break;

            case SYSTEM_NAME:

                if (!systemName.editText.getText().toString().equals("")) {
                    currentSystemName = systemName.editText.getText().toString();
                } else {
                    currentSystemName = "-";
                }
                break;
        }
    }


    /**
     * Records the location and, on the first call only, advances the wizard. nextTap and
     * nextCfloatHome call it directly, and LocationManager calls it for the registered updates.
     */
    @Override
    public void onLocationChanged(Location location) {

        // Once more than two Next presses have found nothing, the location is "NA" even if a
        // reading is passed in. This also means a null argument is never read.
        if (GPSRetrys > 2) {
            System.out.println("GPS RETRYS");
            latitude = "NA";
            longitude = "NA";
        } else {
            // %f gives six decimals in the default locale. A comma separator is replaced with a
            // dot, so 38,722000 becomes 38.722000 before it goes into the URL.
            latitude = String.format(Locale.getDefault(), "%f", location.getLatitude());
            longitude = String.format(Locale.getDefault(), "%f", location.getLongitude());
            latitude = latitude.replace(",", ".");
            longitude = longitude.replace(",", ".");
        }
        System.out.println("locationStart ----> " + locationStart);
        // Without locationStart, the direct call and each later update callback would all move
        // currentStep on. userChoice picks which path's screen to draw.
        if (!locationStart) {

            locationStart = true;
            currentStep++;
            if (userChoice == CFLOAT_CHOICE) {
                createViewFromStepCFloat(currentStep);
            }
            if (userChoice == CFLOAT_HOME_CHOICE) {
                createViewFromStepCFloatHome(currentStep);
            }

        }
        // Updates are removed after the first reading, provided a location permission is granted.
        // removeUpdates needs locationManager, which the GPS branch of the Next handlers creates.
        if (ActivityCompat.checkSelfPermission(appData.delegate.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appData.delegate.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
           return;
        }
        locationManager.removeUpdates(this);

    }
    /**
     * LocationListener requires these provider callbacks; they do nothing here.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    /**
     * Shows an AlertDialog built on appData.delegate, with one neutral OK button whose only action
     * is to dismiss it.
     */
    void presentAlertMessage(String title, String messageString) {

        AlertDialog alertDialog = new AlertDialog.Builder(appData.delegate).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(messageString);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

}
