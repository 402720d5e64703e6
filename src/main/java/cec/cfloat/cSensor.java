/*
 * Builds and drives one sensor row on screen: an icon, a name, the latest value, an info button or
 * battery icon, and yellow and red alert badges. The owner calls the constructor, then
 * initWithNewSensor to store the type code, frame and shared AppData, then initParameters.
 * initParameters fills the sample slots, looks up the name and units in appData.listOfSensorTypes
 * and builds the views through createUI, and the value and alert methods need those views to
 * exist. addMeasure folds readings into running averages, one per slot, where a slot is a
 * half-hour of the year as computed by calculateIndex. getLastMeasure scans back from one day past
 * now to the newest filled slot, formats it by sensor type and unit system, and shows or hides the
 * alert and battery images using thresholds and charge flags read from the shared AppData.
 */
package cec.cfloat;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;

/**
 * Each instance is one sensor row. Its view fields stay null until initParameters has run
 * createUI, and whiteTopLine stays null for the row whose sensorIndex is 0.
 */
class cSensor extends UIView{

    CLocalization cLocalization;
    GuinchoKit guinchoKit;

    AppData appData;
    UIView whiteTopLine;
    UIView whiteBottomLine;
    UIImage iconImage;
    UIImageView iconImageView;
    /**
     * Display name taken by initParameters from the matching sensor type; it stays null if no type
     * matches.
     */
    String name;
    UITextView nameLabel;
    UITextView valueLabel;
    /**
     * Latest value as text. It starts as "-1", and after getLastMeasure it holds the slot average
     * with two decimals and a dot as separator.
     */
    String value;
    String valueDate;
    int iconFile;
    int chartsFile;
    int infoFile;
    int sensorOrigin;
    /**
     * Numeric form of sensortype, used by the switches and the threshold lookups; a non-numeric
     * type string makes Integer.parseInt throw in initWithNewSensor.
     */
    int iSensorTypeID;
    /**
     * Sensor type code as text, compared with literals such as "10" and with
     * cSensorType.sensorTypeID.
     */
    String sensortype;
    String sensorId;
    String nameString;
    String valueString;
    /**
     * Unit suffix appended to values of types that are not temperatures.
     */
    String units;
    UIImage infoImage;
    UIImageView infoImageView;
    int defaultvalue;
    int defaultFarenheitValue;

    UIImage chartsImage;
    UIImageView chartsImageView;

    int notificationAddFile;
    UIImage notificationAddImage;
    UIImageView notificationAddImageView;

    UIView infoFrontView;
    UIView chartsFrontView;
    UIView notificationAddView;

    /**
     * Average reading per time slot; -1 marks a slot with no data.
     */
    ArrayList<Float> samples;
    /**
     * Number of readings averaged into each slot. -1 means none, and addMeasure checks this before
     * it trusts samples.
     */
    ArrayList<Integer> totalSamples;
    ArrayList<Integer> measureID;
    /**
     * Position of this row in its list; 0 is the first row, which gets no top divider line.
     */
    int sensorIndex;

    UIImage yellowAlertImage;
    UIImageView yellowAlertImageView;
    int yellowAlertFile;

    UIImage redAlertImage;
    UIImageView redAlertImageView;
    int redAlertFile;
    double slope;
    double zeroCrossing;
    /**
     * Text last written into valueLabel by getLastMeasure or updateBatteryStatus.
     */
    String lastMeasureAuxValue;

    UIImage bateryImage;
    UIImageView bateryImageView;
    int bateryFile;

    /**
     * Scans appData.listOfSensorTypes in order and returns true at the first entry that has this
     * row's numeric type id and visibleGraph equal to 1; it returns false if none matches or the
     * list is empty.
     */
    boolean isCharVisible(){

        for ( int u=0; u < appData.listOfSensorTypes.size(); u++){
         cSensorType sensorType;
            sensorType = appData.listOfSensorTypes.get(u);

            if ((sensorType.iSensorTypeID == iSensorTypeID) &&  (sensorType.visibleGraph==1))
                return true;

        }


        return false;
    }

    /**
     * Only stores the kit; initWithNewSensor and then initParameters must follow before any view
     * method is used.
     */
    cSensor(GuinchoKit iGuinchoKit){

        super(iGuinchoKit);

        guinchoKit = iGuinchoKit;
    }

    /**
     * Stores identity, frame and shared data but builds no views. The type string must parse as an
     * int. value starts as "-1", so a label built before any reading shows that placeholder.
     */
    void initWithNewSensor(String iSensorId, String iSensorType, int sensorOrigin, CGRect iFrame, AppData iAppData, int iSensorIndex){


        sensorId = iSensorId;

        sensortype = iSensorType;

        this.sensorOrigin = sensorOrigin;

        appData = iAppData;

        sensorIndex = iSensorIndex;

        value = "-1";

        defaultvalue = 12;
        defaultFarenheitValue = 50;

        iSensorTypeID = Integer.parseInt(sensortype);

        // The gInit methods read this frame to size the dividers and labels, so it must be set
        // before createUI runs.
        frame = iFrame;

        setBackground(Color.TRANSPARENT);

        cLocalization = appData.cLocalization;

        chartsFile = R.drawable.charts_button_2x;

        infoFile = R.drawable.icons_info_2x;

    }

