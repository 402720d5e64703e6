/*
 * Holds the app-wide state shared by the screens of MainActivity: the sensor-type threshold table,
 * the list of systems, login and session values, localized label strings, font sizes, and integer
 * IDs for screens, parser states and messages. The instance is built with the MainActivity
 * delegate, whose GuinchoKit supplies screen density for font sizing and centimetre conversion.
 * The threshold getters scan listOfSensorTypes for a matching type ID. The setXToutches methods
 * attach or remove click listeners on screen view objects held in fields here.
 * startWaitingScreenOnView and endWaitingScreenOnView are called as a pair around a long task. The
 * screen views and currentSystem must be assigned before their touch methods run, because those
 * methods dereference them directly.
 */
package cec.cfloat;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIView;

/**
 * Fields and methods are package-private, so classes in cec.cfloat read and write this state
 * directly rather than through accessors.
 */
public class AppData {
    Boolean hasSoftNavigation;
    
    /**
     * These are Boolean wrappers, so they start as null rather than false, and unboxing one before
     * it is assigned, for example in a comparison with true, throws NullPointerException.
     */
    Boolean activityDetectedRead, buoyOutOfWaterRead;
    Boolean appInAutoLogin;
    int ETAResultSize, ETASize;
    int navigationBarSize;
    /**
     * Assigned by startWaitingScreenOnView and dismissed by endWaitingScreenOnView, so it only
     * refers to the spinner from the most recent start call.
     */
    ProgressDialog loadingSpinner;
    /**
     * The three back-button methods call into this screen, so it must be non-null whenever any of
     * them runs.
     */
    gSettingsOptionScreen currentOptionScreen;
    gManageSystemsOptionScreen currentManageSystemsOptionScreen;

    ArrayList<gAlarm> listOfAlarms = new  ArrayList<gAlarm>();
    /**
     * Lookup table for the six threshold getters below; while it is empty every getter returns
     * -999.
     */
    ArrayList<cSensorType> listOfSensorTypes = new  ArrayList<cSensorType>();
    
    /**
     * Scans the list in order and returns from the first cSensorType whose iSensorTypeID equals
     * type, so a later entry with the same ID is never read. isMetric is read at call time to pick
     * the metric or imperial minimum. When nothing matches, including an empty list, the result is
     * -999, so a caller that uses it as a chart bound has to handle that value.
     */
    double getMinTypicalScale(int type) {
        int i;
        for(i=0; i<listOfSensorTypes.size();i++) {
            cSensorType s = listOfSensorTypes.get(i);
            if(s.iSensorTypeID == type) {
                if(isMetric) {
                    return (s.typicalMinScaleMetric);
                }
                else
                    return(s.typicalMinScaleImperial);
            }
        }
        
        return(-999.);
    }
    
    /**
     * Same scan as getMinTypicalScale, picking the maximum instead; for example, with isMetric
     * false and a matching entry, the result is typicalMaxScaleImperial.
     */
    double getMaxTypicalScale(int type) {
        int i;
        for(i=0; i<listOfSensorTypes.size();i++) {
            cSensorType s = listOfSensorTypes.get(i);
            if(s.iSensorTypeID == type) {
                if(isMetric) {
                    return (s.typicalMaxScaleMetric);
                }
                else
                    return(s.typicalMaxScaleImperial);
            }
        }
        
        return(-999.);
    }
    
    /**
     * Same first-match scan, but both branches read typicalMinYellow, so the result is the same
     * whatever isMetric holds; -999 when no type matches.
     */
    double getMinYellow(int type) {
        int i;
        for(i=0; i<listOfSensorTypes.size();i++) {
            cSensorType s = listOfSensorTypes.get(i);
            if(s.iSensorTypeID == type) {
                if(isMetric) {
                    return (s.typicalMinYellow);
                }
                else
                    return(s.typicalMinYellow);
            }
        }
        
        return(-999.);
    }
    
    /**
     * First-match scan returning typicalMaxYellow from either branch, so isMetric does not change
     * the result; -999 when no type matches.
     */
    double getMaxYellow(int type) {
        int i;
        for(i=0; i<listOfSensorTypes.size();i++) {
            cSensorType s = listOfSensorTypes.get(i);
            if(s.iSensorTypeID == type) {
                if(isMetric) {
                    return (s.typicalMaxYellow);
                }
                else
                    return(s.typicalMaxYellow);
            }
        }
        
        return(-999.);
    }
    
    /**
     * First-match scan returning typicalMinRed from either branch, so isMetric does not change the
     * result; -999 when no type matches.
     */
    double getMinRed(int type) {
        int i;
        for(i=0; i<listOfSensorTypes.size();i++) {
            cSensorType s = listOfSensorTypes.get(i);
            if(s.iSensorTypeID == type) {
                if(isMetric) {
                    return (s.typicalMinRed);
                }
                else
                    return(s.typicalMinRed);
            }
        }
        
        return(-999.);
    }
    
