/*
 * Runs the app's single activity. On creation it measures the display and fills the shared AppData
 * object with device, network, locale, font and stored settings, then builds the login view and an
 * info view, and asks for storage and camera permission. Navigation swaps whole screens: it builds
 * a new view object for the requested screen and installs its container with setContentView, while
 * the back key goes to whichever screen or sub-screen AppData marks as current. Two
 * SharedPreferences stores hold per-system flags keyed by system ID, credentials and server
 * settings, and per-sensor sample lists go to text files in a folder on external storage.
 */
package cec.cfloat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;

/**
 * Holds the GuinchoKit instance and the AppData object that every screen receives; both are
 * created once in initVariables and reused on every screen swap.
 */
public class MainActivity extends Activity {

    /**
     * Static cache for hasImmersive. The value is computed on the first call and then returned
     * unchanged for the life of the process, even if a later caller passes a different context.
     */
    private static boolean hasImmersive = false;
    private static boolean cached = false;
    /**
     * Request code handed to the Play services error dialog; nothing in this class reads it back.
     */
    static private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set by the first back press on the first login sub-screen and cleared by a delayed task
     * after 2000 ms. A second press while it is true ends the process.
     */
    boolean doubleBackToExitPressedOnce = false;
    GuinchoKit myGuinchoKit;

    AppData appData;
    String currentGMT;
    gDeviceModelName deviceModelName;

