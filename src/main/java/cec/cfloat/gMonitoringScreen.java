/*
 * Runs the monitoring flow: a list of systems to pick from, then a sensor screen for the chosen
 * system, then a chart screen for its sensors. Choosing a system builds the sensor UI and starts a
 * worker thread that downloads battery status. Its handler message then starts a second worker
 * thread that downloads measures. Each download appends response lines to the shared `lines`
 * buffer. `connectionDidFinishLoading` parses that buffer according to `currentParsingMode`, then
 * clears it and resets the mode. The chart screen slides over the sensor screen. Its period tabs
 * rebuild every chart in `appData.chartList`, and the buoy/gateway icons and underline follow
 * horizontal paging or vertical chart scrolling.
 */
package cec.cfloat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

class gMonitoringScreen extends UIViewController
{
AppData appData;
private  UIView sensorsView;
private UITextView titleLabel;
private String titleString;
/**
 * Selects which branch of connectionDidFinishLoading parses `lines`; it is set just before each
 * request and reset to P_NOT_PARSING once the parse ends.
 */
private int currentParsingMode;
private CPoolLayerView poolLayerView;

private UIScrollView systemsScrollView;
private UIView contentSystemsScrollView;
private double scrollHeight;
private double scrollWidth;
private CGRect tempFrame;
private UIScrollView systemSensorScrollView;


private cSystem currentSystem;
private UIView contentSystemSensorScrollView;
private UIView contentSystemSensorsGatewayScrollView;
private UIView contentSystemSensorsBuoyScrollView;
CLocalization cLocalization;
/**
 * Response buffer shared by the download methods and the parser; each download appends to it, and
 * connectionDidFinishLoading empties it after parsing, so only one request may fill it at a time.
 */
private ArrayList<String> lines = new ArrayList<String>();

private UIImage buoyImage;
UIImageView buoyImageView;
private UIImage gatewayImage;
UIImageView gatewayImageView;

private UIImage okImage;
private UIImageView okImageView;


GuinchoKit guinchoKit;

int updateFile;
UIImage updateImage;
UIImageView updateImageView;


/**
 * Enabled and disabled icon variants are swapped on buoyImageView/gatewayImageView to show which
 * side (buoy page or gateway page) is active.
 */
private int buoyFile;
private UIImage buoyImageEnable;
private UIImage buoyImageDisable;
private UIImage gatewayImageEnable;
private UIImage gatewayImageDisable;

int gradientButtonFile;
UIImage gradientButtonImage;
UIImageView gradientButtonImageView;
/**
 * Scratch layout values reused by createUI and didChoseSystem; their meaning (pixels, proportions,
 * or -1 placeholders) depends on the layout modes passed with them.
 */
double pX;
double pY;
double sX;
double sY;


/**
 * True while the buoy side is the active one; gotoChartsNew reads it to choose which first sensor
 * opens the charts.
 */
private Boolean isBuoyEnabled;

private UIView whiteTopLine;
private UIView whiteTopHalfLine;

private UITextView dayPeriodLabel;
private UITextView weekPeriodLabel;
private UITextView monthPeriodLabel;
private UITextView seasonPeriodLabel;
String dayPeriodString;
String weekPeriodString;
String monthPeriodString;
String seasonPeriodString;

private ProgressBar progressBar;

private ArrayList<String> daysOfTheWeek;

UIImage rectangleDownloadingImage;
UIImageView rectangleDownloadingImageView;
int rectangleDownloadingFile;

private int gatewayFile;

/**
 * Codes sent under the Bundle key "service" to the handler when a download-and-parse cycle ends.
 */
static final int FINISHED_P_GET_SYSTEM_MEASURES = 1000;
static final int FINISHED_P_BATTERY_STATUS = 1001;
private int progressStatus;
/**
 * Receives the completion messages posted from the worker threads, so the follow-up steps run on
 * the looper thread the constructor ran on.
 */
Handler handler;
int thePath;

/**
 * Either SENSOR_SCREEN or CHART_SCREEN; changeOffsetBuoy, changeOffsetGateway and goBackFromCharts
 * branch on it.
 */
private int currentScreen;
private static final int SENSOR_SCREEN = 10;
private static final int CHART_SCREEN = 20;

/**
 * List index of the first buoy-origin sensor; set in showSensors.
 */
private int indexFirstSensorGateway;
/**
 * Set by showSensors to 0 for gateway-only systems, or to the count of chart-visible buoy sensors
 * otherwise; it serves both as a list index and as a chart-count multiplier in scroll offsets.
 */
private int indexFirstSensorBuoy;

private UIScrollView systemSensorsBuoyScrollView;
private UIScrollView systemSensorsGatewayScrollView;
UIScrollView chartListScrollView;

private UIView chartsView;
UIImage chartsBackImage;
UIImageView chartsBackImageView;
UIView chartsFrontView;
private UIImage chartsImage;
private int chartsFile;
UIImageView chartsImageView;


private UIScrollView pageControlScrollView;
private UIView contentPageControlScrollView;
private int chartSensorIndex;
/**
 * Last vertical scroll position seen by the chart list listener, kept so the next event can
 * compare against it and derive the scroll direction.
 */
double scroll_Y;
UIView chartPeriodView;
UIView contentChartListScrollView;
int chartStartIndex;
int chartEndIndex;
ArrayList<String> xLabels;



/**
 * Drawable ids of the info pages for the sensor type shown by gotoInfo, one horizontal page per
 * entry.
 */
ArrayList<Integer> infoImagesArray;

private UIView sensorInfoBigView;

private UIView sensorInfoView;


private int okFile;


UIView backFrontChartsView;


/**
 * Stores the kit and shared app data, and builds the weekday abbreviations. It also creates the
 * handler that chains the battery-status download to the measures download and reacts when the
 * measures are in.
 */
gMonitoringScreen(GuinchoKit k, AppData app) 
   {
   super(k);
   guinchoKit=k;
   appData=app;
   cLocalization=appData.cLocalization;
   daysOfTheWeek=new ArrayList<String>();
   daysOfTheWeek.add("Mon");
   daysOfTheWeek.add("Tue");
   daysOfTheWeek.add("Wed");
   daysOfTheWeek.add("Thu");
   daysOfTheWeek.add("Fri");
   daysOfTheWeek.add("Sat");
   daysOfTheWeek.add("Sun");
   
   handler = new Handler() 
      {
      @Override
      public void handleMessage(Message msg) 
         {
         // The message code travels in the Bundle rather than in msg.what, so each sender must put
         // it under "service".
         switch (msg.getData().getInt("service"))
            {
            // Battery status has been parsed; start the measures request on a new thread, because
            // Android forbids network I/O on the main thread.
            case FINISHED_P_BATTERY_STATUS:
               {
               Runnable runnable = new Runnable()
                  {
                  @Override
                  public void run() 
                     {
                     try     {
                        // The mode must be set before the request, since getSensorMeasuresFromID
                        // parses synchronously and connectionDidFinishLoading routes on this value
                        // to backgroundProcess.
                        currentParsingMode=AppData.P_GET_SYSTEM_MEASURES;
                        getSensorMeasuresFromID();
                        }
                     catch (Exception e){Log.d("MYTAG", "2 Exception --->" + e);}
                     }
                  };
               Thread t=new Thread(runnable);
               t.start();
               break;  
               }

            // Measures are downloaded and parsed: hide the progress bar and its backdrop, reveal
            // the charts button hidden in createUI, and let every sensor refresh its latest
            // measure.
            case FINISHED_P_GET_SYSTEM_MEASURES:
               {
               progressBar.setVisibility(View.GONE);
            	 rectangleDownloadingImageView.imageView.setVisibility(View.INVISIBLE);
            	 chartsImageView.imageView.setVisibility(View.VISIBLE);
            	
            	
            	 int i;
               for (i=0; i<currentSystem.listOfSensors.size();i++)
            	    {
            		 cSensor aSensor=currentSystem.listOfSensors.get(i);
            		 aSensor.getLastMeasure();
            	    }
               
               break; 
               }

            default:
               break;
            }
            
         }       
      };
   
  
   }

   /**
    * Chooses phone or tablet drawables for the bottom images and loads the enabled/disabled buoy
    * and gateway icons. It starts in day view mode on the sensor screen with the buoy side active,
    * then builds the system list for the device type.
    */
   void viewDidLoad()
      {       
      // Both branches select resources only by phone versus tablet; within this method the
      // isRetina flag does not change any chosen id.
      if (guinchoKit.isRetina==true)
       {
       buoyFile=R.drawable.buoy_2x;

       gatewayFile=R.drawable.gateway_disabled_2x;
       if (guinchoKit.isPhone==true)
        { chartsFile=R.drawable.charts_faded_button;}
       else
        {chartsFile=R.drawable.charts_faded_button_tablet;}
       
       if (guinchoKit.isPhone==true)
        { gradientButtonFile=R.drawable.gradient_button;}
       else
        { gradientButtonFile=R.drawable.gradient_button_tablet;}

       if (guinchoKit.isPhone==true)
        { updateFile=R.drawable.update_faded_button;}
       else
        { updateFile=R.drawable.update_faded_button_tablet;}
       
       if (guinchoKit.isPhone==true)
         { rectangleDownloadingFile=R.drawable.faded_rectangle;}
        else
         { rectangleDownloadingFile=R.drawable.faded_rectangle_tablet;}
       

       // Initial state: the buoy page is shown first and charts open in the day period.
       isBuoyEnabled=true;
       appData.currentViewMode=AppData.CURRENT_VIEW_MODE_IS_DAY;
       
       thePath=R.drawable.buoy_2x;
       buoyImageEnable=new UIImage(guinchoKit);
       buoyImageEnable.init(thePath);
       thePath=R.drawable.buoy_disabled_2x;
       buoyImageDisable=new UIImage(guinchoKit);
       buoyImageDisable.init(thePath);
       thePath=R.drawable.gateway_2x;
       gatewayImageEnable=new UIImage(guinchoKit);
       gatewayImageEnable.init(thePath);
       thePath=R.drawable.gateway_disabled_2x;
       gatewayImageDisable=new UIImage(guinchoKit);
       gatewayImageDisable.init(thePath);
       
       currentScreen=SENSOR_SCREEN;
       }
     else
       {
       buoyFile=R.drawable.buoy_2x; 
       gatewayFile=R.drawable.gateway_disabled_2x;
       if (guinchoKit.isPhone==true)
        { chartsFile=R.drawable.charts_faded_button;}
       else
        {chartsFile=R.drawable.charts_faded_button_tablet;}
       
       if (guinchoKit.isPhone==true)
        { gradientButtonFile=R.drawable.gradient_button;}
       else
        { gradientButtonFile=R.drawable.gradient_button_tablet;}

       if (guinchoKit.isPhone==true)
        { updateFile=R.drawable.update_faded_button;}
       else
        { updateFile=R.drawable.update_faded_button_tablet;}

       
       if (guinchoKit.isPhone==true)
         { rectangleDownloadingFile=R.drawable.faded_rectangle;}
       else
         { rectangleDownloadingFile=R.drawable.faded_rectangle_tablet;}
      

       isBuoyEnabled=true;
       appData.currentViewMode=AppData.CURRENT_VIEW_MODE_IS_DAY;
      
      
       thePath=R.drawable.buoy_2x;
       buoyImageEnable=new UIImage(guinchoKit);
       buoyImageEnable.init(thePath);
       thePath=R.drawable.buoy_disabled_2x;
       buoyImageDisable=new UIImage(guinchoKit);
       buoyImageDisable.init(thePath);

       thePath=R.drawable.gateway_2x;
       gatewayImageEnable=new UIImage(guinchoKit);
       gatewayImageEnable.init(thePath);
       thePath=R.drawable.gateway_disabled_2x;
       gatewayImageDisable=new UIImage(guinchoKit);
       gatewayImageDisable.init(thePath);
       
       currentScreen=SENSOR_SCREEN;
       }  
     
        
      // isPhone and isTablet are checked independently; if neither is set, no UI is built and
      // okFile is left unassigned.
      if (guinchoKit.isPhone==true)
         {
         okFile=R.drawable.ok_button_info_phone;
         gInitPhone();
         }
      if (guinchoKit.isTablet==true)
         {
         okFile=R.drawable.ok_button_info_tablet;
         gInitTablet();
         }
      
      }
   
   
   /**
    * Dispatches to the portrait or landscape phone layout according to the kit's orientation flag.
    */
   void gInitPhone()
      {
      if (guinchoKit.isPortrait==true)
      {  
      gInitPhonePortrait();
      }
    else
    {
    gInitPhoneLandscape();
    }
 }

