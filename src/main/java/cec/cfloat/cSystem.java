/*
 * Represents one monitored system as a row in a list. It holds the system's identifiers, settings
 * flags and lists of sensors, options, notifications and alarms, and draws a name label with
 * gateway, buoy and edit icons. initWithNewSystem must run first: it creates the lists, stores
 * appData and picks a phone or tablet layout that builds the subviews, which the other methods
 * rely on. A tap on the row or on the edit icon copies this system's IDs into appData and hands
 * the system to whichever main screen is showing. getSystemSensors reads a line-based server reply
 * into the shared lines list, parses it and sets finished.
 */
package cec.cfloat;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;

class cSystem extends UIView {
    GuinchoKit guinchoKit;
    AppData appData;
    CLocalization cLocalization;
    String name;
    /**
     * systemId and DBsystemID are separate identifiers, and tapSelector copies both into appData.
     * DBsystemID starts at 0 until changeDBsystemID sets it.
     */
    int systemId;
    private String nameString;
    private UIView whiteTopLine;
    private UIView whiteBottomLine;
    Boolean isMetric;
    /**
     * Read only when type is 1, in createSystemOptions. Being a Boolean it is unboxed there, so it
     * must be assigned before that call or a NullPointerException is thrown.
     */
    Boolean isSalt;
    String latitude;
    String longitude;
    /**
     * A value of 1 adds the water treatment, alarms and pool characteristics rows in
     * createSystemOptions.
     */
    int type;
    ArrayList<cSensor> listOfSensors;
    ArrayList<cSettingsOption> listOfOptions;
    ArrayList<gNotification> listOfNotifications;
    ArrayList<gAlarm> listOfAlarms;

    int DBsystemID;

    int selectEditFile;
    int gatewayFile;
    int buoyFile;

    int firstGatewaySensorIndex;
    int numberOfGatewaySensors;
    int numberOfBuoySensors;
    private UITextView nameLabel;

    UIImage selectEditImage;
    UIImageView selectEditImageView;
    UIImage gatewayImage;
    UIImageView gatewayImageView;
    UIImage buoyImage;
    UIImageView buoyImageView;

    /**
     * Carries the parsing mode from getSystemSensors to connectionDidFinishLoading, which resets
     * it to AppData.P_NOT_PARSING.
     */
    private int currentParsingMode;
    Boolean activityDetectedRead;
    Boolean buoyOutOfWaterRead;
    Boolean notificationRead;
    String poolAreaRead;
    String waterVolumeRead;

    Boolean needsBuoyUpgrade;
    Boolean needsGwUpgrade;
    String currentBuoyFwVersion;
    String currentGatewayFwVersion;

    /**
     * Set false by initWithNewSystem and set true only after a sensors reply has been read and
     * parsed; a non-OK response leaves it unchanged.
     */
    Boolean finished;

    cSystem(GuinchoKit guinchoKit) {
        super(guinchoKit);
        this.guinchoKit=guinchoKit;
    }

    /**
     * Must be called before any other method, because it creates the four lists and stores
     * appData. frame is assigned before the layout call because the divider sizes come from
     * frame.sX and frame.sY. If the kit reports neither phone nor tablet, no subviews are built,
     * and methods that touch nameLabel, whiteBottomLine or the image views would throw
     * NullPointerException.
     */
    void initWithNewSystem(String name, int systemId,CGRect mFrame,AppData appDataIn) {
        listOfSensors=new ArrayList<>();
        listOfOptions=new ArrayList<>();
        listOfNotifications=new ArrayList<>();
        listOfAlarms=new ArrayList<>();
        appData=appDataIn;
        DBsystemID=0;
        isMetric=false;
        cLocalization=appData.cLocalization;
        frame=mFrame;
        this.name=name;
        this.systemId=systemId;
        if(guinchoKit.isRetina) {
            selectEditFile=R.drawable.icons_edit_2x;
            gatewayFile=R.drawable.gateway_2x;
            buoyFile=R.drawable.buoy_2x;
        }
        else {
            selectEditFile=R.drawable.icons_edit_2x;
            gatewayFile=R.drawable.gateway_2x;
            buoyFile=R.drawable.buoy_2x;
        }
        setBackground(Color.TRANSPARENT);
        if(guinchoKit.isPhone) {
            gInitPhone();
        }
        if(guinchoKit.isTablet) {
            gInitTablet();
        }
        // A new system starts with no finished fetch and no firmware upgrade flagged;
        // cUrlRequest.compareVersions later sets the upgrade flags.
        finished=false;
        needsBuoyUpgrade=false;
        needsGwUpgrade=false;
    }

