/*
 * Builds one row of a sensor chart screen: a title, a plot area holding a SensorChart, and text
 * labels along the Y and X axes whose count and spacing depend on the app's current view mode
 * (day, week, month or season). The constructor stores the shared AppData and fills fixed label
 * lists, and initialize must run next because it creates every view the other methods use.
 * updateMeasuresOnScreen attaches the chart for sensorObject once, and updateAxis writes label
 * text from a cGraph's min and max values. setHidden shows or hides the whole row.
 */
package cec.cfloat;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;

class cChartView {
    UITextView titleLableText;
    cSensor sensorObject = null;
    int     sensorType = -1;
    boolean hiddenState = false;
    AppData appData = null;
    GuinchoKit guinchoKit = null;
    UIView cView = null;
    CLocalization localization;
    /**
     * Filled by initialize with Yfields+1 entries; index 0 sits at the bottom and gets the minimum
     * value.
     */
    UITextView yAxis []; // decoration on Y Axis
    UITextView xAxis []; // names of the lines on the X Axis
    ArrayList<String> daysOfTheWeek =  new ArrayList<>();
    ArrayList<String> xLabels =  new ArrayList<>();
    /**
     * Set by initialize for the current view mode; Yfields is 2 in every mode, so three Y labels
     * are made.
     */
    int Xfields, Yfields;
    int top=0, left=7,width=320,height=400;
    /**
     * Overwritten in initialize from the screen width and AppData's centimetre conversion, so
     * these defaults only hold before it runs.
     */
    int sX=220, sY=110; // size of the rectangly plot

    UIView subView;
    int leftMargin_,topMargin_;
    /**
     * Holds 555 once the chart has been attached, which turns later updateMeasuresOnScreen calls
     * into no-ops.
     */
    int wasDrawn = 0;
    SensorChart sensorChartView;

    /**
     * The six hour labels match the six X columns that day mode builds, and updateAxis reads them
     * by position.
     */
    cChartView( GuinchoKit gkit, AppData a )
    {
        appData = a;
        guinchoKit = gkit;
        localization = appData.cLocalization;
        daysOfTheWeek.add("Mon");
        daysOfTheWeek.add("Tue");
        daysOfTheWeek.add("Wed");
        daysOfTheWeek.add("Thu");
        daysOfTheWeek.add("Fri");
        daysOfTheWeek.add("Sat");
        daysOfTheWeek.add("Sun");

        // 00 - 04 - 08 12 16 20
        xLabels.add("0 am");
        xLabels.add("4 am");
        xLabels.add("8 am");
        xLabels.add("12 pm");
        xLabels.add("4 pm");
        xLabels.add("8 pm");
    }