    /**
     * First-match scan returning typicalMaxRed from either branch, so isMetric does not change the
     * result; -999 when no type matches.
     */
    double getMaxRed(int type) {
        int i;
        for(i=0; i<listOfSensorTypes.size();i++) {
            cSensorType s = listOfSensorTypes.get(i);
            if(s.iSensorTypeID == type) {
                if(isMetric) {
                    return (s.typicalMaxRed);
                }
                else
                    return(s.typicalMaxRed);
            }
        }
        
        return(-999.);
    }
    
    /**
     * setWelcomeToutches reads its size and first element to decide whether the alarm logo gets a
     * listener.
     */
    ArrayList<cSystem> listOfSystems = new  ArrayList<cSystem>();

    static final int SENSOR_ARRAY_SIZE   = 17568; // 366*48

    /**
     * currentSystem must be non-null before setMonitoringSystemToutches is called, since its type
     * is read in both the enable and disable branches.
     */
    cSystem currentSystem, currentFwUpgradeSystem;

    /**
     * Used as the Context for the ProgressDialog and as the source of myGuinchoKit density and
     * phone data.
     */
    MainActivity delegate;

    AppData(MainActivity delegate) {
        this.delegate = delegate;
    }

    /**
     * Each call replaces cLocalization with a new instance and initializes it, so earlier state
     * held by the previous instance is dropped.
     */
    void initData(){
        cLocalization = new CLocalization();
        cLocalization.init();
    }

    /**
     * Fills the label fields for currentLanguage, so currentLanguage has to be set first; any
     * other value falls into default and leaves every label unchanged. The English branch does not
     * assign loginScreenTitle, loginScreenCreateAccount, createAccounteMail or
     * createAccountPassword, so those keep their previous value, which is null if nothing has set
     * them yet.
     */
    void setLanguageTexts() {
        switch (currentLanguage) {
            case LANGUAGE_ENGLISH:
                loginScreenLogIntoExistingAccount = "Log Into Existing Account";
                welcomeScreenTitle = "Welcome Screen";
                welcomeScreenSetupSystem = "Setup system";
                welcomeScreenMonitoring = "Monitoring";
                welcomeScreenSettings = "Settings";
                welcomeScreenInfo = "Info";
                setupScreenTitle = "Setup a New System";
                setupScreenStep = "Step";
                setupScreenNextStep = "Next Step";
                setupScreenPreviousStep = "Previous Step";
                setupScreenStep1Text = "Please provide the following information about the pool";
                setupScreenStep2Text = "Plug in the gateway to the power on a room where there is good wifi connectivity and press a button on the gateway to start Setup";
                setupScreenStep3Text = "Select the wifi network you would like to use";
                setupScreenStep4Text = "Please provide the password for the following wifi network";
                setupScreenStep5Text = "Please provide a name for the gateway";
                setupScreenStep6Text = "Would you like to use the current GPS Location for the following gateway";
                setupScreenStep7Text = "Turn on the buoy and you should see a screen informing you that the system wass successfully installed";
                setupScreenFinishedText = "The System was successfully Installed!";
                setupScreenHome = "Home";
                monitoringScreenTitle = "Monitoring";
                monitoringBuoySensorsLabel = "cFloat";
                monitoringGatewaySensorsLabel = "Gateway Sensors";
                sensorWaterTemperature = "Water Temperature";
                sensorAirTemperature = "Air Temperature";
                sensorUvIndex = "UV Index";
                sensorWaterPhIndex = "Water PH Index";
                sensorWaterOrpIndex = "Water ORP Index";
                sensorWaterSalinity = "Salinity";
                settingsScreenTitle = "Settings";
                settingsAccountOption = "Account";
                settingsPoolCharacteristicsOption = "Pool Characteristics";
                settingsWaterTreatmentOption = "Water Treatment";
                settingsNotificationsOption = "Notifications";
                settingsAlarmsOption = "Motion Detection";
                settingsUnitsOption = "Units";
                settingsMetric = "Metric";
                settingsImperial = "Imperial";
                settingsSalt = "Salt";
                settingsChlorine = "Chlorine";
                settingsNetworkOption = "Network";
                settingsManageSystemsOption = "Manage Systems";
                settingsUpdateVerificationsOption = "Update";
                poolGPSLocation = "Pool GPS Location";
                createAccountTitle = "Create Account";
                createAccountConfirmPassword = "Confirm Password";
                break;

            // This branch assigns four more fields than the English one. Switching from Portuguese
            // to English therefore leaves those four holding the Portuguese text.
            case LANGUAGE_PORTUGUESE:
                loginScreenTitle = "ecran inicial";
                loginScreenCreateAccount = "Criar Conta";
                loginScreenLogIntoExistingAccount = "Utilizar Conta Existente";
                welcomeScreenTitle = "Bem-Vindo";
                welcomeScreenSetupSystem = "Criar Sistema";
                // Unicode escapes keep the source file ASCII while the strings still carry
                // accented characters at run time.
                welcomeScreenMonitoring = "Monotoriza\u00e7\u00e3o";
                welcomeScreenSettings = "Defini\u00e7\u00f5es";
                welcomeScreenInfo = "Info";
                setupScreenTitle = "Criar um Novo Sistema";
                setupScreenStep = "Passo";
                setupScreenNextStep = "Pr\u00f3ximo Passo";
                setupScreenPreviousStep = "Passo Anterior";
                setupScreenStep1Text = "";
                setupScreenStep2Text = "";
                setupScreenStep3Text = "";
                setupScreenStep4Text = "";
                setupScreenStep5Text = "";
                setupScreenStep6Text = "";
                setupScreenStep7Text = "";
                setupScreenFinishedText = "";
                setupScreenHome = "\u00cdnicio";
                monitoringScreenTitle = "Monotoriza\u00e7\u00e3o";
                monitoringBuoySensorsLabel = "cFloat";
                monitoringGatewaySensorsLabel = "Gateway Sensors";
                sensorWaterTemperature = "Temperatura da \u00c1gua";
                sensorAirTemperature = "Temperatura do Ar";
                sensorUvIndex = "\u00cdndice UV";
                sensorWaterPhIndex = "\u00cdndice PH";
                sensorWaterOrpIndex = "\u00cdndice ORP";
                sensorWaterSalinity = "Salinidade";
                settingsScreenTitle = "Defini\u00e7\u00f5es";
                settingsAccountOption = "Account";
                settingsPoolCharacteristicsOption = "Pool Characteristics";
                settingsWaterTreatmentOption = "Tratamento de \u00c1gua";
                settingsNotificationsOption = "Notifications";
                settingsAlarmsOption = "Motion Detection";
                settingsUnitsOption = "Units";
                settingsMetric = "Metrico";
                settingsImperial = "Imperial";
                settingsSalt = "Sal";
                settingsChlorine = "Cloro";
                settingsNetworkOption = "Rede";
                settingsManageSystemsOption = "Manage Systems";
                settingsUpdateVerificationsOption = "Update";
                poolGPSLocation = "Pool GPS Location";
                createAccountTitle = "Criar Conta";
                createAccounteMail = "eMail";
                createAccountPassword = "Password";
                createAccountConfirmPassword = "Confirme a Password";
                break;

            default:
                break;
        }
    }


