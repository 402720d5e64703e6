/*
 * Drives the settings screen. It lays out the user's systems. When one is chosen, it copies that
 * system's values into the shared AppData, fetches the system's notifications on a worker thread
 * and then shows the system's settings options. Worker threads append response lines to the shared
 * lines buffer and parse them through connectionDidFinishLoading according to currentParsingMode,
 * which sets finished. They then post a Message whose "service" code tells the main-thread handler
 * which follow-up to run. The handler builds or opens option screens, starts the buoy-then-gateway
 * firmware checks or shows an alert, and then empties lines and resets finished. Option screens
 * open through didSelectAnOption and close through didSelectOk or didSelectBack, which re-enable
 * the option rows.
 */
package cec.cfloat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UIScrollView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;
import pt.cec.guinchofw.UIViewController;

/**
 * Screen controller whose cView, inherited from UIViewController, hosts the systems list, the
 * options list, the update icon and the gradient button. AppData carries the selected system, its
 * copied settings and the navigation flags between this screen, the option screens and the
 * delegate.
 */
class gSettingsScreen extends UIViewController {
    //region HTTP CONSTANTS
    static final int FINISH_LOAD_NOTIFICATIONS_SETTINGS = 1000;
    /**
     * Codes stored under the "service" key of a Message bundle. The handler switches on them to
     * pick the follow-up for the request that has just ended, so each worker must put exactly one
     * of these values in its message.
     */
    static final int FINISH_LOAD_NOTIFICATIONS_ALARMS = 1001;
    static final int FINISH_LOAD_DELETE_NOTIFICATION = 1002;
    static final int FINISH_P_SAVE_NOTIFICATION = 1003;
    static final int FINISH_P_CHANGE_NOTIFICATION = 1004;
    //endregion

    UIView backFrontView;

    /**
     * Per-row height in pixels. It is used only to size the options content frame in
     * showSettingsOptions, not to place the rows themselves.
     */
    private static final int OPTIONS_HEIGHT = 50;

    private UITextView titleLabel;
    // Scroll View for the Systems List
    private UIScrollView systemsScrollView;
    // Scroll View for the Settings Options List
    private UIScrollView settingsOptionsScrollView;


    /**
     * Content views placed inside the two scroll views. The options one is replaced by each
     * createSettingsOptions call, and showSettingsOptions builds it when it is still null.
     */
    private UIView contentSettingsOptionsScrollView;
    private UIView contentSystemsScrollView;

    /**
     * Gradient image drawn over the bottom of cView. It stays hidden while the systems list is
     * shown, becomes visible when a system's options appear, and is brought to front whenever a
     * new options scroll view is added above it.
     */
    UIImageView gradientButtonImageView;
    int gradientButtonFile;
    UIImage gradientButtonImage;

    /**
     * Update icon in the top-right area. It is made visible only while the current system has
     * needsGwUpgrade or needsBuoyUpgrade set.
     */
    UIImageView updateImageView;
    int updateFile;
    UIImage updateImage;



    // Text in the Title Label
    private String titleString;

    // Tracks the scrollView creation
    private double scrollHeight;
    /**
     * Shared by the systems and options content frames, so after createSettingsOptions these hold
     * the 250 px options values rather than the systems list size.
     */
    private double scrollWidth;
    private CGRect systemsScrollViewFrame;

    /**
     * Pool background layer added first in both layout builders, so every later view is drawn
     * above it.
     */
    private CPoolLayerView poolLayerView;

    GuinchoKit guinchoKit;
    AppData appData;
    CLocalization cLocalization;
    //HTTP
    private ArrayList<String> lines = new ArrayList<>();

    /**
     * Set true by connectionDidFinishLoading once a response is fully parsed. Workers set it false
     * before most requests. The handler reads it to choose between the follow-up and an alert, and
     * then resets it to false for the next request.
     */
    private boolean finished;
    /**
     * Selects which branch of connectionDidFinishLoading interprets lines. Each worker sets it
     * just before its request, and the parser resets it to AppData.P_NOT_PARSING when done.
     */
    private int currentParsingMode;
    /**
     * Notification most recently sent by an add or change request. A successful add stores the id
     * returned by the server on this object.
     */
    gNotification currentNotification;
    /**
     * First response line of a change request. The handler treats the value "NOK" as a failed
     * change.
     */
    String serviceResult;

    /**
     * Posts results from worker threads back to the thread that built this screen, where the views
     * can be touched.
     */
    Handler handler;

    /**
     * Together these drive checkNext's two-step firmware check. The handler starts it with isBuoy
     * true and checkCounter -1. The first call checks the buoy, and a later call checks the
     * gateway.
     */
    private int checkCounter;
    private Boolean isBuoy;


    private gNotification tempNotification;
    private gNotification tempNotification2;