    /**
     * Picks the type icon and the edit icon, then builds the layout for the device class. Both
     * branches pick the same drawables, codes 11 and 12 share one icon, and any code outside the
     * listed cases falls back to the water temperature icon.
     */
    private void createUI(){

       if(guinchoKit.isRetina) {
           switch (Integer.parseInt(sensortype)) {
               case 1:
                   iconFile = R.drawable.uv_index_2x;
                   break;
               case 2:
                   iconFile = R.drawable.water_temperature_2x;
                   break;
               case 3:
                   iconFile = R.drawable.ph_index_2x;
                   break;
               case 4:
                   iconFile = R.drawable.orp_2x;
                   break;
               case 5:
                   iconFile = R.drawable.air_temperature_2x;
                   break;
               case 6:
                   iconFile = R.drawable.icon_temp_inddor_2x;
                   break;
               case 7:
                   iconFile = R.drawable.air_pressure_2x;
                   break;
               case 8:
                   iconFile = R.drawable.humidity_2x;
                   break;
               case 9:
                   iconFile = R.drawable.radio_signal_2x;
                   break;
               case 10:
                   iconFile = R.drawable.battery_2x;
                   break;
               case 11:
                   iconFile = R.drawable.air_quality_2x;
                   break;
               case 12:
                   iconFile = R.drawable.air_quality_2x;
                   break;
               case 20:
                   iconFile = R.drawable.water_evaporation_2x;
                   break;
               default:
                   iconFile = R.drawable.water_temperature_2x;
                   break;

           }
           notificationAddFile = R.drawable.icons_edit_2x;
       }
       else {


               switch (Integer.parseInt(sensortype)) {
                   case 1:
                       iconFile = R.drawable.uv_index_2x;
                       break;
                   case 2:
                       iconFile = R.drawable.water_temperature_2x;
                       break;
                   case 3:
                       iconFile = R.drawable.ph_index_2x;
                       break;
                   case 4:
                       iconFile = R.drawable.orp_2x;
                       break;
                   case 5:
                       iconFile = R.drawable.air_temperature_2x;
                       break;
                   case 6:
                       iconFile = R.drawable.icon_temp_inddor_2x;
                       break;
                   case 7:
                       iconFile = R.drawable.air_pressure_2x;
                       break;
                   case 8:
                       iconFile = R.drawable.humidity_2x;
                       break;
                   case 9:
                       iconFile = R.drawable.radio_signal_2x;
                       break;
                   case 10:
                       iconFile = R.drawable.battery_2x;
                       break;
                   case 11:
                       iconFile = R.drawable.air_quality_2x;
                       break;
                   case 12:
                       iconFile = R.drawable.air_quality_2x;
                       break;
                   case 20:
                       iconFile = R.drawable.water_evaporation_2x;
                       break;
                   default:
                       iconFile = R.drawable.water_temperature_2x;
                       break;

               }

           notificationAddFile = R.drawable.icons_edit_2x;

       }

        // The phone flag and the tablet flag are each checked on their own, and the chosen gInit
        // method then branches on isPortrait.
        if(guinchoKit.isPhone)
            gInitPhone();


        if(guinchoKit.isTablet)
            gInitTablet();


    }

   void gInitPhone(){

        if(guinchoKit.isPortrait){

            gInitPhonePortrait();

        }else{

            gInitPhoneLandscape();
        }
    }

    void gInitTablet(){


        if(guinchoKit.isPortrait){

            gInitTabletPortrait();

        }else{

            gInitTabletLandscape();
        }

    }