    static final int FLIP_RIGHT= 4000, FLIP_LEFT=4001;

    /**
     * Values held by currentNotificationScreen. The back-button methods step VALUES back to ADD
     * and ADD back to INIT.
     */
    static final int NOTIFICATION_SCREEN_INIT = 400, NOTIFICATION_SCREEN_ADD = 401, NOTIFICATION_SCREEN_VALUES = 402;

    /**
     * Values held by currentManageSystemScreen; manageScreenBackButton resets it to
     * MANAGE_SCREEN_INIT.
     */
    static final int MANAGE_SCREEN_INIT = 300, MANAGE_SCREEN_NEXT = 301;

    String lastSucessfullLogin, lastSucessfullPass;

    int currentUserID, currentDBSystemID, currentSystemID;

    int currentSubScreen, currentMainScreen, currentNotificationScreen, currentNotificationFrom;
    
    int settingsOptionScreenOption;

    int currentManageSystemScreen;

    int currentViewMode, notificationsIncrease;

    int typeOfSystemAdding;
    /**
     * Values stored in typeOfSystemAdding.
     */
    static final int ADDING_SYSTEM_FROM_CREATE=1;
    static final int ADDING_SYSTEM_FROM_SETTINGS=2;

    static final int LOGIN_SCREEN_1=100;
    static final int LOGIN_SCREEN_2=101;
    static final int LOGIN_SCREEN_3=102;

    /**
     * Together with LOGIN_SCREEN and SETUP_SCREEN below, the main screen IDs form one run from
     * 2000 to 2021 with no repeated value, so a new screen needs an unused number.
     */
    static final int WELCOME_SCREEN = 2001;

    static final int MANAGE_START_SCREEN=200, MANAGE_CHANGE_PASSWORD_SCREEN=201, MANAGE_RESET_WIFI_SCREEN=202;

    static final int NOTIFICATION_NEW=1, NOTIFICATION_EDIT=2;

    String currentUser, currentPassword;

    String currentCreateAccountUser, createAccountPassword, createAccountConfirmPassword, currentCreateAccountName, currentCreateAccountPass;

    String portNumber, workingServer, currentToken, adminPassword, httpRequestType, servletName;

