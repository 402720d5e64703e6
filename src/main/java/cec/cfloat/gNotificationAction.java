/*
 * Builds a screen where the user sets a sensor notification threshold by dragging a cursor around
 * a dial, and picks whether it fires below or above that value. initWithNotification must run
 * first to store the sensor, app data and pool layer view. Then createUI (new notification) or
 * editNotification (existing one, whose value and direction it keeps in fields) builds the views,
 * and every device branch ends in gInitPhonePortrait. Dial angle and threshold stay in step
 * through currentAngle and currentValue: calculateAngle maps a value to an angle, positionCursor
 * maps the angle back to a value and moves the cursor, and drags set the angle. acceptNotification
 * hands the result to appData.currentOptionScreen, updating the edited notification or creating a
 * new one.
 */
package cec.cfloat;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;

class gNotificationAction extends UIView {
    
//DECLARATION OF OBJECTS AND VARIABLES
AppData appData;
CLocalization cLocalization;
View.OnTouchListener handleTouch;
GuinchoKit guinchoKit;
int notificationsCircleFile;
private UIImage notificationsCircleImage;
private  UIImageView notificationsCircleImageView;
UITextView thresholdLabel;
/**
 * Cursor position on the dial in degrees, 0 at the top of the screen and growing clockwise; touch
 * drags keep it within minAngle..maxAngle.
 */
double currentAngle;
/**
 * Threshold matching currentAngle, recomputed by positionCursor and saved by acceptNotification.
 */
double currentValue;
/**
 * Height of the dial image in centimetres; the cursor orbits at half of it.
 */
double radius;
/**
 * Cursor offset in pixels from the screen centre, x to the right and y upward, set by
 * positionCursor.
 */
double currentX;
double currentY;
 int currentQuadrant;
 static final int QUADRANT_1=1;
 static final int QUADRANT_2=2;
 static final int QUADRANT_3=3;
 static final int QUADRANT_4=4;
 /**
  * Only 0..265 degrees of the full turn are usable; angles in the gap are rejected while dragging.
  */
 double minAngle;
 double maxAngle;
 /**
  * True when the notification fires below the threshold; checkOnOff shows the active side in bold.
  */
 private Boolean lessThanState;
  int notificationsCursorFile;
  private UIImage notificationsCursorImage;
private  UIImageView notificationsCursorImageView;
 UITextView lessThanLabel;
  UITextView higherThanLabel;
String lessThanString;
String higherThanString;
 int confirmButtonFile;
UIImage confirmButtonImage;
UIImageView confirmButtonImageView;
 UIView trackingArea;
 /**
  * Set only when a press lands on the cursor, so only drags that start on it move the dial;
  * cleared on release.
  */
 Boolean isTracking = false;
String sensorNameString;
UITextView sensorNameLabel;
String thresholdString;
private cSensor selectedSensor;
/**
 * Default threshold for the sensor, in Fahrenheit for some sensor types when units are not metric.
 */
int tempValue;
gNotification currentEditNotification;
/**
 * Values from editNotification, read by gInitPhonePortrait only when currentNotificationFrom is
 * NOTIFICATION_EDIT.
 */
double notificationValue;
 Boolean  notificationLessThan;
CGRect notificationFramePosition;
private CPoolLayerView poolLayerView;

////////////////////////////////////////////////////////////////////////////////////////////////////
//CREATION AND INITIALIZATION OF OBJECTS
////////////////////////////////////////////////////////////////////////////////////////////////////
    
    
    gNotificationAction(GuinchoKit guinchoKit) {
        super(guinchoKit);
        this.guinchoKit = guinchoKit;
    }
    