    /**
     * Builds the Handler with the no-argument constructor, which binds it to the Looper of the
     * constructing thread, so every posted Message is handled on that thread. The constructing
     * thread must therefore already have a Looper.
     */
    gSettingsScreen(GuinchoKit guinchoKit, AppData appData) {
        super(guinchoKit);
        this.guinchoKit = guinchoKit;
        this.appData = appData;
        this.cLocalization = this.appData.cLocalization;
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Messages posted from the workers' catch blocks carry only the code and arrive
                // with finished false, so they end in the alert branches below.
                Bundle data = message.getData();
                int code = data.getInt("service");
                switch (code) {
                    case FINISH_LOAD_NOTIFICATIONS_SETTINGS:
                        // A plain system selection has finished loading. The options list is built
                        // and shown, the gradient button and any open option screen are kept above
                        // the new scroll view, and then the firmware checks begin.
                        if (finished) {
                            createSettingsOptions();
                            showSettingsOptions(appData.currentSystem);
                            // The options scroll view was just added to cView after the button.
                            // Without this call it would be drawn over the button.
                            cView.container.bringChildToFront(gradientButtonImageView.imageView);
                            if (appData.isInSettingsOptionScreen) {
                                cView.container.bringChildToFront(appData.currentOptionScreen.container);
                            }

                            // With isBuoy true and checkCounter -1, the first checkNext call
                            // raises the counter to 0 and checks the buoy firmware.
                            isBuoy = true;
                            checkCounter = -1;
                            checkNext();
                        } else {
                            presentAlertMessage("Settings", "1 No connection with service.\nPlease try again later.");
                        }
                        break;
                    case FINISH_LOAD_NOTIFICATIONS_ALARMS:

                        if (finished) {
                            cSettingsOption selectedOption = null;

                            // Falls back to the last option when no alarms option is found
                            int i;
                            for(i = 0; i < appData.currentSystem.listOfOptions.size(); i++)
                            {

                                cSettingsOption tempSettingsOption = appData.currentSystem.listOfOptions.get(i);
                                selectedOption = tempSettingsOption;
                                if(tempSettingsOption.optionId == AppData.SETTIGNS_ALARMS_SCREEN)
                                {
                                    break;
                                }
                            }

                            // Opens the found option through the same method a tap uses, so the
                            // alarms screen appears as soon as the notifications are loaded.
                            didSelectAnOption(selectedOption);
                        } else {
                            presentAlertMessage("Settings", "2 No connection with service.\nPlease try again later.");
                        }

                        break;

                    // Delete, save and change responses are already parsed on the worker. Here the
                    // handler only reports a failed request, or for a change a "NOK" answer.
                    case FINISH_LOAD_DELETE_NOTIFICATION:
                        if (!finished) {

                            presentAlertMessage("Settings", "3 No connection with service.\nPlease try again later.");
                        }
                        break;

                    case FINISH_P_SAVE_NOTIFICATION:
                        if (!finished) {
                            presentAlertMessage("Settings", "No connection with service.\nPlease try again later.");
                        }
                        break;

                    case FINISH_P_CHANGE_NOTIFICATION:
                        if (finished) {
                            // serviceResult holds the first response line, stored by the
                            // P_CHANGE_NOTIFICATION branch of connectionDidFinishLoading.
                            if (serviceResult.equals("NOK")) {
                                presentAlertMessage("Change notification", "Error on changing notification.");
                            }
                        }
                        else
                        {
                            presentAlertMessage("Change notification", "Error on changing notification.");
                        }
                        break;

                    default:
                        break;
                }
                // Drops the lines left by loadSystemNotifications and by the add, change and
                // delete requests, which do not clear them. The next response then starts at index
                // 0, which the parser's fixed positions rely on.
                if (lines.size() > 0) {
                    lines.clear();
                }
                // Resetting here means a message for a request that never parsed arrives with
                // finished false.
                finished = false;
            }
        };
    }

    /**
     * Clears any previous selection (IDs -1, option index 0), chooses the drawables and then
     * builds the layout. The phone and tablet checks are separate if statements, so each builder
     * runs only when its own flag is set.
     */
    void viewDidLoad() {
        appData.currentSystemID = -1;
        appData.currentDBSystemID = -1;
        appData.settingsOptionScreenOption = 0;

        // Both retina branches assign the same drawables, so in effect only isPhone chooses
        // between the phone and tablet images.
        if (guinchoKit.isRetina) {
            if (guinchoKit.isPhone) {
                gradientButtonFile = R.drawable.gradient_button;
                updateFile = R.drawable.update_faded_button;
            } else {
                gradientButtonFile = R.drawable.gradient_button_tablet;
                updateFile = R.drawable.update_faded_button_tablet;
            }
        } else {
            if (guinchoKit.isPhone) {
                gradientButtonFile = R.drawable.gradient_button;
                updateFile = R.drawable.update_faded_button;
            } else {
                gradientButtonFile = R.drawable.gradient_button_tablet;
                updateFile = R.drawable.update_faded_button_tablet;
            }
        }


        if (guinchoKit.isPhone) {
            gInitPhone();
        }
        if (guinchoKit.isTablet) {
            gInitTablet();
        }
    }

    /**
     * Dispatches on orientation. Both landscape builders call their portrait counterpart, so each
     * device class gets one layout for both orientations.
     */
    void gInitPhone() {
        if (guinchoKit.isPortrait) {
            gInitPhonePortrait();
        } else {
            gInitPhoneLandscape();
        }
    }

    void gInitTablet() {
        if (guinchoKit.isPortrait) {
            gInitTabletPortrait();
        } else {
            gInitTabletLandscape();
        }
    }

    //region PHONE METHOD
    void gInitPhonePortrait() {
        // Builds the phone layout in a fixed order: background and pool layer, title, systems
        // scroll view with its content view, update icon, gradient button, and then the systems
        // themselves. addSystemsToScrollView comes last because it may select a system at once,
        // and that selection uses the scroll view, the title and both images.
        cView.setBackground(Color.WHITE);

        poolLayerView = new CPoolLayerView(appData, guinchoKit);
        poolLayerView.poolViewlayerPhone(cView);

        // Set before the first text view is placed, so the kit shifts this screen's views for the
        // status bar.
        guinchoKit.adjustForStatusBar = true;

        titleLabel = new UITextView(guinchoKit);

        guinchoKit.addTextViewToScreen("", titleLabel, cView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1.0, guinchoKit.screenHeight * 0.05, guinchoKit.screenWidth - guinchoKit.screenWidth * 0.1, guinchoKit.screenHeight * 0.15, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        titleLabel.setTypeface(appData.avenirNextRegular);

        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);

        // With exactly one system no prompt is shown. That system is opened straight away, and
        // showSettingsOptions writes its name into the title.
        if (appData.listOfSystems.size() != 1) {
            titleString = cLocalization.L_SYSTEM_SELECT;
            titleLabel.textViewArea.setText(titleString);
        }

        double topBarHeight;

        // Top offset of the list: 1.5 cm on screens above 400 dpi and 2.5 cm otherwise, converted
        // to pixels by the kit.
        if (guinchoKit.xDpi > 400) {
            topBarHeight = guinchoKit.convertCmToPixels(1.5f);
        } else {
            topBarHeight = guinchoKit.convertCmToPixels(2.5f);
        }
        // The kit's margins are shared state read by each add call. They are set just before the
        // view they should affect and put back to 0 right after, so later views are not offset.
        guinchoKit.verticalMargin = 1.7f;

        systemsScrollView = new UIScrollView(guinchoKit);
        guinchoKit.addUIScrollViewToScreen(systemsScrollView, cView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT_STRETCH, 0, topBarHeight, 1, 0.7, guinchoKit.G_NIL_FRAME, 0);
        systemsScrollView.container_v.setVerticalScrollBarEnabled(false);
        systemsScrollView.container_v.setOverScrollMode(View.OVER_SCROLL_NEVER);
        systemsScrollView.container_v.setVisibility(View.VISIBLE);


        guinchoKit.verticalMargin = 0.0f;


        // Define the scrollView fixed width and height

        scrollHeight = appData.listOfSystems.size() * guinchoKit.convertCmToPixels(appData.menusHeigth);
        // Content height is one menu row per system. With 4 systems and menusHeigth converting to
        // 100 px, the content is 400 px tall and the full screen width.
        scrollWidth = guinchoKit.screenWidth;

        systemsScrollViewFrame = new CGRect();
        systemsScrollViewFrame.CGRectMake(0, 0, scrollWidth, scrollHeight);

        contentSystemsScrollView = new UIView(guinchoKit);
        contentSystemsScrollView.initWithFrame(systemsScrollViewFrame);
        systemsScrollView.addUIView(contentSystemsScrollView);

        updateImage = new UIImage(guinchoKit);
        updateImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(updateFile, updateImage, updateImageView, cView, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1.0, 0.005 * guinchoKit.screenHeight, 0.2, -1.0, guinchoKit.G_NIL_FRAME);
        guinchoKit.verticalMargin = 0.0f;



        // Stays hidden until a system is chosen. showSettingsOptions, checkNext or didSelectBack
        // then set it from the upgrade flags.
        updateImageView.imageView.setVisibility(View.INVISIBLE);

        // A horizontal margin of 0.5 applies only to the gradient button and is reset to 0 right
        // after it is added.
        guinchoKit.horizontalMargin = 0.5f;

        // Gradient button
        gradientButtonImage = new UIImage(guinchoKit);
        gradientButtonImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(gradientButtonFile, gradientButtonImage, gradientButtonImageView, cView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1.0, 1.3, -1.0, guinchoKit.G_NIL_FRAME);

        guinchoKit.horizontalMargin = 0.0f;


        gradientButtonImageView.imageView.setVisibility(View.INVISIBLE);


        // Calls this method to add the Systems and work with them on the scrollView

        addSystemsToScrollView();


        appData.setSettingsToutches(true);
    }

    void gInitPhoneLandscape() {
        gInitPhonePortrait();
    }
    //endregion

    void gInitTabletPortrait() {
        // Same build order as the phone layout, with one difference: the title always shows the
        // selection prompt, even when there is a single system.
        cView.setBackground(Color.WHITE);

        poolLayerView = new CPoolLayerView(appData, guinchoKit);
        poolLayerView.poolViewlayerPhone(cView);

        guinchoKit.adjustForStatusBar = true;

        titleString = cLocalization.L_SYSTEM_SELECT;

        titleLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(titleString, titleLabel, cView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1.0, guinchoKit.screenHeight * 0.05, guinchoKit.screenWidth - guinchoKit.screenWidth * 0.1, guinchoKit.screenHeight * 0.15, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        titleLabel.setTypeface(appData.avenirNextRegular);

        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);


        double topBarHeight;

        // Same dpi-based top offset as the phone layout: 1.5 cm above 400 dpi and 2.5 cm
        // otherwise.
        if (guinchoKit.xDpi > 400) {
            topBarHeight = guinchoKit.convertCmToPixels(1.5f);
        } else {
            topBarHeight = guinchoKit.convertCmToPixels(2.5f);
        }

        guinchoKit.verticalMargin = 1.7f;

        systemsScrollView = new UIScrollView(guinchoKit);
        guinchoKit.addUIScrollViewToScreen(systemsScrollView, cView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT_STRETCH, 0, topBarHeight, 1, 0.7, guinchoKit.G_NIL_FRAME, 0);
        systemsScrollView.container_v.setVerticalScrollBarEnabled(false);
        systemsScrollView.container_v.setOverScrollMode(View.OVER_SCROLL_NEVER);
        systemsScrollView.container_v.setVisibility(View.VISIBLE);


        guinchoKit.verticalMargin = 0.0f;

        // Defines the scrollView fixed width and height

        scrollHeight = appData.listOfSystems.size() * guinchoKit.convertCmToPixels(appData.menusHeigth);
        scrollWidth = guinchoKit.screenWidth;

        systemsScrollViewFrame = new CGRect();
        systemsScrollViewFrame.CGRectMake(0, 0, scrollWidth, scrollHeight);

        contentSystemsScrollView = new UIView(guinchoKit);
        contentSystemsScrollView.initWithFrame(systemsScrollViewFrame);
        systemsScrollView.addUIView(contentSystemsScrollView);

        updateImage = new UIImage(guinchoKit);
        updateImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(updateFile, updateImage, updateImageView, cView, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1.0, 0.005 * guinchoKit.screenHeight, 0.2, -1.0, guinchoKit.G_NIL_FRAME);
        guinchoKit.verticalMargin = 0.0f;

        updateImageView.imageView.setVisibility(View.INVISIBLE);

        guinchoKit.horizontalMargin = 0.5f;

        gradientButtonImage = new UIImage(guinchoKit);
        gradientButtonImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen(gradientButtonFile, gradientButtonImage, gradientButtonImageView, cView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1.0, 1.3, -1.0, guinchoKit.G_NIL_FRAME);

        guinchoKit.horizontalMargin = 0.0f;

        gradientButtonImageView.imageView.setVisibility(View.INVISIBLE);

        // Calls this method to add the Systems and work with them on the scrollView
        addSystemsToScrollView();


        appData.setSettingsToutches(true);
    }

    void gInitTabletLandscape() {
        gInitTabletPortrait();
    }

    /**
     * Clears the current selection before handing over to the welcome screen, so the next visit
     * starts with no system chosen.
     */
    void goHome()
    {
        appData.currentSystemID = -1;
        appData.currentDBSystemID = -1;
        appData.delegate.changeToNewScreen(AppData.WELCOME_SCREEN, AppData.SETTINGS_SCREEN);
    }

    /**
     * Opens the last entry of the current system's option list. currentSystem must be set and its
     * list must not be empty, or get throws.
     */
    void goUpdate()
    {
        didSelectAnOption(appData.currentSystem.listOfOptions.get(appData.currentSystem.listOfOptions.size()-1));
    }

    /**
     * With one system there is no list to return to, so it leaves for the welcome screen. With
     * several, a chosen system (ID 0 or more) returns the user from its options to the systems
     * list. A back with no system chosen leaves the screen.
     */
    void goBack()
    {
        if (appData.listOfSystems.size() == 1){
            appData.delegate.changeToNewScreen(AppData.WELCOME_SCREEN, AppData.SETTINGS_SCREEN);
        }
        else
        {
            if (appData.currentSystemID >= 0)
            {
                // Removing the options scroll view discards it. Choosing a system again builds a
                // new one through createSettingsOptions.
                cView.container.removeView(settingsOptionsScrollView.container_v);
                systemsScrollView.container_v.setVisibility(View.VISIBLE);

                contentSystemsScrollView.container.setVisibility(View.VISIBLE);

                titleLabel.setText(cLocalization.L_SYSTEM_SELECT);

                systemsScrollView.container_v.requestFocus();
                systemsScrollView.container_v.setClickable(true);


                appData.currentSystemID = -1;
                appData.currentDBSystemID = -1;

                // Both images are hidden again because they belong to a chosen system's options
                // view.
                updateImageView.imageView.setVisibility(View.INVISIBLE);

                gradientButtonImageView.imageView.setVisibility(View.INVISIBLE);
            }
            else
            {
                appData.delegate.changeToNewScreen(AppData.WELCOME_SCREEN, AppData.SETTINGS_SCREEN);
            }
        }
    }

    // Adds the systems created in the welcome screen to a UIScrollView
    private void addSystemsToScrollView() {

        // A single system is opened at once, in one of three ways: in alarm mode, through the
        // setup path straight into the manage-systems option, or as a plain selection that loads
        // its notifications.
        if (appData.listOfSystems.size() == 1) {
            if (appData.alarmPressedFromWelcomeScreen) {

                cSystem tempSystem = appData.listOfSystems.get(0);

                didChoseSystemFromAlarms(tempSystem);


            }
            else
            {
                if (appData.cameFromSetup)
                {
                    cSystem tempSystem = appData.listOfSystems.get(0);

                    // goAndSelect below needs an option with AppData.SETTINGS_MANAGE_SYSTEMS in
                    // this system's list. Otherwise tempSettingsOption is still null when it is
                    // called.
                    cSettingsOption tempSettingsOption = null;
                    for(int i = 0; i < tempSystem.listOfOptions.size(); i++)
                    {


                        cSettingsOption settingOption = tempSystem.listOfOptions.get(i);
                        if(settingOption.optionId == AppData.SETTINGS_MANAGE_SYSTEMS)
                        {
                            tempSettingsOption = tempSystem.listOfOptions.get(i);
                            break;
                        }
                    }

                    // The flag is cleared before the jump, so the setup path runs only once per
                    // arrival from setup.
                    appData.cameFromSetup = false;
                    didChoseSystemFromSetup(tempSystem);
                    tempSettingsOption.goAndSelect();
                }
                else
                {
                    didChoseSystem(appData.listOfSystems.get(0));
                }
            }

        } else {
            // Systems are stacked by summing their heights. Three systems 120 px tall get pY
            // values of 0, 120 and 240, and auxTot ends at 360.
            int auxTot = 0;

            // Employs a for loop to add all the systems sequentially, on a scrollview
            for (int i=0; i< appData.listOfSystems.size() ; i ++)
            {

                cSystem auxiliarySystem = appData.listOfSystems.get(i);

                auxiliarySystem.frame.pY = auxTot;
                auxTot=(int)(auxTot+auxiliarySystem.frame.sY);


                // Only the last system shows its white bottom line, which closes off the list.
                if (i == appData.listOfSystems.size() -1)
                {
                    auxiliarySystem.whiteBottomLineSetHidden(false);
                }

                // A system view kept from an earlier visit may still be attached to another
                // parent. Android throws when a view that has a parent is added again, so the view
                // is detached first.
                if(auxiliarySystem.container.getParent() != null)
                {
                    removeSystemParents(auxiliarySystem);
                }

                if (auxiliarySystem.type == 2) {
                    auxiliarySystem.hideBuoyIcon();
                }

                guinchoKit.addUIViewToScreen(auxiliarySystem, contentSystemsScrollView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, auxiliarySystem.frame.pX, auxiliarySystem.frame.pY, auxiliarySystem.frame.sX, auxiliarySystem.frame.sY, guinchoKit.G_NIL_FRAME);
                // Rows accept taps only after being placed, so a selection cannot start while the
                // list is still being built.
                auxiliarySystem.setSystemTouches(true);

            }

            // For Alarms
            if (appData.alarmPressedFromWelcomeScreen) {

                // Coming from the alarms button with several systems, the first system is opened
                // in alarm mode without waiting for a choice.
                if (appData.listOfSystems.size() > 0) {

                    cSystem tempSystem = appData.listOfSystems.get(0);
                    didChoseAlarm(tempSystem);
                }
            }else{

                // Coming from setup with several systems, the list is hidden and the system
                // already held in appData.currentSystem is opened straight into its manage-systems
                // option. currentSystem must therefore be set and contain that option.
                if (appData.cameFromSetup) {


                    contentSystemsScrollView.container.setVisibility(View.INVISIBLE);

                    cSystem tempSystem = appData.currentSystem;

                    cSettingsOption tempSettingsOption = null;
                    for (int i = 0; i < tempSystem.listOfOptions.size(); i++) {

                        cSettingsOption settingOption = tempSystem.listOfOptions.get(i);
                        if (settingOption.optionId == AppData.SETTINGS_MANAGE_SYSTEMS) {
                            tempSettingsOption = tempSystem.listOfOptions.get(i);
                            break;
                        }
                    }

                    appData.cameFromSetup = false;
                    didChoseSystemFromSetup(tempSystem);
                    tempSettingsOption.goAndSelect();
                }
                else
                {
                    // In every other case the list stays up and waits for the user to tap a
                    // system.
                    systemsScrollView.container_v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Calls the didChoseAlarm when a certain alarm gets pressed
    private void didChoseSystemFromAlarms(cSystem selectedSystem) {

        // Copies the system's identity, location, water type, units and stored readings into
        // AppData, as the other two selection methods do. It then builds and shows the options at
        // once and hands over to didChoseAlarm, which loads the notifications.
        appData.currentSystem = selectedSystem;
        appData.currentSystemID = selectedSystem.systemId;
        appData.currentDBSystemID = selectedSystem.DBsystemID;

        systemsScrollView.container_v.setVisibility(View.INVISIBLE);


        appData.currentLatitude = appData.currentSystem.latitude;
        appData.currentLongitude = appData.currentSystem.longitude;


        appData.isSalt = appData.currentSystem.isSalt;
        appData.isMetric = appData.currentSystem.isMetric;

        appData.activityDetectedRead = appData.currentSystem.activityDetectedRead;
        appData.buoyOutOfWaterRead = appData.currentSystem.buoyOutOfWaterRead;
        appData.poolAreaRead = appData.currentSystem.poolAreaRead;
        appData.waterVolumeRead = appData.currentSystem.waterVolumeRead;


        createSettingsOptions();
        showSettingsOptions(appData.currentSystem);

        // Keeps the gradient button above the options scroll view just added to cView.
        cView.container.bringChildToFront(gradientButtonImageView.imageView);

        didChoseAlarm(selectedSystem);
    }

    private void didChoseSystemFromSetup(cSystem selectedSystem) {

        // Same copy into AppData as didChoseSystem, but the options are built and shown
        // synchronously. No notifications or firmware state are loaded, because the caller goes
        // straight to the manage-systems option.
        appData.currentSystem = selectedSystem;
        appData.currentSystemID = selectedSystem.systemId;
        appData.currentDBSystemID = selectedSystem.DBsystemID;

        systemsScrollView.container_v.setVisibility(View.INVISIBLE);


        appData.currentLatitude = appData.currentSystem.latitude;
        appData.currentLongitude = appData.currentSystem.longitude;


        appData.isSalt = appData.currentSystem.isSalt;
        appData.isMetric = appData.currentSystem.isMetric;

        appData.activityDetectedRead = appData.currentSystem.activityDetectedRead;
        appData.buoyOutOfWaterRead = appData.currentSystem.buoyOutOfWaterRead;
        appData.poolAreaRead = appData.currentSystem.poolAreaRead;
        appData.waterVolumeRead = appData.currentSystem.waterVolumeRead;


        createSettingsOptions();
        showSettingsOptions(appData.currentSystem);

        cView.container.bringChildToFront(gradientButtonImageView.imageView);
    }

    // Will present the scrollview with the main water parameters that can be set for the specific system that was selected
    void didChoseSystem(cSystem selectedSystem) {

        // The copied fields are what the option screens and the save requests read. The UI part
        // waits for the handler, which runs once the notifications have loaded.
        appData.currentSystem = selectedSystem;
        appData.currentSystemID = selectedSystem.systemId;
        appData.currentDBSystemID = selectedSystem.DBsystemID;

        systemsScrollView.container_v.setVisibility(View.INVISIBLE);


        appData.currentLatitude = appData.currentSystem.latitude;
        appData.currentLongitude = appData.currentSystem.longitude;


        appData.isSalt = appData.currentSystem.isSalt;
        appData.isMetric = appData.currentSystem.isMetric;

        appData.activityDetectedRead = appData.currentSystem.activityDetectedRead;
        appData.buoyOutOfWaterRead = appData.currentSystem.buoyOutOfWaterRead;
        appData.poolAreaRead = appData.currentSystem.poolAreaRead;
        appData.waterVolumeRead = appData.currentSystem.waterVolumeRead;

        // Loads the notifications on a new thread, and Looper.prepare gives that thread its own
        // Looper. The message is built before the request. If the server answers with a non-OK
        // status, the load only logs, the message is still sent, and finished (last reset by the
        // handler) stays false, so the handler alerts.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    currentParsingMode = AppData.P_LOAD_NOTIFICATIONS;
                    Message msg;
                    msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("service", FINISH_LOAD_NOTIFICATIONS_SETTINGS);
                    msg.setData(b);

                    loadSystemNotifications();
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    finished = false;
                    Log.d("MYTAG", "Exception 4--->" + ex);
                    Message msg = new Message();
                    msg.getData().putInt("service", FINISH_LOAD_NOTIFICATIONS_SETTINGS);
                    handler.sendMessage(msg);
                }
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    /* ------------------------------   SETTINGS OPTIONS SECTION   ------------------------------ */

    void saveMetrics() {
        // Each of these save methods hands the delegate a save code together with the current
        // system's DB id. currentSystem must be set.
        appData.delegate.saveToDefaults(AppData.SAVE_METRIC, appData.currentSystem.DBsystemID);
    }

    void saveWaterTreatment()
    {
        appData.delegate.saveToDefaults(AppData.SAVE_WATER_TREATMENT, appData.currentSystem.DBsystemID);
    }

    void saveActivityDetected()
    {
        appData.delegate.saveToDefaults(AppData.SAVE_ACTIVITY_DETECTED, appData.currentSystem.DBsystemID);
    }

    void saveBuoyOutOfWater()
    {
        appData.delegate.saveToDefaults(AppData.SAVE_BUOY_OUT_OF_WATER, appData.currentSystem.DBsystemID);
    }

    /**
     * Sends the water-treatment choice on a worker thread. The response is parsed, but no handler
     * message follows, so a failure is only logged.
     */
    void savePoolWaterTreatment()
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    finished = false;
                    currentParsingMode = AppData.P_UPDATE_SYSTEM_SETTINGS_WATER_TREATMENT;
                    updateSystemsSettingsWaterTreatment();
                } catch (Exception ex) {
                    Log.d("MYTAG", "Exception in UPDATE SYSTEMS Water treatment NOTIFICATION 1 --->" + ex);
                }
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    /**
     * Sends pool area and water volume on a worker thread. After a successful parse,
     * connectionDidFinishLoading also passes the characteristics to the delegate's saveToDefaults.
     */
    void savePoolCharacteristics()
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    finished = false;
                    currentParsingMode = AppData.P_UPDATE_SYSTEM_SETTINGS;
                    updateSystemsSettingsService();
                } catch (Exception ex) {
                    Log.d("MYTAG", "Exception in UPDATE SYSTEMS SETTINGS NOTIFICATION 1 --->" + ex);
                }
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    /**
     * Selects alarmSystem, shows its options (showSettingsOptions builds the scroll view if it
     * does not exist yet) and loads its notifications. The handler's ALARMS branch then opens the
     * alarms option. That branch does not start the firmware checks.
     */
    private void didChoseAlarm(cSystem alarmSystem) {

        appData.currentSystem = alarmSystem;
        appData.currentSystemID = alarmSystem.systemId;
        appData.currentDBSystemID = alarmSystem.DBsystemID;

        systemsScrollView.container_v.setVisibility(View.INVISIBLE);

        showSettingsOptions(alarmSystem);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // The message's code, rather than the parsing mode, is what sends the handler
                    // to the alarms follow-up.
                    currentParsingMode = AppData.P_LOAD_NOTIFICATIONS;
                    Message msg;
                    msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("service", FINISH_LOAD_NOTIFICATIONS_ALARMS);
                    msg.setData(b);

                    loadSystemNotifications();
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    finished = false;
                    Log.d("MYTAG", "Exception 4--->" + ex);
                    Message msg = new Message();
                    msg.getData().putInt("service", FINISH_LOAD_NOTIFICATIONS_ALARMS);
                    handler.sendMessage(msg);
                }
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    // Creates the Settings Options ScrollView
    private void createSettingsOptions() {

        // Builds a new options scroll view on every call, starting hidden, at 0.83 of the parent's
        // height. Phones place it under a 1.5 or 2.5 cm top offset chosen by dpi. Tablets use a
        // fixed 4 cm.
        if (guinchoKit.isPhone)
        {
            double topBarHeight;

            if (guinchoKit.xDpi > 400) {
                topBarHeight = guinchoKit.convertCmToPixels(1.5f);
            } else {
                topBarHeight = guinchoKit.convertCmToPixels(2.5f);
            }

            guinchoKit.verticalMargin = 0.0f;

            settingsOptionsScrollView = new UIScrollView(guinchoKit);
            guinchoKit.addUIScrollViewToScreen(settingsOptionsScrollView, cView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT_STRETCH, 0, topBarHeight, 1, 0.83, guinchoKit.G_NIL_FRAME, 0);
            settingsOptionsScrollView.container_v.setVerticalScrollBarEnabled(false);
            settingsOptionsScrollView.container_v.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Define the scrollView fixed width and height
            scrollHeight = 250;
            // The 250 px height is only a starting frame. showSettingsOptions replaces it with a
            // height based on the option count.
            scrollWidth = guinchoKit.screenWidth;
            CGRect frame = new CGRect();
            frame.CGRectMake(0, 0, scrollWidth, scrollHeight);

            contentSettingsOptionsScrollView = new UIView(guinchoKit);
            contentSettingsOptionsScrollView.initWithFrame(frame);

            settingsOptionsScrollView.addUIView(contentSettingsOptionsScrollView);
        }
        else
        {
            guinchoKit.verticalMargin = 0.0f;

            settingsOptionsScrollView = new UIScrollView(guinchoKit);
            guinchoKit.addUIScrollViewToScreen(settingsOptionsScrollView, cView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT_STRETCH, 0, guinchoKit.convertCmToPixels(4.0f), 1, 0.83, guinchoKit.G_NIL_FRAME, 0);
            settingsOptionsScrollView.container_v.setVerticalScrollBarEnabled(false);
            settingsOptionsScrollView.container_v.setOverScrollMode(View.OVER_SCROLL_NEVER);



            // Define the scrollView fixed width and height
            scrollHeight = 250;
            scrollWidth = guinchoKit.screenWidth;
            CGRect frame = new CGRect();
            frame.CGRectMake(0, 0, scrollWidth, scrollHeight);

            contentSettingsOptionsScrollView = new UIView(guinchoKit);
            contentSettingsOptionsScrollView.initWithFrame(frame);

            settingsOptionsScrollView.addUIView(contentSettingsOptionsScrollView);
        }


        // Stays hidden until showSettingsOptions has placed the rows, so an empty list is never
        // shown.
        settingsOptionsScrollView.container_v.setVisibility(View.INVISIBLE);
    }


    private void showSettingsOptions(cSystem selectedSystem) {

        // Titles the screen with the system's name, replacing the selection prompt.
        titleLabel.textViewArea.setText(selectedSystem.name);

        int auxTot = 0;

        // Rows are stacked by accumulated height, like the systems list. The loop ends one short
        // of the list's end, so the last entry is not placed here; goUpdate opens that entry.
        for (int i=0; i < selectedSystem.listOfOptions.size() - 1; i ++)

        {
            cSettingsOption auxiliarySettingsOption = selectedSystem.listOfOptions.get(i);


            auxiliarySettingsOption.frame.pY = auxTot;

            if(i == selectedSystem.listOfOptions.size() -1)
            {
                auxiliarySettingsOption.whiteBottomLineSetHidden(false);
            }

            // Option views are reused across visits, so one still attached to an earlier content
            // view is detached before being added again.
            if(auxiliarySettingsOption.container.getParent() != null)
            {
                removeSettingsOptionParents(auxiliarySettingsOption);
            }

            // Builds the scroll view on first use when a caller, such as didChoseAlarm on the
            // multi-system path, has not built it yet.
            if(contentSettingsOptionsScrollView == null)
            {
                createSettingsOptions();
            }
            guinchoKit.addUIViewToScreen(auxiliarySettingsOption, contentSettingsOptionsScrollView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, auxiliarySettingsOption.frame.pX, auxiliarySettingsOption.frame.pY, auxiliarySettingsOption.frame.sX, auxiliarySettingsOption.frame.sY, guinchoKit.G_NIL_FRAME);
            auxTot=(int)(auxTot+auxiliarySettingsOption.frame.sY);
        }

        // Content height is OPTIONS_HEIGHT × (count + 1.5). For example, 7 options give 50 × 8.5 =
        // 425 px.
        CGRect frame = new CGRect();
        frame.CGRectMake(0, 0, guinchoKit.screenWidth, OPTIONS_HEIGHT*(selectedSystem.listOfOptions.size() + 1.5));
        contentSettingsOptionsScrollView.setScrollFrame(frame);


        settingsOptionsScrollView.container_v.setVisibility(View.VISIBLE);


        // Reflects the upgrade flags as they stand now. checkNext sets the icon again after the
        // gateway check is started.
        if (appData.currentSystem.needsGwUpgrade || appData.currentSystem.needsBuoyUpgrade) {
            updateImageView.imageView.setVisibility(View.VISIBLE);
        } else {
            updateImageView.imageView.setVisibility(View.INVISIBLE);
        }

        gradientButtonImageView.imageView.setVisibility(View.VISIBLE);

    }

    /**
     * Sets the AppData flags for being inside an option screen and turns off the current system's
     * option rows so they no longer take taps. It then covers cView with a new
     * gSettingsOptionScreen built for the option. If the options list is rebuilt later, the
     * handler brings this screen back to front.
     */
    void didSelectAnOption(cSettingsOption selectedOption) {

        appData.isInSettingsOptionScreen = true;
        appData.isInsideOptions = true;

        disableSettingOptions();

        appData.currentOptionScreen = new gSettingsOptionScreen(appData, guinchoKit, cView.frame);
        appData.currentOptionScreen.initView(selectedOption);

        guinchoKit.addUIViewToScreen(appData.currentOptionScreen, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, cView.frame.pX, cView.frame.pY, cView.frame.sX, cView.frame.sY, guinchoKit.G_NIL_FRAME);
    }

    /**
     * Asks for confirmation first. "No" is wired to the positive button and does nothing. "Yes" is
     * on the negative button and performs the logout.
     */
    void appGoingLogOff() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appData.delegate);

        alertDialogBuilder.setTitle("LOG OUT");

        alertDialogBuilder.setMessage("Are you sure you want to log out?.").setCancelable(false).setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        }).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Marks the logout, clears the cached sensor types and systems, and blanks the
                // token and credentials before moving to the login screen.
                appData.userDidLogout = true;

                if ( appData.listOfSensorTypes.size() > 0) {
                    appData.listOfSensorTypes.clear();
                }
                if ( appData.listOfSystems.size() > 0) {
                    appData.listOfSystems.clear();
                }
                appData.currentLoginScreen = 2000;
                appData.currentToken = "";
                appData.currentUser = "";
                appData.currentPassword = "";
                // The emptied user and password are written to the "cFloatEntry" preferences and
                // mirrored in the last-successful-login fields. apply writes asynchronously, so
                // two apply calls on one editor are both kept.
                final SharedPreferences prefs = appData.delegate.getSharedPreferences("cFloatEntry", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed1 = prefs.edit();
                ed1.putString("lastLoggedUser", appData.currentUser);
                ed1.apply();
                appData.lastSucessfullLogin = appData.currentUser;

                ed1.putString("lastLoggedPass", appData.currentPassword);
                ed1.apply();
                appData.lastSucessfullPass = appData.currentPassword;

                appData.delegate.changeToNewScreen(AppData.LOGIN_SCREEN, AppData.SETTINGS_SCREEN);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Finds the first system whose systemId equals currentSystemID and turns off touches on each
     * of its options. Options of other systems keep their state. If no system matches, nothing
     * changes.
     */
    private void disableSettingOptions() {

        for (int i=0; i< appData.listOfSystems.size(); i++) {

            cSystem tempSystem = appData.listOfSystems.get(i);

            if (tempSystem.systemId == appData.currentSystemID)
            {
                for (int j=0; j < tempSystem.listOfOptions.size(); j++) {

                    cSettingsOption tempSettingOption = tempSystem.listOfOptions.get(j);
                    tempSettingOption.setSettingsOptionToutches(false);

                }
                break;
            }
        }
    }

    /**
     * Counterpart of disableSettingOptions: turns touches back on for each option of the system
     * whose systemId matches currentSystemID.
     */
    private void enableSettingOptions() {
        int i,j;
        for (i=0; i< appData.listOfSystems.size(); i++) {

            cSystem tempSystem = appData.listOfSystems.get(i);

            if (tempSystem.systemId == appData.currentSystemID)
            {
                for (j=0; j < tempSystem.listOfOptions.size(); j++) {

                    cSettingsOption tempSettingOption = tempSystem.listOfOptions.get(j);
                    tempSettingOption.setSettingsOptionToutches(true);

                }
                break;
            }
        }
    }

    /**
     * Closes the option screen and refreshes the option labels from the current system's state. It
     * looks the system up by using currentSystemID as an index into listOfSystems, so it relies on
     * system IDs matching list positions.
     */
    void didSelectOk() {

        // With isInsideOptions cleared, a didSelectBack that runs afterwards continues into
        // goBack.
        appData.isInsideOptions = false;

        cSystem selectedSystem = appData.listOfSystems.get(appData.currentSystemID);
        cView.container.removeView(appData.currentOptionScreen.container);

        for (int i=0; i < selectedSystem.listOfOptions.size(); i ++) {

            cSettingsOption auxiliarySettingsOption = selectedSystem.listOfOptions.get(i);

            switch (auxiliarySettingsOption.optionId) {
                // The label follows the saved water type, and the choice is also sent to the
                // server on a worker thread.
                case AppData.SETTIGNS_WATER_TREATMENT_SCREEN://Pool Water Treatment
                    if (appData.currentSystem.isSalt) {
                        auxiliarySettingsOption.setLabelText(appData.settingsSalt);
                    }else {
                        auxiliarySettingsOption.setLabelText(appData.settingsChlorine);
                    }

                    savePoolWaterTreatment();

                    break;
                // Commits each alarm's pending tempAlarmIsOn into alarmIsOn, so toggles made on
                // the alarms screen take effect only on OK.
                case AppData.SETTIGNS_ALARMS_SCREEN:
                    for (int j=0; j< selectedSystem.listOfAlarms.size(); j++) {
                        gAlarm tempAlarm = selectedSystem.listOfAlarms.get(j);
                        tempAlarm.alarmIsOn = tempAlarm.tempAlarmIsOn;
                    }
                    break;
                case AppData.SETTIGNS_UNITS_SCREEN://Metrics
                    if (appData.currentSystem.isMetric)
                    {
                        auxiliarySettingsOption.setLabelText(appData.settingsMetric);
                    }
                    else{
                        auxiliarySettingsOption.setLabelText(appData.settingsImperial);
                    }
                    break;

                default:
                    break;
            }
        }
        enableSettingOptions();
    }

    /**
     * Builds the water-treatment update with type 1, surfaceArea and gal set to -1, and poolType 1
     * for salt or 0 otherwise. The server connection details, user ID, DB system ID and token come
     * from AppData.
     */
    private void updateSystemsSettingsWaterTreatment() throws IOException {
        int type = 1;
        double gal = -1;
        double surfaceArea = -1;
        int pType;

        if (appData.currentSystem.isSalt) {
            pType = 1;
        }
        else
        {
            pType = 0;
        }

        String urlString = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1031&user=" + appData.currentUserID + "&systemID=" + appData.currentDBSystemID + "&token=" + appData.currentToken + "&type=" + type + "&surfaceArea=" + surfaceArea + "&gal=" + gal + "&poolType=" + pType;

        StringBuilder builder = new StringBuilder();
        URL url = new URL(urlString);

        // mainServer must use https, since openConnection returns an HttpsURLConnection only for
        // that scheme.
        HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
        // getResponseCode sends the request and waits for the status. Only HTTP 200 leads to
        // reading and parsing.
        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()), 8192);
            String strLine;
            while ((strLine = in.readLine()) != null) {
                builder.append(strLine);
                lines.add(strLine);
            }
            in.close();

            // Parses with the mode the worker set, then clears lines here, because no handler
            // message follows that would do it.
            connectionDidFinishLoading();
            lines.clear();
        } else {
            Log.d("MYTAG", "Connection NOT OK");
        }
    }

    /**
     * Builds the pool-characteristics update with type 0 and poolType -1. surfaceArea and gal
     * carry the system's poolAreaRead and waterVolumeRead.
     */
    private void updateSystemsSettingsService() throws IOException {
        int type = 0;
        int pType = -1;

        String urlString = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1031&user=" + appData.currentUserID + "&systemID=" + appData.currentDBSystemID + "&token=" + appData.currentToken + "&type=" + type + "&surfaceArea=" + appData.currentSystem.poolAreaRead + "&gal=" + appData.currentSystem.waterVolumeRead + "&poolType=" + pType;

        StringBuilder builder = new StringBuilder();
        URL url = new URL(urlString);

        HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()), 8192);
            String strLine;
            while ((strLine = in.readLine()) != null) {
                builder.append(strLine);
                lines.add(strLine);
            }
            in.close();

            connectionDidFinishLoading();
            lines.clear();
        } else {
            Log.d("MYTAG", "Connection NOT OK");
        }
    }


    /* ----------------------------------- HTTP METHODS -------------------------------- */
    /* -------------------------------- LOAD SECTION -------------------------------- */

    private void loadSystemNotifications() throws IOException {
        // Requests the system's notifications and gateway details with the current user, DB system
        // ID and token. On HTTP 200 the lines are parsed but left in lines, and the handler clears
        // them.
        String urlString = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1028&user=" + appData.currentUserID + "&password=&systemID=" + appData.currentDBSystemID + "&token=" + appData.currentToken;

        StringBuilder builder = new StringBuilder();
        URL url = new URL(urlString);

        HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()), 8192);
            String strLine;
            while ((strLine = in.readLine()) != null) {
                builder.append(strLine);
                lines.add(strLine);
            }
            in.close();

            connectionDidFinishLoading();
        } else {
            Log.d("MYTAG", "Connection NOT OK");
        }
    }

    /**
     * Sends a changed notification on a new thread, with finished and the parsing mode set before
     * the request so the handler sees this request's outcome.
     */
    void callChangeNotificationsToWeb(final gNotification notificationChange) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    finished = false;
                    currentParsingMode = AppData.P_CHANGE_NOTIFICATION;
                    changeNotificationsToWeb(notificationChange);
                } catch (Exception ex) {
                    Log.d("MYTAG", "Exception in URLService 1 --->" + ex);
                }
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    /**
     * Removing the child and re-adding it at index 0 moves it to the bottom of its parent's
     * drawing order. A view with no parent is left alone.
     */
    void sendViewToBack(final View child) {
        final ViewGroup parent = (ViewGroup) child.getParent();
        if (null != parent) {
            parent.removeView(child);
            parent.addView(child, 0);
        }
    }

    /**
     * Before sending, a metric system's thresholds for sensor types "2", "5" and "6" go through
     * the Celsius-to-Fahrenheit formula value × 1.8 + 32, so 25.0 becomes 77.0. Every other value
     * is sent unchanged.
     */
    void changeNotificationsToWeb(gNotification nChange) throws IOException {
        currentNotification = nChange;
        double initialTemp = nChange.value;
        double finalTemp = 0;
        String temp = "";

        if(appData.currentSystem.isMetric && (nChange.sensorTypeID.equals("2") || nChange.sensorTypeID.equals("5") || nChange.sensorTypeID.equals("6")))
        {
            finalTemp = (initialTemp*1.8)+32;
        }
        else
        {
            finalTemp = initialTemp;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device locale. %.1f rounds
        // to one decimal, so 72.46 is sent as "72.5".
        temp = String.format(Locale.US, "%.1f", finalTemp);

        String lessThanString = "";
        // lessThan true is sent as "1" and false as "0" in the bigger parameter.
        if (nChange.lessThan) {
            lessThanString = "1";
        } else {
            lessThanString = "0";
        }

        String urlString = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1029&notDBID=" + nChange.notificationDBId + "&bigger=" + lessThanString + "&threshold=" + temp;

        StringBuilder builder = new StringBuilder();
        URL url = new URL(urlString);

        HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()), 8192);
            String strLine;
            while ((strLine = in.readLine()) != null) {
                builder.append(strLine);
                lines.add(strLine);
            }
            in.close();
            connectionDidFinishLoading();

            // The result message is posted only after parsing, so the handler reads finished and
            // serviceResult for this request.
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("service", FINISH_P_CHANGE_NOTIFICATION);
            msg.setData(b);

            handler.sendMessage(msg);
        } else {
            Log.d("MYTAG", "Connection NOT OK");
        }
    }
    /**
     * Sends a new notification on a new thread, setting finished to false and the parsing mode
     * before the request.
     */
    void callAddNotificationsToWeb(final gNotification notification) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    finished = false;
                    currentParsingMode = AppData.P_SAVE_NOTIFICATION;
                    addNotificationsToWeb(notification);
                } catch (Exception ex) {
                    Log.d("MYTAG", "Exception in URLService 1 --->" + ex);
                }
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    /**
     * Uses the same lessThan mapping, unit conversion and one-decimal formatting as
     * changeNotificationsToWeb, and adds the sensor ID and type. During parsing, a reply of "OK"
     * followed by an id line stores that id on currentNotification.
     */
    void addNotificationsToWeb(gNotification notification) throws IOException {
        currentNotification = notification;
        String lessThanString = "";
        if (notification.lessThan) {
            lessThanString = "1";
        } else {
            lessThanString = "0";
        }
        double initialTemp = notification.value;
        double finalTemp = 0;
        String temp = "";

        if(appData.currentSystem.isMetric && (notification.sensorTypeID.equals("2") || notification.sensorTypeID.equals("5") || notification.sensorTypeID.equals("6")))
        {
            finalTemp = (initialTemp*1.8)+32;
        }
        else
        {
            finalTemp = initialTemp;
        }
        temp = String.format(Locale.US, "%.1f", finalTemp);


        String urlString = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1006&user=" + appData.currentUserID + "&password=&systemID=" + appData.currentDBSystemID + "&token=" + appData.currentToken + "&sensorID=" + notification.sensorID + "&bigger=" + lessThanString + "&threshold=" + temp + "&sensorTypeID=" + notification.sensorTypeID;


        StringBuilder builder = new StringBuilder();
        URL url = new URL(urlString);

        HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()), 8192);
            String strLine;
            while ((strLine = in.readLine()) != null) {
                builder.append(strLine);
                lines.add(strLine);
            }
            in.close();
            connectionDidFinishLoading();

            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("service", FINISH_P_SAVE_NOTIFICATION);
            msg.setData(b);

            handler.sendMessage(msg);
        } else {
            Log.d("MYTAG", "Connection NOT OK");
        }
    }

    /**
     * Records the current system as appData.currentFwUpgradeSystem, then asks a cUrlRequest bound
     * to this screen, on a new thread, for the latest version for the given device type and that
     * system's DB id. Exceptions are only logged.
     */
    private void checkSystemsFw(final int selectedNumber, final int type_) {
        final cUrlRequest auxRequest = new cUrlRequest();
        auxRequest.initWithAppData(appData, gSettingsScreen.this);

        appData.currentFwUpgradeSystem = appData.currentSystem;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {

                    auxRequest.checkLastVersion(type_, appData.currentFwUpgradeSystem.DBsystemID);

                } catch (Exception ex) {
                    Log.d("MYTAG", "Exception 3--->" + ex);
                }
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    /**
     * Trace from the handler's start (isBuoy true, checkCounter -1): the first call raises the
     * counter to 0, checks the buoy and clears isBuoy. The next call sees 0, raises it to 1,
     * checks the gateway and then sets the update icon. Any later call only refreshes the icon.
     */
    void checkNext() {
        if (isBuoy)
        {
            checkCounter++;
            checkSystemsFw(checkCounter,AppData.BUOY);
            isBuoy = false;
        }
        else
        {
            if (checkCounter == 0)
            {
               checkCounter++;
               checkSystemsFw(checkCounter,AppData.GATEWAY);
            }
        }
        if (checkCounter == 1) {
            if (appData.currentSystem.needsGwUpgrade || appData.currentSystem.needsBuoyUpgrade) {
                updateImageView.imageView.setVisibility(View.VISIBLE);
            } else {
                updateImageView.imageView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /* -------------------------------- GENERAL METHODS -------------------------------- */

    private void connectionDidFinishLoading() {
        // Interprets lines according to currentParsingMode. Each branch sets finished on a
        // completed parse, and the mode is then reset to AppData.P_NOT_PARSING. An exception, such
        // as a missing line or a non-numeric value, escapes to the worker's catch before finished
        // is set.
        switch (currentParsingMode) {

            case AppData.P_LOAD_NOTIFICATIONS: {

                String gwIP = lines.get(0);
                appData.currentSystemGwIP = gwIP;

                String gwFwVersion = lines.get(1);
                appData.currentSystemGwFwVersion = gwFwVersion;

                String buoyFwVersion = lines.get(2);
                appData.currentSystemBuoyFwVersion = buoyFwVersion;


                int numberOfNotifications = Integer.parseInt(lines.get(3));

                // The parsed list is stored on the system at index currentSystemID and replaces
                // any notifications from an earlier load.
                cSystem auxiliarySystem = appData.listOfSystems.get(appData.currentSystemID);


                if (auxiliarySystem.listOfNotifications.size() > 0) {
                    auxiliarySystem.listOfNotifications.clear();
                }


                int aux = 4;

                for (int i = 0; i < numberOfNotifications; i++) {
                    String notificationName = lines.get(aux);
                    aux++;
                    String sensorID = lines.get(aux);
                    aux++;
                    String notificationBellowString = lines.get(aux);
                    aux++;

                    String notificationValueString = lines.get(aux);
                    aux++;

                    Boolean notificationBellow;

                    // Only the exact string "1" marks a below-threshold notification. Any other
                    // value means above.
                    if (notificationBellowString.equals("1")) {
                        notificationBellow = true;
                    } else {
                        notificationBellow = false;
                    }

                    float notificationValue = Float.parseFloat(notificationValueString);


                    int sensorTypeID = Integer.parseInt(lines.get(aux));

                    // Types 2, 5 and 6 are turned into display values with value × 1.8 + 32, so a
                    // stored 20.0 becomes 68.0. Types 5 and 6 share one case.
                    switch(sensorTypeID) {
                        case 2:
                        {

                            notificationValue = (float) ((notificationValue*1.8) + 32);
                            String.format(Locale.getDefault(), "%f", notificationValue);

                            break;
                        }
                        case 5:
                        case 6:
                        {
                            double auxTemperature;

                            auxTemperature = (notificationValue * 1.8) + 32;

                            notificationValue = (float) auxTemperature;
                            String.format(Locale.getDefault(), "%f", notificationValue);
                        }
                    }

                    // A notification whose sensor ID is not found on the system is skipped. Its
                    // five lines are still consumed, so later records stay aligned.
                    cSensor auxiliarySensor = auxiliarySystem.getSensorByID(sensorID);

                    if (auxiliarySensor != null) {

                        CGRect auxiliaryFrame = new CGRect();
                        // The row starts notificationsIncrease pixels left of the screen and is
                        // widened by the same amount, so its right edge still meets the screen
                        // edge. With an increase of 80 on a 1080 px screen, it spans x = -80 to
                        // 1080.
                        auxiliaryFrame.CGRectMake(-appData.notificationsIncrease, 0, guinchoKit.screenWidth + appData.notificationsIncrease, guinchoKit.convertCmToPixels(appData.menusHeigth));


                        gNotification auxiliaryNotification = new gNotification(guinchoKit);
                        // The index passed is the list size before the add, so notifications are
                        // numbered 0, 1, 2 in the order parsed.
                        auxiliaryNotification.initWithNewNotification(auxiliarySensor.name, auxiliarySystem.listOfNotifications.size(), notificationName, auxiliarySensor.units, auxiliarySensor.sensortype, auxiliaryFrame, appData);
                        auxiliaryNotification.appData = appData;

                        auxiliaryNotification.setParameters(notificationValue, notificationBellow, auxiliarySensor.sensorId, auxiliarySensor.sensortype, false);
                        auxiliarySystem.listOfNotifications.add(auxiliaryNotification);

                    }
                    // This increment steps past the sensor-type line, which was read without
                    // advancing aux.
                    aux++;
                }
                System.out.println("tempSystem.listOfNotifications count: " + auxiliarySystem.listOfNotifications.size());
            }
            finished = true;
            break;

            case AppData.P_DELETE_NOTIFICATION: {
                finished = true;
            }
            break;

            case AppData.P_SAVE_NOTIFICATION: {
                // A reply that does not start with "OK" leaves the notification without a DB id,
                // but finished is still set.
                if (lines.get(0).equals("OK")) {
                    String notificationDBId = lines.get(1);
                    currentNotification.notificationDBId = notificationDBId;
                }
            }
            finished = true;
            break;

            case AppData.P_CHANGE_NOTIFICATION: {
                serviceResult = lines.get(0);
            }
            finished = true;
            break;

            // After the update, the pool characteristics are also passed to the delegate's
            // saveToDefaults for the current DB system.
            case AppData.P_UPDATE_SYSTEM_SETTINGS: {
                finished = true;
                appData.delegate.saveToDefaults(AppData.SAVE_POOL_CHARACTERISTICS, appData.currentSystem.DBsystemID);
                break;
            }
            case AppData.P_UPDATE_SYSTEM_SETTINGS_WATER_TREATMENT: {
                finished = true;
                break;
            }
            default:
            {
                finished = true;
                break;
            }
        }
        currentParsingMode = AppData.P_NOT_PARSING;
    }

    /**
     * Removes the open option screen and releases it from AppData, then re-enables the option
     * rows. If isInsideOptions is already false, it continues into goBack. Finally it hides the
     * update icon when neither upgrade flag is set.
     */
    void didSelectBack() {

        int i;

        // Uses currentSystemID as a list index, as didSelectOk does.
        cSystem selectedSystem = appData.listOfSystems.get(appData.currentSystemID);
        cView.container.removeView(appData.currentOptionScreen.container);

        appData.currentOptionScreen = null;

        for (i=0; i < selectedSystem.listOfOptions.size(); i ++) {

            cSettingsOption auxiliarySettingsOption = selectedSystem.listOfOptions.get(i);

            switch (auxiliarySettingsOption.optionId) {
                case AppData.SETTIGNS_ALARMS_SCREEN:
                    break;

                default:
                    break;
            }
        }
        enableSettingOptions();
        if (!appData.isInsideOptions)
        {
            goBack();
        }
        appData.isInsideOptions = false;
        if(!appData.currentSystem.needsBuoyUpgrade && !appData.currentSystem.needsGwUpgrade)
        {
            updateImageView.imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Deletes a notification on a new thread, setting finished and the parsing mode before the
     * request so the handler sees this outcome.
     */
    void callDeleteNotificationService(final gNotification nDelete) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    finished = false;
                    currentParsingMode = AppData.P_DELETE_NOTIFICATION;
                    deleteNotificationService(nDelete);
                } catch (Exception ex) {
                    Log.d("MYTAG", "Exception in DELETE NOTIFICATION 1 --->" + ex);
                }
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    /**
     * Sends the deleted notification's sensor ID, type, flag and threshold as they are held. The
     * boolean lessThan becomes "true" or "false" and value is sent unformatted, unlike the "1"/"0"
     * flag and one-decimal threshold of the add and change requests.
     */
    private void deleteNotificationService(gNotification nDeleted) throws IOException {
        String urlString = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1008&user=DF&password=&token=" + appData.currentToken + "&sensorID=" + nDeleted.sensorID + "&sensorTypeID=" + nDeleted.sensorTypeID + "&bigger=" + nDeleted.lessThan + "&threshold=" + nDeleted.value;

        StringBuilder builder = new StringBuilder();
        URL url = new URL(urlString);

        HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
        // On HTTP 200 the reply is parsed, which sets finished, and then the delete code is
        // posted. On another status nothing is posted.
        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()), 8192);
            String strLine;
            while ((strLine = in.readLine()) != null) {
                builder.append(strLine);
                lines.add(strLine);
            }
            in.close();
            connectionDidFinishLoading();

            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("service", FINISH_LOAD_DELETE_NOTIFICATION);
            msg.setData(b);

            handler.sendMessage(msg);

        } else {
            Log.d("MYTAG", "Connection NOT OK");
        }
    }

    /**
     * Shows a dialog whose single neutral OK button only dismisses it. The dialog is built on
     * appData.delegate, which must be a Context that can host dialogs, and the handler calls this
     * on its own thread.
     */
    void presentAlertMessage(String title, String body) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                appData.delegate).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(body);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /* -------------------------------- REMOVE PARENT METHODS -------------------------------- */

    private void removeSystemParents(cSystem system)
    {
        ((ViewGroup)system.container.getParent()).removeView(system.container);
        // Once the first call has detached the view, this second removal does not find it and
        // leaves the content view as it is.
        contentSystemsScrollView.container.removeView(system.container);
    }

    /**
     * Detaches an option view from whatever view group holds it, so showSettingsOptions can add it
     * to the new options content view.
     */
    private void removeSettingsOptionParents(cSettingsOption settingsOption)
    {
        ((ViewGroup)settingsOption.container.getParent()).removeView(settingsOption.container);
        contentSystemsScrollView.container.removeView(settingsOption.container);
    }

    void didSelectGoHome() {
    }

    private void didSelectBack(cSystem selectedSystem) {
    }
}