    /**
     * lineNumber stacks rows vertically: the row's top is lineNumber times its height h, so on a
     * phone row 2 starts at 2*pixelsFrom_cm(3.4). The chosen view mode fixes Xfields and sizes the
     * axis arrays, so updateAxis must later run under the same mode.
     */
    void initialize( int lineNumber )
    {
        int i;
        int w_01_cm,i01_cm;

        width = guinchoKit.screenWidth;

        if(guinchoKit.isPhone)
        { // Phone
            sX = (int)(guinchoKit.screenWidth * 0.80);
            sY = appData.pixelsFrom_cm(2.3);
        }
        else
        {
            sX = (int)(guinchoKit.screenWidth * 0.90);
            sY = appData.pixelsFrom_cm(4.0);
        }

        cView = new UIView(guinchoKit);
        CGRect frame = new CGRect();
        int h;
        if (guinchoKit.isPhone) h = appData.pixelsFrom_cm(3.4);
        else h = appData.pixelsFrom_cm(6.0);

        // cView spans the full screen width; everything below is positioned relative to it.
        frame.CGRectMake( 0, appData.pixelsFrom_cm(0.0) + lineNumber*h , width, h );
        cView.initWithFrame(frame);
        subView = new UIView(guinchoKit);

        CGRect f = new CGRect();
        leftMargin_ = appData.pixelsFrom_cm(0.6);
        topMargin_= appData.pixelsFrom_cm(0.6);
        // The plot subView is inset by the same margins that the axis labels use, so labels line
        // up with the plot's edges.
        f.CGRectMake(leftMargin_,topMargin_,width-2*leftMargin_, sY);

        subView.initWithFrame(f);
        cView.addUIView(subView);
        // Forces software rendering on the plot container from API 11 up; the check is needed
        // because setLayerType is not available below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            subView.container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }



        CGRect cellFrame = new CGRect();
        if (guinchoKit.isPhone)
        { // Phone
            // On phones the title is nudged 0.2 cm down and is shorter; on tablets it starts at
            // the top and is 0.5 cm tall.
            cellFrame.CGRectMake(appData.pixelsFrom_cm(0.5), appData.pixelsFrom_cm(0.2), width - appData.pixelsFrom_cm(1.0), appData.pixelsFrom_cm(0.3));
        }
        else
        {
            cellFrame.CGRectMake(appData.pixelsFrom_cm(0.5), 0, width - appData.pixelsFrom_cm(1.0), appData.pixelsFrom_cm(0.5));
        }

        titleLableText = new UITextView(guinchoKit);
        titleLableText.initWithFrame(cellFrame, "Sensor ..");
        titleLableText.textViewArea.setIncludeFontPadding(false);
        if (guinchoKit.isPhone)
        { // Phone
            titleLableText.setFontSize( appData.pixelsFrom_cm(0.25) );
        }
        else
        {
            titleLableText.setFontSize( appData.pixelsFrom_cm(0.45) );
        }
        titleLableText.textViewArea.setTypeface(appData.avenirNextRegular);
        // END gravity right-aligns the sensor name within the row's width.
        titleLableText.textViewArea.setGravity(Gravity.END);
        titleLableText.setFontColor(0xffffffff);
        cView.addView(titleLableText);

        int chartAxysFontSize;
        if (guinchoKit.isPhone)
        { // Phone
            chartAxysFontSize = appData.pixelsFrom_cm(0.20);
        }
        else
        {
            chartAxysFontSize = appData.pixelsFrom_cm(0.35);
        }

        // The four cases build identical Y labels and differ only in Xfields, the width of each X
        // label and a font size that is overwritten right away by chartAxysFontSize.
        switch (appData.getCurrentGraphicsViewMode()){
            case AppData.CURRENT_VIEW_MODE_IS_DAY:
                Xfields = 6;
                Yfields = 2;
                yAxis = new UITextView[Yfields+1];
                for (i=0;i<=Yfields;i++) {
                    cellFrame = new CGRect();
                    i01_cm = appData.pixelsFrom_cm( 0.20 );

                    // The 0.20 cm terms cancel, since both come from the same call, leaving sY -
                    // (sY/2)*i + pixelsFrom_cm(0.5). With sY=200 the labels sit at 200, 100 and 0
                    // plus that offset, so i=0 is at the bottom.
                    cellFrame.CGRectMake(leftMargin_-appData.pixelsFrom_cm( 0.50 ), sY - (sY/Yfields)*i + i01_cm+appData.pixelsFrom_cm( 0.50 )
                    - appData.pixelsFrom_cm( 0.20 ), appData.pixelsFrom_cm(0.5), appData.pixelsFrom_cm(0.4));
                    yAxis[i] = new UITextView(guinchoKit);
                    yAxis[i].initWithFrame(cellFrame,"");
                    yAxis[i].textViewArea.setIncludeFontPadding(false);
                    yAxis[i].setFontSize( chartAxysFontSize );
                    yAxis[i].setFontColor(0xffffffff);
                    yAxis[i].setAlignment(UITextView.RIGHT_ALIGN);
                    cView.addView(yAxis[i]);
                }
                // Only the first Xfields slots are filled; the last slot stays null.
                xAxis = new UITextView[Xfields+1];
                for (i=0;i<Xfields;i++)
                {
                    cellFrame = new CGRect();
                    w_01_cm = -appData.pixelsFrom_cm( 0.25 );
                    // Columns are spaced by integer division sX/Xfields and shifted 0.25 cm left
                    // to roughly centre each label on its tick. With sX=864 and six columns, label
                    // 2 starts at leftMargin_+288-pixelsFrom_cm(0.25).
                    cellFrame.CGRectMake(leftMargin_ + (sX/Xfields)*i + w_01_cm, topMargin_+ sY + 2, appData.pixelsFrom_cm(1.4), appData.pixelsFrom_cm(0.4));
                    xAxis[i] = new UITextView(guinchoKit);
                    xAxis[i].initWithFrame(cellFrame,"");
                    xAxis[i].setFontSize( 10 );
                    xAxis[i].setFontColor( 0xffffffff );
                    xAxis[i].textViewArea.setIncludeFontPadding(false);
                    xAxis[i].setFontSize( chartAxysFontSize );
                    xAxis[i].setAlignment( UITextView.CENTER_ALIGN );

                    cView.addView(xAxis[i]);
                }
                break;

            case AppData.CURRENT_VIEW_MODE_IS_WEEK:
                // Seven columns, one per weekday label filled in by updateAxis.
                Xfields = 7;
                Yfields = 2;
                yAxis = new UITextView[Yfields+1];
                for (i=0;i<=Yfields;i++) {
                    cellFrame = new CGRect();
                    i01_cm = appData.pixelsFrom_cm( 0.20 );

                    cellFrame.CGRectMake(leftMargin_-appData.pixelsFrom_cm( 0.50 ), sY - (sY/Yfields)*i + i01_cm+appData.pixelsFrom_cm( 0.50 )
                    - appData.pixelsFrom_cm( 0.20 ), appData.pixelsFrom_cm(0.5), appData.pixelsFrom_cm(0.4));
                    yAxis[i] = new UITextView(guinchoKit);
                    yAxis[i].initWithFrame(cellFrame,"");
                    yAxis[i].textViewArea.setIncludeFontPadding(false);
                    yAxis[i].setFontSize( chartAxysFontSize );
                    yAxis[i].setFontColor(0xffffffff);
                    yAxis[i].setAlignment(UITextView.RIGHT_ALIGN);
                    cView.addView(yAxis[i]);
                }
                xAxis = new UITextView[Xfields+1];
                for (i=0;i<Xfields;i++)
                {
                    cellFrame = new CGRect();
                    w_01_cm = -appData.pixelsFrom_cm( 0.25 );
                    cellFrame.CGRectMake(leftMargin_+ (sX/Xfields)*i + w_01_cm, topMargin_+ sY + 2, appData.pixelsFrom_cm(1.2), appData.pixelsFrom_cm(0.4));
                    xAxis[i] = new UITextView(guinchoKit);
                    xAxis[i].initWithFrame(cellFrame,"");
                    xAxis[i].setFontSize( 10 );
                    xAxis[i].setFontColor( 0xffffffff );
                    xAxis[i].textViewArea.setIncludeFontPadding(false);
                    xAxis[i].setFontSize( chartAxysFontSize );
                    xAxis[i].setAlignment( UITextView.CENTER_ALIGN );

                    cView.addView(xAxis[i]);
                }
                break;

            case AppData.CURRENT_VIEW_MODE_IS_MONTH:
                // Four columns, each wider at 1.8 cm to fit a month and day.
                Xfields = 4;
                Yfields = 2;
                yAxis = new UITextView[Yfields+1];
                for (i=0;i<=Yfields;i++) {
                    cellFrame = new CGRect();
                    i01_cm = appData.pixelsFrom_cm( 0.20 );

                    cellFrame.CGRectMake(leftMargin_ - appData.pixelsFrom_cm( 0.50 ), sY - (sY/Yfields)*i + i01_cm+appData.pixelsFrom_cm( 0.50 )
                    - appData.pixelsFrom_cm( 0.20 ), appData.pixelsFrom_cm(0.5), appData.pixelsFrom_cm(0.4));
                    yAxis[i] = new UITextView(guinchoKit);
                    yAxis[i].initWithFrame(cellFrame,"");
                    yAxis[i].textViewArea.setIncludeFontPadding(false);
                    yAxis[i].setFontSize( chartAxysFontSize );
                    yAxis[i].setFontColor(0xffffffff);
                    yAxis[i].setAlignment(UITextView.RIGHT_ALIGN);
                    cView.addView(yAxis[i]);
                }
                xAxis = new UITextView[Xfields+1];
                for (i=0;i<Xfields;i++)
                {
                    cellFrame = new CGRect();
                    w_01_cm = -appData.pixelsFrom_cm( 0.25 );
                    cellFrame.CGRectMake(leftMargin_+ (sX/Xfields)*i + w_01_cm, topMargin_ + sY + 2, appData.pixelsFrom_cm(1.8), appData.pixelsFrom_cm(0.4));
                    xAxis[i] = new UITextView(guinchoKit);
                    xAxis[i].initWithFrame(cellFrame,"");
                    xAxis[i].setFontSize( 15 );
                    xAxis[i].setFontColor( 0xffffffff );
                    xAxis[i].textViewArea.setIncludeFontPadding(false);
                    xAxis[i].setFontSize( chartAxysFontSize );
                    xAxis[i].setAlignment( UITextView.CENTER_ALIGN );

                    cView.addView(xAxis[i]);
                }
                break;

            case AppData.CURRENT_VIEW_MODE_IS_SEASON:
                // Six columns, like day mode, but filled with dates by updateAxis.
                Xfields = 6;
                Yfields = 2;
                yAxis = new UITextView[Yfields+1];
                for (i=0;i<=Yfields;i++) {
                    cellFrame = new CGRect();
                    i01_cm = appData.pixelsFrom_cm( 0.20 );

                    cellFrame.CGRectMake(leftMargin_-appData.pixelsFrom_cm( 0.50 ), sY - (sY/Yfields)*i + i01_cm+appData.pixelsFrom_cm( 0.50 )
                    - appData.pixelsFrom_cm( 0.20 ), appData.pixelsFrom_cm(0.5), appData.pixelsFrom_cm(0.4));
                    yAxis[i] = new UITextView(guinchoKit);
                    yAxis[i].initWithFrame(cellFrame,"");
                    yAxis[i].textViewArea.setIncludeFontPadding(false);
                    yAxis[i].setFontSize( chartAxysFontSize );
                    yAxis[i].setFontColor(0xffffffff);
                    yAxis[i].setAlignment(UITextView.RIGHT_ALIGN);
                    cView.addView(yAxis[i]);
                }
                xAxis = new UITextView[Xfields+1];
                for (i=0;i<Xfields;i++)
                {
                    cellFrame = new CGRect();
                    w_01_cm = -appData.pixelsFrom_cm( 0.25 );
                    cellFrame.CGRectMake(leftMargin_+ (sX/Xfields)*i + w_01_cm, topMargin_+ sY + 2, appData.pixelsFrom_cm(1.4), appData.pixelsFrom_cm(0.4));
                    xAxis[i] = new UITextView(guinchoKit);
                    xAxis[i].initWithFrame(cellFrame,"");
                    xAxis[i].setFontSize( 15 );
                    xAxis[i].setFontColor( 0xffffffff );
                    xAxis[i].textViewArea.setIncludeFontPadding(false);
                    xAxis[i].setFontSize( chartAxysFontSize );
                    xAxis[i].setAlignment( UITextView.CENTER_ALIGN );

                    cView.addView(xAxis[i]);
                }
                break;
        }

    }
    /**
     * INVISIBLE hides the row but keeps its layout space, so rows below do not shift. hiddenState
     * records the last requested state.
     */
    void setHidden( boolean h)
    {
        if( h )
        {
            hiddenState = true;
            cView.setVisibility( View.INVISIBLE );
        }
        else
        {
            hiddenState = false;
            cView.setVisibility( View.VISIBLE );
        }
    }
    /**
     * sensorObject must be assigned before this runs, because its name is read without a check.
     * Any earlier SensorChart is detached from its parent first, so repeated calls leave only one
     * chart in the container.
     */
    private void drawChart()
    {
        String nameString = sensorObject.nameString;
        titleLableText.setText( nameString );
        if( sensorChartView != null)
        {
            ((ViewGroup) sensorChartView.getParent()).removeView( sensorChartView );
        }

        sensorChartView = new SensorChart(guinchoKit,appData,sensorObject,subView.container,sX,sY,0,this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sX,sY);
        lp.topMargin = 0 ;
        lp.leftMargin = 0;
        // The layout parameters pin the chart at the container's top-left corner at the plot size
        // sX by sY.
        subView.container.addView(sensorChartView, lp);

    }