    String currentSSID, currentSystemGwIP, currentSystemGwFwVersion, currentSystemBuoyFwVersion, currentGMTOffset;
    String sensorWaterTemperature, sensorAirTemperature, sensorUvIndex, sensorWaterPhIndex, sensorWaterOrpIndex, sensorWaterSalinity;
    
    String settingsScreenTitle, settingsAccountOption, settingsPoolCharacteristicsOption, settingsWaterTreatmentOption;
    String settingsNotificationsOption, settingsAlarmsOption, settingsUnitsOption, settingsMetric, settingsImperial;
    String settingsSalt, settingsChlorine, settingsNetworkOption, settingsManageSystemsOption, settingsUpdateVerificationsOption;

    String setupScreenTitle, setupScreenStep, setupScreenNextStep, setupScreenPreviousStep, setupScreenFinishedText, setupScreenHome;
    String setupScreenStep1Text, setupScreenStep2Text, setupScreenStep3Text, setupScreenStep4Text, setupScreenStep5Text;
    String setupScreenStep6Text, setupScreenStep7Text;

    String monitoringScreenTitle, monitoringBuoySensorsLabel, monitoringGatewaySensorsLabel;

    String createAccounteMail, welcomeScreenTitle, welcomeScreenSetupSystem, welcomeScreenMonitoring, welcomeScreenSettings;
    String welcomeScreenInfo;
    
    String loginScreenTitle, loginScreenCreateAccount, loginScreenLogIntoExistingAccount, poolGPSLocation;;
    
    String createAccountTitle;


    ArrayList<cQuarter> quarterToCleanData = new ArrayList<cQuarter> ();

    ArrayList<cChartView> chartList = new ArrayList<cChartView>();

    String poolAreaRead = "", waterVolumeRead = "";

    /**
     * Both hold the text NA until real coordinates are stored.
     */
    String currentLatitude = "NA", currentLongitude = "NA";

    Typeface avenirNextUltraLight, avenirNextRegular, avenirNextMedium, avenirNextDemiBold, avenirNextBold;

    int actionFontSize, titleScreenFontSize, createAccountFontSize, welcomeScreenFontSize, cSystemScreenFontSize, chartsFontSize, cSettingsOptionFontSize;

    int keyboardHeightPosition;

    boolean cameFromSetup;

    boolean isInInitSetup, isInSettingsOptionScreen, isInForgotPasswordView, isInInfoView, isInInfoViewDisclaimer;

    boolean isMetric, isSalt, isConnectedToInternet, userDidLogout;

    String appVersion, appBuild;

    /**
     * Starts as true, so log writes every message until this is set to false.
     */
    boolean debug = true;

    // Logs in chunks of 1000 characters
    void log (String s) {

    	// Nothing is written when debug is false. A null s throws NullPointerException at length()
    	// once debug is true.
    	if(debug) {
    	     int i = 0;
             // The loop runs length/1000 + 1 times. For a 2500-character string, 2500/1000 is 2,
             // so the passes log [0,1000), [1000,2000) and [2000,2500).
             for(i = 0;i<=s.length()/1000;i++){
            	 // The ternary clamps the end index to s.length() so the last chunk never reads
            	 // past the string; the tag passed to Log.v is empty.
            	 Log.v("",s.substring(i*1000,((i+1)*1000>s.length())?s.length():(i+1)*1000));
             }

    	}
    }

    float menusHeigth;


	boolean isInsideOptions, isFirstInstalation;

	/**
	 * Shared constants for list item height and the minimum accepted password length.
	 */
	static final int ITEMS_HEIGHT = 50, MIN_PASSWORD_LENGTH=8;
	/**
	 * Holds one of the CFUN_STATE_ values declared below.
	 */
	int cFunState;

	/**
	 * Message type codes run 0 to 7 and then 10 and 11, each distinct within the group.
	 */
	static final int MESSAGE_TYPE_NONE = 0, MESSAGE_TYPE_ALARM = 1, MESSAGE_TYPE_FW_UPDATE_INIT=2,MESSAGE_TYPE_FW_UPDATE=3, MESSAGE_TYPE_FW_UPDATE_END=4;
	static final int MESSAGE_TYPE_CONFIGURE_WIFI=5, MESSAGE_TYPE_TEST_SYSTEM=6, MESSAGE_CREATE_SYSTEM=7, MESSAGE_CLOSE_PERMANENT_SOCKET=10;
	static final int MESSAGE_CHECK_PERMANENT_SOCKET=11;
    /**
     * Main screen IDs; together with WELCOME_SCREEN they cover 2000 to 2021 with each value used
     * once.
     */
    static final int LOGIN_SCREEN = 2000, SETUP_SCREEN = 2002;
	static final int MONITORING_SCREEN = 2003, SETTINGS_SCREEN = 2004, SETTINGS_ACCOUNT_SCREEN = 2005;
	static final int SETTIGNS_WATER_TREATMENT_SCREEN = 2006, SETTIGNS_NOTIFICATIONS_SCREEN = 2007, SETTIGNS_ALARMS_SCREEN = 2008;
	static final int SETTIGNS_UNITS_SCREEN = 2009, SETTIGNS_POOL_CHARACTERISTICS = 2014, SETTIGNS_UPDATE_VERIFICATION = 2015;
    static final int CREATE_ACCOUNT_SCREEN = 2010, FUN_SCREEN = 2011, SETTINGS_NETWORK = 2012, SETTINGS_MANAGE_SYSTEMS = 2013;
    static final int TEST_SOCKET_SCREEN = 2016, SETUP = 2017, MANAGE_SYSTEMS_SCREEN=2018, SETTIGNS_GPS_LOCATION = 2019;
    static final int RECONFIGURE_SCREEN=2020, FUN_OPTION_SCREEN = 2021;