    /**
     * Dispatches to the portrait or landscape tablet layout according to the kit's orientation
     * flag.
     */
    void gInitTablet()
     {
     
     if (guinchoKit.isPortrait==true)
        {  
        gInitTabletPortrait();
        }
      else
      {
      gInitTabletLandscape();
      }
     }

    
    /**
     * Builds the system-selection screen: the pool background, a full-size sensorsView container,
     * a localized title, and a vertical scroll view with one row per system. With a single system,
     * addSystemsToScrollView selects it immediately, so the list is never shown.
     */
    void gInitPhonePortrait()
       {
       appData.log("gInitPhonePortrait!");
    		////////////////////////// Heterogeneous Systems Screen /////////////////////////////////////
    		cView.setBackground(Color.WHITE);
    		
    		poolLayerView=new CPoolLayerView(appData,guinchoKit);
    		poolLayerView.poolViewlayerPhone(cView);
    		
    
   	    // sensorsView holds every sensor-screen scroll view, so showCharts can hide them all at
   	    // once by fading this one view.
   	    sensorsView=new UIView(guinchoKit);  
   	 guinchoKit.addUIViewToScreen(sensorsView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, 0.0, 1.0 , 1.0 ,guinchoKit.G_NIL_FRAME);
   	 
             
    		
    		guinchoKit.adjustForStatusBar=true;
    		titleString=cLocalization.L_SYSTEM_SELECT; 
    		titleLabel=new UITextView(guinchoKit);
    		guinchoKit.addTextViewToScreen(titleString, titleLabel, cView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1.0, guinchoKit.screenHeight*0.05, (guinchoKit.screenWidth-(guinchoKit.screenWidth*0.1)),(guinchoKit.screenHeight*0.15), guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
            titleLabel.setTypeface(appData.avenirNextRegular);    	    		
    		titleLabel.setFontColor(Color.WHITE);
    		titleLabel.setFontSize(appData.createAccountFontSize);
    		double offset; 
         // Screens denser than 400 dpi get a 1.55 cm gap above the list, others 2.5 cm.
         if (guinchoKit.xDpi>400)      
         {
         offset=guinchoKit.convertCmToPixels(1.55f);
         }
         else
            {
            offset=guinchoKit.convertCmToPixels(2.5f);
            }
    		// The kit's margin fields are shared layout state read by the next add call; the
    		// margin is set only around this scroll view and reset to 0 so later layouts are not
    		// shifted.
    		guinchoKit.verticalMargin=1.7f;
    		systemsScrollView=new UIScrollView(guinchoKit);
    		guinchoKit.addUIScrollViewToScreen(systemsScrollView, sensorsView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT_STRETCH, 0.0, offset, 1.0, 0.9, guinchoKit.G_NIL_FRAME, 0);
    		systemsScrollView.container_v.setVerticalScrollBarEnabled(false);
    		systemsScrollView.container_v.setOverScrollMode(View.OVER_SCROLL_NEVER);
    		guinchoKit.verticalMargin=0.0f;
    		
    		// Content height is one menu row per system; e.g. 3 systems with menusHeigth 1.5 give
    		// 4.5 cm converted to pixels.
    		scrollHeight=(appData.listOfSystems.size())*guinchoKit.convertCmToPixels(appData.menusHeigth);
    		scrollWidth=guinchoKit.screenWidth;
    		tempFrame=new CGRect();
    		tempFrame.CGRectMake(0.0, 0.0, scrollWidth, scrollHeight);
    		contentSystemsScrollView=new UIView(guinchoKit);
    		contentSystemsScrollView.initWithFrame(tempFrame);
    		systemsScrollView.addUIView(contentSystemsScrollView);
    		
    		addSystemsToScrollView();
            appData.setMonitoringToutches(true); 
       }

    
    
    /**
     * Landscape phones reuse the portrait layout unchanged.
     */
    void gInitPhoneLandscape()
       {
    	  gInitPhonePortrait();
    	
       }
    
   /**
    * Same as the phone portrait layout, except that the list always starts 2.5 cm down and takes
    * 0.7 of the parent height instead of 0.9.
    */
   void gInitTabletPortrait()
      {
      appData.log("gInitTabletPortrait!");
      ////////////////////////// Heterogeneous Systems Screen /////////////////////////////////////

      cView.setBackground(Color.WHITE);

      poolLayerView=new CPoolLayerView(appData,guinchoKit);
      poolLayerView.poolViewlayerPhone(cView);
      
      sensorsView=new UIView(guinchoKit);  
      guinchoKit.addUIViewToScreen(sensorsView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, 0.0, 1.0 , 1.0 ,guinchoKit.G_NIL_FRAME);
      
            
      guinchoKit.adjustForStatusBar=true;
      titleString=cLocalization.L_SYSTEM_SELECT; 
      titleLabel=new UITextView(guinchoKit);
      guinchoKit.addTextViewToScreen(titleString, titleLabel, cView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1.0, guinchoKit.screenHeight*0.05, (guinchoKit.screenWidth-(guinchoKit.screenWidth*0.1)),(guinchoKit.screenHeight*0.15), guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
      titleLabel.setTypeface(appData.avenirNextRegular);             
      titleLabel.setFontColor(Color.WHITE);
      titleLabel.setFontSize(appData.createAccountFontSize);
      double offset; 
     
         offset=guinchoKit.convertCmToPixels(2.5f);
     
      guinchoKit.verticalMargin=1.7f;
      systemsScrollView=new UIScrollView(guinchoKit);
      guinchoKit.addUIScrollViewToScreen(systemsScrollView, sensorsView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT_STRETCH, 0.0, offset, 1.0, 0.7, guinchoKit.G_NIL_FRAME, 0);
      systemsScrollView.container_v.setVerticalScrollBarEnabled(false);
      systemsScrollView.container_v.setOverScrollMode(View.OVER_SCROLL_NEVER);
      guinchoKit.verticalMargin=0.0f;
      
      scrollHeight=(appData.listOfSystems.size())*guinchoKit.convertCmToPixels(appData.menusHeigth);
      scrollWidth=guinchoKit.screenWidth;
      tempFrame=new CGRect();
      tempFrame.CGRectMake(0.0, 0.0, scrollWidth, scrollHeight);
      contentSystemsScrollView=new UIView(guinchoKit);
      contentSystemsScrollView.initWithFrame(tempFrame);
      systemsScrollView.addUIView(contentSystemsScrollView);
      
      addSystemsToScrollView();
            appData.setMonitoringToutches(true); 
      }
   
   /**
    * Tablet landscape only logs; no views are created here, so later methods that touch
    * sensorsView or systemsScrollView expect one of the other init paths to have run.
    */
   void gInitTabletLandscape()
      {
      appData.log("gInitTabletLandscape!");
      }

   
   /**
    * Lays out the system rows in the selection list, or selects the only system directly when
    * there is exactly one.
    */
   private void addSystemsToScrollView()
   	{
   	int totalOffset=0;
   	cSystem aSystem;
   	// With one system, the app copies its ids into appData and enters it without showing a list.
   	if (appData.listOfSystems.size()==1)
   		{
   		appData.currentSystem=appData.listOfSystems.get(0);
   		appData.currentSystemID=appData.currentSystem.systemId; 
   		appData.currentDBSystemID=appData.currentSystem.DBsystemID;
   		didChoseSystem(appData.listOfSystems.get(0));
   		
   		}
   	else
   		{
   		// Rows are stacked by their own heights: with heights 120 and 120, the first sits at pY 0
   		// and the second at pY 120.
   		for(int i=0; i<appData.listOfSystems.size(); i++)
                {
                aSystem=appData.listOfSystems.get(i);
                aSystem.frame.pY=totalOffset;
                totalOffset+=aSystem.frame.sY;
                
                // Only the last row shows its bottom divider, closing the list.
                if (i==appData.listOfSystems.size()-1)
                    {
                   aSystem.whiteBottomLineSetHidden(false);
                    }

               // An Android view can have only one parent, so a row still attached from an earlier
               // build is detached before it is added again.
               if (aSystem.container.getParent()!=null)
                   removeSystemParents(aSystem);

               // Type 0x02 marks a gateway-only system, whose row shows no buoy icon.
               if (aSystem.type==0x02)
                  {
                  aSystem.hideBuoyIcon();
                  }
             
               guinchoKit.addUIViewToScreen(aSystem, contentSystemsScrollView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, aSystem.frame.pX, aSystem.frame.pY, aSystem.frame.sX, aSystem.frame.sY,guinchoKit.G_NIL_FRAME);
                
                aSystem.setSystemTouches(true);
                }
   		}
   	}
   
   
   /**
    * Enters the monitoring view for the chosen system. It copies the system's ids and settings
    * into appData and removes the selection list. createUI must run before showSensors and before
    * the progress bar is built, because both read views and frames that createUI creates. It then
    * starts the battery-status download on a worker thread.
    */
   void didChoseSystem(cSystem aSystem)   
      {
      appData.currentSystem=aSystem;
      appData.currentSystemID=appData.currentSystem.systemId; 
      appData.currentDBSystemID=appData.currentSystem.DBsystemID; 
      systemsScrollView.container_v.setVisibility(View.INVISIBLE);
      
      
      
      
      // Unit and reading flags from the chosen system become app-wide settings that other screens
      // read through appData.
      appData.isSalt=appData.currentSystem.isSalt;
      appData.isMetric=appData.currentSystem.isMetric;
      appData.activityDetectedRead=appData.currentSystem.activityDetectedRead;
      appData.buoyOutOfWaterRead=appData.currentSystem.buoyOutOfWaterRead;
      appData.poolAreaRead=appData.currentSystem.poolAreaRead;
      appData.waterVolumeRead=appData.currentSystem.waterVolumeRead;
      
      
      // The list scroll view is removed from sensorsView rather than only hidden, so it cannot
      // take touches meant for the sensor pages.
      sensorsView.container.removeView(systemsScrollView.container_v);
      titleLabel.textViewArea.setVisibility(View.INVISIBLE);
      
      currentSystem=aSystem; 
      appData.currentSystem=currentSystem;
      
      createUI();
      showSensors(aSystem);
      appData.delegate.readLastMeasurementForCurrentSystem();
      
      progressBar = new ProgressBar(appData.delegate.getApplicationContext(),null,android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.VISIBLE);
       
        // A large provisional maximum, because getSensorMeasuresFromID advances the bar once per
        // response line before the parser knows the real total and resets the maximum.
        progressBar.setMax(1000000);
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(0xff00aeef));
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        progressStatus = 0;
        progressBar.setIndeterminate(false);
       
     RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
     // The bar is placed inside the downloading rectangle, near its vertical middle; on phones a
     // rectangle 200 px tall gives a top margin of 200/2-50 = 50 px.
     if (guinchoKit.isPhone==true)
     {
      pX=20;
      pY=(int)rectangleDownloadingImageView.frame.sY/2-50;
      sX=(int)rectangleDownloadingImageView.frame.sX-40;
      sY=0;
      }
     else
      {
      pX=20;
      pY=(int)rectangleDownloadingImageView.frame.sY/2-25;
      sX=(int)rectangleDownloadingImageView.frame.sX*2-40;
      sY=0;
      }
     progressBarParams.setMargins((int)pX, (int)pY, (int)sX, (int)sY);
     // The explicit width overrides WRAP_CONTENT, so the bar spans the screen minus 40 px.
     progressBarParams.width=guinchoKit.screenWidth-40;
     progressBarParams.height=50;
     progressBar.setLayoutParams(progressBarParams);
     rectangleDownloadingImageView.cView.container.addView(progressBar);
        
     // Battery status is fetched first; its completion message triggers the measures download, so
     // the two requests never fill `lines` at the same time.
     Runnable runnable = new Runnable()
        {
        @Override
        public void run() 
           {
           try     {
              currentParsingMode=AppData.P_BATTERY_STATUS;
              checkBatteryStatus();
              }
           catch (Exception e){Log.d("MYTAG", "1 Exception --->" + e);}
           }
        };
      Thread t=new Thread(runnable);
      t.start();
       
      
      }
   
   /**
    * Builds the sensor screen for currentSystem: title, upgrade badge, side icons, the horizontal
    * pager with its divider and underline, and the three bottom-anchored images. Gateway-only
    * systems (type 0x02) get one centered gateway icon and no paging; other systems get buoy and
    * gateway icons and two swipeable pages.
    */
   private void createUI()
   	{
   	guinchoKit.adjustForStatusBar=true;
   	titleString=currentSystem.name;
   	titleLabel=new UITextView(guinchoKit);
   	guinchoKit.addTextViewToScreen(titleString, titleLabel, cView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1.0, appData.pixelsFrom_cm(0.3), (guinchoKit.screenWidth-(guinchoKit.screenWidth*0.1)),(guinchoKit.screenHeight*0.15), guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
   	 
   	titleLabel.setTypeface(appData.avenirNextRegular);             
   	titleLabel.setFontColor(Color.WHITE);
   	titleLabel.setFontSize(appData.pixelsFrom_cm(0.3));

   	updateImage=new UIImage(guinchoKit);
    updateImageView=new UIImageView(guinchoKit);
    guinchoKit.addImageToScreen(updateFile, updateImage, updateImageView, cView, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1.0, guinchoKit.screenHeight*0.005, 0.2, -1.0, guinchoKit.G_NIL_FRAME);
    guinchoKit.verticalMargin=0.0f;
    // The update badge appears when either the gateway or the buoy needs an upgrade.
    if (currentSystem.needsGwUpgrade==true || currentSystem.needsBuoyUpgrade==true)
       {updateImageView.imageView.setVisibility(View.VISIBLE);}
    else
       {updateImageView.imageView.setVisibility(View.INVISIBLE);}
    
   	
   	if (appData.currentSystem.type==0x02)
   		{ 
   		if (guinchoKit.isPhone==true)
         {  
         gatewayImage=new UIImage(guinchoKit);
         gatewayImageView=new UIImageView(guinchoKit);
         guinchoKit.addImageToScreen(gatewayImageEnable.imageId, gatewayImage, gatewayImageView, cView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, -1.0, 0.13, 0.18*guinchoKit.screenWidth, 0.18*guinchoKit.screenHeight, guinchoKit.G_NIL_FRAME);
         }
      else
         { 
         gatewayImage=new UIImage(guinchoKit);
         gatewayImageView=new UIImageView(guinchoKit);
         guinchoKit.addImageToScreen(gatewayImageEnable.imageId, gatewayImage, gatewayImageView, cView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, -1.0, 0.12, 0.18*guinchoKit.screenWidth, 0.18*guinchoKit.screenHeight, guinchoKit.G_NIL_FRAME);
         }
      guinchoKit.verticalMargin=0.0f;
		
      systemSensorScrollView=new UIScrollView(guinchoKit,1);
		// The pager starts 20 px below the gateway icon; the icon's frame is computed during
		// addImageToScreen, so it must be laid out first.
		guinchoKit.addUIScrollViewToScreen(systemSensorScrollView, sensorsView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT_STRETCH, 0.0, gatewayImageView.frame.pY+gatewayImageView.frame.sY+20, 1.0, 0.75, guinchoKit.G_NIL_FRAME, 0);
		systemSensorScrollView.container_h.setHorizontalScrollBarEnabled(false);
		systemSensorScrollView.container_h.setOverScrollMode(View.OVER_SCROLL_NEVER);
		guinchoKit.verticalMargin=0.0f;
		
		
		
		tempFrame=new CGRect();
		tempFrame.CGRectMake(0.0, 0.0, guinchoKit.screenWidth, systemSensorScrollView.frame.sY);
		contentSystemSensorScrollView=new UIView(guinchoKit);
		contentSystemSensorScrollView.initWithFrame(tempFrame);
		systemSensorScrollView.addUIView(contentSystemSensorScrollView);	
		
		
		
		tempFrame=new CGRect();
		// A 1 px white divider sits exactly one pixel above the pager's top edge.
		tempFrame.CGRectMake(0.0,(systemSensorScrollView.frame.pY-1), cView.frame.sX, 1.0);
		whiteTopLine=new UIView(guinchoKit);
		whiteTopLine.initWithFrame(tempFrame);
		whiteTopLine.setBackground(Color.WHITE);
		cView.addUIView(whiteTopLine);

		// The thicker underline uses 0.05 cm above 400 dpi and 0.1 cm otherwise; on gateway-only
		// systems it spans the full width because there is no second page.
		if (guinchoKit.isPhone==true)
        {
        if (guinchoKit.xDpi>400)       
        {
        tempFrame=new CGRect();
        tempFrame.CGRectMake(0.0,(systemSensorScrollView.frame.pY-1), cView.frame.sX, guinchoKit.convertCmToPixels(0.05f));
        }
       else
        {
        tempFrame=new CGRect();
        tempFrame.CGRectMake(0.0,(systemSensorScrollView.frame.pY-1), cView.frame.sX, guinchoKit.convertCmToPixels(0.1f));
        }
       }
      else
        {
        tempFrame=new CGRect();
        tempFrame.CGRectMake(0.0,(systemSensorScrollView.frame.pY-1), cView.frame.sX, guinchoKit.convertCmToPixels(0.1f));
        }
       whiteTopHalfLine=new UIView(guinchoKit);
       whiteTopHalfLine.initWithFrame(tempFrame);
       whiteTopHalfLine.container.setBackgroundColor(Color.WHITE);   
       cView.addUIView(whiteTopHalfLine);
       
   		
   		}
   	else
   		{
    	if (guinchoKit.isPhone==true)
            {
            // On phones the side icons are inset 2.5 (or 1.0 above 400 dpi) in the kit's
            // horizontal margin units, and the margin is reapplied before the gateway icon is
            // added.
            float margin=2.5f;
            if (guinchoKit.xDpi>400)       
             {
            margin=1.0f;
             }
        guinchoKit.horizontalMargin=margin;

        buoyImage=new UIImage(guinchoKit);
        buoyImageView=new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(buoyFile, buoyImage, buoyImageView, cView, GuinchoKit.G_LEFT_ALIGNED, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, -1.0, 0.10, 0.11*guinchoKit.screenWidth, 0.11*guinchoKit.screenHeight, guinchoKit.G_NIL_FRAME);
        guinchoKit.verticalMargin=0.0f;
        guinchoKit.horizontalMargin=margin;

        gatewayImage=new UIImage(guinchoKit);
        gatewayImageView=new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(gatewayFile, gatewayImage, gatewayImageView, cView, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, -1.0, 0.07, 0.12*guinchoKit.screenWidth, 0.12*guinchoKit.screenHeight, guinchoKit.G_NIL_FRAME);
        guinchoKit.verticalMargin=0.0f;
            }
        else
            {    
            guinchoKit.horizontalMargin=2.5f;
            buoyImage=new UIImage(guinchoKit);
            buoyImageView=new UIImageView(guinchoKit);
            guinchoKit.addImageToScreen(buoyFile, buoyImage, buoyImageView, cView, GuinchoKit.G_LEFT_ALIGNED, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, -1.0, 0.12, 0.12*guinchoKit.screenWidth, 0.12*guinchoKit.screenHeight, guinchoKit.G_NIL_FRAME);
            guinchoKit.verticalMargin=0.0f;
            guinchoKit.horizontalMargin=2.5f;
            
            gatewayImage=new UIImage(guinchoKit);
            gatewayImageView=new UIImageView(guinchoKit);
            guinchoKit.addImageToScreen(gatewayFile, gatewayImage, gatewayImageView, cView, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, -1.0, 0.12, 0.12*guinchoKit.screenWidth, 0.12*guinchoKit.screenHeight, guinchoKit.G_NIL_FRAME);
            guinchoKit.verticalMargin=0.0f;
            }
    		
		guinchoKit.verticalMargin=0.0f;			
		systemSensorScrollView=new UIScrollView(guinchoKit,1);
		// Two-sided systems leave 50 px between the icons and the pager, against 20 px on
		// gateway-only systems.
		guinchoKit.addUIScrollViewToScreen(systemSensorScrollView, sensorsView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT_STRETCH, 0.0, gatewayImageView.frame.pY+gatewayImageView.frame.sY+50, 1.0, 0.75, guinchoKit.G_NIL_FRAME, 0);
		systemSensorScrollView.container_h.setHorizontalScrollBarEnabled(false);
		systemSensorScrollView.container_h.setOverScrollMode(View.OVER_SCROLL_NEVER);
		guinchoKit.verticalMargin=0.0f;
		
		// Adds page snapping that also switches the active icon, which only two-page systems need.
		setScrollPadding(systemSensorScrollView);
		
		tempFrame=new CGRect();
		tempFrame.CGRectMake(0.0, 0.0, guinchoKit.screenWidth , systemSensorScrollView.frame.sY);
		contentSystemSensorScrollView=new UIView(guinchoKit);
		contentSystemSensorScrollView.initWithFrame(tempFrame);
		systemSensorScrollView.addUIView(contentSystemSensorScrollView);		
		
		tempFrame=new CGRect();
		tempFrame.CGRectMake(0.0,(systemSensorScrollView.frame.pY-1.0), cView.frame.sX, 1.0);
		whiteTopLine=new UIView(guinchoKit);
		whiteTopLine.initWithFrame(tempFrame);
		whiteTopLine.setBackground(Color.WHITE);
		cView.addUIView(whiteTopLine);
		
		if (guinchoKit.isPhone==true)
        {
        if (guinchoKit.xDpi>400)       
        {
        tempFrame=new CGRect();
        // The underline is half the screen wide; changeOffsetBuoy and changeOffsetGateway move it
        // to x 0 or to half the width to mark the active page.
        tempFrame.CGRectMake(0.0,(systemSensorScrollView.frame.pY-1.0), (cView.frame.sX/2), guinchoKit.convertCmToPixels(0.05f));
        }
       else
        {
        tempFrame=new CGRect();
        tempFrame.CGRectMake(0.0,(systemSensorScrollView.frame.pY-1.0), (cView.frame.sX/2), guinchoKit.convertCmToPixels(0.1f));
        }
       }
      else
        {
        tempFrame=new CGRect();
        tempFrame.CGRectMake(0.0,(systemSensorScrollView.frame.pY-1.0), (cView.frame.sX/2), guinchoKit.convertCmToPixels(0.1f));
        }
       whiteTopHalfLine=new UIView(guinchoKit);
       whiteTopHalfLine.initWithFrame(tempFrame);
       whiteTopHalfLine.container.setBackgroundColor(Color.WHITE);   
       cView.addUIView(whiteTopHalfLine);
		
		
		}
  	
	appData.setMonitoringToutches(false);
	
	// Phone images are stretched to 1.5 (gradient) or 1.4 (the other two) of the parent width,
	// tablets to 1.0, with the -1 placeholders leaving position and height to the bottom
	// anchoring.
	if (guinchoKit.isPhone==true)
       { pX=0;pY=-1;sX=1.5;sY=-1;}
      else
       { pX=0;pY=-1;sX=1;sY=-1;}
	guinchoKit.horizontalMargin=0.5f;
	gradientButtonImage=new UIImage(guinchoKit);
	gradientButtonImageView=new UIImageView(guinchoKit);
	// The gradient, the downloading rectangle and the charts button all anchor to the bottom of
	// sensorsView and are added in that order, so each later one draws on top.
	guinchoKit.addImageToScreen(gradientButtonFile, gradientButtonImage, gradientButtonImageView, sensorsView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT, pX, pY, sX, sY, guinchoKit.G_NIL_FRAME);
	guinchoKit.horizontalMargin=0.0f;
    
	
	if (guinchoKit.isPhone==true)
    { pX=0;pY=-1;sX=1.4;sY=-1;}
   else
    { pX=0;pY=-1;sX=1;sY=-1;}
	guinchoKit.horizontalMargin=0.5f;
   
	rectangleDownloadingImage=new UIImage(guinchoKit);
   rectangleDownloadingImageView=new UIImageView(guinchoKit);
   guinchoKit.addImageToScreen(rectangleDownloadingFile, rectangleDownloadingImage, rectangleDownloadingImageView, sensorsView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT, pX, pY, sX, sY, guinchoKit.G_NIL_FRAME);
   guinchoKit.horizontalMargin=0.0f;
   
   
   if (guinchoKit.isPhone==true)
       { pX=0;pY=-1;sX=1.4;sY=-1;}
      else
            { pX=0;pY=-1;sX=1;sY=-1;}
   guinchoKit.horizontalMargin=0.5f;
      
   chartsImage=new UIImage(guinchoKit);
   chartsImageView=new UIImageView(guinchoKit);
   guinchoKit.addImageToScreen(chartsFile, chartsImage, chartsImageView, sensorsView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT, pX, pY, sX, sY, guinchoKit.G_NIL_FRAME);
   guinchoKit.horizontalMargin=0.0f;
   // The charts button stays hidden until the handler's FINISHED_P_GET_SYSTEM_MEASURES branch
   // reveals it after the measures are parsed.
   chartsImageView.imageView.setVisibility(View.INVISIBLE);
   
   appData.setMonitoringSystemToutches(true);
   }
   
 


/**
 * Opens the settings screen with the same system selected and its last option chosen; the options
 * list must not be empty.
 */
void goToUpdateSystem()   
	{
	appData.delegate.changeToNewScreen(AppData.SETTINGS_SCREEN,AppData.MONITORING_SCREEN);
	appData.settingsScreenView.didChoseSystem(this.currentSystem);
	appData.settingsScreenView.didSelectAnOption(this.currentSystem.listOfOptions.get(currentSystem.listOfOptions.size()-1));
	}





/**
 * Places the system's sensors as rows in vertical scroll views inside the horizontal pager: one
 * gateway list for gateway-only systems, or a buoy list on page 0 and a gateway list on page 1.
 * Each row's frame is rebuilt here and the row is detached from any old parent first, so the
 * method can run again after a refresh. sensorOrigin 1 rows go to the buoy list and sensorOrigin 2
 * rows to the gateway list.
 */
private void showSensors(cSystem aSystem)
   {
   cSensor aSensor=null;
   
   
   if (appData.currentSystem.type==0x02) // SYS_TYPE_GATEWAY
   {
	systemSensorsGatewayScrollView=new UIScrollView(guinchoKit);
	guinchoKit.addUIScrollViewToScreen(systemSensorsGatewayScrollView, contentSystemSensorScrollView, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT, systemSensorScrollView.frame.pX , 0, 1.0, -1.0, guinchoKit.G_NIL_FRAME, 0);
	systemSensorsGatewayScrollView.container_v.setVerticalScrollBarEnabled(false);
	systemSensorsGatewayScrollView.container_v.setOverScrollMode(View.OVER_SCROLL_NEVER);
	// Content height is one row per gateway sensor plus 1.2 times the height of the
	// bottom-anchored downloading rectangle; 4 sensors at 100 px with a 150 px rectangle give 400
	// + 180 = 580 px.
	scrollHeight=(currentSystem.numberOfGatewaySensors)*guinchoKit.convertCmToPixels(appData.menusHeigth)+rectangleDownloadingImageView.frame.sY*1.2;
	scrollWidth=systemSensorsGatewayScrollView.frame.sX;
	CGRect tempFrame2=new CGRect();
	tempFrame2.CGRectMake(0.0, 0.0, scrollWidth, scrollHeight);
	contentSystemSensorsGatewayScrollView=new UIView(guinchoKit);
	contentSystemSensorsGatewayScrollView.initWithFrame(tempFrame2);
	systemSensorsGatewayScrollView.addUIView(contentSystemSensorsGatewayScrollView);
	
	int offset=0;
	cSensor temporaryGwSensor=null;
   for(int i=0; i<aSystem.listOfSensors.size(); i++)
   		{
   		
   		aSensor=aSystem.listOfSensors.get(i);

   		
   		if (aSensor.sensorOrigin==2)
   			{
   			CGRect tempFrame=new CGRect();
			tempFrame.CGRectMake(0, offset, guinchoKit.screenWidth, guinchoKit.convertCmToPixels(appData.menusHeigth));
			aSensor.frame=tempFrame;      				
   			// The first row hides its top divider because the white line above the pager already
   			// draws one there.
   			if (offset==0)
   				{
   				aSensor.whiteTopLineSetHidden(true);
   				}
   								
   			indexFirstSensorGateway=0;			
   			offset+=guinchoKit.convertCmToPixels(appData.menusHeigth);
   			if (aSensor.container.getParent()!=null)
   				removeSystemParentscSensor(aSensor);
   			guinchoKit.addUIViewToScreen(aSensor, contentSystemSensorsGatewayScrollView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, tempFrame.pX, tempFrame.pY, tempFrame.sX, tempFrame.sY,guinchoKit.G_NIL_FRAME);
     			
   			temporaryGwSensor=aSensor;
   			}
   		// This checks the position in the whole sensor list, not among gateway rows, so the sensor
   		// last in the list shows its bottom divider whatever its origin.
   		if (i==aSystem.listOfSensors.size()-1)
   			{
   			aSensor.whiteBottomLineSetHidden(false);
   			}

   		}
   // The last gateway row placed closes the list with its bottom divider.
   temporaryGwSensor.whiteBottomLineSetHidden(false);
   
         
   }
else
	{
   systemSensorsBuoyScrollView=new UIScrollView(guinchoKit);
   // The buoy list starts at the pager's own x, which makes it page 0.
   guinchoKit.addUIScrollViewToScreen(systemSensorsBuoyScrollView, contentSystemSensorScrollView, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT, systemSensorScrollView.frame.pX , 0, 1.0, -1.0, guinchoKit.G_NIL_FRAME, 0);
   systemSensorsBuoyScrollView.container_v.setVerticalScrollBarEnabled(false);
   systemSensorsBuoyScrollView.container_v.setOverScrollMode(View.OVER_SCROLL_NEVER);
   scrollHeight=(currentSystem.numberOfBuoySensors)*guinchoKit.convertCmToPixels(appData.menusHeigth)+rectangleDownloadingImageView.frame.sY*1.2;
   scrollWidth=systemSensorsBuoyScrollView.frame.sX;
   CGRect tempFrame2=new CGRect();
   tempFrame2.CGRectMake(0.0, 0.0, scrollWidth, scrollHeight);
   contentSystemSensorsBuoyScrollView=new UIView(guinchoKit);
   contentSystemSensorsBuoyScrollView.initWithFrame(tempFrame2);
   systemSensorsBuoyScrollView.addUIView(contentSystemSensorsBuoyScrollView);			
	
   
	int offset=0;
	int offsetBuoySensor=0;
	cSensor temporaryBuoySensor=null;
	for(int i=0; i<aSystem.listOfSensors.size(); i++)
		{
		aSensor=aSystem.listOfSensors.get(i);
		if (aSensor.sensorOrigin==1)
			{
			// Counts chart-visible buoy sensors; the total later becomes indexFirstSensorGateway
			// and scales the chart-list offsets.
			if (aSensor.isCharVisible()==true)
         {
         offset++;
         }
			CGRect tempFrame=new CGRect();
			tempFrame.CGRectMake(0.0, offsetBuoySensor, guinchoKit.screenWidth, guinchoKit.convertCmToPixels(appData.menusHeigth));
			aSensor.frame=tempFrame;
			
			if (offsetBuoySensor==0)
				{
				// Records the list index of the first buoy row, which gotoChartsNew uses to pick
				// the sensor whose charts open first.
				indexFirstSensorBuoy=i;
				}
				
			offsetBuoySensor+=guinchoKit.convertCmToPixels(appData.menusHeigth);
			if (aSensor.container.getParent()!=null)
				removeSystemParentscSensor(aSensor);
			guinchoKit.addUIViewToScreen(aSensor, contentSystemSensorsBuoyScrollView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, tempFrame.pX, tempFrame.pY, tempFrame.sX, tempFrame.sY,guinchoKit.G_NIL_FRAME);
			temporaryBuoySensor=aSensor;
			}
		
					
		}
	
	temporaryBuoySensor.whiteBottomLineSetHidden(false);
	
   systemSensorsGatewayScrollView=new UIScrollView(guinchoKit);
   // The gateway list is placed one pager width to the right, making it page 1 of the horizontal
   // scroll.
   guinchoKit.addUIScrollViewToScreen(systemSensorsGatewayScrollView, contentSystemSensorScrollView, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT, systemSensorScrollView.frame.sX , 0, 1.0, -1.0, guinchoKit.G_NIL_FRAME, 0);
   systemSensorsGatewayScrollView.container_v.setVerticalScrollBarEnabled(false);
   systemSensorsGatewayScrollView.container_v.setOverScrollMode(View.OVER_SCROLL_NEVER);
   scrollHeight=(currentSystem.numberOfGatewaySensors)*guinchoKit.convertCmToPixels(appData.menusHeigth)+rectangleDownloadingImageView.frame.sY*1.2;
   scrollWidth=systemSensorsBuoyScrollView.frame.sX;
   CGRect tempFrame3=new CGRect();
   tempFrame3.CGRectMake(0.0, 0.0, scrollWidth, scrollHeight);
   contentSystemSensorsGatewayScrollView=new UIView(guinchoKit);
   contentSystemSensorsGatewayScrollView.initWithFrame(tempFrame3);
   systemSensorsGatewayScrollView.addUIView(contentSystemSensorsGatewayScrollView);
   
   int offsetGwSensor=0;
   cSensor temporaryGwSensor=null;
   for(int i=0; i<aSystem.listOfSensors.size(); i++)
      {
      aSensor=aSystem.listOfSensors.get(i);
      if (aSensor.sensorOrigin==2)
         {
         CGRect tempFrame4=new CGRect();
         tempFrame4.CGRectMake(0.0, offsetGwSensor, guinchoKit.screenWidth, guinchoKit.convertCmToPixels(appData.menusHeigth));
         aSensor.frame=tempFrame4;
                  
         if (offsetGwSensor==0)
            {
            aSensor.whiteTopLineSetHidden(true);
            }
         // Every gateway row writes the same buoy chart count, so the value does not depend on
         // which gateway row comes last.
         indexFirstSensorGateway=offset;
                     
         offsetGwSensor+=guinchoKit.convertCmToPixels(appData.menusHeigth);
         if (aSensor.container.getParent()!=null)
            removeSystemParentscSensor(aSensor);
         guinchoKit.addUIViewToScreen(aSensor, contentSystemSensorsGatewayScrollView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, tempFrame4.pX, tempFrame4.pY, tempFrame4.sX, tempFrame4.sY,guinchoKit.G_NIL_FRAME);
         
         temporaryGwSensor=aSensor;
         }
      if (i==aSystem.listOfSensors.size()-1)
         {
         aSensor.whiteBottomLineSetHidden(false);
         }

      }
   temporaryGwSensor.whiteBottomLineSetHidden(false);
   
   
	}

   }   

/**
 * Makes the gateway side active. On the sensor screen it scrolls the pager one page right and
 * moves the underline to the right half. On the chart screen it scrolls the chart list down to the
 * gateway charts.
 */
void changeOffsetGateway()
   {
   if (currentScreen==SENSOR_SCREEN)
	   {
	   buoyImageView.setImage(buoyImageDisable.imageId);
	   gatewayImageView.setImage(gatewayImageEnable.imageId);
	   isBuoyEnabled=false;
       // The target is the pager's right edge; with pX 0 and width 1080 it scrolls to x 1080, the
       // start of page 1.
       double offset=systemSensorScrollView.frame.pX+systemSensorScrollView.frame.sX;
       systemSensorScrollView.container_h.scrollTo((int) offset, (int) 0.0);
      
      
       tempFrame=whiteTopHalfLine.frame;
       tempFrame.pX=(guinchoKit.screenWidth/2);
       whiteTopHalfLine.setFrame(tempFrame);
      
	   }
   else // CHART_SCREEN
	   { 
	   buoyImageView.setImage(buoyImageDisable.imageId);
	   gatewayImageView.setImage(gatewayImageEnable.imageId);
	   isBuoyEnabled=false;
            UIScrollView localScrollView=null;
            double offset=0.0;
            cSystem aSystem=appData.listOfSystems.get(appData.currentSystemID);
            localScrollView=chartListScrollView;
            
            // Phones step 5.6 cm plus a 0.2 cm gap per preceding chart (6.6 cm when also flagged
            // tablet), plus 5% of the screen height. For example, 3 preceding charts give 17.4 cm
            // plus that 5%. Non-phones jump to a fixed 23.75 cm.
            if (guinchoKit.isPhone==true)
               {
               if (guinchoKit.isTablet==true)
                  {offset=(guinchoKit.convertCmToPixels(6.6f)+guinchoKit.convertCmToPixels(0.2f))*indexFirstSensorGateway;offset+=guinchoKit.screenHeight*0.05;}
               else
                  {      
                  offset=(guinchoKit.convertCmToPixels(5.6f)+guinchoKit.convertCmToPixels(0.2f))*indexFirstSensorGateway;offset+=guinchoKit.screenHeight*0.05;
                  }
               }
            else
               {
               offset=guinchoKit.convertCmToPixels(23.75f);
               }
            localScrollView.container_v.scrollTo((int) 0.0, (int) offset); 
            
	   }
   }


/**
 * Makes the buoy side active by scrolling the pager or the chart list back to its origin and, on
 * the sensor screen, putting the underline back at x 0.
 */
void changeOffsetBuoy()
   {
   if (currentScreen==SENSOR_SCREEN)
	   {
	   buoyImageView.setImage(buoyImageEnable.imageId);
	   gatewayImageView.setImage(gatewayImageDisable.imageId);
	   isBuoyEnabled=true;
	   systemSensorScrollView.container_h.scrollTo((int)0.0, (int)0.0);
      
       tempFrame=whiteTopHalfLine.frame;
        tempFrame.pX=0;
       whiteTopHalfLine.setFrame(tempFrame);
      
	   
	   }
   else
	   { 
	   buoyImageView.setImage(buoyImageEnable.imageId);
	   gatewayImageView.setImage(gatewayImageDisable.imageId);
	   isBuoyEnabled=true;
	   
		chartListScrollView.container_v.scrollTo((int)0.0, (int)0.0);
	   }
   

   }

/**
 * Leaves monitoring for the welcome screen.
 */
void goHome()
    {
    appData.delegate.changeToNewScreen(AppData.WELCOME_SCREEN,AppData.SETUP_SCREEN);
    }

	
	/**
	 * Downloads the measures for the current DB system, passing the last measure ID read for it.
	 * It appends each response line to `lines` and advances the bar by one per line. It then
	 * parses synchronously on this worker thread and posts FINISHED_P_GET_SYSTEM_MEASURES. On a
	 * non-200 response it only logs, so no message is posted and the progress bar stays up.
	 */
	private void getSensorMeasuresFromID() throws IOException
	{
	String url = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1032"+"&user=&password=&systemID="+appData.currentDBSystemID + "&lastMeasureID="+appData.lastMeasureIdReadForCurrentSelectedSystem;
	URL myurl;
	StringBuilder response = new StringBuilder();
	myurl = new URL(url);
	HttpsURLConnection con = (HttpsURLConnection) myurl.openConnection();
	if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {
	BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()),8192);
	    String inputLine;
	        while ((inputLine = in.readLine()) != null) 
	            {
	        	response.append(inputLine);
	        	lines.add(inputLine);
	        	progressStatus+=1;
	            progressBar.setProgress(progressStatus);
	            }
	        in.close();
	        // Parsing must finish before the message is sent, because the handler reads the
	        // sensors that the parse just filled.
	        connectionDidFinishLoading();
	        // FINISHED READING
	        Message msg = new Message();
           Bundle bundle = new Bundle();
           bundle.putInt("service", FINISHED_P_GET_SYSTEM_MEASURES);
           msg.setData(bundle);
           handler.sendMessage(msg);   
	        
	}
	else
	{
	Log.d("MYTAG", "Connection NOT OK");
	}
	}    	
	