    private void gInitPhone() {
        if(guinchoKit.isPortrait) {
            gInitPhonePortrait();
        }
        else {
            gInitPhoneLandscape();
        }
    }

    private void gInitTablet() {
        if(guinchoKit.isPortrait) {
            gInitTabletPortrait();
        }
        else {
            gInitTabletLandscape();
        }
    }

    private void gInitPhonePortrait() {
        CGRect mFrame=new CGRect();
        // The top divider starts 60 px in, is frame.sX-70 wide and 1 px high; for a 400 px wide
        // row it spans x 60 to 390.
        mFrame.CGRectMake(60, 0, frame.sX-50-20, 1);
        whiteTopLine =new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(whiteTopLine,this,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,mFrame.pX,mFrame.pY,mFrame.sX,mFrame.sY,guinchoKit.G_NIL_FRAME);
        whiteTopLine.setBackground(Color.WHITE);
        // The bottom divider sits on the last pixel row (frame.sY-1) and starts hidden until
        // whiteBottomLineSetHidden(false) shows it.
        mFrame.CGRectMake(60, frame.sY-1, frame.sX-50-20, 1);
        whiteBottomLine =new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(whiteBottomLine,this,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,mFrame.pX,mFrame.pY,mFrame.sX,mFrame.sY,guinchoKit.G_NIL_FRAME);
        whiteBottomLine.setBackground(Color.WHITE);
        whiteBottomLine.setVisibility(View.INVISIBLE);

        nameString=name;
        nameLabel=new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(nameString,nameLabel,this,GuinchoKit.G_LEFT_ALIGNED,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,60,0,0.48,-1,guinchoKit.G_NIL_FRAME,UITextView.RIGHT_ALIGN,0);
        nameLabel.setTypeface(appData.avenirNextRegular);
        nameLabel.setFontColor(Color.WHITE);
        nameLabel.setFontSize(appData.cSettingsOptionFontSize);
        nameLabel.textViewArea.setGravity(Gravity.CENTER_VERTICAL);

        // horizontalMargin is a setting on the shared guinchoKit. It is set to 0.376 around each
        // icon placement and put back to 0 straight after, so it does not carry over to other
        // views placed through the same kit.
        guinchoKit.horizontalMargin=0.376f;
        selectEditImage=new UIImage(guinchoKit);
        selectEditImageView=new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(selectEditFile,selectEditImage,selectEditImageView,this,GuinchoKit.G_RIGHT_ALIGNED,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y,0,-1,-1,0.4,guinchoKit.G_NIL_FRAME);
        guinchoKit.horizontalMargin=0.0f;
        // The edit icon is placed with the same alignment and size as the gateway icon and stays
        // hidden, yet it still receives taps through setSystemTouches.
        selectEditImageView.imageView.setVisibility(View.INVISIBLE);

        guinchoKit.horizontalMargin=0.376f;
        gatewayImage=new UIImage(guinchoKit);
        gatewayImageView=new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(gatewayFile,gatewayImage,gatewayImageView,this,GuinchoKit.G_RIGHT_ALIGNED,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y,0,-1,-1,0.4,guinchoKit.G_NIL_FRAME);
        guinchoKit.horizontalMargin=0.0f;

        guinchoKit.horizontalMargin=0.376f;
        buoyImage=new UIImage(guinchoKit);
        buoyImageView=new UIImageView(guinchoKit);
        // The buoy icon's x is the gateway icon's pX minus its sX, one icon width to its left, so
        // the gateway icon must be placed first.
        guinchoKit.addImageToScreen(buoyFile,buoyImage,buoyImageView,this,GuinchoKit.G_PIXELS,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y,gatewayImageView.frame.pX-gatewayImageView.frame.sX,-1,-1,0.4,guinchoKit.G_NIL_FRAME);
        guinchoKit.horizontalMargin=0.0f;

        // Wiring taps dereferences selectEditImageView, so this must come after that view is
        // created.
        setSystemTouches(true);
    }

    private void gInitPhoneLandscape() {
        // Landscape uses the same layout as portrait.
        gInitPhonePortrait();
    }