    int lastMeasureIdRead, lastMeasureIdReadForCurrentSelectedSystem;
    /**
     * Distinct codes 6000 to 6005 selecting which value is saved.
     */
    static final int SAVE_LAST_MEASURE_ID=6000, SAVE_METRIC=6001, SAVE_POOL_CHARACTERISTICS=6002, SAVE_WATER_TREATMENT=6003;
    static final int SAVE_ACTIVITY_DETECTED=6004, SAVE_BUOY_OUT_OF_WATER=6005;


    UIView whiteWaitingLayer;

    CLocalization cLocalization;

    /**
     * Because the CURRENT_VIEW_MODE constants are 1 to 4, this returns currentViewMode unchanged
     * when it is one of them. Any other value, including the field's initial 0, returns 0. For
     * example, CURRENT_VIEW_MODE_IS_MONTH, which is 3, returns 3.
     */
    int getCurrentGraphicsViewMode() {
        switch (currentViewMode) {
            case CURRENT_VIEW_MODE_IS_DAY:
                return 1;
            case CURRENT_VIEW_MODE_IS_WEEK:
                return 2;
            case CURRENT_VIEW_MODE_IS_MONTH:
                return 3;
            case CURRENT_VIEW_MODE_IS_SEASON:
                return 4;
        }

        return 0;
    }

    /**
     * Unlike the other Boolean fields here, these two start as false rather than null.
     */
    Boolean isCharging = false, isCharged = false;
    
    /**
     * Parser state codes form one contiguous run from 5000 to 5043 with each value used once, so a
     * new state needs a value outside that run.
     */
    static final int P_NOT_PARSING = 5000, P_CREATE_ACCOUNT = 5001, P_LOGIN = 5002, P_GET_SENSOR_LAST_MEASURES=5003, P_GET_SYSTEM_SENSORS=5004;
    static final int P_SAVE_TOKEN=5005, P_GET_SYSTEM_MEASURES=5006, P_SAVE_NOTIFICATION=5007, P_LOAD_NOTIFICATIONS=5008, P_DELETE_NOTIFICATION=5009;
    static final int P_SEND_NOTIFICATION_ALARM=5010, P_CHECK_VERSIONS=5011, P_DOWNLOAD_FW = 5012, P_CREATE_SYSTEM=5013, P_VERIFY_ACCOUNT=5014;
    static final int P_TURN_ALARM_ON_OFF=5015, P_CLOSE_PERMANENT_SOCKET=5016, P_CLOSE_PERMANENT_SOCKET_2=5017, P_CFUN_1=5018;
    static final int P_CFUN_2=5019, P_CFUN_3=5020, P_TEST_ALARM=5021, P_VERIFY_ALARM_ON_OFF=5022, P_VERIFY_ALARM_STATUS=5023;
    static final int P_CHANGE_WIFI=5024, P_VERIFY_CFUN=5025, P_VERIFY_ALARM_TEST=5026, P_VERIFY_CFUN_REQUEST_MODE=5027;
    static final int P_VERIFY_CLOSE_PERMANENT_SOCKET=5028, P_VERIFY_CHANGE_WIFI=5029, P_VERIFY_TURN_ALARM_ON_OFF_REQUEST=5030;
    static final int P_BATTERY_STATUS=5031, P_RECONFIGURE_GW=5032, P_GATEWAY_COMMUNUCATION=5033, P_ADD_NEW_SYSTEM=5034, P_VERIFY_NOTIFICATION_STATUS=5035;
    static final int P_SWITCH_NOTIFICATION_STATUS=5036, P_CHANGE_NOTIFICATION=5037, P_UPDATE_PARAMETERS=5038, P_UPDATE_SYSTEM_SETTINGS=5039;
    static final int P_UPDATE_SYSTEM_SETTINGS_WATER_TREATMENT=5040, P_CHANGE_ALARM_LEVEL=5041, P_VERIFY_CHANGE_ALARM_LEVEL=5042, P_VERIFY_CHANGE_ALARM_LEVEL_REQUEST=5043;
    
    
    static final int S_REQUEST_FIRMWARE_UPDATE=2210;
    static final int S_VERIFY_UPGRADE_STATUS=1016;
    
    
    static final int SYSTEM_CFLOAT = 1, SYSTEM_HOME = 2;
    static final int SETUP_ADDING_SYSTEMS=1, SETUP_CHECK_GATEWAY_COMMUNICATION=2, RECONFIGURE_GATEWAY_COMMUNICATION=3;
    /**
     * Inputs to getCurrentGraphicsViewMode, which maps each of them to its own numeric value.
     */
    static final int CURRENT_VIEW_MODE_IS_DAY=1, CURRENT_VIEW_MODE_IS_WEEK=2, CURRENT_VIEW_MODE_IS_MONTH=3, CURRENT_VIEW_MODE_IS_SEASON=4;