    /**
     * Builds the phone row: dividers, icon, name label, value label, an info button or a battery
     * icon depending on type, and two hidden alert badges on the icon. It reads this.frame, name,
     * units, value and iconFile, so both init steps must have set them.
     */
    void gInitPhonePortrait(){



            // The first row skips the top divider and leaves whiteTopLine null;
            // whiteTopLineSetHidden catches the exception this causes.
            if(sensorIndex !=0) {

                // This local frame shadows the field, so the row size must be read through
                // this.frame. Example: a 400 px wide row gets a 380 px line that starts 10 px in.
                CGRect frame = new CGRect();
                frame.CGRectMake(10,0,this.frame.sX - 20, 1);

                whiteTopLine = new UIView(guinchoKit);
                guinchoKit.addUIViewToScreen( whiteTopLine, this, GuinchoKit.G_PIXELS ,GuinchoKit.G_PIXELS,  GuinchoKit.G_PIXELS, frame.pX, frame.pY, frame.sX, frame.sY, guinchoKit.G_NIL_FRAME);
                whiteTopLine.setBackground(Color.WHITE);

            }

            CGRect frame = new CGRect();
            // The bottom divider sits on the row's last pixel row (sY-1) and starts hidden;
            // whiteBottomLineSetHidden toggles it.
            frame.CGRectMake(10,this.frame.sY-1,this.frame.sX - 20, 1);

            whiteBottomLine = new UIView(guinchoKit);
            guinchoKit.addUIViewToScreen( whiteBottomLine, this, GuinchoKit.G_PIXELS ,GuinchoKit.G_PIXELS,  GuinchoKit.G_PIXELS, frame.pX, frame.pY, frame.sX, frame.sY, guinchoKit.G_NIL_FRAME);
            whiteBottomLine.setBackground(Color.WHITE);
            whiteBottomLine.setVisibility(View.INVISIBLE);

            iconImage = new UIImage(guinchoKit);
            iconImageView = new UIImageView(guinchoKit);

            // horizontalMargin is a field on the shared guinchoKit, so each value set here stays
            // in effect for later add calls until it is reassigned.
            guinchoKit.horizontalMargin = 0.2f;
            guinchoKit.addImageToScreen( iconFile, iconImage, iconImageView, this,GuinchoKit.G_LEFT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT,     GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, 0, -1, -1, 0.7,  guinchoKit.G_NIL_FRAME);

            guinchoKit.verticalMargin = 0.0f;
            nameString = name;


            nameLabel = new UITextView(guinchoKit);

            // The name label starts 14 px right of the icon's right edge, so the icon must be
            // placed first. Example: an icon at pX 10 with sX 50 puts the label at x=74. The label
            // is 40% of the row wide.
            guinchoKit.addTextViewToScreen( nameString, nameLabel, this, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_CENTERED_ON_PARENT,   GuinchoKit.G_PIXELS ,GuinchoKit.G_PIXELS, (iconImageView.frame.pX + iconImageView.frame.sX + 14), -1,  (this.frame.sX * 0.40), this.frame.sY, guinchoKit.G_NIL_FRAME, UITextView.RIGHT_ALIGN, 0);

            nameLabel.setTypeface(appData.avenirNextRegular);
            nameLabel.setFontColor(Color.WHITE);
            nameLabel.setFontSize(appData.cSettingsOptionFontSize);
            nameLabel.textViewArea.setGravity(Gravity.CENTER_VERTICAL);

            // Types 2, 5 and 6 are temperatures and get the Fahrenheit conversion when not metric;
            // all other types append the unit suffix.
            if( sensortype.equals("2") || sensortype.equals("5") || sensortype.equals("6") ){
                valueString = tempWithTheCorrectUnits(value);
            }
            else {
                valueString = value + units;
            }

            valueLabel = new UITextView(guinchoKit);

            guinchoKit.horizontalMargin = 0.6f;
            guinchoKit.addTextViewToScreen( valueString, valueLabel, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT,   GuinchoKit.G_PIXELS ,GuinchoKit.G_PIXELS, 0, -1,  (this.frame.sX * 0.40), this.frame.sY, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);


            valueLabel.setTypeface(appData.avenirNextRegular);
            valueLabel.setFontColor(Color.WHITE);
            valueLabel.setFontSize(appData.cSettingsOptionFontSize);
            valueLabel.textViewArea.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            // Right padding keeps the right-aligned text off the row edge.
            valueLabel.textViewArea.setPadding(0,0,20,0);

            iSensorTypeID          = Integer.parseInt(sensortype);

            infoImage              = new UIImage(guinchoKit);
            infoImageView          = new UIImageView(guinchoKit);
            infoFrontView          = new UIView( guinchoKit);

            bateryImage      = new UIImage( guinchoKit);
            bateryImageView  = new UIImageView( guinchoKit);

            // sensor types that get an info button; the battery shows its status icon instead
            switch(iSensorTypeID){
                case 1:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 11:
                case 12:
                case 20:

                    guinchoKit.horizontalMargin = 0.15f;
                    guinchoKit.addImageToScreen( infoFile, infoImage, infoImageView, this,GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT,   GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 0.04, -1,  guinchoKit.G_NIL_FRAME);

                    // This transparent front view is larger than the icon (0.1 by 0.9 of the row)
                    // and gets the same click handler, which widens the tap area.
                    guinchoKit.addUIViewToScreen( infoFrontView, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 0.1, 0.9, guinchoKit.G_NIL_FRAME);
                    // Must come after both infoImageView and infoFrontView are created, because it
                    // puts listeners on both.
                    setSensorToutches(true);

                    break;

                case 10:

                    // When the battery is already charged, the value label shows "Charged" and no
                    // battery image is added to the row here.
                    if(appData.isCharged) {
                        valueLabel.textViewArea.setVisibility(View.VISIBLE);
                        valueLabel.textViewArea.setText("Charged");
                    }else{

                        bateryFile = R.drawable.battery_status_high_2x;

                        guinchoKit.horizontalMargin = 0.90f;
                        guinchoKit.addImageToScreen( bateryFile, bateryImage, bateryImageView, this,GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT,   GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 0.08, -1,  guinchoKit.G_NIL_FRAME);
                        // The margin is reset so the next add call starts from no margin.
                        guinchoKit.horizontalMargin = 0.0f;

                        valueLabel.textViewArea.setVisibility(View.INVISIBLE);

                    }


                break;

            }

        // Types that matched no case above, such as 2, 5 and 9, get neither control. The alert
        // badges are children of the icon view, offset by 75% of the icon width and anchored to
        // its top, and they start hidden until getLastMeasure picks one.
        yellowAlertFile  = R.drawable.monitoring_alert_yellow;
        yellowAlertImage = new UIImage(guinchoKit);
        yellowAlertImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen( yellowAlertFile, yellowAlertImage, yellowAlertImageView, iconImageView.cView,GuinchoKit.G_PIXELS, GuinchoKit.G_ANCHORED_TO_TOP,  GuinchoKit.G_PROPORTIONAL_TO_PARENT, iconImageView.frame.sX * 0.75, -1, 0.3, -1,  guinchoKit.G_NIL_FRAME);
        yellowAlertImageView.imageView.setVisibility(View.INVISIBLE);

        redAlertFile  = R.drawable.monitoring_alert_red;
        redAlertImage = new UIImage(guinchoKit);
        redAlertImageView = new UIImageView(guinchoKit);

        guinchoKit.addImageToScreen( redAlertFile, redAlertImage, redAlertImageView, iconImageView.cView,GuinchoKit.G_PIXELS, GuinchoKit.G_ANCHORED_TO_TOP,  GuinchoKit.G_PROPORTIONAL_TO_PARENT, iconImageView.frame.sX * 0.75, -1, 0.3, -1,  guinchoKit.G_NIL_FRAME);
        redAlertImageView.imageView.setVisibility(View.INVISIBLE);


    }