    /**
     * Builds the same layout as gInitPhonePortrait, step for step, including the icon order the
     * buoy position depends on.
     */
    private void gInitTabletPortrait() {
        CGRect mFrame=new CGRect();
        mFrame.CGRectMake(60, 0, frame.sX-50-20, 1);
        whiteTopLine =new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(whiteTopLine,this,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,mFrame.pX,mFrame.pY,mFrame.sX,mFrame.sY,guinchoKit.G_NIL_FRAME);
        whiteTopLine.setBackground(Color.WHITE);
        mFrame.CGRectMake(60, frame.sY-1, frame.sX-50-20, 1);
        whiteBottomLine =new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(whiteBottomLine,this,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,mFrame.pX,mFrame.pY,mFrame.sX,mFrame.sY,guinchoKit.G_NIL_FRAME);
        whiteBottomLine.setBackground(Color.WHITE);
        whiteBottomLine.setVisibility(View.INVISIBLE);

        nameString=name;
        nameLabel=new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(nameString,nameLabel,this,GuinchoKit.G_LEFT_ALIGNED,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,60,0,0.48,-1,guinchoKit.G_NIL_FRAME,UITextView.RIGHT_ALIGN,0);
        nameLabel.setTypeface(appData.avenirNextRegular);
        nameLabel.setFontColor(Color.WHITE);
        nameLabel.setFontSize(appData.cSettingsOptionFontSize);
        nameLabel.textViewArea.setGravity(Gravity.CENTER_VERTICAL);

        guinchoKit.horizontalMargin=0.376f;
        selectEditImage=new UIImage(guinchoKit);
        selectEditImageView=new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(selectEditFile,selectEditImage,selectEditImageView,this,GuinchoKit.G_RIGHT_ALIGNED,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y,0,-1,-1,0.4,guinchoKit.G_NIL_FRAME);
        guinchoKit.horizontalMargin=0.0f;
        selectEditImageView.imageView.setVisibility(View.INVISIBLE);

        guinchoKit.horizontalMargin=0.376f;
        gatewayImage=new UIImage(guinchoKit);
        gatewayImageView=new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(gatewayFile,gatewayImage,gatewayImageView,this,GuinchoKit.G_RIGHT_ALIGNED,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y,0,-1,-1,0.4,guinchoKit.G_NIL_FRAME);
        guinchoKit.horizontalMargin=0.0f;

        guinchoKit.horizontalMargin=0.376f;
        buoyImage=new UIImage(guinchoKit);
        buoyImageView=new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(buoyFile,buoyImage,buoyImageView,this,GuinchoKit.G_PIXELS,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y,gatewayImageView.frame.pX-gatewayImageView.frame.sX,-1,-1,0.4,guinchoKit.G_NIL_FRAME);
        guinchoKit.horizontalMargin=0.0f;

        setSystemTouches(true);
    }

    private void gInitTabletLandscape() {
        gInitTabletPortrait();
    }

    /**
     * Copies each alarm in appData.listOfAlarms into a new gAlarm switched on and appends it. The
     * list is never cleared, so a second call appends duplicates.
     */
    void createSystemAlarms() {
        for(int n=0;n<appData.listOfAlarms.size();n++) {
            gAlarm mAlarm=appData.listOfAlarms.get(n);
            gAlarm cAlarm=new gAlarm(guinchoKit);

            cAlarm.initWithNewAlarm(mAlarm.name,mAlarm.alarmId,mAlarm.frame,appData,mAlarm.iconName,mAlarm.alarmType);
            cAlarm.alarmIsOn=true;
            cAlarm.appData=mAlarm.appData;
            listOfAlarms.add(cAlarm);
        }
    }