    static final int CFUN_STATE_OFF=1, CFUN_STATE_OK=2, CFUN_STATE_NOK=3, CFUN_STATE_INVALID=4, CFUN_STATE_ON=5;

    /**
     * The only two values setLanguageTexts handles; any other currentLanguage leaves the labels as
     * they are.
     */
    static final int LANGUAGE_ENGLISH=3000, LANGUAGE_PORTUGUESE=3001;
    int currentLanguage, currentLoginScreen;

    /**
     * The touch methods compare cSystem.type against BUOY to decide which listeners to attach.
     */
    static final int GATEWAY=1, BUOY=2;
    boolean funPressed;

    String mainServer;
    String gatewayAccessPointIP;
    static final int SOCKET_CONNECT_MINI_AP = 1,SOCKET_CONNECT_GW = 2;

    String currentDeviceModelName;


    void trustEveryone() {

    }
    /**
     * Each setXToutches method dereferences its view in both branches, so the matching view must
     * be assigned before the method is called with either true or false.
     */
    gLoginScreen loginScreenView;
    gWelcomeScreen welcomeScreenView;
    gInfo gInfoView;
    gSetup setupScreenView;
    gCreateAccountScreen createAccountScreenView;
    gFunScreen funScreenView;
    gMonitoringScreen monitoringScreenView;
    gSettingsScreen settingsScreenView;
    gManageSystems gManageSystemsView;
    gReconfigureScreen reconfigureScreenView;