    /**
     * Landscape reuses the portrait layout, so any change to gInitPhonePortrait affects both
     * orientations.
     */
    void gInitPhoneLandscape(){

        gInitPhonePortrait();
    }

    /**
     * Tablet version of the same flow, with wider divider insets, a smaller icon, and a
     * left-aligned name label that is half the row wide and uses createAccountFontSize.
     */
    void gInitTabletPortrait(){



            if(sensorIndex !=0) {

                CGRect frame = new CGRect();
                // Example: a 1000 px wide row gets an 850 px top line starting at x=50, which
                // leaves 100 px free on the right.
                frame.CGRectMake(50,0,this.frame.sX - 150, 1);

                whiteTopLine = new UIView(guinchoKit);
                guinchoKit.addUIViewToScreen( whiteTopLine, this, GuinchoKit.G_PIXELS ,GuinchoKit.G_PIXELS,  GuinchoKit.G_PIXELS, frame.pX, frame.pY, frame.sX, frame.sY, guinchoKit.G_NIL_FRAME);
                whiteTopLine.setBackground(Color.WHITE);

            }

            CGRect frame = new CGRect();
            frame.CGRectMake(50,this.frame.sY-1,this.frame.sX - 150, 1);

            whiteBottomLine = new UIView(guinchoKit);
            guinchoKit.addUIViewToScreen( whiteBottomLine, this, GuinchoKit.G_PIXELS ,GuinchoKit.G_PIXELS,  GuinchoKit.G_PIXELS, frame.pX, frame.pY, frame.sX, frame.sY, guinchoKit.G_NIL_FRAME);
            whiteBottomLine.setBackground(Color.WHITE);
            whiteBottomLine.setVisibility(View.INVISIBLE);

            iconImage = new UIImage(guinchoKit);
            iconImageView = new UIImageView(guinchoKit);
            guinchoKit.horizontalMargin = 0.8f;
            guinchoKit.addImageToScreen( iconFile, iconImage, iconImageView, this,GuinchoKit.G_LEFT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT,   GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, 0, -1, -1, 0.5,  guinchoKit.G_NIL_FRAME);
            guinchoKit.horizontalMargin = 0.0f;

            nameString = name;

            nameLabel = new UITextView(guinchoKit);

            guinchoKit.horizontalMargin = 0.0f;
            // The name label sits 30 px right of the icon and its width is proportional (half the
            // row) instead of a pixel size.
            guinchoKit.addTextViewToScreen( nameString, nameLabel, this, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_CENTERED_ON_PARENT,   GuinchoKit.G_PROPORTIONAL_TO_PARENT ,GuinchoKit.G_PROPORTIONAL_TO_PARENT, (iconImageView.frame.pX + iconImageView.frame.sX + 30), -1,  (0.5f), -1, guinchoKit.G_NIL_FRAME, UITextView.LEFT_ALIGN, 0);

            nameLabel.setTypeface(appData.avenirNextRegular);
            nameLabel.setFontColor(Color.WHITE);
            nameLabel.setFontSize(appData.createAccountFontSize);
            nameLabel.textViewArea.setGravity(Gravity.CENTER_VERTICAL);

            if( sensortype.equals("2") || sensortype.equals("5") || sensortype.equals("6") ){
                valueString = tempWithTheCorrectUnits(value);
            }
            else {
                valueString = value + units;
            }
            valueLabel = new UITextView(guinchoKit);

            guinchoKit.horizontalMargin = 1.5f;

            guinchoKit.addTextViewToScreen(valueString, valueLabel, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0, -1, (this.frame.sX * 0.40), this.frame.sY, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);

            valueLabel.setTypeface(appData.avenirNextRegular);
            valueLabel.setFontColor(Color.WHITE);
            valueLabel.setFontSize(appData.cSettingsOptionFontSize);
            valueLabel.textViewArea.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            valueLabel.textViewArea.setPadding(0,0,20,0);

            iSensorTypeID          = Integer.parseInt(sensortype);

            infoImage              = new UIImage(guinchoKit);
            infoImageView          = new UIImageView(guinchoKit);
            infoFrontView          = new UIView( guinchoKit);

            bateryImage      = new UIImage( guinchoKit);
            bateryImageView  = new UIImageView( guinchoKit);

            // sensor types that get an info button; the battery shows its status icon instead
            switch(iSensorTypeID){
                case 1:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 11:
                case 12:
                case 20:

                    guinchoKit.horizontalMargin = 0.5f;
                    guinchoKit.addImageToScreen( infoFile, infoImage, infoImageView, this,GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT,   GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 0.04, -1,  guinchoKit.G_NIL_FRAME);
                    guinchoKit.addUIViewToScreen( infoFrontView, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 0.1, 0.9, guinchoKit.G_NIL_FRAME);
                    setSensorToutches(true);

                    break;

                case 10:

                    if(appData.isCharged) {
                        valueLabel.textViewArea.setVisibility(View.VISIBLE);
                        valueLabel.textViewArea.setText("Charged");
                    }else{

                        bateryFile = R.drawable.battery_status_high_2x;

                        guinchoKit.horizontalMargin = 1.5f;
                        guinchoKit.addImageToScreen( bateryFile, bateryImage, bateryImageView, this,GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT,   GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 0.08, -1,  guinchoKit.G_NIL_FRAME);
                        guinchoKit.horizontalMargin = 0.0f;

                        valueLabel.textViewArea.setVisibility(View.INVISIBLE);

                    }

                    break;
            }

        yellowAlertFile  = R.drawable.monitoring_alert_yellow;
        yellowAlertImage = new UIImage(guinchoKit);
        yellowAlertImageView = new UIImageView(guinchoKit);

        // On tablets the yellow badge is sized 0.4 of its parent, while the red one below stays at
        // 0.3.
        guinchoKit.addImageToScreen( yellowAlertFile, yellowAlertImage, yellowAlertImageView, iconImageView.cView,GuinchoKit.G_PIXELS, GuinchoKit.G_ANCHORED_TO_TOP,  GuinchoKit.G_PROPORTIONAL_TO_PARENT, iconImageView.frame.sX * 0.75, -1, 0.4, -1,  guinchoKit.G_NIL_FRAME);
        yellowAlertImageView.imageView.setVisibility(View.INVISIBLE);

        redAlertFile  = R.drawable.monitoring_alert_red;
        redAlertImage = new UIImage( guinchoKit);
        redAlertImageView = new UIImageView( guinchoKit);

        guinchoKit.addImageToScreen( redAlertFile, redAlertImage, redAlertImageView, iconImageView.cView,GuinchoKit.G_PIXELS, GuinchoKit.G_ANCHORED_TO_TOP,  GuinchoKit.G_PROPORTIONAL_TO_PARENT, iconImageView.frame.sX * 0.75, -1, 0.3, -1,  guinchoKit.G_NIL_FRAME);
        redAlertImageView.imageView.setVisibility(View.INVISIBLE);

    }