    /**
     * The 555 guard means the chart is built only on the first call; later sensor changes are not
     * redrawn through this path.
     */
    void updateMeasuresOnScreen()
    {
        if( wasDrawn == 555) return;
        drawChart();
        wasDrawn = 555;
    }

    /**
     * Requires initialize to have run under the same view mode, since yAxis, xAxis, Xfields and
     * Yfields come from it, and week mode writes xAxis up to index 6.
     */
    void updateAxis( cGraph g )
    {
        DecimalFormat myformat;
        double step,value;
        int i,k;
        long timeMillis;
        final Date date = new Date();
        SimpleDateFormat sdf;
        int graphMode = appData.getCurrentGraphicsViewMode();

        // Y labels run evenly from minY to maxY. With minY 10 and maxY 30, step is 10 and the
        // labels read 10, 20, 30. The #.# pattern keeps at most one decimal and drops a trailing
        // zero, so 12.34 shows as 12.3 and 20.0 as 20.
        step = (g.maxY - g.minY) / (double)Yfields;
        myformat = new DecimalFormat("#.#");
        value = g.minY;
        for(k=0; k<=Yfields; k++ )
        {
            yAxis[k].setText( ""+ myformat.format(value) );
            value += step;
        }

        // value walks from minX in Xfields equal steps and is truncated to a long for each
        // column's timestamp.
        value = g.minX;
        step = (g.maxX - g.minX) / Xfields;

        for(i=0 ;i<Xfields ;i++)
        {
            timeMillis = (long)value;
            date.setTime( timeMillis );
            switch (graphMode){
                case AppData.CURRENT_VIEW_MODE_IS_DAY:
                    // Day mode uses fixed hour labels and ignores the computed timestamp.
                    for(k=0;k<6;k++)
                        xAxis[k].setText( xLabels.get(k) );
                    break;

                case AppData.CURRENT_VIEW_MODE_IS_WEEK:
                    // Labels start at index DAY_OF_WEEK minus one and wrap at 7. A DAY_OF_WEEK of
                    // 3 gives index 2, so the labels run Wed, Thu, Fri, Sat, Sun, then Mon, Tue.
                    Calendar calendar = Calendar.getInstance();
                    int day = calendar.get(Calendar.DAY_OF_WEEK);
                    day = day -1;
                    for ( k=0; k<7; k++)
                    {
                        xAxis[ k ].setText( daysOfTheWeek.get( day ) );
                        day++;
                        if(day == 7 )day = 0;
                    }
                    break;

                case AppData.CURRENT_VIEW_MODE_IS_MONTH:
                    sdf = new SimpleDateFormat("MMM dd", Locale.getDefault());
                    // Column i's time is moved by ((i*7)-31)*86400: for example -2,678,400 for i=0
                    // and -2,073,600 for i=1. The result is then formatted as a short month and a
                    // two-digit day in the default locale.
                    date.setTime( timeMillis + ((i*7)-31)*(24*60*60) );
                    xAxis[ i ].setText( sdf.format(date) );
                    break;

                case AppData.CURRENT_VIEW_MODE_IS_SEASON:
                    sdf = new SimpleDateFormat("MMM dd", Locale.getDefault());
                    sdf.format(Calendar.getInstance().getTime());
                    // The offset here is ((i*15)-93)*86400: for example -8,035,200 for i=0, then
                    // 1,296,000 more for each later column.
                    date.setTime( timeMillis + ((i*15)-93)*(24*60*60) );
                    sdf.format(date);
                    xAxis[ i ].setText( sdf.format(date) );
                    break;
            }
            value += step;
        }
    }

}
