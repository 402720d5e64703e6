/*
 * Shows one settings option page. initView builds the page's background, title and scroll list,
 * then fills it for the chosen option: a two-way choice, alarms, notifications, pool fields,
 * systems, or firmware version checks. It then adds the OK and Back buttons and wires up taps. OK
 * writes the edited values into both AppData and the current system and calls the matching save on
 * settingsScreenView; closing reports didSelectOk or didSelectBack. Rows taken from shared lists
 * are moved out of their old parents by showRows, and system rows are returned to systemsParent on
 * close. Results of the gateway socket test reach the Handler, which shows the alert.
 */
package cec.cfloat;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UIScrollView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;

class gSettingsOptionScreen extends UIView {
    /**
     * This value goes under the "service" key of the bundle; the handler only acts on messages
     * carrying it.
     */
    static final int FINISH_SOCKET_CONNECTION = 1000;

    AppData appData;
    GuinchoKit guinchoKit;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * screen. handleMessage runs on that thread, whichever thread posts the message.
     */
    Handler handler;

    private int optionId;
    private UIView contentOptionScrollView;
    /**
     * Rows made by createRow, kept in creation order. The choice and pool pages reach them at
     * indexes 0 and 1, since each page instance starts with an empty list.
     */
    private ArrayList<UIView> rows = new ArrayList<>();

    UIImageView okImageView, backImageView;
    UITextView addLabel, deleteLabel;

    /**
     * Stays null until choiceTap runs. createChoices calls choiceTap, so it is set before OK can
     * be tapped.
     */
    private Boolean firstChoice;
    /**
     * Index 0 is the tick on the first row and index 1 the tick on the second.
     */
    private UIImageView[] validationImageViews = new UIImageView[2];
    EditTextView surfaceArea, waterVolume;

    private UIView notificationsAddView;
    private gNotificationAction notificationAction;
    /**
     * -1 means no notification is selected.
     */
    private int selectedNotification;
    /**
     * When false, notification rows are drawn shifted left by notificationsIncrease. When true,
     * they are drawn at x 0.
     */
    private Boolean isSelecting;

    /**
     * The view group the system rows were in before this page took them. closeOptionScreen puts
     * them back there.
     */
    private ViewGroup systemsParent;

    cSocket messageSocket;
    /**
     * Written by finishSocketConnection just before the message is posted, and read by the
     * handler.
     */
    private Boolean socketIsOk;

    private cUrlRequest updateRequest;
    private UITextView buoyVersionLabel, gatewayVersionLabel;