    /**
     * Tablet landscape likewise reuses the portrait layout.
     */
    void gInitTabletLandscape(){

        gInitTabletPortrait();

    }

    /**
     * Second init step: it sets every slot to -1, takes the name and units from the first
     * cSensorType whose sensorTypeID equals sensortype, then builds the UI. Calling it again
     * discards the stored samples and creates new view objects.
     */
    void initParameters(){


        samples        = new ArrayList<>(AppData.SENSOR_ARRAY_SIZE);
        totalSamples   = new ArrayList<>(AppData.SENSOR_ARRAY_SIZE);
        measureID      = new ArrayList<>(AppData.SENSOR_ARRAY_SIZE);

        // Prefilling is needed because addMeasure and getLastMeasure use index-based get and set,
        // and these throw on an ArrayList that only has capacity and no elements.
        for( int c = 0 ; c < AppData.SENSOR_ARRAY_SIZE; c++){
            samples.add(-1f);
            totalSamples.add(-1);
            measureID.add(-1);
        }


        for( int t=0; t<appData.listOfSensorTypes.size(); t++ ){
            cSensorType sensorType;

            sensorType = appData.listOfSensorTypes.get(t);

            // This is an exact string comparison, so the codes must be written identically on both
            // sides.
            if(sensorType.sensorTypeID.equals(sensortype)){

                name  = sensorType.getName();
                units = sensorType.getUnits();
                break;

            }

        }

        // createUI reads name and units, so the lookup must come first.
        createUI();
    }