    /**
     * Appends the settings rows in display order, all sharing one frame of full screen width whose
     * height is appData.menusHeigth converted from centimetres. With type 1 there are eight rows:
     * account, water treatment, units, manage systems, alarms, notifications, pool
     * characteristics, update verification. With any other type there are five, without the three
     * type-1 rows. Repeated calls append again.
     */
    void createSystemOptions() {
        CGRect optionFrame=new CGRect();
        optionFrame.CGRectMake(0,0,guinchoKit.screenWidth,guinchoKit.convertCmToPixels(appData.menusHeigth));
        cSettingsOption cSettingsOption =new cSettingsOption(guinchoKit);
        cSettingsOption.initWithNewOption(appData.currentUser, "3",AppData.SETTINGS_ACCOUNT_SCREEN,false, optionFrame,appData, R.drawable.icons_account_2x,false);
        listOfOptions.add(cSettingsOption);

        if(type==1) {
            String title;
            if (isSalt) title = appData.settingsSalt;
            else title = appData.settingsChlorine;
            cSettingsOption = new cSettingsOption(guinchoKit);
            cSettingsOption.initWithNewOption(appData.settingsWaterTreatmentOption, title,AppData.SETTIGNS_WATER_TREATMENT_SCREEN, true, optionFrame,appData, R.drawable.icons_water_treatment_2x,true);
            listOfOptions.add(cSettingsOption);
        }

        String title;
        if(isMetric) title=appData.settingsMetric;
        else title=appData.settingsImperial;
        cSettingsOption = new cSettingsOption(guinchoKit);
        cSettingsOption.initWithNewOption(appData.settingsUnitsOption,title,AppData.SETTIGNS_UNITS_SCREEN,true, optionFrame,appData, R.drawable.icons_units_2x,true);
        listOfOptions.add(cSettingsOption);
        cSettingsOption = new cSettingsOption(guinchoKit);
        cSettingsOption.initWithNewOption(appData.settingsManageSystemsOption,"",AppData.SETTINGS_MANAGE_SYSTEMS,true, optionFrame,appData, R.drawable.icons_manage_systems_2x,true);
        listOfOptions.add(cSettingsOption);

        if(type==1) {
            cSettingsOption = new cSettingsOption(guinchoKit);
            cSettingsOption.initWithNewOption(appData.settingsAlarmsOption, "4",AppData.SETTIGNS_ALARMS_SCREEN, false, optionFrame,appData, R.drawable.icons_alarms_2x,true);
            listOfOptions.add(cSettingsOption);
        }

        cSettingsOption = new cSettingsOption(guinchoKit);
        cSettingsOption.initWithNewOption(appData.settingsNotificationsOption, "3",AppData.SETTIGNS_NOTIFICATIONS_SCREEN, false, optionFrame,appData, R.drawable.icons_notifications_2x,true);
        listOfOptions.add(cSettingsOption);

        if(type==1) {
            cSettingsOption = new cSettingsOption(guinchoKit);
            cSettingsOption.initWithNewOption(appData.settingsPoolCharacteristicsOption, "3", AppData.SETTIGNS_POOL_CHARACTERISTICS, false, optionFrame, appData, R.drawable.icons_pool_2x,true);
            listOfOptions.add(cSettingsOption);
        }

        cSettingsOption = new cSettingsOption(guinchoKit);
        cSettingsOption.initWithNewOption(appData.settingsUpdateVerificationsOption, "3",AppData.SETTIGNS_UPDATE_VERIFICATION, false, optionFrame,appData, R.drawable.icon_update_verification_2x,true);
        listOfOptions.add(cSettingsOption);
    }