	/**
	 * Requests the system's battery status with the current user and token. It parses the lines as
	 * P_BATTERY_STATUS and posts FINISHED_P_BATTERY_STATUS, whose handler starts the measures
	 * download. A non-200 response ends the chain here, with only a log entry.
	 */
	private void checkBatteryStatus() throws IOException
	{
	String url = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1020"//ACTION_CHECK_BATTERY_STATUS
	           			+"&user="+appData.currentUserID + "&token=" + appData.currentToken + "&systemID="+appData.currentDBSystemID;
	URL myurl;
	StringBuilder response = new StringBuilder();
	myurl = new URL(url);
	HttpsURLConnection con = (HttpsURLConnection) myurl.openConnection();
	if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {
	BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()),8192);
	    String inputLine;
	        while ((inputLine = in.readLine()) != null) 
	            {
	        	response.append(inputLine);
	        	lines.add(inputLine);
	            }
	        in.close();
	        connectionDidFinishLoading();
	        // FINISHED READING
	        Message msg = new Message();
           Bundle bundle = new Bundle();
           bundle.putInt("service", FINISHED_P_BATTERY_STATUS);
           msg.setData(bundle);
           handler.sendMessage(msg);   
	        
	}
	else
	{
	Log.d("MYTAG", "Connection NOT OK");
	}
	}   
	
	
	
	/**
	 * Fetches last measures for a system and parses them through connectionDidFinishLoading under
	 * whatever mode is current; unlike the other downloads it posts no handler message.
	 */
	private void getSensorLastMeasures(cSystem aSystem) throws IOException
	{
	String url = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1003"
	   		+"&user="+"" + "&password="+""+ "&systemID="+appData.currentDBSystemID+ 1;
	
	URL myurl;
	StringBuilder response = new StringBuilder();
	myurl = new URL(url);
	HttpsURLConnection con = (HttpsURLConnection) myurl.openConnection();
	if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {
	BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()),8192);
	    String inputLine;
	        while ((inputLine = in.readLine()) != null) 
	            {
	        	response.append(inputLine);
	        	lines.add(response.toString());
	        	}
	        in.close();
	        connectionDidFinishLoading();
	        
	        
	        
	}
	else
	{
	Log.d("MYTAG", "Connection NOT OK");
	}
	}  
    
    
    
    void checkTestMeasure(int index, String dateStr)
       {
       int day=calculateIndex(dateStr);
       cSensor aSensor=appData.currentSystem.listOfSensors.get(index);
       }
    
    
    /**
     * Stores one measure on the sensor at `index`, in the half-hour slot computed from dateStr,
     * tagged with the last measure ID read as a decimal string.
     */
    void addMeasuresForTest(String st, int index, String dateStr)
       {
       int day=calculateIndex(dateStr);
                  
       cSensor aSensor=appData.currentSystem.listOfSensors.get(index);
       aSensor.addMeasure(st, day, String.format(Locale.getDefault(), "%d",appData.lastMeasureIdReadForCurrentSelectedSystem));
       checkTestMeasure(index,dateStr);
       }
    
    
   /**
    * Parses the measures response in `lines` into the current system's sensors and persists them.
    * The layout is: total sensors, then the number of sensor blocks, then for each block a sensor
    * id, a measure count and that many triples of slot date, value and second date. For example,
    * "1","1","A","2" followed by two triples stores two measures on sensor A and advances the
    * index to 4 + 6 = 10.
    */
   private void backgroundProcess()
   	{
   	int i=0;
   	int x=0;
   	String sensorId="";
   	String measureDate;
   	String gMeasureValue="";
   	String gMeasureDate="";
   	cSensor aSensor=null;
   	int totalMeasures=0;
   	int totalMeasResult=0;
   	String quarterDateStr="";
   	int measurePos=0;
   	
   	int totalSensors=Integer.parseInt(lines.get(0));
   	// From here the bar's maximum becomes the sensor total, while progress is set to the running
   	// measure count across all blocks.
   	progressBar.setMax(totalSensors);
   	totalMeasResult=Integer.parseInt(lines.get(1));
   	
   	i=2; // MainIndex
   	
   	for (x=0; x<totalMeasResult; x++)
   	   {
   	   sensorId= lines.get(i); // get the sensor_id
   	   // Linear search for the block's sensor by id; the loop breaks on the first match.
   	   for (int j=0; j<currentSystem.listOfSensors.size();j++)
   			{
   			aSensor=currentSystem.listOfSensors.get(j); 
   			if (sensorId.equals(aSensor.sensorId))
   				{
   				break;
   				}
   			}
     		i++;
     		totalMeasures=Integer.parseInt(lines.get(i));
   		i++; 
   		
   			for (int k=0; k<totalMeasures; k++)
   				{
               measurePos++;
   				
               measureDate=lines.get(i);
   				quarterDateStr=measureDate.substring(measureDate.length() - 2);
               gMeasureValue=lines.get(i+1);
               gMeasureDate=lines.get(i+2);
   				
   				// The first date line fixes the half-hour slot through calculateIndex, and the
   				// third line is stored with the value.
   				aSensor.addMeasure(gMeasureValue, calculateIndex(measureDate), gMeasureDate);
   					
   				i+=3;	
   				// Runs the once-per-quarter cleanup for each measure's date before the next one is
   				// read.
   				checkQuarterOnDate(measureDate);
   				
   				progressStatus = measurePos;
				  
                    progressBar.setProgress(progressStatus);
   				}
   			// Each sensor is saved after its whole block is read, so a failure in a later block
   			// keeps the earlier sensors saved.
   			appData.delegate.saveSensorToDefaults(aSensor);
   		
   		
   	   }
   	
   	
      appData.delegate.saveToDefaults(AppData.SAVE_LAST_MEASURE_ID, appData.currentSystem.DBsystemID);
    
   
    
    // Fills the bar, since measurePos may not reach the sensor-count maximum set above.
    progressBar.setProgress(progressBar.getMax());
   	
   	}    
 
   
   
    /**
     * Clears one quarter's stored range in every sensor of the current system. quarterID is
     * 1-based into quarterToCleanData, so ID 2 reads entry 1. The quarter's status is set back to
     * 0 and saved under "TRIM<id>" (for example "TRIM2") in the "cFloatEntry" preferences, so it
     * will clean again the next time it is entered.
     */
    private void cleanQuarterWithID(int quarterID)
       {
       cQuarter aQuarter=appData.quarterToCleanData.get(quarterID-1); 
       int beginQuarterPos=aQuarter.beginQuarterPos;
       int endQuarterPos=aQuarter.endQuarterPos;
       cSensor aSensor;
       for (int i=0; i<appData.currentSystem.listOfSensors.size(); i++)
          {
          aSensor=appData.currentSystem.listOfSensors.get(i);
          aSensor.cleanQuarter(beginQuarterPos,endQuarterPos);
          }
      aQuarter.quarterStatus=0;
      int quarterStatus=aQuarter.quarterStatus;      
      SharedPreferences settings = appData.delegate.getSharedPreferences("cFloatEntry", 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.putInt(String.format(Locale.getDefault(), "TRIM%d",quarterID), quarterStatus);
      editor.apply();
      }
    
   /**
    * Maps a measure date to its calendar quarter using the second "-" field (month "05" parses to
    * 5, giving entry 1 and "TRIM2"). The first time a quarter is seen with status 0, it clears
    * that quarter's two configured quarters, marks it 1 and saves the flag. Months outside 1–12
    * leave aQuarter null and do nothing.
    */
   private void checkQuarterOnDate(String dateStr)
      {
      cQuarter aQuarter;
      String defaultsID="";
      String monthString=dateStr.split("-")[1];
      int month=Integer.parseInt(monthString);
      switch (month)
         {
         case 1:
         case 2:
         case 3:
            {
            aQuarter=appData.quarterToCleanData.get(0);
            defaultsID="TRIM1";
            break;
            }
         case 4:
         case 5:
         case 6:
            {
            aQuarter=appData.quarterToCleanData.get(1);
            defaultsID="TRIM2";
            break;
            }
         case 7:
         case 8:
         case 9:
            {
            aQuarter=appData.quarterToCleanData.get(2);
            defaultsID="TRIM3";
            break;
            }
         case 10:
         case 11:
         case 12:
            {
            aQuarter=appData.quarterToCleanData.get(3);
            defaultsID="TRIM4";
            break;
            }
         default:
            {
            aQuarter=null;
            break;
            }
         
         }
      if (aQuarter!=null)
         {
         if (aQuarter.quarterStatus==0)
            {
            int firstQuarterToClean=aQuarter.firstQuarterToClean;
            int secondQuarterToClean=aQuarter.secondQuarterToClean;
            cleanQuarterWithID(firstQuarterToClean);
            cleanQuarterWithID(secondQuarterToClean);
            aQuarter.quarterStatus=1;
            
            int quarterStatus=aQuarter.quarterStatus;
            SharedPreferences settings = appData.delegate.getSharedPreferences("cFloatEntry", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(defaultsID, quarterStatus);
            editor.apply();
            }
         }
      
      } 
   /**
    * Parses the buffered response according to currentParsingMode, then clears `lines` and resets
    * the mode so the next request starts with an empty buffer. It runs on whichever worker thread
    * made the request.
    */
   private void connectionDidFinishLoading()
   		{
   		int i=0;
   		int currentIndex=0;
   		int totalMeasures=0;
   		
   		
   		switch (currentParsingMode) {
		case AppData.P_GET_SENSOR_LAST_MEASURES:
			{
			// Last-measures layout: a count, then per sensor the triple id, last measure and last
			// date read; ids not in the system are skipped.
			totalMeasures=Integer.parseInt(lines.get(0));
				currentIndex=1;
				
				for (i=0; i<totalMeasures; i++)
				{
				cSensor aSensor;
				String sensorId=lines.get(currentIndex);
				String lastMeasure=lines.get(currentIndex+1);
				String lastDateRead=lines.get(currentIndex+2);
			 
				
				for (int j=0; j<currentSystem.listOfSensors.size();j++)
				{
				aSensor=currentSystem.listOfSensors.get(j); 
				if (sensorId.equals(aSensor.sensorId))
				{
				aSensor.setParameters(lastDateRead, lastMeasure);
				break;
				}
				}
				
				currentIndex+=3;
				
				}
			
			// The sensor rows are rebuilt so they show the updated parameters.
			showSensors(currentSystem);
			
		break;
			}

		case AppData.P_BATTERY_STATUS:
		   {
		   if (lines.get(0).equals("OK"))
		      {
	         if (lines.get(1).equals("1"))
		         {appData.isCharging=true;}
	         else
		         {appData.isCharging=false;}
	         if (lines.get(2).equals("1"))
		         {appData.isCharged=true;}
	         else
		         {appData.isCharged=false;}
		      }
	      else
	         {
	         // NOT OK
	         appData.isCharging=false;
	         if (lines.get(2).equals("1"))
	            {appData.isCharged=true;}
	         else
	            {appData.isCharged=false;}
	         }
		   
		   
		   break;
		   }
		case AppData.P_GET_SYSTEM_MEASURES:
			{
			backgroundProcess();
			

			break;
			}

		default:
			break;

		}
		// The buffer is cleared even after a failed parse branch is skipped, because every
		// download appends to it.
		if (lines.size()>0)
			{lines.clear();}
			
			
		currentParsingMode=AppData.P_NOT_PARSING;

		
	
		
   		}
   
   
   /**
    * Converts a "yyyy-MM-dd HH:mm:ss" string into a half-hour slot within the year, using the
    * default time zone. For example, day-of-year 3 at 14:45 gives (3-1)*48 + 14*2 + 45/30 = 96 +
    * 28 + 1 = 125. Valid results range from 0 to 366*48-1 = 17567; an unparsable string returns
    * -1.
    */
   private int calculateIndex(String data)
   	{
  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
  
  int index=-1;
       Date parsedDate;
	       try 
		      {
		      parsedDate = format.parse(data);
		      Calendar cal = Calendar.getInstance();
		      cal.setTime(parsedDate);
		      
		      int index_hour = cal.get(Calendar.HOUR_OF_DAY);
		      int index_day = cal.get(Calendar.DAY_OF_YEAR);
		      int index_min = cal.get(Calendar.MINUTE);
		      
		      int halfHour = index_min / 30;
		      
		      
		     
		      // one slot per half hour, 48 per day
		      index = (index_day - 1) * 48 + index_hour * 2 + halfHour;
		      
		      
		      }
	  	        catch (ParseException e) 
				{
		        e.printStackTrace();
				}
  
    

  
  return index;
  
  }
    
   
  
  

	
	/**
	 * Opens the charts starting from the first sensor of the active side, recording that sensor's
	 * own sensorIndex.
	 */
	void gotoChartsNew()
	   {
      cSensor aSensor;
      if (isBuoyEnabled==true)
         {
         aSensor=currentSystem.listOfSensors.get(indexFirstSensorBuoy);
         }
      else
         {
         aSensor=currentSystem.listOfSensors.get(indexFirstSensorGateway);
         }
      chartSensorIndex=aSensor.sensorIndex;
      
      
      showCharts();	
	   }




   /**
    * Closes the info overlay by hiding it and detaching the OK click; the overlay stays in cView,
    * and gotoInfo builds a new one on each call.
    */
   private void okInfo()
   	{
   	okImageView.imageView.setOnClickListener(null);
   	sensorInfoBigView.container.setVisibility(View.INVISIBLE);
   	}
   
   
   
   /**
    * Shows an info overlay for a sensor: a bottom-anchored full-width layer brought in front of
    * everything, a pool background, and a panel 90% wide and 80% high. Inside the panel is a
    * horizontally paged strip of images chosen by the sensor's type, with an OK button below it.
    */
   void gotoInfo(cSensor aSensor)
   	{
	sensorInfoBigView=new UIView(guinchoKit);  
	guinchoKit.addUIViewToScreen(sensorInfoBigView, cView, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, -1.0, 1.0, -1.0,guinchoKit.G_NIL_FRAME);
	cView.container.bringChildToFront(sensorInfoBigView.container);
	
	poolLayerView.poolViewlayerPhone(sensorInfoBigView);
   	 
	
	sensorInfoView=new UIView(guinchoKit);  
	// The panel's x is the overlay's right edge minus 95% of the screen width; with the overlay at
	// 0 and 1000 px wide that is 50 px, leaving a 5% margin on each side.
	guinchoKit.addUIViewToScreen(sensorInfoView, sensorInfoBigView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, (sensorInfoBigView.frame.pX+sensorInfoBigView.frame.sX-(guinchoKit.screenWidth*0.95)), guinchoKit.screenHeight*0.05, guinchoKit.screenWidth*0.9 , guinchoKit.screenHeight*0.8 ,guinchoKit.G_NIL_FRAME);
  
    
	pageControlScrollView=new UIScrollView(guinchoKit, 1);
    guinchoKit.addUIScrollViewToScreen(pageControlScrollView, sensorInfoView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, 0.0, 1.0, -1.0, guinchoKit.G_NIL_FRAME, 0);
	pageControlScrollView.container_h.setVerticalScrollBarEnabled(false);
	pageControlScrollView.container_h.setHorizontalScrollBarEnabled(false);
	pageControlScrollView.container_h.setOverScrollMode(View.OVER_SCROLL_NEVER);
	pageControlScrollView.container_h.setOnTouchListener(new View.OnTouchListener() { 
    
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	
	       // On finger lift the strip snaps to the nearest page: with pages 900 px wide and
	       // scrollX 500, (500+450)/900 = 1, so it scrolls to x 900. Returning true stops the
	       // scroll view's own touch handling from flinging past the snap.
	       if(event.getAction()==MotionEvent.ACTION_UP){
	    	   int scrollX = pageControlScrollView.container_h.getScrollX();
	           int containerWidth = pageControlScrollView.container_h.getMeasuredWidth();
	           
	           // snap to the nearest page
	           int page = (scrollX + (containerWidth/2))/containerWidth;
	           int newX = page * containerWidth;
	           pageControlScrollView.container_h.smoothScrollTo(newX, 0);
	           
	        
	            return true;
	        }

	        return false;
	        }
	});	
	 
	
	tempFrame=new CGRect();
	tempFrame.CGRectMake(0.0, 0.0, pageControlScrollView.frame.sX, pageControlScrollView.frame.sY);
	contentPageControlScrollView=new UIView(guinchoKit);
	contentPageControlScrollView.initWithFrame(tempFrame);
    pageControlScrollView.addUIView(contentPageControlScrollView);
    
    // sensortype is parsed as an int, so a non-numeric value throws here. Types not listed leave
    // infoImagesArray as it was from the previous call.
    switch (Integer.parseInt(aSensor.sensortype))
		{
		case 1:
			{
			infoImagesArray=new ArrayList<Integer>();
			
			infoImagesArray.add(R.drawable.white_window_info_phone_1);
			infoImagesArray.add(R.drawable.white_window_info_phone_2);
			infoImagesArray.add(R.drawable.white_window_info_phone_3);
      	    infoImagesArray.add(R.drawable.white_window_info_phone_4);
			infoImagesArray.add(R.drawable.white_window_info_phone_5);
			infoImagesArray.add(R.drawable.white_window_info_phone_6);
			infoImagesArray.add(R.drawable.white_window_info_phone_7);
			
			break;
			}
		case 3:
			{
			infoImagesArray=new ArrayList<Integer>();
			
			infoImagesArray.add(R.drawable.white_window_info_phone_11);
    	        break;
    	        }
		case 4:
			{
			infoImagesArray=new ArrayList<Integer>();
			
			infoImagesArray.add(R.drawable.white_window_info_phone_8);
			infoImagesArray.add(R.drawable.white_window_info_phone_9);
			infoImagesArray.add(R.drawable.white_window_info_phone_10);
			
			break;
			}
		case 6:
			{
			infoImagesArray=new ArrayList<Integer>();
			
			infoImagesArray.add(R.drawable.white_window_info_phone_17);
			infoImagesArray.add(R.drawable.white_window_info_phone_18);
			
			break;
			}
		case 7:
			{
			infoImagesArray=new ArrayList<Integer>();
			
			infoImagesArray.add(R.drawable.white_window_info_phone_15);
			infoImagesArray.add(R.drawable.white_window_info_phone_16);
			
			break;
			}
		case 8:
			{
			infoImagesArray=new ArrayList<Integer>();
			
			infoImagesArray.add(R.drawable.white_window_info_phone_12);
      infoImagesArray.add(R.drawable.white_window_info_phone_13);
			infoImagesArray.add(R.drawable.white_window_info_phone_14);
			
			break;
			}
		case 11:
		case 12:
			{
			infoImagesArray=new ArrayList<Integer>();
			
			infoImagesArray.add(R.drawable.white_window_info_phone_19);
      infoImagesArray.add(R.drawable.white_window_info_phone_20);
			infoImagesArray.add(R.drawable.white_window_info_phone_21);
      infoImagesArray.add(R.drawable.white_window_info_phone_22);
			
			break;
			}
		case 20:
			{
			infoImagesArray=new ArrayList<Integer>();
			
			infoImagesArray.add(R.drawable.white_window_info_phone_23);
      infoImagesArray.add(R.drawable.white_window_info_phone_24);
			infoImagesArray.add(R.drawable.white_window_info_phone_25);
			
			break;
			}
		default:
		{
		break;
		}
		}
    
    
    // Page i is placed at x = i times the strip width, one full-size image per page.
    for (int i=0; i<infoImagesArray.size(); i++)
        {
        if (guinchoKit.isPhone==true)
          {  
          CGRect pageFrame=new CGRect();
          pageFrame.CGRectMake((pageControlScrollView.frame.sX*i), 0.0, pageControlScrollView.frame.sX, pageControlScrollView.frame.sY);
          UIImageView pageImageView=new UIImageView(guinchoKit);
          pageImageView.initWithFrame(pageFrame, infoImagesArray.get(i));
          contentPageControlScrollView.addView(pageImageView);
          }
      else
            {       
            CGRect pageFrame=new CGRect();
            pageFrame.CGRectMake((pageControlScrollView.frame.sX*i), 0.0, pageControlScrollView.frame.sX, pageControlScrollView.frame.sY);
            UIImageView pageImageView=new UIImageView(guinchoKit);
            pageImageView.initWithFrame(pageFrame, infoImagesArray.get(i));
            contentPageControlScrollView.addView(pageImageView);
        
            }
        }
    
	tempFrame=new CGRect();
	// The content width becomes the page count times the page width, which is what lets the strip
	// scroll across every page.
	tempFrame.CGRectMake(0.0, 0.0, (pageControlScrollView.frame.sX*(infoImagesArray.size())), pageControlScrollView.frame.sY );
    contentPageControlScrollView.setScrollFrame(tempFrame);
    
     
     okImage=new UIImage(guinchoKit);
	 okImageView=new UIImageView(guinchoKit);
	         
	 // The OK button sits right under the panel at 0.9 of the overlay width, with a temporary
	 // vertical margin that is reset afterwards.
	 guinchoKit.verticalMargin=0.10f;
	 guinchoKit.addImageToScreen(okFile, okImage, okImageView, sensorInfoBigView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, sensorInfoView.frame.pY+sensorInfoView.frame.sY, 0.9, -1.0, guinchoKit.G_NIL_FRAME);
	 guinchoKit.verticalMargin=0.0f;
	 okImageView.imageView.setOnClickListener(new View.OnClickListener() 
		{
        @Override
	    public void onClick(View v)
        	{
			okInfo();
        	}
        });
  		
   	}
   
   /**
    * Switches to the chart screen by fading out sensorsView and sliding chartsView to x 0. The
    * first call builds chartsView, which starts one parent width to the right: the period bar, the
    * scrolling chart list and the charts themselves. Later calls only slide the existing view
    * back. The side icons are raised so they stay visible above the charts.
    */
   private void showCharts()
      {
        
      currentScreen=CHART_SCREEN;
      if (chartsView!=null)
         {
         submergeView(sensorsView);
         CGRect chartsFrame=chartsView.frame;
         chartsFrame.pX=0.0;
         chartsView.setFrame(chartsFrame);
         
       
         }

      else
         {
         // The charts button's click is removed while the charts are open; goBackFromCharts
         // reattaches it.
         chartsImageView.imageView.setOnClickListener(null);
         submergeView(sensorsView);
         double offset=0.0;
         guinchoKit.verticalMargin=0.0f;
         guinchoKit.horizontalMargin=0.0f;
         
         chartsView=new UIView(guinchoKit);  
         guinchoKit.addUIViewToScreen(chartsView, cView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 1.0, -1.0, 1.0, -1.0,guinchoKit.G_NIL_FRAME);
         // The period bar sits directly under the underline on phones and 30 px lower on tablets.
         if (guinchoKit.isPhone==true)
            {   
            offset=whiteTopHalfLine.frame.pY+whiteTopHalfLine.frame.sY;
            }
         else
            {
            offset=whiteTopHalfLine.frame.pY+whiteTopHalfLine.frame.sY+30.0;
            } 
         chartPeriodView=new UIView(guinchoKit);  
         guinchoKit.addUIViewToScreen(chartPeriodView, chartsView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0.0, offset, guinchoKit.screenWidth, guinchoKit.screenHeight*0.05,guinchoKit.G_NIL_FRAME);
         chartPeriodView.container.setBackgroundColor(Color.WHITE);
         chartPeriodView.container.setAlpha(0.7f);
                
         dayPeriodLabel=new UITextView(guinchoKit);
		           
		           
	           dayPeriodString=appData.cLocalization.L_SET_CHART_DAY_PERIOD;
	           // The four period tabs each take a quarter of the bar: with an 1000 px bar they
	           // start at 0, 250, 500 and 750.
	           guinchoKit.addTextViewToScreen(dayPeriodString, dayPeriodLabel, chartPeriodView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0.0, 0.0, chartPeriodView.frame.sX*0.25, chartPeriodView.frame.sY, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
	           dayPeriodLabel.textViewArea.setGravity(Gravity.CENTER);  	    		
	           dayPeriodLabel.setTypeface(appData.avenirNextRegular);             
	           dayPeriodLabel.setFontColor(Color.rgb(33, 155, 223));
	           dayPeriodLabel.setFontSize(appData.pixelsFrom_cm(0.25));
	           // Day starts bold, matching the day view mode that viewDidLoad sets.
	           dayPeriodLabel.setTypeface(appData.avenirNextBold);
		           
		           
		           
		           
		           weekPeriodLabel=new UITextView(guinchoKit);
		           weekPeriodString=appData.cLocalization.L_SET_CHART_WEEK_PERIOD;
		           guinchoKit.addTextViewToScreen(weekPeriodString, weekPeriodLabel, chartPeriodView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, chartPeriodView.frame.sX*0.25, 0.0, chartPeriodView.frame.sX*0.25, chartPeriodView.frame.sY, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
		           weekPeriodLabel.textViewArea.setGravity(Gravity.CENTER);  	    		
		           weekPeriodLabel.setTypeface(appData.avenirNextRegular);             
		           weekPeriodLabel.setFontColor(Color.rgb(33, 155, 223));
		           weekPeriodLabel.setFontSize(appData.pixelsFrom_cm(0.25));
		           
		           monthPeriodLabel=new UITextView(guinchoKit);
		           monthPeriodString=appData.cLocalization.L_SET_CHART_MONTH_PERIOD;
		           guinchoKit.addTextViewToScreen(monthPeriodString, monthPeriodLabel, chartPeriodView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, chartPeriodView.frame.sX*0.5, 0.0, chartPeriodView.frame.sX*0.25, chartPeriodView.frame.sY, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
		           monthPeriodLabel.textViewArea.setGravity(Gravity.CENTER);  	    		
		           monthPeriodLabel.setTypeface(appData.avenirNextRegular);             
		           monthPeriodLabel.setFontColor(Color.rgb(33, 155, 223));
		           monthPeriodLabel.setFontSize(appData.pixelsFrom_cm(0.25));
		           
		           
		           seasonPeriodLabel=new UITextView(guinchoKit);
		           seasonPeriodString=appData.cLocalization.L_SET_CHART_SEASON_PERIOD;
		           guinchoKit.addTextViewToScreen(seasonPeriodString, seasonPeriodLabel, chartPeriodView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, chartPeriodView.frame.sX*0.75, 0.0, chartPeriodView.frame.sX*0.25, chartPeriodView.frame.sY, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
		           seasonPeriodLabel.textViewArea.setGravity(Gravity.CENTER);  	    		
		           seasonPeriodLabel.setTypeface(appData.avenirNextRegular);             
		           seasonPeriodLabel.setFontColor(Color.rgb(33, 155, 223));
		           seasonPeriodLabel.setFontSize(appData.pixelsFrom_cm(0.25));
		           
		           
		           
		           dayPeriodLabel.textViewArea.setOnClickListener(new View.OnClickListener() 
			             {
			             @Override
						 public void onClick(View v)
			                {
							changeToDayPeriod();
			                }
			             });
		           
		           weekPeriodLabel.textViewArea.setOnClickListener(new View.OnClickListener() 
			             {
			             @Override
						 public void onClick(View v)
			                {
							changeToWeekPeriod();
			                }
			             });
		           monthPeriodLabel.textViewArea.setOnClickListener(new View.OnClickListener() 
			             {
			             @Override
						 public void onClick(View v)
			                {
							changeToMonthPeriod();
			                }
			             });
		           seasonPeriodLabel.textViewArea.setOnClickListener(new View.OnClickListener() 
			             {
			             @Override
						 public void onClick(View v)
			                {
							changeToQuarterPeriod();
			                }
			             });
           
           
	            
           scroll_Y=0;
           chartListScrollView=new UIScrollView(guinchoKit);
           guinchoKit.addUIScrollViewToScreen(chartListScrollView, chartsView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_STRETCH_TO_BOTTOM, 0.0, chartPeriodView.frame.sY+chartPeriodView.frame.pY, guinchoKit.screenWidth, -1.0, guinchoKit.G_NIL_FRAME, 0);
           chartListScrollView.container_v.setVerticalScrollBarEnabled(false);
           chartListScrollView.container_v.setOverScrollMode(View.OVER_SCROLL_NEVER);
           	  

  		 // The listener is registered from a posted Runnable, so it attaches only once the scroll
  		 // view has been queued onto its UI thread.
  		 chartListScrollView.container_v.post(new Runnable() 
  		 		{
                @Override
                public void run() 
                		{
                		chartListScrollView.container_v.getViewTreeObserver().addOnScrollChangedListener( new ViewTreeObserver.OnScrollChangedListener()  
        				{
  		 			@Override
  		 			 public void onScrollChanged() 
  		 					  {
  		 				     int scrollY = chartListScrollView.container_v.getScrollY();
  		 				    // A smaller Y than last time means the list moved up (direction 0);
  		 				    // any other change reports direction 1. The stored position is updated
  		 				    // either way.
  		 				    if (scrollY<scroll_Y)
  		 				       {
  		 				       scroll_Y=scrollY;
  		 				       scrollViewDidScroll(scrollY, 0);
  		 				       }
  		 				   else
  		 				      {
  		 				      scroll_Y=scrollY;
  		 				      scrollViewDidScroll(scrollY, 1);
  		 				      }
  		 				   }
  		 				});
                		}
  		 });

               
               
           tempFrame=new CGRect();
           // The scrollable content is made six times the visible height of the list.
           tempFrame.CGRectMake(0.0, 0.0, chartListScrollView.frame.sX, (chartListScrollView.frame.sY)*6);
           contentChartListScrollView=new UIView(guinchoKit);
           contentChartListScrollView.initWithFrame(tempFrame);
           chartListScrollView.addUIView(contentChartListScrollView);
            
           
           
           // Charts are added only on this first build; afterwards only the period tabs rebuild
           // them.
           initCharts();
          
          
           CGRect chartsFrame=chartsView.frame;
           chartsFrame.pX=0.0;
           chartsView.setFrame(chartsFrame);
         
         
         }
      
     
      float horizontalItemsOffset=0.0f;
      float offset=1.0f;
      if (guinchoKit.isTablet==true)
         {offset=guinchoKit.convertCmToPixels(4.75f);horizontalItemsOffset=guinchoKit.convertCmToPixels(0.2f);}
      else
         {offset=guinchoKit.convertCmToPixels(3.0f);horizontalItemsOffset=guinchoKit.convertCmToPixels(0.2f);}
    
    // Icons are brought in front so they stay above the newly added chartsView; gateway-only
    // systems have no buoy icon view to raise.
    if (appData.currentSystem.type==0x02) // SYS_TYPE_GATEWAY
    	{
    	cView.container.bringChildToFront(gatewayImageView.imageView);
    	}
    else
    	{
    	cView.container.bringChildToFront(buoyImageView.imageView);
    	cView.container.bringChildToFront(gatewayImageView.imageView);
    	}
    }
   
   /**
    * On the chart screen, slides chartsView one screen width to the right, restores sensorsView
    * and reattaches the charts button click that showCharts removed. Anywhere else it leaves
    * monitoring through goHome.
    */
   void goBackFromCharts()
      {
      if (currentScreen==CHART_SCREEN)
         {
         chartsImageView.imageView.setOnClickListener(new View.OnClickListener() 
			{
			@Override
			public void onClick(View v){
						
			gotoChartsNew();
			
			
			}
		});
         
   		CGRect chartsFrame=chartsView.frame;
   		chartsFrame.pX=cView.frame.sX;
   		chartsView.setFrame(chartsFrame);
       
   		sensorsView.container.setAlpha(1.0f);
   		currentScreen=SENSOR_SCREEN;
   		
   		// The systems list content keeps its width but gets a one-pixel scroll height.
   		double offset=contentSystemsScrollView.frame.sX;
   		tempFrame=new CGRect();
   		tempFrame.CGRectMake(0.0, 0.0, offset, 1.0);
   		contentSystemsScrollView.setScrollFrame(tempFrame);
      
         }
      else
         {goHome();}
      }
   
   /**
    * Converts Celsius to Fahrenheit when the system is not metric; for example, 25 becomes
    * 25*1.8+32 = 77. Metric values are returned unchanged.
    */
   double tempWithTheCorrectUnits(double temperature)
   {
   if (appData.isMetric==false)
       {temperature=(temperature*1.8)+32;}
   return temperature;
   }
   
   /**
    * Creates one chart per chart-visible sensor, or per chart-visible gateway-origin sensor on
    * gateway-only systems. Charts are numbered by currentIndex in list order and registered in
    * appData.chartList so the period tabs can remove and rebuild them.
    */
   private void initCharts()
		{
		cSensor aSensor;
		int currentIndex=0;
		cChartView aChart;
		

		if (appData.currentSystem.type==0x02) // SYS_TYPE_GATEWAY
					{
					for (int i=0; i<currentSystem.listOfSensors.size(); i++)
						{
						aSensor=currentSystem.listOfSensors.get(i);
				   	
						if (aSensor.isCharVisible()==true && aSensor.sensorOrigin==2)
							{
							aChart=new cChartView(guinchoKit,appData);
							aChart.initialize(currentIndex);
							aChart.sensorObject=aSensor;
							aChart.sensorType=aSensor.iSensorTypeID;
							contentChartListScrollView.addUIView(aChart.cView);
							aChart.updateMeasuresOnScreen();
							appData.chartList.add(aChart);
							currentIndex++;				
							}				
	
						}
					}
				else
					{
				
					for (int i=0; i<currentSystem.listOfSensors.size(); i++)
						{
						aSensor=currentSystem.listOfSensors.get(i);
				   	
						if (aSensor.isCharVisible()==true)
							{
							aChart=new cChartView(guinchoKit,appData);
							aChart.initialize(currentIndex);
							aChart.sensorObject=aSensor;
							aChart.sensorType=aSensor.iSensorTypeID;
							contentChartListScrollView.addUIView(aChart.cView);
							aChart.updateMeasuresOnScreen();
							appData.chartList.add(aChart);
							currentIndex++;				
							}				
	
						}
					}

		}
  
   /**
    * Hides a view by making it fully transparent; it stays in the hierarchy with its frame, and
    * goBackFromCharts restores alpha 1.
    */
   private void submergeView(UIView view)
      {
      view.container.setAlpha(0.0f);
      }

   /**
    * Sets every period tab back to regular weight so only the chosen one is shown bold.
    */
   private void resetPeriodBar()
      {
      dayPeriodLabel.setTypeface(appData.avenirNextRegular);
      weekPeriodLabel.setTypeface(appData.avenirNextRegular);
      monthPeriodLabel.setTypeface(appData.avenirNextRegular);
      seasonPeriodLabel.setTypeface(appData.avenirNextRegular);
      }
   
   /**
    * Selects the day period: it bolds its tab, stores the view mode, removes every chart view,
    * empties the list and rebuilds the charts so they render in the new mode.
    */
   private void changeToDayPeriod()
   	{
   	resetPeriodBar();
   	dayPeriodLabel.setTypeface(appData.avenirNextBold);
   	appData.currentViewMode=AppData.CURRENT_VIEW_MODE_IS_DAY;
   	cChartView aChart;
   	for (int i=0; i<appData.chartList.size(); i++)
	       	{
	       	aChart=appData.chartList.get(i);
	       	contentChartListScrollView.container.removeView(aChart.cView.container);
	       	}  
   	appData.chartList.clear();
   	initCharts();
   	}
   /**
    * Same rebuild as the day tab, for the week view mode.
    */
   private void changeToWeekPeriod()
   	{
   	resetPeriodBar();
   	weekPeriodLabel.setTypeface(appData.avenirNextBold);
   	appData.currentViewMode=AppData.CURRENT_VIEW_MODE_IS_WEEK;
   	cChartView aChart;
   	for (int i=0; i<appData.chartList.size(); i++)
	       	{
	       	aChart=appData.chartList.get(i);
	       	contentChartListScrollView.container.removeView(aChart.cView.container);
	       	} 
   	appData.chartList.clear();
   	initCharts();
	   
   	}
   /**
    * Same rebuild as the day tab, for the month view mode.
    */
   private void changeToMonthPeriod()
   	{
   	resetPeriodBar();
   	monthPeriodLabel.setTypeface(appData.avenirNextBold);
   	appData.currentViewMode=AppData.CURRENT_VIEW_MODE_IS_MONTH;
   	cChartView aChart;
   	for (int i=0; i<appData.chartList.size(); i++)
	       	{
	       	aChart=appData.chartList.get(i);
	       	contentChartListScrollView.container.removeView(aChart.cView.container);
	       	} 
   	appData.chartList.clear();
   	initCharts();
   	}
   /**
    * Same rebuild as the day tab, for the season view mode.
    */
   private void changeToQuarterPeriod()
   	{
   	resetPeriodBar();
   	seasonPeriodLabel.setTypeface(appData.avenirNextBold);
   	appData.currentViewMode=AppData.CURRENT_VIEW_MODE_IS_SEASON;
   	cChartView aChart;
   	for (int i=0; i<appData.chartList.size(); i++)
	       	{
	       	aChart=appData.chartList.get(i);
	       	contentChartListScrollView.container.removeView(aChart.cView.container);
	       	} 
   	appData.chartList.clear();
   	initCharts();
   	}
   
    /**
     * Detaches a system row from its current parent so it can be added to the list again; the
     * caller first checks that a parent exists.
     */
    private void removeSystemParents(cSystem aSystem)
        {
        ViewGroup tempLayout=(ViewGroup)aSystem.container.getParent();
        tempLayout.removeView(aSystem.container);
        contentSystemsScrollView.container.removeView(aSystem.container);  
        }

    
    /**
     * Detaches a sensor row from its current parent before showSensors re-adds it; the caller
     * first checks that a parent exists.
     */
    private void removeSystemParentscSensor(cSensor aSensor)
        {
        ViewGroup tempLayout=(ViewGroup)aSensor.container.getParent();
        tempLayout.removeView(aSensor.container);
        contentSystemsScrollView.container.removeView(aSensor.container);  
        }
    
    
    
    /**
     * Shows a dialog with the given title and message and one neutral "OK" button that dismisses
     * it.
     */
    private void presentAlertMessage(String title, String message)
        { 
            AlertDialog alertDialog = new AlertDialog.Builder(
            		appData.delegate).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
		   new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		      }
		   });
		alertDialog.show();
		
		
		
	}
    
     
	  
	  /**
	   * Makes the sensor pager act on pages: when the finger lifts, the nearest page decides the
	   * active side. Page 0 calls changeOffsetBuoy and page 1 calls changeOffsetGateway, which
	   * also scroll the pager into place. With a 1080 px width and scrollX 600, (600+540)/1080 = 1
	   * selects the gateway. Returning true keeps the scroll view from handling the lift itself.
	   */
	  private void setScrollPadding(final UIScrollView horizontalScrollView) {
	        horizontalScrollView.container_h.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	               if(event.getAction()==MotionEvent.ACTION_UP){
	                    int scrollX = horizontalScrollView.container_h.getScrollX();
	                    int containerWidth = horizontalScrollView.container_h.getMeasuredWidth();
	                    
	                    int page = (scrollX + (containerWidth/2))/containerWidth;
	                    switch (page) {
						case 0:
							changeOffsetBuoy();
							
							break;

						case 1:
							changeOffsetGateway();
							
							break;

						default:
							break;
						}
	                    
	                    return true;
	                }

	                return false;
	            }
	        });
	    }
	  
	  
	  /**
	   * Follows the chart list's vertical scroll on two-sided systems. Past a threshold it
	   * switches the active icon to the gateway, and it slides the underline in proportion to the
	   * scroll, stopping at half the list width.
	   */
	  private void scrollViewDidScroll(int scrollY, int direction)
      	{
	  		
	  		
      	try {
      		
   		          // The icon threshold is 32 cm plus 0.2 cm per buoy chart counted in
   		          // indexFirstSensorGateway, on phones and tablets alike.
   		          if (scrollY>=guinchoKit.convertCmToPixels(32.0f)+(guinchoKit.convertCmToPixels(0.2f)*indexFirstSensorGateway))
      		          {
      		          if (appData.currentSystem.type!=0x02) // SYS_TYPE_GATEWAY
      		              {
      		              buoyImageView.setImage(buoyImageDisable.imageId);
      		              gatewayImageView.setImage(gatewayImageEnable.imageId);
      		              isBuoyEnabled=false;
      		              }
               	   }
               else
                  {
                  if (appData.currentSystem.type!=0x02) // SYS_TYPE_GATEWAY
                     {
                     buoyImageView.setImage(buoyImageEnable.imageId);
                     gatewayImageView.setImage(gatewayImageDisable.imageId);
                     isBuoyEnabled=true;
                     }
                  }
      	
      		
      	   	    if (appData.currentSystem.type!=0x02) // SYS_TYPE_GATEWAY
      	   	    	{
      	   			double posToChange=0.0;
      	   			// The underline's end point uses 42 cm on tablets and 32 cm elsewhere, so on
      	   			// tablets it can still be moving after the icons have switched.
      	   			if (guinchoKit.isTablet==true)
  		         		{
  		         		posToChange=guinchoKit.convertCmToPixels(42.0f)+(guinchoKit.convertCmToPixels(0.2f)*indexFirstSensorGateway);
  		         		}
   	          		else
   		         		{
   		         		posToChange=guinchoKit.convertCmToPixels(32.0f)+(guinchoKit.convertCmToPixels(0.2f)*indexFirstSensorGateway);
   		         		}
   	   	    	  
   	   		CGRect tempFrame=whiteTopHalfLine.frame;
     				// At or past the end point the formula reduces to half the list width; before
     				// it, x grows linearly. For example, with width 1000, end point 2000 and
     				// scrollY 500, x = 500*500/2000 = 125.
     				if ((double)scrollY>=posToChange)
     				   {
     				   tempFrame.pX=(chartListScrollView.frame.sX*posToChange/2)/posToChange;
     						  
     				   }
     				
     				else 
     				   {
     				   tempFrame.pX=((double)scrollY*(chartListScrollView.frame.sX/2))/posToChange;
     				   }
     				
     				whiteTopHalfLine.setFrame(tempFrame);
      	   		}
      		
      		} catch (Exception e) {
      			 Log.d("MYTAG", "exception E: " + e); 
      			}
      	
      	}
	

   }