    void whiteBottomLineSetHidden(Boolean hidden) {

        if (hidden) whiteBottomLine.setVisibility(View.INVISIBLE);
        if (!hidden) whiteBottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * whiteTopLine is null for the first row, so the call is wrapped and the error is only logged.
     */
    void whiteTopLineSetHidden(Boolean hidden) {

        try {

            if (hidden) whiteTopLine.setVisibility(View.INVISIBLE);
            if (!hidden) whiteTopLine.setVisibility(View.VISIBLE);


        }catch (Exception ex){
            Log.d("MYTAG","eXception: " + ex);
        }

    }

    /**
     * Shows the raw value with no units or conversion and stores the date text; a later
     * getLastMeasure overwrites the label with the formatted form.
     */
    void setParameters( String  iValue, String iValueDate ){

        value = iValue;
        valueLabel.textViewArea.setText(value);

        valueDate = iValueDate;

    }

    /**
     * Same as setParameters but leaves valueDate unchanged.
     */
    void setNewValue( String  iValue){

        value = iValue;
        valueLabel.textViewArea.setText(value);

    }

    void hideValueLabel(){
        valueLabel.textViewArea.setVisibility(View.INVISIBLE);
    }

    void showValueLabel(){
        valueLabel.textViewArea.setVisibility(View.VISIBLE);
    }

    void hideChartOption(){
        chartsImageView.imageView.setVisibility(View.INVISIBLE);
    }

    void showChartOption(){
        chartsImageView.imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds an edit icon and a larger transparent area on the right of the row. notificationAddFile
     * is set only in createUI, so this must run after initParameters. Tapping the icon passes this
     * row to appData.currentOptionScreen.addNotification.
     */
    void addNotificationAddButton(){

        notificationAddImage     = new UIImage(guinchoKit);
        notificationAddImageView = new UIImageView(guinchoKit);
        guinchoKit.horizontalMargin = 0.376f;
        guinchoKit.addImageToScreen( notificationAddFile, notificationAddImage, notificationAddImageView, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, 0, -1, -1, 0.40,  guinchoKit.G_NIL_FRAME);

        notificationAddView = new UIView(guinchoKit);
        // The margin is reset before the overlay, so the overlay is right-aligned with no inset
        // while the icon used 0.376.
        guinchoKit.horizontalMargin = 0.0f;
        guinchoKit.addUIViewToScreen(  notificationAddView, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 0.3, 0.7, guinchoKit.G_NIL_FRAME);

        setNotificationButtonToutches(true);


    }

    private void addNotification(){

        appData.currentOptionScreen.addNotification( this );

    }

    /**
     * Hands this row to the monitoring screen. Any exception, for example when
     * monitoringScreenView is null, is logged and the tap does nothing.
     */
    private void gotoInfo(){

        try {
            appData.monitoringScreenView.gotoInfo(this);
        }catch (Exception ex){
            Log.d("MYTAG","error: " + ex);
        }


    }

    /**
     * Restores the transparent background first set in initWithNewSensor.
     */
    void changeButtonBackGroundColor(){

        setBackground(Color.TRANSPARENT);

    }

    /**
     * Folds one reading into the running average of slot index. Example: a slot averaging 10.0
     * over 3 readings receives 14.0 and becomes (10*3+14)/4 = 11.0 with a count of 4. The index is
     * not range-checked. A non-numeric measureValueStr throws before the slot changes, and a
     * non-numeric measureId throws after it has changed.
     */
    void addMeasure( String measureValueStr, int index, String measureId ){

        float auxFloatValue, auxAverage;
        int totalSamplesSensor;
        float tempFvalue;

        zeroCrossing = -7.00;
        slope = 58.02;

        auxFloatValue = samples.get(index);

        // a slot with no samples yet is empty
        if( totalSamples.get(index) == -1 ) {
            auxFloatValue = -1;
        }

        switch ( iSensorTypeID ){
            case 3:
                Float.parseFloat(measureValueStr);
                break;

            case 4:
                Float.parseFloat(measureValueStr);
                break;
        }

        // An empty slot takes the reading as its first sample, with a count of 1.
        if( auxFloatValue == -1){
            samples.set(index, Float.parseFloat(measureValueStr));
            totalSamples.set(index,1);
        }else{

            auxAverage        = samples.get(index);
            totalSamplesSensor = totalSamples.get(index);

            // Multiplying the average by the count rebuilds the sum, so only the average and the
            // count need to be stored.
            tempFvalue = auxAverage * totalSamplesSensor;
            tempFvalue += Float.parseFloat(measureValueStr);
            ++totalSamplesSensor;
            tempFvalue /= totalSamplesSensor;

            samples.set(index, tempFvalue);
            totalSamples.set(index,totalSamplesSensor);

        }

        // Keeps the highest measure id seen so far in the shared AppData.
        if( appData.lastMeasureIdReadForCurrentSelectedSystem < Integer.parseInt(measureId) )
            appData.lastMeasureIdReadForCurrentSelectedSystem = Integer.parseInt(measureId);

    }

    /**
     * Maps a "yyyy-MM-dd HH:mm:ss" string to a half-hour slot of the year: dayOfYear*48 + hour*2 +
     * minute/30. Example: the third day of the year at 14:45 gives 2*48 + 14*2 + 1 = 125. Returns
     * -1 when the string does not parse.
     */
    private int calculateIndex(String iDate) {

        Calendar c;
        Date newDate;
        int index = 0;
        SimpleDateFormat localDateFormat;
        int dayOfYear, hourOfDay, minute;

        // The default locale and time zone are used, the same as the callers in this class use
        // when they format the current time.
        localDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {

            newDate = localDateFormat.parse(iDate);
            c = Calendar.getInstance();
            c.setTime(newDate);

            dayOfYear  = (c.get(Calendar.DAY_OF_YEAR) - 1);
            hourOfDay  = c.get(Calendar.HOUR_OF_DAY);
            minute     = c.get(Calendar.MINUTE);
            // Integer division: minutes 0 to 29 give 0 and minutes 30 to 59 give 1.
            minute     = (minute / 30);
            index = hourOfDay*2 + minute;
            index += (dayOfYear * 48);

        } catch ( ParseException e) {
            e.printStackTrace();

            index = -1;
        }

        return index;

    }

    /**
     * True when value is outside the yellow band [min, max] from AppData for this type; a value
     * equal to a bound counts as inside.
     */
    private Boolean checkForYellow( int sensorType, float value){

        double max;
        double min;

        max = appData.getMaxYellow(sensorType);
        min = appData.getMinYellow(sensorType);

        if( ( value > max ) || ( value < min ) ) return true;

        return false;

    }

    /**
     * Same test against the red band; getLastMeasure checks it before the yellow one.
     */
    private Boolean checkForRed( int sensorType, float value){

        double max;
        double min;

        max = appData.getMaxRed(sensorType);
        min = appData.getMinRed(sensorType);

        if( ( value > max ) || ( value < min )  ) return true;

        return false;

    }

    /**
     * Decides whether slot index is recent enough: false when the current slot is more than 48
     * slots (24 hours) past it. Example: with now at 1000, data at 950 is 50 slots old and fails,
     * while data at 960 passes. A slot later than now gives a negative difference and passes, and
     * a slot above 17520 (365 days of 48) passes while the current slot is below 48.
     */
    private Boolean verifyIfCommunicationOK( int index ){

        int currentDate;
        String sCurrentDate;
        SimpleDateFormat localDateFormat;
        Date d;

        d  = Calendar.getInstance().getTime();
        localDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        sCurrentDate = localDateFormat.format(d);
        currentDate  = calculateIndex(sCurrentDate);

        if( ( index > 17520 ) && ( currentDate < 48 ) )
            return true;

        if( ( currentDate - index ) > 48 )
            return false;

        return true;

    }

    /**
     * Finds the newest filled slot, writes its formatted value into valueLabel, and sets the
     * battery and alert images; if no slot has data it shows "-" and hides the badges.
     */
    void getLastMeasure(){

        int index;
        Date date;
        String dateString;
        Boolean measureFound = false;
        SimpleDateFormat localDateFormat;
        float tempFvalue;

        // The scan starts one day past now, so slots dated up to a day ahead of the local clock
        // are still found.
        date  = Calendar.getInstance().getTime();
        localDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        dateString = localDateFormat.format(date);

        try {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(localDateFormat.parse(dateString));
            calendar.add(Calendar.DATE, 1);

            dateString     = localDateFormat.format(calendar.getTime());
            index          = calculateIndex(dateString);

        } catch ( Exception ex) {

            Log.d("MYTAG","Exception -> " + ex);

            // If computing the start fails, the scan covers every slot from the last one down.
            index = AppData.SENSOR_ARRAY_SIZE - 1 ;
        }

        // Walks backwards, so the first slot that is not -1 is the newest reading, and break stops
        // the loop there. If calculateIndex returned -1, the body never runs and the no-measure
        // branch applies.
        for ( int z = index ; z>=0; z--){

                tempFvalue = samples.get(z);

                    if (tempFvalue != -1) {

                        measureFound = true ;

                        // Two decimals in the default locale may use a comma; it is turned back
                        // into a dot so that the later Float and Double parsing works.
                        lastMeasureAuxValue = String.format(Locale.getDefault(), "%.2f", samples.get(z));

                        value = lastMeasureAuxValue;

                        if( value.contains(",") ) {
                            value = value.replace(",", ".");
                        }

                        // Temperature types get only the number, converted when needed, with no
                        // unit suffix.
                        if ((sensortype.equals("2")) || (sensortype.equals("5")) || (sensortype.equals("6"))) {
                                lastMeasureAuxValue = tempWithTheCorrectUnits(value);
                        } else {
                            lastMeasureAuxValue = value + units;
                        }

                        // For signal strength, convertRSSIValuesToString replaces the number with
                        // a word.
                        if (sensortype.equals("9")) convertRSSIValuesToString();

                        // For the battery, stale data shows "-" and hides the battery icon, while
                        // fresh data switches to the icon chosen by updateBatteryStatus.
                        if (sensortype.equals("10")) {

                            if (!verifyIfCommunicationOK(z)) {
                                valueLabel.textViewArea.setVisibility(View.VISIBLE);
                                valueLabel.textViewArea.setText("-");
                                bateryImageView.imageView.setVisibility(View.INVISIBLE);

                            } else {
                                valueLabel.textViewArea.setVisibility(View.INVISIBLE);
                                bateryImageView.imageView.setVisibility(View.VISIBLE);

                                updateBatteryStatus();
                            }

                        }



                        if ( sensortype.equals("20") ) {

                            // Falls back to the first system when none is selected, which needs
                            // listOfSystems to be non-empty.
                            if ( appData.currentSystem == null ){
                                appData.currentSystem = appData.listOfSystems.get(0);
                            }

                            // Type 20 uses the system's own metric flag rather than
                            // appData.isMetric. In metric mode the value is multiplied by
                            // 3.78541178, the number of litres per US gallon, so 2.00 becomes 7.57
                            // l/day.
                            if ( !appData.currentSystem.isMetric ) {
                                lastMeasureAuxValue = value + units;
                            }else {
                                double value =  Double.parseDouble(this.value);
                                value *= 3.78541178;
                                lastMeasureAuxValue = String.format(Locale.getDefault(), "%.2f l/day", value);
                            }

                        }

                        // Stale data replaces any text built above with "-" and clears both
                        // badges.
                        if (!verifyIfCommunicationOK(z)) {
                            lastMeasureAuxValue = "-";
                            yellowAlertImageView.imageView.setVisibility(View.INVISIBLE);
                            redAlertImageView.imageView.setVisibility(View.INVISIBLE);

                        }else {

                            // A charging or charged battery never shows a badge.
                            if (((appData.isCharging) && (sensortype.equals("10"))) || (appData.isCharged) && (sensortype.equals("10"))) {
                                yellowAlertImageView.imageView.setVisibility(View.INVISIBLE);
                                redAlertImageView.imageView.setVisibility(View.INVISIBLE);

                            } else {

                                // Red is tested first, so a reading outside both bands shows only
                                // the red badge.
                                if (checkForRed(iSensorTypeID, samples.get(z))) {
                                    yellowAlertImageView.imageView.setVisibility(View.INVISIBLE);
                                    redAlertImageView.imageView.setVisibility(View.VISIBLE);

                                } else if (checkForYellow(iSensorTypeID, samples.get(z))) {
                                    yellowAlertImageView.imageView.setVisibility(View.VISIBLE);
                                    redAlertImageView.imageView.setVisibility(View.INVISIBLE);

                                } else {
                                    yellowAlertImageView.imageView.setVisibility(View.INVISIBLE);
                                    redAlertImageView.imageView.setVisibility(View.INVISIBLE);

                                }

                            }

                        }

                        // For a battery row with fresh data, the label was made invisible above
                        // unless updateBatteryStatus reported Charged, so in that case this text
                        // is not seen.
                        valueLabel.textViewArea.setText(lastMeasureAuxValue);

                        break;

                    }

        }

        // No filled slot: the battery row switches back to the "-" label, and every row shows "-"
        // with both badges hidden.
        if(!measureFound){

            if (sensortype.equals("10")) {
                valueLabel.textViewArea.setVisibility(View.VISIBLE);
                valueLabel.textViewArea.setText("-");
                bateryImageView.imageView.setVisibility(View.INVISIBLE);
            }
            lastMeasureAuxValue = "-";
            yellowAlertImageView.imageView.setVisibility(View.INVISIBLE);
            redAlertImageView.imageView.setVisibility(View.INVISIBLE);
            valueLabel.textViewArea.setText(lastMeasureAuxValue);
        }

    }

    /**
     * Sorts the value into four words: above -50 is Very Good, above -70 is Good, above -90 is
     * Average, and anything lower is Weak. Example: -60 gives Good, and exactly -90 gives Weak.
     */
    private void convertRSSIValuesToString(){

        float fValue;

        fValue = Float.parseFloat(value);


        if(fValue > -50){
            lastMeasureAuxValue = "Very Good";
        }

        if((fValue <= -50) && (fValue > -70)){
            lastMeasureAuxValue = "Good";
        }

        if((fValue <= -70) && (fValue > -90)){
            lastMeasureAuxValue = "Average";
        }

        if(fValue <= -90){
            lastMeasureAuxValue = "Weak";
        }

    }

    /**
     * Chooses the battery picture from the charge flags and the value, and only acts while the
     * monitoring screen is current. The value is parsed before that check, so a non-numeric value
     * throws even on other screens.
     */
    private void updateBatteryStatus(){

        float fValue;

        fValue = Float.parseFloat(value);

        if(appData.currentMainScreen != AppData.MONITORING_SCREEN) return;

        // Any earlier blink is stopped first, so only an empty battery keeps blinking.
        bateryImageView.imageView.clearAnimation();
        if(appData.isCharged){
            valueLabel.textViewArea.setVisibility(View.VISIBLE);
            valueLabel.textViewArea.setText("Charged");
            lastMeasureAuxValue = "Charged";
            bateryImageView.imageView.setVisibility(View.INVISIBLE);

        }else {

            valueLabel.textViewArea.setVisibility(View.INVISIBLE);
            bateryImageView.imageView.setVisibility(View.VISIBLE);

            if (appData.isCharging) {
                bateryFile = R.drawable.battery_status_charging_2x;
                bateryImageView.imageView.setImageResource(bateryFile);

            } else {

                // Thresholds: above 3.75 is high, above 3.65 is medium, above 3.30 is low, and
                // anything else is empty. Example: 3.70 shows medium, and 3.30 itself counts as
                // empty.
                if (fValue > 3.75){
                    bateryFile = R.drawable.battery_status_high_2x;
                    bateryImageView.imageView.setImageResource(bateryFile);
                }

                if ((fValue <= 3.75) && (fValue > 3.65)){
                    bateryFile = R.drawable.battery_status_medium_2x;
                    bateryImageView.imageView.setImageResource(bateryFile);
                }

                if ((fValue <= 3.65) && (fValue > 3.30)){
                    bateryFile = R.drawable.battery_status_low_2x;
                    bateryImageView.imageView.setImageResource(bateryFile);
                }

                if (fValue <= 3.30 ){
                    bateryFile = R.drawable.battery_status_empty_2x;
                    bateryImageView.imageView.setImageResource(bateryFile);
                    // An empty battery also starts blinking.
                    onTimerEvent();
                }

            }

        }

    }

    /**
     * Fades the battery image from opaque to transparent over 1000 ms and back again, repeating
     * until clearAnimation in updateBatteryStatus stops it.
     */
    private void onTimerEvent() {

        Animation a = new AlphaAnimation(1.00f, 0.00f); // Fade out

        a.setDuration(1000);
        a.setInterpolator(new LinearInterpolator());
        a.setRepeatCount(Animation.INFINITE);
        a.setRepeatMode(Animation.REVERSE);

        bateryImageView.imageView.startAnimation(a);

    }

    void getTotalNumberOfSamples(){

        int total = 0;

        for(int index = AppData.SENSOR_ARRAY_SIZE - 1;index >= 0; index--){

            total = totalSamples.get(index);
        }

    }

    /**
     * In metric mode it returns the value field as stored, not iValue; the callers here pass value
     * itself, so both are the same. Otherwise it converts Celsius to Fahrenheit with F = C*1.8 +
     * 32, using two decimals in the default locale. Example: 25 gives 77.00.
     */
    private String tempWithTheCorrectUnits( String iValue){

        String auxStr;
        float tempFvalue;


        if(appData.isMetric){
            return value;
        }else {

            auxStr = iValue;
            tempFvalue = Float.parseFloat(auxStr);

            tempFvalue = (float) ((tempFvalue * 1.8) + 32);

            auxStr = String.format(Locale.getDefault(), "%.2f", tempFvalue);
        }

        return auxStr;

    }

    /**
     * Empties the slots from begin up to end-1 by setting both the average and the count to -1,
     * and leaves measureID as it is. When begin is not below end, nothing changes.
     */
    void cleanQuarter(int begin, int end){

        for(int t= begin; t<end; t++){

            samples.set(t, -1f);
            totalSamples.set(t, -1);

        }

    }

    /**
     * Sets or removes the tap handler on the edit icon only; the overlay view added with it gets
     * no handler here.
     */
    private void setNotificationButtonToutches(Boolean run){

        if(run){

            notificationAddImageView.imageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addNotification();
                        }
                    });
        }else{

            notificationAddImageView.imageView.setOnClickListener(null);
        }
    }

    /**
     * Both the info icon and its larger front view open the info screen; passing false removes
     * both handlers.
     */
    private void setSensorToutches(Boolean run){

        if(run){

            infoImageView.imageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoInfo();
                        }
                    });

            infoFrontView.container.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoInfo();
                        }
                    });



        }else{

            infoImageView.imageView.setOnClickListener(null);
            infoFrontView.container.setOnClickListener(null);

        }
    }

}