    /**
     * With true, installs four listeners that forward taps to loginScreenView. Each new listener
     * replaces the previous one, since an Android View keeps only one click listener. With false,
     * all four are cleared to null. state is unboxed by the comparison, so a null argument throws
     * NullPointerException.
     */
    void setInitToutches(Boolean state) {
        if(state == true) {
            loginScreenView.infoLogoImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loginScreenView.showInfo();
                }
            });

            loginScreenView.signInImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loginScreenView.newLoginWithAccount();
                }
            });

            loginScreenView.recoverSystemImageView.imageView  .setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loginScreenView.goToReconfigureScreen();
                }
            });

            loginScreenView.createAccountImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loginScreenView.createAccount();
                }
            });
        }
        else {
            loginScreenView.infoLogoImageView.imageView.setOnClickListener(null);
            loginScreenView.signInImageView.imageView.setOnClickListener(null);
            loginScreenView.recoverSystemImageView.imageView.setOnClickListener(null);
            loginScreenView.createAccountImageView.imageView.setOnClickListener(null);
        }
    }

    /**
     * Toggles the single info-logo listener on gInfoView; false clears it to null.
     */
    void setInfoToutches(Boolean state) {

        if(state == true)
            gInfoView.infoLogoImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    gInfoView.showInfo();
                }
            });
        else
            gInfoView.infoLogoImageView.imageView.setOnClickListener(null);
    }

    /**
     * Toggles the listener that forwards taps on the start-setup image to setupTap.
     */
    void setCreateSetupToutches(Boolean state) {
        if(state == true) {
            createAccountScreenView.startSetupImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    createAccountScreenView.setupTap();
                }
            });
        }
        else {
            createAccountScreenView.startSetupImageView.imageView.setOnClickListener(null);
        }
    }

    /**
     * Takes no toggle and passes true to touchesBegan, so it can only enable touches on the
     * create-account screen.
     */
    void setCreateAccountToutches() {
        createAccountScreenView.touchesBegan(true);
    }

    /**
     * Besides the three listeners, this also shows or hides the e-mail and password fields, so one
     * call keeps the inputs and their buttons in the same state. INVISIBLE hides the fields but
     * keeps their layout space.
     */
    void setLoginToutches(Boolean state) {
        if(state == true) {
            loginScreenView.signInFadedImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isInForgotPasswordView is read when the tap happens, not when the listener
                    // is installed, so changing the flag later takes effect without
                    // re-registering.
                    if(isInForgotPasswordView == false)
                        loginScreenView.signInButton();
                }
            });

            loginScreenView.currentSignInImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if(isInForgotPasswordView == false)
                        loginScreenView.signInButton();
                }
            });

            loginScreenView.forgotPasswordLabel.textViewArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loginScreenView.goForgotPassword();
                }
            });
            
            loginScreenView.eMailTextField.editText.setVisibility(View.VISIBLE);
            loginScreenView.passwordTextField.editText.setVisibility(View.VISIBLE);
        }
        else {
            loginScreenView.signInFadedImageView.imageView.setOnClickListener(null);
            loginScreenView.currentSignInImageView.imageView.setOnClickListener(null);
            loginScreenView.forgotPasswordLabel.textViewArea.setOnClickListener(null);
            
            loginScreenView.eMailTextField.editText.setVisibility(View.INVISIBLE);
            loginScreenView.passwordTextField.editText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles funButtonImageView, a different view from the funImageView that setWelcomeToutches
     * manages.
     */
    void setWelcomecFunToutches(Boolean state) {
        if(state == true) {
            welcomeScreenView.funButtonImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    welcomeScreenView.fun();
                }
            });
        }
        else
            welcomeScreenView.funButtonImageView.imageView.setOnClickListener(null);

    }

    /**
     * Attaches four listeners unconditionally and the alarm listener only when the system list is
     * not exactly one BUOY system; false clears the same set.
     */
    void setWelcomeToutches(Boolean state) {
        if(state == true) {
            welcomeScreenView.monitorIconImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    welcomeScreenView.monitoring();
                }
            });

            welcomeScreenView.settingsImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    welcomeScreenView.settings();
                }
            });

            welcomeScreenView.funImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    welcomeScreenView.funOptionsScreen();
                }
            });

            welcomeScreenView.infoLogoImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    welcomeScreenView.showInfo();
                }
            });

            // The || short-circuits, so get(0) is only evaluated when the size is exactly 1. An
            // empty list gives size 0, so the listener is attached without indexing into the list.
            // A list holding a single BUOY system skips the alarm listener.
            if (listOfSystems.size() != 1 || listOfSystems.get(0).type != BUOY)
                welcomeScreenView.alarmLogoImageView.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        welcomeScreenView.goAlarms();
                    }
                });

        }
        else {
            welcomeScreenView.monitorIconImageView.imageView.setOnClickListener(null);
            welcomeScreenView.settingsImageView.imageView.setOnClickListener(null);
            welcomeScreenView.funImageView.imageView.setOnClickListener(null);
            welcomeScreenView.infoLogoImageView.imageView.setOnClickListener(null);
            // The condition is checked again on the list as it is now. If listOfSystems changed
            // since the enable call, the alarm listener may be left in place or cleared when it
            // was never set.
            if (listOfSystems.size() != 1 || listOfSystems.get(0).type != BUOY)
                welcomeScreenView.alarmLogoImageView.imageView.setOnClickListener(null);
        }

    }

    /**
     * Toggles the single update-image listener on settingsScreenView.
     */
    void setSettingsToutches(Boolean state) {
        if(state == true) {
            settingsScreenView.updateImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    settingsScreenView.goUpdate();
                }
            });
        }
        else
            settingsScreenView.updateImageView.imageView.setOnClickListener(null);
    }

    void setMonitoringToutches(Boolean state) {
        if(state == true) {
        }
        else {
        }
    }

    /**
     * A BUOY system gets update and charts listeners. Any other type also gets buoy and gateway
     * offset listeners, so the disable branch must clear the same set based on the same type.
     */
    void setMonitoringSystemToutches(Boolean state) {
        if(state == true) {
            
            if(currentSystem.type == BUOY) {
                monitoringScreenView.updateImageView.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        monitoringScreenView.goToUpdateSystem();
                    }
                });

                monitoringScreenView.chartsImageView.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        monitoringScreenView.gotoChartsNew();
                    }
                });

            }
            else {

                monitoringScreenView.updateImageView.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        monitoringScreenView.goToUpdateSystem();
                    }
                });
                
                monitoringScreenView.chartsImageView.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        monitoringScreenView.gotoChartsNew();
                    }
                });

                monitoringScreenView.buoyImageView.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        monitoringScreenView.changeOffsetBuoy();
                    }
                });

                monitoringScreenView.gatewayImageView.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        monitoringScreenView.changeOffsetGateway();
                    }
                });
            }
        }
        else {

            // The update listener is cleared for every type before branching on the type.
            monitoringScreenView.updateImageView.imageView.setOnClickListener(null);
            if(currentSystem.type == BUOY)
                monitoringScreenView.chartsImageView.imageView.setOnClickListener(null);
            else {
                monitoringScreenView.chartsImageView.imageView.setOnClickListener(null);
                monitoringScreenView.buoyImageView.imageView.setOnClickListener(null);
                monitoringScreenView.gatewayImageView.imageView.setOnClickListener(null);
            }
        }
    }

    /**
     * currentManageSystemScreen is reset before removeManageSystemOptionScreen runs, so code
     * reading it during that call sees MANAGE_SCREEN_INIT.
     */
    void manageScreenBackButton() {
        currentManageSystemScreen = MANAGE_SCREEN_INIT;
        currentOptionScreen.removeManageSystemOptionScreen();
    }

    /**
     * Steps the notification flow from ADD back to INIT, then removes the add screen.
     */
    void notificationScreenAddBackButton() {
        currentNotificationScreen = NOTIFICATION_SCREEN_INIT;
        currentOptionScreen.removeNotificationsAddOptionScreen();
    }

    /**
     * Steps the notification flow from VALUES back to ADD, then lets the option screen react.
     */
    void notificationScreenValuesBackButton() {
        currentNotificationScreen = NOTIFICATION_SCREEN_ADD;
        currentOptionScreen.didGoBackFromNotificationAction();
    }

    /**
     * Adds a semi-opaque white layer over baseView and shows a modal spinner. Each call creates a
     * new layer and spinner and overwrites both fields. Calling it twice without
     * endWaitingScreenOnView leaves the first pair with no reference, so the end method cannot
     * remove it.
     */
    void startWaitingScreenOnView(UIView baseView, GuinchoKit g, String progressDialogueTitle) {
        whiteWaitingLayer = new UIView(g);
        g.addUIViewToScreen(whiteWaitingLayer, baseView, GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PROPORTIONAL_TO_PARENT,0,0,1,1, g.G_NIL_FRAME);
        whiteWaitingLayer.setBackground(Color.rgb(255,255,255));
        // An alpha of 0.65 keeps the underlying screen partly visible behind the white layer.
        whiteWaitingLayer.container.setAlpha(0.65f);

        loadingSpinner = new ProgressDialog(delegate);
        loadingSpinner.setTitle(progressDialogueTitle);
        loadingSpinner.setMessage("Loading, please wait...");
        loadingSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With cancelable false, the back key does not dismiss the dialog; only
        // endWaitingScreenOnView closes it.
        loadingSpinner.setCancelable(false);


        loadingSpinner.show(); // to open

    }

    /**
     * baseView must be the same view given to startWaitingScreenOnView, since the layer is removed
     * from its container. If start was never called, whiteWaitingLayer and loadingSpinner are null
     * and this throws NullPointerException.
     */
    void endWaitingScreenOnView (UIView baseView)   {
        baseView.container.removeView(whiteWaitingLayer.container);
        loadingSpinner.dismiss(); // to dismiss
    }

    /**
     * All branches set the same sizes except cSettingsOptionFontSize and chartsFontSize. Phones
     * with xDpi above 400 get 38 and 35, while other phones and non-phones get 28 and 25.
     */
    void setSizeForFontsByPPI() {
        System.out.println("delegate.myGuinchoKit.xDpi -------> "+delegate.myGuinchoKit.xDpi);

        if(delegate.myGuinchoKit.isPhone) {
            // The test is strict, so a phone reporting exactly 400 xDpi takes the smaller settings
            // and chart sizes.
            if(delegate.myGuinchoKit.xDpi > 400) {
                actionFontSize = 76;
                titleScreenFontSize = 50;
                createAccountFontSize = 40;
                welcomeScreenFontSize = 55;
                cSystemScreenFontSize = 35;
                cSettingsOptionFontSize = 38;
                chartsFontSize = 35;
                ETASize = 40; ETAResultSize = 80;
            }
            else {
                actionFontSize = 76;
                titleScreenFontSize = 50;
                createAccountFontSize = 40;
                welcomeScreenFontSize = 55;
                cSystemScreenFontSize = 35;
                cSettingsOptionFontSize = 28;
                chartsFontSize = 25;
                ETASize = 40; ETAResultSize = 80;
            }
        }
        else {
            actionFontSize = 76;
            titleScreenFontSize = 50;
            createAccountFontSize = 40;
            welcomeScreenFontSize = 55;
            cSystemScreenFontSize = 35;
            cSettingsOptionFontSize = 28;
            chartsFontSize = 25;
            ETASize = 40; ETAResultSize = 80;
        }
    }

    /**
     * Converts centimetres to inches and then multiplies by horizontal DPI; the cast truncates
     * toward zero. For example, 2.54 cm at 320 dpi gives 320, and 1 cm at 400 dpi gives 157.48,
     * which becomes 157.
     */
    int pixelsFrom_cm(double cmLength) {
        return (int)((cmLength/2.54)*delegate.myGuinchoKit.xDpi);

    }

    /**
     * A Boolean wrapper that stays null until assigned, so unboxing it before then throws
     * NullPointerException.
     */
    Boolean alarmPressedFromWelcomeScreen;
}