    gSettingsOptionScreen(AppData subClassesAppData, GuinchoKit subClassesGuinchoKit, CGRect containerFrame) {
        super(subClassesGuinchoKit);
        guinchoKit = subClassesGuinchoKit;
        appData = subClassesAppData;
        this.frame = containerFrame;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.getData().getInt("service") == FINISH_SOCKET_CONNECTION) {
                    // socketIsOk picks the success or the error alert.
                    if (socketIsOk) {
                        appData.settingsScreenView.presentAlertMessage("Motion detection sound test", "The gateway answered the test.");
                    } else {
                        appData.settingsScreenView.presentAlertMessage("Error", "Cannot connect to Gateway, please try again..");
                    }
                }
            }
        };
    }

    /**
     * Needs appData.currentSystem set. The manage systems option also needs at least one entry in
     * listOfSystems, because it reads get(0).
     */
    void initView(cSettingsOption selectedOption) {
        optionId = selectedOption.optionId;
        appData.settingsOptionScreenOption = optionId;

        contentOptionScrollView = createPage(this, selectedOption.name);

        switch (optionId) {
            case AppData.SETTIGNS_WATER_TREATMENT_SCREEN:
                createChoices(appData.settingsSalt, appData.settingsChlorine, appData.currentSystem.isSalt);
                break;
            case AppData.SETTIGNS_UNITS_SCREEN:
                createChoices(appData.settingsMetric, appData.settingsImperial, appData.currentSystem.isMetric);
                break;
            case AppData.SETTIGNS_ALARMS_SCREEN:
                for (gAlarm alarm : appData.currentSystem.listOfAlarms) {
                    alarm.tempAlarmIsOn = alarm.alarmIsOn;
                    // Alarms 1 and 2 take their shown state from the AppData reads. All others
                    // keep their alarmIsOn value.
                    if (alarm.alarmId == 1) alarm.tempAlarmIsOn = appData.activityDetectedRead;
                    if (alarm.alarmId == 2) alarm.tempAlarmIsOn = appData.buoyOutOfWaterRead;
                    // Each circle is refreshed before its row is moved into the list.
                    alarm.showAlarmState();
                }
                showRows(appData.currentSystem.listOfAlarms, contentOptionScrollView);
                break;
            case AppData.SETTIGNS_NOTIFICATIONS_SCREEN:
                appData.currentNotificationScreen = AppData.NOTIFICATION_SCREEN_INIT;
                // Each visit to the notifications page starts with nothing selected and the select
                // circles hidden.
                selectedNotification = -1;
                isSelecting = false;
                showNotifications();
                // The second argument is the label's vertical position as a fraction of the page:
                // Add at 0.72, Delete below it at 0.8.
                addLabel = createControl("Add", 0.72);
                deleteLabel = createControl("Delete", 0.8);
                break;
            case AppData.SETTIGNS_POOL_CHARACTERISTICS:
                createRow("Surface area");
                createRow("Water volume");
                // These attach to the two rows just created, which are rows 0 and 1.
                surfaceArea = createField(rows.get(0), appData.currentSystem.poolAreaRead);
                waterVolume = createField(rows.get(1), appData.currentSystem.waterVolumeRead);
                showRows(rows, contentOptionScrollView);
                break;
            case AppData.SETTINGS_MANAGE_SYSTEMS:
                appData.currentManageSystemScreen = AppData.MANAGE_SCREEN_INIT;
                // Assumes every system row shares the first row's parent; all of them are returned
                // to it on close.
                systemsParent = (ViewGroup) appData.listOfSystems.get(0).container.getParent();
                showRows(appData.listOfSystems, contentOptionScrollView);
                addLabel = createControl("Add a system", 0.8);
                break;
            case AppData.SETTIGNS_UPDATE_VERIFICATION:
                // createRow returns the label, which is kept so checkNext can rewrite its text
                // when each answer arrives.
                buoyVersionLabel = createRow("Buoy: checking...");
                gatewayVersionLabel = createRow("Gateway: checking...");
                showRows(rows, contentOptionScrollView);
                // Starts the chain: the buoy is checked first, then the gateway.
                checkNext();
                break;
            default:
                break;
        }

        // Only these four options get an OK button. The others offer Back and, for some, Add or
        // Delete.
        if (optionId == AppData.SETTIGNS_WATER_TREATMENT_SCREEN || optionId == AppData.SETTIGNS_UNITS_SCREEN || optionId == AppData.SETTIGNS_ALARMS_SCREEN || optionId == AppData.SETTIGNS_POOL_CHARACTERISTICS) {
            okImageView = new UIImageView(guinchoKit);
            guinchoKit.addImageToScreen(R.drawable.ok_button_info_phone, new UIImage(guinchoKit), okImageView, this, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.8, 0.56, -1, guinchoKit.G_NIL_FRAME);
        }
        backImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(R.drawable.back_button_2x, new UIImage(guinchoKit), backImageView, this, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.9, 0.56, -1, guinchoKit.G_NIL_FRAME);

        // Must come after every control is built, since it only wires the ones that are not null.
        setOptionToutches();
    }

    private void setOptionToutches() {
        backImageView.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backButton();
            }
        });
        if (okImageView != null) {
            okImageView.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    okTap();
                }
            });
        }
        if (addLabel != null) {
            addLabel.textViewArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The same Add label serves two pages: on manage systems it starts a system
                    // setup, on notifications it opens the sensors list.
                    if (optionId == AppData.SETTINGS_MANAGE_SYSTEMS) {
                        addSystemTap();
                    } else {
                        showSensorsToAdd();
                    }
                }
            });
        }
        if (deleteLabel != null) {
            deleteLabel.textViewArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteTap();
                }
            });
        }
    }

    // background, title and the scrolling list of a page: the option page, the sensors to add a notification to, a system's page
    UIView createPage(UIView page, String title) {
        // Used for this page, for the sensors overlay and for a system's rename page. The caller
        // gets back the content view that rows go into.
        page.setBackground(Color.WHITE);
        new CPoolLayerView(appData, guinchoKit).poolViewlayerPhone(page);

        UITextView titleLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(title, titleLabel, page, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1.0, guinchoKit.screenHeight * 0.05, guinchoKit.screenWidth - guinchoKit.screenWidth * 0.1, guinchoKit.screenHeight * 0.15, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        titleLabel.setTypeface(appData.avenirNextRegular);
        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);

        double topBarHeight;

        // Above 400 dpi along x the top bar is 1.5 cm tall; otherwise it is 2.5 cm tall.
        if (guinchoKit.xDpi > 400) {
            topBarHeight = guinchoKit.convertCmToPixels(1.5f);
        } else {
            topBarHeight = guinchoKit.convertCmToPixels(2.5f);
        }

        UIScrollView scrollView = new UIScrollView(guinchoKit);
        // The scroll view starts topBarHeight pixels down, below the title.
        guinchoKit.addUIScrollViewToScreen(scrollView, page, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT_STRETCH, 0, topBarHeight, 1, 0.6, guinchoKit.G_NIL_FRAME, 0);
        scrollView.container_v.setVerticalScrollBarEnabled(false);
        scrollView.container_v.setOverScrollMode(View.OVER_SCROLL_NEVER);

        CGRect contentFrame = new CGRect();
        // The starting height is one menu row; showRows later resets the scroll frame to the total
        // height of the rows.
        contentFrame.CGRectMake(0, 0, guinchoKit.screenWidth, guinchoKit.convertCmToPixels(appData.menusHeigth));
        UIView content = new UIView(guinchoKit);
        content.initWithFrame(contentFrame);
        scrollView.addUIView(content);
        return content;
    }

    // lays rows of a list one under the other, taking them from the list they were in before
    private void showRows(ArrayList<? extends UIView> list, UIView content) {
        // Each row goes at the sum of the heights above it. For example, three 120-pixel rows land
        // at y 0, 120 and 240, and the content becomes 360 tall.
        double offset = 0;
        for (UIView row : list) {
            // An Android view can have only one parent, and adding one that already has a parent
            // throws. Shared rows are therefore detached first.
            if (row.container.getParent() != null) {
                ((ViewGroup) row.container.getParent()).removeView(row.container);
            }
            // Each row keeps its own x, so the left shift set by showNotifications survives the
            // move.
            guinchoKit.addUIViewToScreen(row, content, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, row.frame.pX, offset, row.frame.sX, row.frame.sY, guinchoKit.G_NIL_FRAME);
            offset = offset + row.frame.sY;
        }
        CGRect contentFrame = new CGRect();
        // An empty list gives a content height of 0.
        contentFrame.CGRectMake(0, 0, guinchoKit.screenWidth, offset);
        content.setScrollFrame(contentFrame);
    }

    private UITextView createRow(String name) {
        CGRect rowFrame = new CGRect();
        // A row spans the full screen width and is menusHeigth centimetres tall.
        rowFrame.CGRectMake(0, 0, guinchoKit.screenWidth, guinchoKit.convertCmToPixels(appData.menusHeigth));
        UIView row = new UIView(guinchoKit);
        row.initWithFrame(rowFrame);

        UITextView nameLabel = new UITextView(guinchoKit);
        // The label starts 60 pixels from the left and takes 70% of the row's width.
        guinchoKit.addTextViewToScreen(name, nameLabel, row, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 60, -1, rowFrame.sX * 0.7, rowFrame.sY, guinchoKit.G_NIL_FRAME, UITextView.RIGHT_ALIGN, 0);
        nameLabel.setTypeface(appData.avenirNextRegular);
        nameLabel.setFontColor(Color.WHITE);
        nameLabel.setFontSize(appData.cSettingsOptionFontSize);
        nameLabel.textViewArea.setGravity(Gravity.CENTER_VERTICAL);
        rows.add(row);
        return nameLabel;
    }

    private UITextView createControl(String name, double pY) {
        UITextView controlLabel = new UITextView(guinchoKit);
        // pY is a fraction of the page height; the label is 56% of the screen wide and 6% of the
        // screen high.
        guinchoKit.addTextViewToScreen(name, controlLabel, this, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1, pY, guinchoKit.screenWidth * 0.56, guinchoKit.screenHeight * 0.06, guinchoKit.G_NIL_FRAME, UITextView.CENTER, 0);
        controlLabel.setTypeface(appData.avenirNextRegular);
        controlLabel.setFontColor(Color.WHITE);
        controlLabel.setFontSize(appData.cSettingsOptionFontSize);
        return controlLabel;
    }

    /**
     * The field starts at 55% of the parent's width and is 40% wide, so it ends at 95%. It takes
     * decimal numbers and shows "Add" as a hint while empty.
     */
    EditTextView createField(UIView parent, String text) {
        CGRect fieldFrame = new CGRect();
        fieldFrame.CGRectMake(parent.frame.sX * 0.55, 0, parent.frame.sX * 0.4, guinchoKit.convertCmToPixels(appData.menusHeigth));
        EditTextView field = new EditTextView(guinchoKit);
        field.initWithFrame(fieldFrame, text);
        field.editText.setBackgroundColor(Color.TRANSPARENT);
        field.setTextColor(Color.WHITE);
        field.setTypeface(appData.avenirNextMedium);
        field.editText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        field.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        field.editText.setHint("Add");
        field.editText.setHintTextColor(Color.LTGRAY);
        parent.addUIView(field.cView);
        return field;
    }

    // two rows, one ticked: Salt or Chlorine, Metric or Imperial
    private void createChoices(String firstName, String secondName, Boolean isFirst) {
        createRow(firstName);
        createRow(secondName);
        for (int i = 0; i < 2; i++) {
            // Each listener captures its own final copy, true for row 0 and false for row 1.
            final Boolean first = (i == 0);
            validationImageViews[i] = new UIImageView(guinchoKit);
            // The shared horizontalMargin is set only for this placement and reset right after.
            guinchoKit.horizontalMargin = 0.376f;
            guinchoKit.addImageToScreen(R.drawable.validation_black_2x, new UIImage(guinchoKit), validationImageViews[i], rows.get(i), GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, 0, -1, -1, 0.4, guinchoKit.G_NIL_FRAME);
            guinchoKit.horizontalMargin = 0.0f;
            rows.get(i).container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    choiceTap(first);
                }
            });
        }
        showRows(rows, contentOptionScrollView);
        // Ticks the stored choice. isFirst must not be null, because choiceTap unboxes it.
        choiceTap(isFirst);
    }

    private void choiceTap(Boolean first) {
        firstChoice = first;
        // Exactly one of the two ticks is visible at a time.
        validationImageViews[0].imageView.setVisibility(first ? View.VISIBLE : View.INVISIBLE);
        validationImageViews[1].imageView.setVisibility(first ? View.INVISIBLE : View.VISIBLE);
    }

    private void okTap() {
        cSystem system = appData.currentSystem;
        // Only the four options that have an OK button reach this switch, so any other id falls
        // through to closing.
        switch (optionId) {
            case AppData.SETTIGNS_WATER_TREATMENT_SCREEN:
                appData.isSalt = firstChoice;
                system.isSalt = firstChoice;
                appData.settingsScreenView.saveWaterTreatment();
                break;
            case AppData.SETTIGNS_UNITS_SCREEN:
                appData.isMetric = firstChoice;
                system.isMetric = firstChoice;
                appData.settingsScreenView.saveMetrics();
                break;
            case AppData.SETTIGNS_ALARMS_SCREEN:
                for (gAlarm alarm : system.listOfAlarms) {
                    // Only alarms 1 and 2 are written back; they map to the two AppData flags.
                    if (alarm.alarmId == 1) appData.activityDetectedRead = alarm.tempAlarmIsOn;
                    if (alarm.alarmId == 2) appData.buoyOutOfWaterRead = alarm.tempAlarmIsOn;
                }
                system.activityDetectedRead = appData.activityDetectedRead;
                system.buoyOutOfWaterRead = appData.buoyOutOfWaterRead;
                appData.settingsScreenView.saveActivityDetected();
                appData.settingsScreenView.saveBuoyOutOfWater();
                break;
            case AppData.SETTIGNS_POOL_CHARACTERISTICS:
                // The text is stored as typed, with no parsing.
                appData.poolAreaRead = surfaceArea.editText.getText().toString();
                appData.waterVolumeRead = waterVolume.editText.getText().toString();
                system.poolAreaRead = appData.poolAreaRead;
                system.waterVolumeRead = appData.waterVolumeRead;
                appData.settingsScreenView.savePoolCharacteristics();
                break;
        }
        closeOptionScreen(true);
    }

    void backButton() {
        closeOptionScreen(false);
    }

    /**
     * Clears the in-settings-option flags before handing control back through didSelectOk or
     * didSelectBack.
     */
    private void closeOptionScreen(Boolean changed) {
        appData.isInSettingsOptionScreen = false;
        appData.settingsOptionScreenOption = 0;

        if (optionId == AppData.SETTINGS_MANAGE_SYSTEMS && systemsParent != null) {
            for (cSystem system : appData.listOfSystems) {
                // This reverses the move made by showRows, so the systems list gets its rows back.
                contentOptionScrollView.container.removeView(system.container);
                systemsParent.addView(system.container);
            }
        }
        if (changed) {
            appData.settingsScreenView.didSelectOk();
        } else {
            appData.settingsScreenView.didSelectBack();
        }
    }

    /* ------------------------------   MANAGE SYSTEMS   ------------------------------ */

    private void addSystemTap() {
        // The page closes first, so the system rows return before the setup screen opens.
        closeOptionScreen(false);
        appData.typeOfSystemAdding = AppData.ADDING_SYSTEM_FROM_SETTINGS;
        appData.delegate.changeToNewScreen(AppData.SETUP, AppData.SETTINGS_SCREEN);
    }

    void createManageSystemOptionScreen(String systemName, int systemId) {
        // the system row's tap made it the current one: the settings still show the chosen system
        appData.currentSystemID = appData.currentSystem.systemId;
        appData.currentDBSystemID = appData.currentSystem.DBsystemID;

        // Marks a system's page as open over the list; removeManageSystemOptionScreen takes it
        // away again.
        appData.currentManageSystemScreen = AppData.MANAGE_SCREEN_NEXT;
        appData.currentManageSystemsOptionScreen = new gManageSystemsOptionScreen(appData, guinchoKit);
        // This screen is passed as backFrontView, so the rename page covers it fully.
        appData.currentManageSystemsOptionScreen.initManageSystemScreen(systemName, systemId, this);
    }

    void removeManageSystemOptionScreen() {
        container.removeView(appData.currentManageSystemsOptionScreen.container);
        appData.currentManageSystemsOptionScreen = null;
    }

    /* ------------------------------   NOTIFICATIONS   ------------------------------ */

    private void showNotifications() {
        for (gNotification notification : appData.currentSystem.listOfNotifications) {
            // The shift toggled by deleteTap: x 0 when selecting, or notificationsIncrease pixels
            // to the left when not.
            notification.frame.pX = isSelecting ? 0 : -appData.notificationsIncrease;
        }
        showRows(appData.currentSystem.listOfNotifications, contentOptionScrollView);
    }

    // the sensors of the system, each with its add button
    private void showSensorsToAdd() {
        // The screen state moves to the add step; it goes back to NOTIFICATION_SCREEN_INIT once a
        // notification is added.
        appData.currentNotificationScreen = AppData.NOTIFICATION_SCREEN_ADD;
        notificationsAddView = new UIView(guinchoKit);
        // A full-size overlay on this page holds the list of sensors.
        guinchoKit.addUIViewToScreen(notificationsAddView, this, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0, 0, frame.sX, frame.sY, guinchoKit.G_NIL_FRAME);
        UIView content = createPage(notificationsAddView, appData.settingsNotificationsOption);
        for (cSensor sensor : appData.currentSystem.listOfSensors) {
            // Each sensor gets an add button and hides its value label.
            // removeNotificationsAddOptionScreen undoes both.
            sensor.addNotificationAddButton();
            sensor.hideValueLabel();
        }
        showRows(appData.currentSystem.listOfSensors, content);
    }

    void removeNotificationsAddOptionScreen() {
        for (cSensor sensor : appData.currentSystem.listOfSensors) {
            // Removes the two views that addNotificationAddButton put on each sensor row.
            sensor.container.removeView(sensor.notificationAddImageView.cView.container);
            sensor.container.removeView(sensor.notificationAddView.container);
            sensor.showValueLabel();
        }
        container.removeView(notificationsAddView.container);
    }

    void addNotification(cSensor sensor) {
        // The source, new or edit, is read by didGoBackFromNotificationAction to decide which
        // screen state to return to.
        appData.currentNotificationFrom = AppData.NOTIFICATION_NEW;
        notificationAction = new gNotificationAction(guinchoKit);
        notificationAction.initWithNotification(sensor, frame, appData);
        notificationAction.createUI();
        guinchoKit.addUIViewToScreen(notificationAction, this, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0, 0, frame.sX, frame.sY, guinchoKit.G_NIL_FRAME);
    }

    void editNotification(gNotification notification, double value, Boolean lessThan, CGRect position) {
        appData.currentNotificationFrom = AppData.NOTIFICATION_EDIT;
        notificationAction = new gNotificationAction(guinchoKit);
        // The sensor is looked up by the notification's sensorID.
        notificationAction.initWithNotification(appData.currentSystem.getSensorByID(notification.sensorID), frame, appData);
        notificationAction.editNotification(value, lessThan, position, notification);
        guinchoKit.addUIViewToScreen(notificationAction, this, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0, 0, frame.sX, frame.sY, guinchoKit.G_NIL_FRAME);
    }

    void didGoBackFromNotificationAction() {
        container.removeView(notificationAction.container);
        // Back from an edit returns to the list state. Back from a new notification leaves the
        // state at the sensors add step, whose overlay is still shown.
        if (appData.currentNotificationFrom == AppData.NOTIFICATION_EDIT) {
            appData.currentNotificationScreen = AppData.NOTIFICATION_SCREEN_INIT;
        }
    }

    void didAskToAddNotification(gNotification notification) {
        // Adds to the system at index currentSystemID, while the list is redrawn from
        // currentSystem. This relies on both pointing at the same system.
        appData.listOfSystems.get(appData.currentSystemID).listOfNotifications.add(notification);
        appData.settingsScreenView.callAddNotificationsToWeb(notification);
        container.removeView(notificationAction.container);
        // Adding started from the sensors overlay, so that overlay is removed as well.
        removeNotificationsAddOptionScreen();
        appData.currentNotificationScreen = AppData.NOTIFICATION_SCREEN_INIT;
        showNotifications();
    }

    void didAskToEditNotification(gNotification notification) {
        appData.settingsScreenView.callChangeNotificationsToWeb(notification);
        container.removeView(notificationAction.container);
        appData.currentNotificationScreen = AppData.NOTIFICATION_SCREEN_INIT;
    }

    // shows the rows' select circles; with a row selected, deletes it
    private void deleteTap() {
        if (selectedNotification >= 0) {
            // With a row selected, Delete hands over to that notification's own
            // deleteNotification.
            appData.currentSystem.listOfNotifications.get(selectedNotification).deleteNotification();
        } else {
            isSelecting = !isSelecting;
            showNotifications();
        }
    }

    /**
     * Tapping the selected row again clears the selection; tapping another row moves it. For
     * example, with row 2 selected, tapping 2 gives -1, while tapping 0 selects 0 and unmarks 2.
     */
    void selectNotification(int index) {
        ArrayList<gNotification> notifications = appData.currentSystem.listOfNotifications;
        if (selectedNotification >= 0) {
            notifications.get(selectedNotification).changeImageNotToSelected();
        }
        if (selectedNotification == index) {
            selectedNotification = -1;
        } else {
            selectedNotification = index;
            notifications.get(index).changeImageToSelected();
        }
    }

    void deleteNotification(int index) {
        gNotification notification = appData.currentSystem.listOfNotifications.get(index);
        appData.settingsScreenView.callDeleteNotificationService(notification);
        // The notification is removed from the model before its row leaves the view. The selection
        // is reset because the indexes of later rows shift.
        appData.currentSystem.deleteNotificationWithIndex(index);
        contentOptionScrollView.container.removeView(notification.container);
        selectedNotification = -1;
        isSelecting = false;
        showNotifications();
    }

    /* ------------------------------   UPDATE VERIFICATION   ------------------------------ */

    // buoy first, then gateway; each answer shows on its row
    void checkNext() {
        // updateRequest drives the steps. When it is null, the buoy check starts. After the buoy
        // answer, the buoy row is filled and the gateway check starts. Any later call fills the
        // gateway row.
        cSystem system = appData.currentSystem;
        if (updateRequest == null) {
            checkSystemsFw(AppData.BUOY);
        } else if (updateRequest.currentEquipmentType == AppData.BUOY) {
            buoyVersionLabel.setText("Buoy: " + versionText(system.currentBuoyFwVersion, system.needsBuoyUpgrade));
            checkSystemsFw(AppData.GATEWAY);
        } else {
            gatewayVersionLabel.setText("Gateway: " + versionText(system.currentGatewayFwVersion, system.needsGwUpgrade));
        }
    }

    private String versionText(String currentVersion, Boolean needsUpgrade) {
        // When the latest version comes back as "NOK", only the current version is shown.
        if (updateRequest.getLastVersion().equals("NOK")) return currentVersion;
        // For example, current "1.2" with latest "1.3" and needsUpgrade true gives "1.2, latest
        // 1.3, needs an update".
        return currentVersion + ", latest " + updateRequest.getLastVersion() + (needsUpgrade ? ", needs an update" : ", up to date");
    }

    private void checkSystemsFw(final int eqType) {
        final cUrlRequest request = new cUrlRequest();
        request.initWithAppData(appData, this);
        // updateRequest is replaced before the thread starts, so checkNext can read which
        // equipment type was asked last.
        updateRequest = request;
        // The worker thread reads the system id from currentFwUpgradeSystem.
        appData.currentFwUpgradeSystem = appData.currentSystem;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    request.checkLastVersion(eqType, appData.currentFwUpgradeSystem.DBsystemID);
                } catch (Exception ex) {
                    Log.d("MYTAG", "Exception in UPDATE VERIFICATION --->" + ex);
                }
            }
        }).start();
    }

    /* ------------------------------   SOUND TEST (gateway on the LAN)   ------------------------------ */

    void sendMessageToGw() {
        // The message is "::", the test message type, ":", the system's DBsystemID, then ":***".
        String messageToSent = "::" + AppData.MESSAGE_TYPE_TEST_SYSTEM + ":" + appData.currentSystem.DBsystemID + ":***";
        messageSocket = new cSocket();
        messageSocket.initWithAppData(appData, messageToSent, this);
        // The type is set before initNetworkCommunication, which starts the connection.
        messageSocket.type = AppData.SOCKET_CONNECT_GW;
        messageSocket.initNetworkCommunication();
    }

    void startSendInitToGw() {
        // Passes the socket's request to start sending on to the socket itself.
        messageSocket.startSendToMCU();
    }

    void stopSendInitToGw() {
        // A stop request and a timer expiry both report the test as failed.
        finishSocketConnection(false);
    }

    void didFinishedToSendMessage(Boolean ok, String reply) {
        // The sockets are closed before the result is reported.
        messageSocket.closeSockets();
        finishSocketConnection(ok);
    }

    void finishedTimer() {
        finishSocketConnection(false);
    }

    // called on the socket's worker threads: the alert is shown by the handler
    private void finishSocketConnection(Boolean ok) {
        // socketIsOk is set before the message is posted, so the handler reads this call's result.
        socketIsOk = ok;
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("service", FINISH_SOCKET_CONNECTION);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