    /**
     * true hides the line with INVISIBLE, which keeps its space in the layout; false shows it.
     */
    void whiteBottomLineSetHidden(Boolean state) {
        if(state) {
            whiteBottomLine.setVisibility(View.INVISIBLE);
        }
        if(!state) {
            whiteBottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both the edit icon and the view's container call tapSelector. Passing false removes both
     * listeners so the row ignores taps.
     */
    void setSystemTouches(Boolean state) {
        if(state) {
            selectEditImageView.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapSelector();
                }
            });

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapSelector();
                }
            });
        }
        else {
            selectEditImageView.imageView.setOnClickListener(null);
            container.setOnClickListener(null);
        }
    }

    /**
     * Copies both IDs into appData before dispatching, so the receiving screen reads this system
     * as current. On the settings screen the manage-systems option opens that system's management
     * screen by name and ID, and any other option passes this object. The monitoring and
     * reconfigure screens also receive this object. On any other main screen only the IDs change.
     */
    private void tapSelector() {
        appData.currentSystemID=systemId;
        appData.currentDBSystemID=DBsystemID;
        switch(appData.currentMainScreen) {
            case AppData.MONITORING_SCREEN:
                appData.monitoringScreenView.didChoseSystem(this);
                break;
            case AppData.SETTINGS_SCREEN:
                if(appData.settingsOptionScreenOption== AppData.SETTINGS_MANAGE_SYSTEMS) {
                    appData.currentOptionScreen.createManageSystemOptionScreen(name,systemId);
                }
                else {
                    appData.settingsScreenView.didChoseSystem(this);
                }
                break;
            case AppData.RECONFIGURE_SCREEN:
                appData.reconfigureScreenView.advanceToNextStep(this);
                break;
        }
    }

    /**
     * Returns the list position of the first notification whose notificationIndex equals mIndex,
     * or -1 when none does. After deleteNotificationWithIndex the two numbers are the same.
     */
    int getNotificationIndex(int mIndex) {
        for(int n=0;n<listOfNotifications.size();n++) {
            gNotification mNotification=listOfNotifications.get(n);
            if(mNotification.notificationIndex==mIndex) {
                return n;
            }
        }
        return -1;
    }

    /**
     * mIndex is a list position, not a notificationIndex value, and out of range it throws
     * IndexOutOfBoundsException. Renumbering afterwards keeps notificationIndex equal to position:
     * deleting position 1 of three entries leaves indices 0 and 1.
     */
    void deleteNotificationWithIndex(int mIndex) {
        listOfNotifications.remove(mIndex);
        for(int n=0;n<listOfNotifications.size();n++) {
            gNotification mNotification=listOfNotifications.get(n);
            mNotification.notificationIndex=n;
        }
    }

    /**
     * Makes a blocking HTTPS request for the sensors of appData.currentSystemID, not of systemId.
     * Android requires such network I/O to run off the main thread, the cast requires an https
     * URL, and connection errors propagate as IOException.
     */
    void getSystemSensors() throws IOException {
        String mQuery="s=1004&user=&password=&systemID="+appData.currentSystemID;
        String mURLtring=appData.mainServer+":"+appData.portNumber+"/"+appData.servletName+"/main?"+mQuery;
        StringBuilder sb = new StringBuilder();
        URL url = new URL(mURLtring);
        currentParsingMode= AppData.P_GET_SYSTEM_SENSORS;
        HttpsURLConnection cUrlConnection = (HttpsURLConnection)url.openConnection();
        if (cUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader br = new BufferedReader(new InputStreamReader(cUrlConnection.getInputStream()), 8192);
            String line;
            // Cleared first so the parser sees only this reply.
            lines.clear();
            while ((line = br.readLine()) != null) {
                sb.append(line);
                lines.add(line);
            }
            br.close();
            connectionDidFinishLoading();
        } else {
            // A non-OK status only logs, leaving finished unset and the parsing mode at
            // P_GET_SYSTEM_SENSORS.
            Log.d("MYTAG","Connection NOT OK");
        }
    }

    private void connectionDidFinishLoading() {
        if(currentParsingMode== AppData.P_GET_SYSTEM_SENSORS) {
            // The loop runs only when the reply has more than two lines.
            if(lines.size()>2) {
                // the response alternates key and value lines
                for(int n=0;n<lines.size()-2;n=n+2) {
                    String mKey=lines.get(n);
                    String mValue=lines.get(n+1);
                }
            }
        }
        // Runs whatever the mode, so finished becomes true after every reply that was read.
        currentParsingMode= AppData.P_NOT_PARSING;
        finished=true;
    }

    void changeDBsystemID(int mDBSystemID) {
        DBsystemID=mDBSystemID;
    }

    /**
     * Returns the first sensor whose sensorId equals mSensorID, or null if none does, including an
     * empty list or a null mSensorID (equals then returns false). mFound is needed because mSensor
     * still holds the last sensor checked after a miss.
     */
    cSensor getSensorByID(String mSensorID) {
        Boolean mFound=false;
        cSensor mSensor = null;
        for(int n=0;n<listOfSensors.size();n++) {
            mSensor=listOfSensors.get(n);
            if(mSensor.sensorId.equals(mSensorID)) {
                mFound=true;
                break;
            }
        }
        if(!mFound) return null;
        else return mSensor;
    }

    /**
     * Updates both the stored name and the visible label; nameLabel exists only after the layout
     * has been built.
     */
    void setNameLabel(String mName) {
        name=mName;
        nameLabel.textViewArea.setText(name);
    }

    /**
     * INVISIBLE keeps the icon's space, so the other icons do not shift.
     */
    void hideBuoyIcon() {
        buoyImageView.imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reply lines shared by getSystemSensors, which clears and fills the list, and
     * connectionDidFinishLoading, which reads it.
     */
    private ArrayList<String> lines=new ArrayList<>();
}