    /**
     * Parsing state for connectionDidFinishLoading. The mode decides whether the first buffered
     * line is taken, lines buffers received text, and finished stays null until a load completes
     * and sets it true.
     */
    int currentParsingMode;
    /**
     * Scratch key shared by readDefaultsFromSystem and saveToDefaults; each use overwrites it
     * before reading or writing one preference.
     */
    String stringKey;
    ArrayList<String> lines = new ArrayList<>();
    Boolean finished;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * All three are requested together, though verifyStoragePermissions checks only the write
     * permission to decide whether to ask at all.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs synchronously before the permission prompt. So checkFirstInstalation
        // inside it deletes files only when storage access was granted on an earlier run;
        // otherwise the deletion waits for onRequestPermissionsResult.
        initVariables();
        // we ask for permission for the external storage
        verifyStoragePermissions(this);
    }

    public void keepScreenOn(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void keepScreenOff(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void initVariables(){

        // A plain object made with new and never started as an activity; it only receives a
        // reference to the same kit this activity uses.
        pt.cec.guinchofw.MainActivity loaderActivity = new pt.cec.guinchofw.MainActivity();
        myGuinchoKit = new GuinchoKit(this,getApplicationContext());
        loaderActivity.myGuinchoKit = myGuinchoKit;

        // AppData is given this activity, and every helper below writes into it, so it has to be
        // created first.
        appData = new AppData(this);

        appData.initData();
        // Start state is the login screen with no sub-screen, English, non-metric units and
        // non-salt treatment. readDefaultsFromSystem later replaces the unit and treatment flags
        // for each system.
        appData.currentMainScreen = AppData.LOGIN_SCREEN;
        appData.currentSubScreen = -1;
        appData.currentLanguage = AppData.LANGUAGE_ENGLISH;
        appData.isMetric = false;
        appData.isSalt = false;

        appData.activityDetectedRead = true;
        appData.buoyOutOfWaterRead = false;
        appData.userDidLogout = false;
        appData.appInAutoLogin = false;
        appData.cameFromSetup = false;
        // -1 means no measurement ID has been read yet for the selected system, the same default
        // readLastMeasurementForCurrentSystem uses.
        appData.lastMeasureIdReadForCurrentSelectedSystem = -1;
        appData.alarmPressedFromWelcomeScreen = false;

        appData.isInInfoView = false;
        appData.isInSettingsOptionScreen = false;
        appData.keyboardHeightPosition = 0;

        // Both navigation values come from the system. The first is a pixel height, or 0 when the
        // dimension resource is absent. The second tells whether the real display is larger than
        // the usable area.
        appData.navigationBarSize = getNavigationBarSize();

        appData.hasSoftNavigation = hasImmersive(getApplicationContext());

        appData.avenirNextUltraLight = Typeface.createFromAsset(getAssets(),"fonts/AvenirNext-UltraLight.ttf");
        appData.avenirNextRegular = Typeface.createFromAsset(getAssets(),"fonts/AvenirNext-Regular.ttf");
        appData.avenirNextMedium = Typeface.createFromAsset(getAssets(),"fonts/AvenirNext-Medium.ttf");
        appData.avenirNextBold = Typeface.createFromAsset(getAssets(),"fonts/AvenirNext-Bold.ttf");
        appData.avenirNextDemiBold= Typeface.createFromAsset(getAssets(),"fonts/AvenirNext-DemiBold.ttf");

        // checkDevice must run before the menu-height branch below, because it sets
        // myGuinchoKit.isPhone and xDpi, which that branch reads. It must also run before the
        // info-view rectangle, which uses the screen size it computes.
        checkDevice();

        checkLastLoggedUser();

        appData.setLanguageTexts();

        appData.setSizeForFontsByPPI();

        // Menu height is in centimetres, and addAlarms converts it with convertCmToPixels. A phone
        // at xDpi 450 gets 0.9 and a notificationsIncrease of 150, and a phone at 300 gets 1.8 and
        // 50. Tablets get 2.0 and keep notificationsIncrease as initData left it.
        if(myGuinchoKit.isPhone){
            if(myGuinchoKit.xDpi > 400.0){
                appData.menusHeigth = 0.9f;
                appData.notificationsIncrease = 150;
            }else{
                appData.menusHeigth = 1.8f;
                appData.notificationsIncrease = 50;
            }
        }else{
            appData.menusHeigth = 2.0f;
        }

        checkWifiParameters();
        deviceLocation();

        readSettings();

        // Needs menusHeigth set above, since every alarm row is sized from it.
        addAlarms();



        // Runs here and again from onRequestPermissionsResult. The stored flag keeps the folder
        // from being emptied twice once a run has succeeded.
        checkFirstInstalation();




        int color = Color.rgb(0x33,0xBE,0xF2);
        // Takes effect only on Lollipop and later; older versions keep the theme's status bar.
        changeStatusBarColorTo(color);

        appData.currentLoginScreen = AppData.LOGIN_SCREEN_1;

        // When Play services are unavailable, checkPlayServices shows a repair dialog or finishes
        // the activity, and no messaging token is stored. Setup below still continues in both
        // cases.
        boolean checkResult = checkPlayServices();
        if(checkResult){
            String token = FirebaseInstanceId.getInstance().getToken();
            appData.currentToken = token;
        }


        // Builds the four quarter records from stored completion percentages. It appends to
        // quarterToCleanData, so each call adds four more entries.
        createQuarters();

        Log.d("MYTAG","init program with soft navigation result - " + appData.hasSoftNavigation);
        System.out.println("init program with soft navigation result - " + appData.hasSoftNavigation);

        // main screen
        appData.loginScreenView = new gLoginScreen(myGuinchoKit, appData);
        // Same build, load and install sequence that changeToNewScreen uses for every screen.
        appData.loginScreenView.viewDidLoad();
        setContentView(appData.loginScreenView.cView.container);

        // prepare the info view ahead of time so it is ready when needed
        CGRect rect = new CGRect();
        // Full-screen rectangle using the size from checkDevice, which on tablets already has the
        // status bar height subtracted.
        rect.CGRectMake(0.0,0.0,myGuinchoKit.screenWidth,myGuinchoKit.screenHeight);
        appData.gInfoView = new gInfo(appData,myGuinchoKit,rect);
        appData.gInfoView.createInfoView();

    }





    /**
     * Compares the real display size with the size available to apps; a larger real size on either
     * axis means system decorations take space. For example, a real height of 1920 against a
     * usable 1794 gives true. Below KitKat the answer is false without measuring.
     */
    public static boolean hasImmersive(Context context) {

        if(!cached){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                hasImmersive = false;
                cached = true;

                return hasImmersive;
            }

            Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();

            display.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            hasImmersive = (realWidth > displayWidth) || (realHeight > displayHeight);
            cached = true;
        }

        return hasImmersive;
    }

    /**
     * Looks up the platform's navigation_bar_height dimension by name. getIdentifier returns 0
     * when it is absent, and the method then returns 0. The value is the resource size, whether or
     * not a bar is shown.
     */
    int getNavigationBarSize(){

        Context context = getApplicationContext();
        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    /**
     * Copies the stored last username and password into AppData. Each key is read on its own, and
     * any key never saved becomes an empty string.
     */
    private void checkLastLoggedUser(){
        Context context = this;
        SharedPreferences settings = context.getSharedPreferences("cFloatEntry", 0);

        if(settings.contains("lastLoggedUser")){
            appData.lastSucessfullLogin = settings.getString("lastLoggedUser","");
        }else{
            appData.lastSucessfullLogin = "";
        }

        if(settings.contains("lastLoggedPass")){
            appData.lastSucessfullPass = settings.getString("lastLoggedPass","");
        }else{
            appData.lastSucessfullPass = "";
        }

    }

    /**
     * Each quarter gets a start and a stop half-hour slot in the current year from calculateIndex,
     * plus its stored completion percentage. Stop times use minute 31 and start times minute 1, so
     * a stop lands in the last slot of its day and the next start in the first slot of the
     * following day. In a non-leap year quarter one ends at 89*48+46+1 = 4319 and quarter two
     * starts at 90*48 = 4320.
     */
    private void createQuarters(){

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        Context context = this;
        SharedPreferences settings = context.getSharedPreferences("cFloatEntry", 0);


        int completedPercentage1Q  = 0;
        int completedPercentage2Q  = 0;
        int completedPercentage3Q  = 0;
        int completedPercentage4Q  = 0;

        // Each TRIM key holds a stored percentage; a quarter with nothing stored stays at 0.
        if(settings.contains("TRIM1")){
            completedPercentage1Q = settings.getInt("TRIM1", 0);
        }
        if(settings.contains("TRIM2")){
            completedPercentage2Q = settings.getInt("TRIM2", 0);
        }
        if(settings.contains("TRIM3")){
            completedPercentage3Q = settings.getInt("TRIM3", 0);
        }
        if(settings.contains("TRIM4")){
            completedPercentage4Q = settings.getInt("TRIM4", 0);
        }

        // the first quarter starts at index 0
        String strDate = String.format(Locale.getDefault(),"%d-03-31 23:31:00",currentYear);
        int firstQuarterStopIndex   = calculateIndex(strDate);
        cQuarter theQuarter = new cQuarter();
        // The arguments are the quarter number, two fixed numbers per quarter, the start and stop
        // slots and the percentage. A -1 slot from a failed parse is passed through unchanged.
        theQuarter.initWithQuarterID(1,3,2,0,firstQuarterStopIndex,completedPercentage1Q);
        appData.quarterToCleanData.add(theQuarter);


        strDate = String.format(Locale.getDefault(),"%d-04-01 00:01:00",currentYear);
        int secondQuarterStartIndex  = calculateIndex(strDate);
        strDate = String.format(Locale.getDefault(),"%d-06-30 23:31:00",currentYear);
        int secondQuarterStopIndex   = calculateIndex(strDate);
        theQuarter = new cQuarter();
        theQuarter.initWithQuarterID(2,4,3,secondQuarterStartIndex,secondQuarterStopIndex,completedPercentage2Q);
        appData.quarterToCleanData.add(theQuarter);


        strDate = String.format(Locale.getDefault(),"%d-07-01 00:01:00",currentYear);
        int thirdQuarterStartIndex   = calculateIndex(strDate);
        strDate = String.format(Locale.getDefault(),"%d-09-30 23:31:00",currentYear);
        int thirdQuarterStopIndex    = calculateIndex(strDate);
        theQuarter = new cQuarter();
        theQuarter.initWithQuarterID(3,1,4,thirdQuarterStartIndex,thirdQuarterStopIndex,completedPercentage3Q);
        appData.quarterToCleanData.add(theQuarter);


        strDate = String.format(Locale.getDefault(),"%d-10-01 00:01:00",currentYear);
        int fourQuarterStartIndex    = calculateIndex(strDate);
        strDate = String.format(Locale.getDefault(),"%d-12-31 23:31:00",currentYear);
        int fourQuarterStopIndex     = calculateIndex(strDate);
        theQuarter = new cQuarter();
        // The stop slot is 364*48+46+1 = 17519 in a non-leap year, the final half-hour of the
        // year; in a leap year every slot after February shifts by 48, giving 17567.
        theQuarter.initWithQuarterID(4,1,2,fourQuarterStartIndex,fourQuarterStopIndex,completedPercentage4Q);
        appData.quarterToCleanData.add(theQuarter);




    }

    // index of the half-hour slot of the year for the given date
    private int calculateIndex(String measurePointDate){

        // Stays -1 when the string does not parse.
        int tempIndex = -1;

        // The date is parsed in the device's default time zone, and the calendar fields use the
        // same zone, so the index follows local wall-clock time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {

            Date convertedDate = sdf.parse(measurePointDate);  // format date

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(convertedDate);

            // The zero-based day gives 48 slots per day, each hour adds two slots, and minutes
            // from 30 on add one more. Day-of-year 91 at 23:31 gives 90*48 + 23*2 + 31/30 = 4320 +
            // 46 + 1 = 4367.
            int day = calendar.get(Calendar.DAY_OF_YEAR) - 1;
            int totalDays = day * 48;
            int totalHours = calendar.get(Calendar.HOUR_OF_DAY);

            tempIndex = totalDays + totalHours * 2;
            tempIndex = tempIndex + calendar.get(Calendar.MINUTE) / 30;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return tempIndex;
    }

    /**
     * Returns true only when Play services report success. A problem the user can fix shows the
     * platform's error dialog, and any other failure finishes the activity; both failure paths
     * return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    private void deviceLocation(){

        // The label is built twice, and the second version replaces the first. That version holds
        // the zone's short standard-time name, the current offset in +HHMM form from the "Z"
        // pattern, and the zone ID.
        TimeZone tz = TimeZone.getDefault();
        currentGMT = tz.getDisplayName(false, TimeZone.SHORT) + " " + tz.getID();


        Date currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.getDefault());
        String formattedDate = sdf.format(currentTime);
        currentGMT = tz.getDisplayName(false, TimeZone.SHORT) +  formattedDate + " " + tz.getID();

        // Whole hours of the raw offset, ignoring daylight saving and truncating toward zero:
        // +5:30 gives "5" and -3:30 gives "-3". Zero is written as "+0", but other positive values
        // carry no plus sign.
        int gmtOffsetHours = tz.getRawOffset()/1000/60/60;
        if(gmtOffsetHours == 0){
            appData.currentGMTOffset = "+0";
        }else{
            appData.currentGMTOffset = String.format(Locale.getDefault(),"%d",gmtOffsetHours);
        }
    }

    /**
     * setStatusBarColor exists only from Lollipop, and the bar-background flag must be set for the
     * colour to be drawn.
     */
    public void changeStatusBarColorTo(int theColorToChange){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theColorToChange);
        }
    }

    /**
     * Reads the first-install flag, which is true when never stored. When it is true and write
     * access is granted, every entry directly inside the app's external-storage folder is deleted
     * and the flag is saved as false, so later runs skip this. File.delete removes only files and
     * empty folders, so non-empty subfolders survive.
     */
    void checkFirstInstalation(){
        Context context = this;

        SharedPreferences settings = context.getSharedPreferences("application_settings", 0);
        appData.isFirstInstalation = settings.getBoolean("firstInstalation", true);

        // the cleanup waits until storage is allowed (onRequestPermissionsResult), else its deletes fail
        if (appData.isFirstInstalation == true && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // delete files if is first installation
            try {
                File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "cFloat");

                if (dir.isDirectory())
                {
                    // If list returns null because the folder cannot be read, the exception is
                    // caught below and only logged, and the flag is still cleared.
                    String[] children = dir.list();
                    for (String aChildren : children) {

                        File file2Delete = new File(dir, aChildren);
                        file2Delete.delete();

                    }
                }
            } catch (Exception E) {
                Log.d("MYTAG","Folder files not Found by:  " + E);
            }

            SharedPreferences.Editor editor = appData.delegate.getSharedPreferences("application_settings", 0).edit();
            editor.putBoolean("firstInstalation",false);
            editor.apply();
        }
    }


    /**
     * Asks only when the write permission is missing. The request covers read, write and camera
     * together, and its answer arrives in onRequestPermissionsResult with code 1. When write
     * access is already held, camera access is not requested here.
     */
    public static void verifyStoragePermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any answer, granted or denied. checkFirstInstalation checks the permission
        // again, so a denial leaves the flag set for the next start.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) checkFirstInstalation();
    }

    /**
     * Drops the outgoing screen's container reference first, then builds a brand-new view object
     * for the target. No screen state survives a switch except what lives in AppData. An unknown
     * newScreen installs nothing and leaves currentMainScreen unchanged, with the old reference
     * already cleared.
     */
    public void changeToNewScreen(int newScreen,int currentScreen){

        switch (currentScreen){
            case AppData.LOGIN_SCREEN:
                appData.loginScreenView.cView.container = null;
                break;
            case AppData.WELCOME_SCREEN:
                appData.welcomeScreenView.cView.container = null;
                break;
            case AppData.MONITORING_SCREEN:
                appData.monitoringScreenView.cView.container = null;
                break;
            case AppData.SETTINGS_SCREEN:
                appData.settingsScreenView.cView.container = null;
                break;
            case AppData.CREATE_ACCOUNT_SCREEN:
                appData.createAccountScreenView.cView.container = null;
                break;
            case AppData.FUN_SCREEN:
                appData.funScreenView.cView.container = null;
                break;
            case AppData.MANAGE_SYSTEMS_SCREEN:
                appData.gManageSystemsView.cView.container = null;
                break;
            case AppData.SETUP:
                appData.setupScreenView.cView.container = null;
                break;
            case AppData.RECONFIGURE_SCREEN:
                appData.reconfigureScreenView.cView.container = null;
                break;
        }
        switch(newScreen){
            // Each case keeps the same order: construct, record currentMainScreen, call
            // viewDidLoad, then install the container. onKeyDown reads currentMainScreen to route
            // the back key.
            case AppData.LOGIN_SCREEN:
                appData.loginScreenView = new gLoginScreen(myGuinchoKit, appData);
                appData.currentMainScreen = AppData.LOGIN_SCREEN;
                appData.loginScreenView.viewDidLoad();
                setContentView(appData.loginScreenView.cView.container);
                break;
            case AppData.WELCOME_SCREEN:
                appData.welcomeScreenView = new gWelcomeScreen(myGuinchoKit, appData);
                appData.currentMainScreen = AppData.WELCOME_SCREEN;
                appData.welcomeScreenView.viewDidLoad();
                setContentView(appData.welcomeScreenView.cView.container);
                break;
            case AppData.MONITORING_SCREEN:
                appData.monitoringScreenView = new gMonitoringScreen(myGuinchoKit, appData);
                appData.currentMainScreen = AppData.MONITORING_SCREEN;
                appData.monitoringScreenView.viewDidLoad();
                setContentView(appData.monitoringScreenView.cView.container);
                break;
            case AppData.SETTINGS_SCREEN:
                appData.settingsScreenView = new gSettingsScreen(myGuinchoKit, appData);
                appData.currentMainScreen = AppData.SETTINGS_SCREEN;
                appData.settingsScreenView.viewDidLoad();
                setContentView(appData.settingsScreenView.cView.container);
                break;
            case AppData.CREATE_ACCOUNT_SCREEN:
                appData.createAccountScreenView = new gCreateAccountScreen(myGuinchoKit, appData);
                appData.currentMainScreen = AppData.CREATE_ACCOUNT_SCREEN;
                appData.createAccountScreenView.viewDidLoad();
                setContentView(appData.createAccountScreenView.cView.container);
                break;
            case AppData.FUN_SCREEN:
                appData.funScreenView = new gFunScreen(myGuinchoKit, appData);
                appData.currentMainScreen = AppData.FUN_SCREEN;
                appData.funScreenView.viewDidLoad();
                setContentView(appData.funScreenView.cView.container);
                break;
            case AppData.SETUP:
                appData.setupScreenView = new gSetup(myGuinchoKit, appData);
                appData.currentMainScreen = AppData.SETUP;
                appData.setupScreenView.viewDidLoad();
                setContentView(appData.setupScreenView.cView.container);
                break;
            case AppData.RECONFIGURE_SCREEN:
                appData.reconfigureScreenView = new gReconfigureScreen(myGuinchoKit, appData);
                appData.currentMainScreen = AppData.RECONFIGURE_SCREEN;
                appData.reconfigureScreenView.viewDidLoad();
                setContentView(appData.reconfigureScreenView.cView.container);
                break;
            case AppData.MANAGE_SYSTEMS_SCREEN:
                appData.gManageSystemsView = new gManageSystems(myGuinchoKit, appData);
                appData.currentMainScreen = AppData.MANAGE_SYSTEMS_SCREEN;
                appData.gManageSystemsView.viewDidLoad();
                setContentView(appData.gManageSystemsView.cView.container);
                break;
        }
    }

    /**
     * Registers three alarms with IDs 1 to 3. They all share one rectangle object whose height is
     * menusHeigth centimetres converted to pixels. The last argument is 1 for the first two alarms
     * and 2 for the sound test.
     */
    public void addAlarms(){

        CGRect rect = new CGRect();
        rect.CGRectMake(0.0,0.0,myGuinchoKit.screenWidth,myGuinchoKit.convertCmToPixels(appData.menusHeigth));
        gAlarm alarm = new gAlarm(myGuinchoKit);
        alarm.initWithNewAlarm("Motion detection",1,rect,appData,R.drawable.icons_activity_detected,1);
        appData.listOfAlarms.add(alarm);

        alarm = new gAlarm(myGuinchoKit);
        alarm.initWithNewAlarm("Buoy out of the water",2,rect,appData,R.drawable.icons_buoy_out_of_water,1);
        appData.listOfAlarms.add(alarm);

        alarm = new gAlarm(myGuinchoKit);
        alarm.initWithNewAlarm("Motion detection sound test",3,rect,appData,R.drawable.alarm_test,2);
        appData.listOfAlarms.add(alarm);
    }

    // screen diagonal in inches decides whether the device is a tablet
    private boolean isTablet() {
        // Divides the pixel size by the density bucket. For example, 1080 by 1920 at 480 dpi gives
        // 2.25 and 4.0 inches, a diagonal of sqrt(5.06 + 16) ≈ 4.59, so neither tablet flag is
        // set. A diagonal of 6.0 or more marks a small tablet, but only one above 7.0 returns
        // true.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow((double)dm.widthPixels/dm.densityDpi,2);
        double y = Math.pow((double)dm.heightPixels/dm.densityDpi,2);
        double screenInches = Math.sqrt(x+y);

        appData.log("guincgoFw: screenDiagonal:" + screenInches + " -> " + (screenInches > 7.0));


        myGuinchoKit.isSmallTablet = false;
        if(screenInches >= 6.0){
            // small tablet
            myGuinchoKit.isSmallTablet = true;
        }

        return screenInches > 7.0;
    }

    /**
     * Writes the sensor's two lists to separate text files in the app's external-storage folder,
     * one value per line with no trailing newline, replacing earlier contents.
     * readSensorFromDefaults expects exactly this layout. count tallies samples other than -1 and
     * appears only in the failure log.
     */
    void saveSensorToDefaults(cSensor theSensor){

        String baseText = "";
        String baseText2 = "";
        int count = 0;
        File newfile;
        Boolean failed = false;

        String fileName = "SamplesSensor_" + theSensor.sensorId + ".txt";
        String path=Environment.getExternalStorageDirectory() + File.separator + "cFloat" + File.separator;
        newfile = new File(path +fileName );


        // Concatenating a Float writes -1 as "-1.0", the exact text the reader checks for.
        for (int i = 0; i < theSensor.samples.size(); i++) {

            Float theValue = theSensor.samples.get(i);

            if(theValue != -1.0){
                count++;
            }
            if(i == (theSensor.samples.size() - 1)){
                baseText = baseText + theSensor.samples.get(i);
            }else{
                baseText = baseText + theSensor.samples.get(i) + "\n";
            }
        }


        try
        {
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(newfile,false);
            }
            catch(SecurityException e)
            {
                Log.d("MYTAG","SecurityException: " +e);
            }

            try{
                fout.write(baseText.getBytes());
            } catch (IOException e) {
                Log.d("MYTAG","write exception: " +e);
            }
            // close runs even when flush throws, and a failure in either is caught below and marks
            // the save as failed.
            try { fout.flush(); } finally { fout.close(); }
        }
        catch (Exception E)
        {
            failed = true;
            Log.d("MYTAG","error creating file: " +E);
        }

        if(failed == true){
            Log.d("MYTAG","samples error in save"  + "[" + theSensor.sensorId + "]" + "[" + count + "]");
        }

        failed = false;
        fileName = "totalSamplesSensor_" + theSensor.sensorId + ".txt";
        path=Environment.getExternalStorageDirectory() + File.separator + "cFloat" + File.separator;
        newfile = new File(path +fileName );


        // Integers concatenate without a decimal part, so -1 is written as "-1", matching the
        // reader.
        for (int i = 0; i < theSensor.totalSamples.size(); i++) {

            int theValue = theSensor.totalSamples.get(i);

            if(i == (theSensor.totalSamples.size() - 1)){
                baseText2 = baseText2 + theSensor.totalSamples.get(i);
            }else{
                baseText2 = baseText2 + theSensor.totalSamples.get(i) + "\n";
            }
        }



        try
        {
            FileOutputStream fout = new FileOutputStream(newfile,false);
            try {
                fout.write(baseText2.getBytes());
                fout.flush();
            } finally { fout.close(); }
        }
        catch (Exception E)
        {
            failed = true;
            E.printStackTrace();
        }

        if(failed == true){
            Log.d("MYTAG","totalSamples error in save");
        }
    }

    /**
     * Reads both files back line by line into the sensor's existing lists by position with set, so
     * each list must already hold at least as many elements as its file has lines. A missing file,
     * an unparsable line or a list that is too short ends that file's loop. Values set before the
     * failure stay in place.
     */
    public void readSensorFromDefaults(cSensor theSensor){
        Boolean failed = false;
        String fileName = "";
        String path = "";
        File newfile;

        FileInputStream fin = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        int index = 0;

        fileName = "SamplesSensor_" + theSensor.sensorId + ".txt";
        path=Environment.getExternalStorageDirectory() + File.separator + "cFloat" + File.separator;
        newfile = new File(path +fileName );

        try {

            fin = new FileInputStream(newfile);
            inputStreamReader = new InputStreamReader(fin);
            bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while ( (line = bufferedReader.readLine()) != null) {

                // The exact -1.0 marker is stored as -1f directly; any other text goes through
                // Float.parseFloat.
                if (line.equals("-1.0")) {
                    theSensor.samples.set(index, -1f);
                } else {
                    theSensor.samples.set(index, Float.parseFloat(line));
                }
                index++;
            }
            bufferedReader.close();
            inputStreamReader.close();
            fin.close();
        } catch (Exception e) {
            // Closes whatever was opened. When opening the file itself failed, the readers are
            // still null, and the close attempt ends in the inner catch.
            try {
                bufferedReader.close();
                inputStreamReader.close();
                fin.close();
            } catch (Exception e1) {
                Log.d("MYTAG","could not close files-> " + e1 + " index-> " + index);
            }

            failed = true;
            e.printStackTrace();
            Log.d("MYTAG","error in -> " );

        }

        if(failed == true){
        }



        // The second file is read independently, so a failure in the first does not stop it.
        failed = false;
        fileName = "totalSamplesSensor_" + theSensor.sensorId + ".txt";
        path=Environment.getExternalStorageDirectory() + File.separator + "cFloat" + File.separator;
        newfile = new File(path +fileName );

        try {

            fin = new FileInputStream(newfile);
            inputStreamReader = new InputStreamReader(fin);

            index = 0;

            String line;

            bufferedReader = new BufferedReader(inputStreamReader);
            while ( (line = bufferedReader.readLine()) != null) {

                if (line.equals("-1")) {
                    theSensor.totalSamples.set(index, -1);
                } else {
                    theSensor.totalSamples.set(index, Integer.parseInt(line));
                }
                index++;
            }

            bufferedReader.close();
            inputStreamReader.close();
            fin.close();
        } catch (Exception e) {
            failed = true;

            try {
                bufferedReader.close();
                inputStreamReader.close();
                fin.close();
            } catch (Exception e1) {
                Log.d("MYTAG","could not close files-> " + e1);
            }


            e.printStackTrace();
        }

        if(failed == true){
            Log.d("MYTAG","totalSamples error in read 2");
        }

    }

    /**
     * Starts from the "Not Connected" label. A Wi-Fi network replaces the label with the SSID and
     * sets the connected flag. A mobile network sets the flag but keeps the label, and no active
     * network clears the flag. Any other network type leaves isConnectedToInternet as it was.
     */
    void checkWifiParameters(){

        appData.currentSSID = "Not Connected";

        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();

        if (network != null) {

            if(network.getType() == ConnectivityManager.TYPE_WIFI){

                WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                String ssid = info.getSSID();

                appData.isConnectedToInternet = true;
                appData.currentSSID = ssid;
            }else if(network.getType() == ConnectivityManager.TYPE_MOBILE){

                appData.isConnectedToInternet = true;
            }
        }else{
            appData.isConnectedToInternet = false;
        }
    }

    /**
     * Loads six per-system settings stored under keys prefixed with the system ID; for example,
     * system 7 reads 7_isSalt and 7_isMetric. Missing booleans become false, and a missing area or
     * volume becomes "0". The keys must match those saveToDefaults writes.
     */
    void readDefaultsFromSystem(int currentDBSystemID){

        Context context = this;

        SharedPreferences settings = context.getSharedPreferences("application_settings", 0);

        stringKey = String.valueOf(currentDBSystemID) + "_isSalt";
        appData.isSalt = settings.getBoolean(stringKey, false);

        stringKey = String.valueOf(currentDBSystemID) + "_isMetric";
        appData.isMetric = settings.getBoolean(stringKey, false);

        stringKey = String.valueOf(currentDBSystemID) + "_isActivityDetected";
        appData.activityDetectedRead = settings.getBoolean(stringKey, false);

        stringKey = String.valueOf(currentDBSystemID) + "_isBuoyOutOfWater";
        appData.buoyOutOfWaterRead = settings.getBoolean(stringKey, false);

        stringKey = String.valueOf(currentDBSystemID) +  "_poolAreaRead";
        appData.poolAreaRead = settings.getString(stringKey, "0");

        stringKey = String.valueOf(currentDBSystemID) +  "_waterVolumeRead";
        appData.waterVolumeRead = settings.getString(stringKey, "0");

    }

    /**
     * Loads the last measurement ID read for appData.currentDBSystemID, or -1 when none was saved.
     * The value is written by saveToDefaults with SAVE_LAST_MEASURE_ID.
     */
    void readLastMeasurementForCurrentSystem(){

        int ret = -1;

        Context context = this;

        SharedPreferences settings = context.getSharedPreferences("application_settings", 0);
        String whatSting = String.format(Locale.getDefault(),"lastMeasureIdRead_%d",appData.currentDBSystemID);

        ret = settings.getInt(whatSting, -1);

        appData.lastMeasureIdReadForCurrentSelectedSystem = ret;

    }

    /**
     * The servlet name and request scheme are fixed. Server, port and gateway address come from
     * application_settings when saved there, and otherwise fall back to built-in defaults.
     */
    void readSettings(){

        SharedPreferences settings = getSharedPreferences("application_settings", 0);

        appData.servletName = "cFloatMeasurementServer";
        appData.mainServer = settings.getString("mainServer", "https://measurements.example");
        appData.portNumber = settings.getString("portNumber", "8443");
        appData.httpRequestType = "https";
        appData.gatewayAccessPointIP = settings.getString("gatewayAccessPointIP", "192.168.1.1");

    }

    /**
     * Writes one group of AppData values under keys prefixed with the given system ID; pool
     * characteristics store area and volume in a single apply. apply saves in the background and
     * reports no failure. An unknown whatParameter writes nothing.
     */
    void saveToDefaults(int whatParameter,int currentDBSystemID){

        SharedPreferences.Editor editor;

        switch(whatParameter){
            case AppData.SAVE_WATER_TREATMENT:
                editor = appData.delegate.getSharedPreferences("application_settings", 0).edit();
                stringKey = String.valueOf(currentDBSystemID) + "_isSalt";
                editor.putBoolean(stringKey,appData.isSalt);
                editor.apply();
                break;

            case AppData.SAVE_METRIC:
                editor = appData.delegate.getSharedPreferences("application_settings", 0).edit();
                stringKey = String.valueOf(currentDBSystemID) + "_isMetric";
                editor.putBoolean(stringKey,appData.isMetric);
                editor.apply();
                break;

            case AppData.SAVE_ACTIVITY_DETECTED:
                editor = appData.delegate.getSharedPreferences("application_settings", 0).edit();
                stringKey = String.valueOf(currentDBSystemID) + "_isActivityDetected";
                editor.putBoolean(stringKey,appData.activityDetectedRead);
                editor.apply();
                break;

            case AppData.SAVE_BUOY_OUT_OF_WATER:
                editor = appData.delegate.getSharedPreferences("application_settings", 0).edit();
                stringKey = String.valueOf(currentDBSystemID) + "_isBuoyOutOfWater";
                editor.putBoolean(stringKey,appData.buoyOutOfWaterRead);
                editor.apply();
                break;

            case AppData.SAVE_POOL_CHARACTERISTICS:
                editor = appData.delegate.getSharedPreferences("application_settings", 0).edit();
                stringKey = String.valueOf(currentDBSystemID) + "_poolAreaRead";
                editor.putString(stringKey,appData.poolAreaRead);
                stringKey = String.valueOf(currentDBSystemID) + "_waterVolumeRead";
                editor.putString(stringKey,appData.waterVolumeRead);
                editor.apply();
                break;

            case AppData.SAVE_LAST_MEASURE_ID:
                editor = appData.delegate.getSharedPreferences("application_settings", 0).edit();
                String whatSting = "lastMeasureIdRead_" + currentDBSystemID;
                editor.putInt(whatSting,appData.lastMeasureIdReadForCurrentSelectedSystem);
                editor.apply();
                break;

        }

    }

    /**
     * Fills the kit's screen and density fields and AppData's device name and app version. The
     * screen size is the area getSize reports for apps, and tablets then lose the status bar
     * height. Must run after appData exists, since it logs through it and passes it to the
     * model-name lookup.
     */
    public void checkDevice(){
        //DEVICE
        Display display = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            Display  d = getWindowManager().getDefaultDisplay();
            d.getSize(size);
            d.getRealSize(new Point());

            myGuinchoKit.screenHeight = size.y;
            myGuinchoKit.screenWidth = size.x;

        } else {
            myGuinchoKit.screenWidth = display.getWidth();
            myGuinchoKit.screenHeight = display.getHeight();
        }
        // Equal width and height count as portrait.
        if(myGuinchoKit.screenHeight < myGuinchoKit.screenWidth){
            myGuinchoKit.isPortrait = false;
            myGuinchoKit.isLandscape = true;
        }else{
            myGuinchoKit.isPortrait = true;
            myGuinchoKit.isLandscape = false;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        myGuinchoKit.xDpi = metrics.xdpi;
        myGuinchoKit.yDpi = metrics.ydpi;


        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_XHIGH:
                break;

            case DisplayMetrics.DENSITY_HIGH:
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                break;
            case DisplayMetrics.DENSITY_LOW:
                break;
        }

        // The screen-layout class gives a first isPhone value, but the diagonal test right after
        // replaces it and also sets isTablet.
        int mask = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (mask) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                myGuinchoKit.isPhone = false;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                myGuinchoKit.isPhone = true;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                myGuinchoKit.isPhone = true;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                myGuinchoKit.isPhone = false;
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                myGuinchoKit.isPhone = true;
                break;
            default:
                myGuinchoKit.isPhone = true;
                break;
        }

        if (isTablet()) {
            myGuinchoKit.isPhone = false;
            myGuinchoKit.isTablet = true;
        } else {
            myGuinchoKit.isPhone = true;
            myGuinchoKit.isTablet = false;
        }

        deviceModelName = new gDeviceModelName();
        deviceModelName.initDeviceModelSearchWith(appData,myGuinchoKit);

        String model = getDeviceModel();
        String manufac = getDeviceManufacturer();

        appData.currentDeviceModelName = deviceModelName.getDeviceNameFor(model,manufac);

        Context context = getApplicationContext();
        Resources resources = context.getResources();
        // Only logs the navigation bar height; the stored value comes from getNavigationBarSize in
        // initVariables.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int mNavigationBarHeight = resources.getDimensionPixelSize(resourceId);

            appData.log("guincgoFw:checkDevice: Check device: navigation bar height:" + mNavigationBarHeight);
        }else{
            appData.log("guincgoFw:checkDevice: Check Device: navigation bar not found...");
        }

        // getStatusBarHeight must run first because it fills statusBarHeight. For example, a
        // 1600-pixel height with a 50-pixel bar becomes 1550.
        if(isTablet()){

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                getStatusBarHeight();
                myGuinchoKit.screenHeight = myGuinchoKit.screenHeight - myGuinchoKit.statusBarHeight;
            }else {
                getStatusBarHeight();
                myGuinchoKit.screenHeight = myGuinchoKit.screenHeight - myGuinchoKit.statusBarHeight;
            }

        }


        // scaledPx is 20 density-independent units in pixels: 20 × 2.0 = 40 at a density of 2.0.
        myGuinchoKit.densityMultiplier = getApplicationContext().getResources().getDisplayMetrics().density;
        myGuinchoKit.scaledPx = 20.0f * myGuinchoKit.densityMultiplier;


        // Uses the height after any status-bar subtraction above. The flag is only ever set here,
        // never cleared.
        if(myGuinchoKit.screenHeight < 330){
            myGuinchoKit.xSmallScreen = true;
        }

        myGuinchoKit.screenScale = 1.0;

        // xDpi above 400 sets isRetina2 and above 200 sets isRetina. Otherwise a screen narrower
        // than 320 pixels is scaled up: a 240-pixel width gives screenScale 320/240 ≈ 1.33. Every
        // other case keeps the scale at 1.0.
        if(myGuinchoKit.xDpi > 400.0){
            myGuinchoKit.isRetina2 = true;
        }else{
            if ( myGuinchoKit.xDpi > 200.0) {
                myGuinchoKit.isRetina = true;
            }else if(myGuinchoKit.screenWidth < 320){
                myGuinchoKit.screenScale = 320.0 / myGuinchoKit.screenWidth;
            }
        }

        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        // If the lookup fails for this app's own package, version and build are left as empty
        // strings.
        try {
            info = manager.getPackageInfo(
                    getPackageName(), 0);

            appData.appVersion = info.versionName;
            appData.appBuild = String.format(Locale.getDefault(),"%d",info.versionCode);

        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();

            appData.appVersion = "";
            appData.appBuild = "";
        }

    }

    String getDeviceModel(){
        return android.os.Build.MODEL;
    }

    String getDeviceManufacturer(){
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Sets myGuinchoKit.statusBarHeight instead of returning a value. It starts with a fixed guess
     * from the density bucket, such as 38 pixels for high density. The platform's
     * status_bar_height dimension then overrides the guess whenever that resource exists.
     */
    void getStatusBarHeight(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                // actually, 1 unit should be around 1 px on these screen types

                myGuinchoKit.statusBarHeight = 19;
                appData.log("DENSITY_LOW");

                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                // 1 unit ~ 1 px
                // that's the default

                myGuinchoKit.statusBarHeight = 25;
                appData.log("DENSITY_MEDIUM");

                break;
            case DisplayMetrics.DENSITY_HIGH:
                // 1 unit ~ 1.5 px
                myGuinchoKit.statusBarHeight = 38;
                appData.log("DENSITY_HIGH");

                break;
            case DisplayMetrics.DENSITY_XHIGH:

                myGuinchoKit.statusBarHeight = 50;
                appData.log("DENSITY_HIGH");

                break;
            default:
                myGuinchoKit.statusBarHeight = 25;
                appData.log("" + metrics.densityDpi + " DEFAULT");

        }

        int resourceId;
        int result = 0;
        resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
            myGuinchoKit.statusBarHeight = result;
            appData.log("Status bar height ->" + result);
        }else{
            appData.log("No status bar!");
        }

    }

    /**
     * Consumes every back press by returning true, and routes it. An open info view ends its
     * disclaimer or hides first. The first login sub-screen needs two presses within 2 seconds to
     * exit, and the other login sub-screens step back. Every other screen goes to
     * goBackButtonClick. Other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if(appData.isInInfoView){
                if(appData.isInInfoViewDisclaimer){
                    appData.gInfoView.tapEndDisclaimer();
                }else{
                    appData.gInfoView.hide();
                }
            }else {
                switch (appData.currentMainScreen) {
                    case AppData.LOGIN_SCREEN:
                        switch (appData.currentLoginScreen) {
                            case AppData.LOGIN_SCREEN_1:
                                if (doubleBackToExitPressedOnce) {
                                    // System.exit ends the whole process, not just this activity.
                                    System.exit(0);
                                }
                                doubleBackToExitPressedOnce = true;
                                Toast.makeText(this, "Sair / Exit / Salir / Ausgang / Uscita ?", Toast.LENGTH_SHORT).show();
                                // the second press exits only while the toast shows (LENGTH_SHORT, 2 s)
                                new Handler().postDelayed(new Runnable() {
                                    public void run() { doubleBackToExitPressedOnce = false; }
                                }, 2000);
                                break;
                            case AppData.LOGIN_SCREEN_2:
                                appData.loginScreenView.goHome();
                                break;
                            case AppData.LOGIN_SCREEN_3:
                                appData.loginScreenView.removeForgotPassword();
                                break;
                        }
                        break;
                    default:
                        goBackButtonClick(appData.currentMainScreen);
                        break;
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Chooses the back action for each main screen. In settings with an option screen open, the
     * checks run in order: the manage-systems next screen, the notification add screen, the values
     * screen, and only then the option screen's own back. The setup screen reacts only during
     * initial setup, and reconfigure steps other than 1 to 3 do nothing.
     */
    void goBackButtonClick(int currentScreenID){

        switch(currentScreenID){
            case AppData.WELCOME_SCREEN:
                appData.welcomeScreenView.removeFun();
                break;
            case AppData.MONITORING_SCREEN:
                appData.monitoringScreenView.goBackFromCharts();
                break;
            case AppData.SETTINGS_SCREEN:
                if(appData.isInSettingsOptionScreen == true){
                    if(appData.currentManageSystemScreen == AppData.MANAGE_SCREEN_NEXT){
                        appData.manageScreenBackButton();
                    }else if(appData.currentNotificationScreen == AppData.NOTIFICATION_SCREEN_ADD){
                        appData.notificationScreenAddBackButton();
                    }else if(appData.currentNotificationScreen == AppData.NOTIFICATION_SCREEN_VALUES){
                        appData.notificationScreenValuesBackButton();
                    }else{
                        appData.currentOptionScreen.backButton();
                    }
                }else{
                    appData.settingsScreenView.goBack();
                }
                break;
            case AppData.CREATE_ACCOUNT_SCREEN:
                appData.createAccountScreenView.goHome();
                break;
            case AppData.FUN_SCREEN:
                appData.funScreenView.backButtonTouched();
                break;
            case AppData.SETUP:
                if(appData.isInInitSetup == true) {
                    appData.setupScreenView.exitTap();
                }
                break;
            case AppData.MANAGE_SYSTEMS_SCREEN:

                // Sub-screens other than these three ignore the back key.
                switch (appData.gManageSystemsView.currentSubScreen){
                    case AppData.MANAGE_START_SCREEN:
                        appData.gManageSystemsView.goHome();
                        break;
                    case AppData.MANAGE_CHANGE_PASSWORD_SCREEN:
                        appData.gManageSystemsView.saveAdminNewPasswordViewBack();

                        // Reset after the back call so the next back press takes the start-screen
                        // path and leaves manage systems.
                        appData.gManageSystemsView.currentSubScreen = AppData.MANAGE_START_SCREEN;

                        break;
                    case AppData.MANAGE_RESET_WIFI_SCREEN:
                        appData.gManageSystemsView.setupBack();
                        break;
                }
                break;
            case AppData.RECONFIGURE_SCREEN:
                if(appData.reconfigureScreenView.isInSystemList == true){
                    appData.reconfigureScreenView.backFromSystemList();
                }else {
                    switch (appData.reconfigureScreenView.currentStep) {
                        case 1:
                            appData.reconfigureScreenView.goHome();
                            break;
                        case 2:
                            appData.reconfigureScreenView.backTap();
                            break;
                        case 3:
                            appData.reconfigureScreenView.backTap();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Stored in the same preferences file as the last-login values, under its own key, which
     * readAdminPassword reads back.
     */
    void saveAdminPassword(){
        SharedPreferences.Editor editor =
                appData.delegate.getSharedPreferences("cFloatEntry",Context.MODE_PRIVATE).edit();
        editor.putString("cFloatEntryPass",appData.adminPassword);
        editor.apply();
    }

    /**
     * Uses a built-in default until a password has been saved.
     */
    void readAdminPassword(){
        Context context = this;
        SharedPreferences settings = context.getSharedPreferences("cFloatEntry", 0);

        if(settings.contains("cFloatEntryPass")){
            appData.adminPassword =  settings.getString("cFloatEntryPass","1234");
        }else{
            appData.adminPassword =  "1234";
        }
    }

    /**
     * Ends a load. In token-saving mode it takes the first buffered line, then empties the buffer,
     * resets the mode to not-parsing and marks finished true. The buffer is cleared in every mode,
     * so the next load starts empty.
     */
    void connectionDidFinishLoading(){

        String receivedData = "";
        if(currentParsingMode == AppData.P_SAVE_TOKEN){
            receivedData=lines.get(0);
        }


        if(lines.size() > 0){
            lines.clear();
        }

        currentParsingMode = AppData.P_NOT_PARSING;

        finished = true;

    }

    /**
     * Searches listOfSystems in order and returns the first system whose DBsystemID matches. When
     * none matches, it returns the first system in the list instead of null.
     */
    cSystem getcSystemBySystemID(int systemId){
        cSystem theSystem ;
        for(int i = 0; i < appData.listOfSystems.size() ; i++){

            theSystem = appData.listOfSystems.get(i);
            if(theSystem.DBsystemID == systemId){
                return  theSystem;
            }
        }
        theSystem = appData.listOfSystems.get(0);
        return theSystem;
    }
}