    /**
     * Stores what the UI builders read, so it must be called before createUI or editNotification.
     * Direction starts as less-than.
     */
    void initWithNotification(cSensor lSelectedSensor,CGRect lFrame,AppData lAppData){
    appData = lAppData;
    frame = lFrame;
    selectedSensor = lSelectedSensor;
    lessThanState = true;
    appData.currentNotificationScreen = AppData.NOTIFICATION_SCREEN_VALUES;
    if (appData.isMetric) {
       tempValue =  lSelectedSensor.defaultvalue;
        
    } else {
        // When not metric, sensor types "2", "5" and "6" take their Fahrenheit default; every
        // other type keeps the metric default.
        if  (selectedSensor.sensortype.equals("2")||
        selectedSensor.sensortype.equals("5")||
        selectedSensor.sensortype.equals("6")) {
           tempValue =  lSelectedSensor.defaultFarenheitValue;
        } else {
            tempValue =  lSelectedSensor.defaultvalue;
        }
    }
    cLocalization = appData.cLocalization;
    // The pool layer view is created here and drawn into this view by gInitPhonePortrait.
    poolLayerView = new CPoolLayerView(appData,guinchoKit);
        maxAngle = 265;
    minAngle = 0;
    }

    /**
     * Stores the existing notification's value, direction, frame and object, then builds the same
     * UI as createUI.
     */
    void editNotification(double lNotificationValue,Boolean lNotificationLessThan ,CGRect lNotificationFramePosition,gNotification lCurrentEditNotification){
        notificationValue = lNotificationValue;
        notificationLessThan =  lNotificationLessThan;
        notificationFramePosition = lNotificationFramePosition;
        currentEditNotification = lCurrentEditNotification;
        
        
            // Routes raw touches on the container to the drag handlers; returning true keeps the
            // view receiving the MOVE and UP events that follow a DOWN.
            handleTouch = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                float uiX = ev.getX();
                float uiY = ev.getY();
                int action = MotionEventCompat.getActionMasked(ev);
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN: touchesBegan(uiX,uiY);
                        break;
                    case MotionEvent.ACTION_UP: touchesEnded(uiX,uiY);
                        break;
                    case MotionEvent.ACTION_MOVE: touchesMoved(uiX,uiY);
                        break;
                }
                return true;
            }
        };
        
        // Both branches pick the same @2x drawables.
        if (guinchoKit.isRetina)
        {
            notificationsCircleFile =  R.drawable.notifications_circle_with_signs_2x;
            notificationsCursorFile = R.drawable.notifications_cursor_2x;
        }else
        {
            notificationsCircleFile =  R.drawable.notifications_circle_with_signs_2x;
            notificationsCursorFile = R.drawable.notifications_cursor_2x;
        }
        // Phone and tablet, portrait or landscape, all end in gInitPhonePortrait.
        if (guinchoKit.isPhone) {
            gInitPhone();
        }
        if (guinchoKit.isTablet) {
            gInitTablet();
        }
        
    }
    //CREATION
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    void createUI()
    {
        // Builds the UI for a new notification; the listener and drawables are chosen exactly as
        // in editNotification.
        handleTouch = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                float uiX = ev.getX();
                float uiY = ev.getY();
                int action = MotionEventCompat.getActionMasked(ev);
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN: touchesBegan(uiX,uiY);
                        break;
                    case MotionEvent.ACTION_UP: touchesEnded(uiX,uiY);
                        break;
                    case MotionEvent.ACTION_MOVE: touchesMoved(uiX,uiY);
                        break;
                }
                return true;
            }
        };
        
        if (guinchoKit.isRetina)
        {
            notificationsCircleFile =  R.drawable.notifications_circle_with_signs_2x;
            notificationsCursorFile = R.drawable.notifications_cursor_2x;
        }else
        {
            notificationsCircleFile =  R.drawable.notifications_circle_with_signs_2x;
            notificationsCursorFile = R.drawable.notifications_cursor_2x;
        }
        if (guinchoKit.isPhone) {
            gInitPhone();
        }
        if (guinchoKit.isTablet) {
            gInitTablet();
        }
        
    }
    //VIEW HIERARCHY
    /////////////////////////////////////////////////////////////////////////////////////////////////
    
    void gInitPhone() {
        if (guinchoKit.isPortrait) {   gInitPhonePortrait();  } else {  gInitPhoneLandscape(); }
    }
    
    void gInitTablet() {
        // Tablet portrait also uses the phone portrait layout.
        if (guinchoKit.isPortrait) {       gInitPhonePortrait();      } else {       gInitTabletLandscape(); }
    }
    
    void gInitPhonePortrait()
    {
         // The pool layer is drawn into this view before the dial controls are added.
         poolLayerView.poolViewlayerPhone(this);
        // The listener sits on the whole container, so touch coordinates are relative to this
        // view.
        container.setOnTouchListener(handleTouch);
        trackingArea = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(trackingArea, this, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, 1, 0.8, guinchoKit.G_NIL_FRAME);
        // Colour 0 is fully transparent, so the tracking area draws nothing.
        trackingArea.container.setBackgroundColor(0);
        // Screens above 400 dpi horizontally get a 3.25 cm dial, others 7.25 cm.
        if (guinchoKit.xDpi>400) {radius = 3.25; } else { radius = 7.25; } 
        notificationsCircleImage = new UIImage(guinchoKit);
        notificationsCircleImageView = new UIImageView(guinchoKit);
        // Width is 428/415 of the height; with radius 3.25 that is about 3.35 cm wide by 3.25 cm
        // high.
        guinchoKit.addImageToScreen(notificationsCircleFile, notificationsCircleImage, notificationsCircleImageView, this, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, -1, -1,guinchoKit.convertCmToPixels((float)(radius * 428 / 415)), guinchoKit.convertCmToPixels((float)radius), guinchoKit.G_NIL_FRAME);
       notificationsCircleImageView.imageView.setBackgroundColor(0);
        double cursorSize;
        if (guinchoKit.xDpi>400) {cursorSize = guinchoKit.convertCmToPixels((float)0.3); } else {cursorSize = guinchoKit.convertCmToPixels((float)0.5); } 
        notificationsCursorImage = new UIImage(guinchoKit);
        notificationsCursorImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen( notificationsCursorFile,notificationsCursorImage,notificationsCursorImageView,this,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PIXELS,-1,-1,cursorSize ,cursorSize,guinchoKit.G_NIL_FRAME);
        thresholdString = "";
        thresholdLabel = new UITextView(guinchoKit);
        // The label is 8% of the frame high, and its top is set so its middle lines up with the
        // middle of the dial image.
        guinchoKit.addTextViewToScreen(thresholdString, thresholdLabel, this, GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0,(notificationsCircleImageView.frame.pY+notificationsCircleImageView.frame.sY/2-frame.sY*0.08/2), frame.sX,(frame.sY*0.08),guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        thresholdLabel.setTypeface(appData.avenirNextUltraLight);
        thresholdLabel.textViewArea.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        thresholdLabel.setFontColor(Color.WHITE);
        thresholdLabel.setFontSize(appData.actionFontSize);
        //INFO LABEL
        sensorNameString = selectedSensor.name;
        sensorNameLabel = new UITextView(guinchoKit);
        // Centred horizontally, 5% of screen height from the top, 90% of screen width.
        guinchoKit.addTextViewToScreen(sensorNameString, sensorNameLabel, this, GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1,(guinchoKit.screenHeight*0.05), (guinchoKit.screenWidth - guinchoKit.screenWidth*0.10),(guinchoKit.screenHeight*0.15),guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        sensorNameLabel.setTypeface(appData.avenirNextRegular);
        sensorNameLabel.setFontColor(Color.WHITE);
        sensorNameLabel.setFontSize(appData.createAccountFontSize);
        //Left Label
        lessThanString = "LESS THAN";
        lessThanLabel = new UITextView(guinchoKit);
        ///////////////////////////////////////////////////////////////////
        guinchoKit.horizontalMargin = 0.5f;
        // Takes the left half of the frame, 40 px below the dial, with text pushed to its right
        // edge next to the other label.
        guinchoKit.addTextViewToScreen(lessThanString, lessThanLabel, this, GuinchoKit.G_ABSOLUTE,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0,(notificationsCircleImageView.frame.pY+notificationsCircleImageView.frame.sY+40), frame.sX*0.5,(frame.sY*0.05),guinchoKit.G_NIL_FRAME, UITextView.RIGHT_ALIGN, 0);
        lessThanLabel.setTypeface(appData.avenirNextRegular);
        lessThanLabel.setFontColor(Color.WHITE);
        lessThanLabel.textViewArea.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        lessThanLabel.textViewArea.setPadding(0,0,20,0);
        lessThanLabel.setFontSize(appData.chartsFontSize);
        guinchoKit.horizontalMargin = 0.0f;
        
        ///////////////////////////////////////////////////////////////
        //Right Label
        higherThanString = "| HIGHER THAN";
        higherThanLabel = new UITextView(guinchoKit);
        
        /////////////////////////////////////////////////////////////////////
        guinchoKit.horizontalMargin = 0.5f;        
        // Starts where the less-than label ends, so it fills the right half.
        guinchoKit.addTextViewToScreen(higherThanString, higherThanLabel, this, GuinchoKit.G_ABSOLUTE,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, lessThanLabel.frame.pX+lessThanLabel.frame.sX,(notificationsCircleImageView.frame.pY+notificationsCircleImageView.frame.sY+40), frame.sX*0.5,(frame.sY*0.05),guinchoKit.G_NIL_FRAME, UITextView.RIGHT_ALIGN, 0);
        higherThanLabel.setTypeface(appData.avenirNextRegular);
        higherThanLabel.setFontColor(Color.WHITE);
        higherThanLabel.textViewArea.setGravity(Gravity.CENTER_VERTICAL);
        higherThanLabel.setFontSize(appData.chartsFontSize);
        higherThanLabel.textViewArea.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        higherThanLabel.textViewArea.setPadding(0,0,0,0);
        guinchoKit.horizontalMargin = 0.0f;
        
        // Needs both direction labels to exist; applies the default less-than styling.
        checkOnOff();
        if (guinchoKit.isPhone) {
            confirmButtonFile =  R.drawable.confirm_faded_button;
            // On phones the shared verticalMargin is raised for the bottom-anchored button only
            // and reset right after it is added.
            guinchoKit.verticalMargin = 0.8f;
        } else {
            confirmButtonFile =  R.drawable.confirm_faded_button_tablet;
        }
        confirmButtonImage = new UIImage(guinchoKit);
        confirmButtonImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(confirmButtonFile, confirmButtonImage, confirmButtonImageView, this, GuinchoKit.G_PIXELS,GuinchoKit.G_ANCHORED_TO_BOTTOM,GuinchoKit.G_PROPORTIONAL_TO_PARENT , 0, -1, 1, -1, guinchoKit.G_NIL_FRAME);
        guinchoKit.verticalMargin = 0.0f;
        
        // New notification: currentAngle is still 0, so the cursor starts at the top of the dial
        // and the label shows the scale minimum.
        if ( appData.currentNotificationFrom == AppData.NOTIFICATION_NEW){
            positionCursor();
            
        }
        // Edit: the stored value becomes an angle, then the label is rewritten with the stored
        // value itself instead of the one recomputed from the angle, and the stored direction is
        // restored.
        if (appData.currentNotificationFrom == AppData.NOTIFICATION_EDIT) {
            calculateAngle(notificationValue);
            thresholdLabel.textViewArea.setText(String.format(Locale.getDefault(),"%.1f",notificationValue) + selectedSensor.units);
            lessThanState = notificationLessThan;
            checkOnOff();
            
        }

        
        
        // Tapping either direction label toggles the direction.
        lessThanLabel.textViewArea.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStateHigherLower();
            }
        } );

        higherThanLabel.textViewArea.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStateHigherLower();
            }
        } );
        
        
        confirmButtonImageView.imageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptNotification();
            }
        } );

        
        
        
    }
    
    void gInitPhoneLandscape()
    {
        // Landscape reuses the portrait layout.
        gInitPhonePortrait();
        
    }
    
    void gInitTabletLandscape()
    {
        gInitPhonePortrait();
    }


    //GENERAL FUNCTIONS
    /////////////////////////////////////////////////////////////////////
    
    private void calculateAngle(double input) 
    {
        //First find the equivalent angle for the input value. Calculate a linear conversion factor
        double conversionFactor;
        double maxValue;
        double minValue;
        //Get Max and Min Values
        int sensorTypeID = selectedSensor.iSensorTypeID;
        // Maps the sensor type's typical scale linearly onto minAngle..maxAngle. For a scale of 0
        // to 100 that is 2.65 degrees per unit, so an input of 40 lands at 106 degrees. Inputs
        // outside the scale give angles outside the range, as nothing here clamps them.
        minValue = appData.getMinTypicalScale(sensorTypeID);
        maxValue = appData.getMaxTypicalScale(sensorTypeID);
        //Calculate conversion factor
        conversionFactor = (maxAngle - minAngle)/(maxValue - minValue);
        //Apply it to to recalculate the angle
        currentAngle = minAngle + conversionFactor*(input - minValue);  
        // Moves the cursor and turns the angle back into currentValue.
        positionCursor();
    }
    //Set the corresponding value of the angle in the Central Label
   
    private void positionCursor()
    {
        // The orbit radius is half the dial height, converted to pixels.
        double radiusInPixels = guinchoKit.convertCmToPixels((float) (radius/2));
        // Angle 0 points straight up and angles grow clockwise: at 90 degrees sin gives x = r and
        // cos gives y = 0, placing the cursor right of centre.
        currentX = Math.sin(currentAngle * Math.PI / 180) * radiusInPixels;
        currentY = Math.cos(currentAngle * Math.PI / 180) * radiusInPixels;
        double extraOffset;
        guinchoKit.convertCmToPixels(1.625f);
        guinchoKit.convertCmToPixels((float)1.6759036);
        // Small device-dependent horizontal nudge added to the cursor position.
        if (guinchoKit.isTablet) {
            extraOffset = guinchoKit.convertCmToPixels(0.1f);
        } else {
            extraOffset = guinchoKit.convertCmToPixels(0.05f); 
        }
        CGRect newCursorFrame = new CGRect();
         // A 25x25 px square centred on the orbit point around the screen centre; y is subtracted
         // because screen y grows downward.
         newCursorFrame.CGRectMake(guinchoKit.screenWidth/2+currentX - 12.5 +extraOffset,guinchoKit.screenHeight/2-currentY - 12.5,25,25);
        notificationsCursorImageView.cView.setFrame( newCursorFrame);
        double minValue = appData.getMinTypicalScale(selectedSensor.iSensorTypeID);
        double maxValue = appData.getMaxTypicalScale(selectedSensor.iSensorTypeID);
        // This is the inverse of calculateAngle's factor, so a value round-trips up to rounding;
        // in the 0..100 example, 106 degrees gives 40.
        double slope = (maxValue-minValue)/(maxAngle - minAngle);
        //Store the value matching the current angle
        currentValue = minValue + (currentAngle - minAngle)*slope;
        // One decimal in the default locale, followed by the sensor's units.
        thresholdLabel.textViewArea.setText(String.format(Locale.getDefault(),"%.1f",currentValue) + selectedSensor.units);
    }
 
    private void checkOnOff( )
    {
        // Bold marks the active direction, regular the other.
        if (lessThanState) {
            lessThanLabel.textViewArea.setTypeface(appData.avenirNextBold);
            higherThanLabel.textViewArea.setTypeface(appData.avenirNextRegular);    
        }else
        {
            higherThanLabel.textViewArea.setTypeface(appData.avenirNextBold);
            lessThanLabel.textViewArea.setTypeface(appData.avenirNextRegular);
        }
        
    }

    
    private void changeStateHigherLower( )
    {
        // Flips the direction and restyles both labels.
        if (lessThanState) {
            lessThanState = false;
        }else
        {
            lessThanState = true;
        }
        checkOnOff();
    }

   
    
    void changeButtonBackGroundColor()
    {
        // Colour 0 makes the container background fully transparent.
        container.setBackgroundColor(0);
    }
    
    private void acceptNotification(){
        if (appData.currentNotificationFrom == AppData.NOTIFICATION_EDIT) {
            // Edit updates the existing notification in place, marks it active and asks the option
            // screen to apply the change.
            currentEditNotification.setParameters(currentValue,lessThanState,selectedSensor.sensorId,selectedSensor.sensortype,true);
            appData.currentOptionScreen.didAskToEditNotification(currentEditNotification);
        } else {
	       // The new notification belongs to the currently selected system.
	       cSystem selectedSystem = appData.listOfSystems.get(appData.currentSystemID);
            CGRect tempFrame = new CGRect();
            // The row frame starts notificationsIncrease to the left of the screen and is that
            // much wider, so it still reaches the right edge. Its height is menusHeigth
            // centimetres converted to pixels.
            tempFrame.CGRectMake(-appData.notificationsIncrease, 0,guinchoKit.screenWidth+appData.notificationsIncrease, guinchoKit.convertCmToPixels(appData.menusHeigth));
            gNotification tempGNotification = new gNotification(guinchoKit);
            // The list size is passed as the new notification's position, placing it after the
            // existing ones, with "-1" as its id argument; setParameters must follow this init.
            tempGNotification.initWithNewNotification(selectedSensor.name,selectedSystem.listOfNotifications.size(),"-1",selectedSensor.units,selectedSensor.sensortype,tempFrame,appData);
            //Parameters: Notification Value, Less Than State, cSensor:SensorID Notification: SensorType,isActive
            tempGNotification.setParameters(currentValue,lessThanState,selectedSensor.sensorId,selectedSensor.sensortype,true);
            appData.currentOptionScreen.didAskToAddNotification(tempGNotification);        
        }
    }
   
    
    private void touchesBegan(float lx, float ly)
    {
        //Check if we are inside the cursor area to set tracking on
        CGRect cursorFrame = notificationsCursorImageView.cView.frame;
        // The hit box starts at the cursor's top-left and is twice its size, reaching right and
        // down only. For example, a 25 px cursor at (100,50) accepts touches from (100,50) to
        // (150,100).
        Rect cursorArea = new Rect((int)cursorFrame.pX,(int)cursorFrame.pY,(int)(cursorFrame.pX+cursorFrame.sX*2),(int)(cursorFrame.pY+cursorFrame.sY*2));
        if (cursorArea.contains((int)lx,(int)ly)) {
            isTracking = true;
            
        }
        
    }
   
    private void touchesMoved(float lx, float ly){
        // Drags that did not start on the cursor are ignored.
        if (!isTracking) return;
        //Calculate new Angle
        double centerX = guinchoKit.screenWidth/2;
        double centerY = guinchoKit.screenHeight/2;
        Point touchPoint = new Point();
        touchPoint.set((int)lx,(int)ly);
        double x = touchPoint.x - centerX;
        double y = touchPoint.y - centerY;
        currentQuadrant = 0;
        //First Find the quadrant
        if ((x>0)&&(y<=0)) currentQuadrant = QUADRANT_1;
        if ((x>0)&&(y> 0)) currentQuadrant = QUADRANT_2;
        if ((x<0)&&(y> 0)) currentQuadrant = QUADRANT_3;
        if ((x<0)&&(y< 0)) currentQuadrant = QUADRANT_4;

        
        //Translate the touch coordinates into an angle around the center.
        double newAngle = 0;
        //For each of the Quadrants, a different procedure must be used
        switch(currentQuadrant)
        {
            // atan(y/x) lies in -90..90, and adding 90 on the right side or 270 on the left gives
            // the clockwise-from-top angle. For example, (10,-10) gives -45+90 = 45 and (10,10)
            // gives 135. Likewise (-10,10) gives -45+270 = 225 and (-10,-10) gives 315.
            case QUADRANT_1: if (x==0) { break; } newAngle = Math.atan(y/x)*180/Math.PI + 90; break;
            case QUADRANT_2: if (x==0) { break; } newAngle = Math.atan(y/x)*180/Math.PI + 90; break;
            case QUADRANT_3: if (x==0) { break; } newAngle = Math.atan(y/x)*180/Math.PI +270; break;
            case QUADRANT_4: if (x==0) { break; } newAngle = Math.atan(y/x)*180/Math.PI + 270; break;
            // -1 is below minAngle, so the check below rejects it.
            default: newAngle = -1;
        }      

        // Drags into the 265..360 gap, or with no quadrant, leave the cursor where it was.
        if ((newAngle > maxAngle) || (newAngle < minAngle)) return;
 
        currentAngle = newAngle; 
        // Adds one degree, capped at maxAngle: 135 becomes 136, and 264.5 becomes 265.
        currentAngle = Math.min(currentAngle + 1, maxAngle);
        positionCursor();        
    }

    private void touchesEnded(float lx, float ly)
    {
        // Releasing stops tracking, so the next drag must start on the cursor again.
        isTracking = false;
    }
    
}
