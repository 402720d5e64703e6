/*
 * Plots one sensor's half-hour samples as a white line on a black graph, over a window of slots
 * ending today whose length follows the view mode in appData. The constructor builds a cGraph and
 * a cChart, then calls autoScaleAndAddPoints. That method finds the window with calculateIndex,
 * adds each valid sample as a point whose x is its slot index times 30 minutes in milliseconds,
 * and records the window and data range in the shared minX/maxX/minY/maxY fields. The constructor
 * then swaps in the sensor type's typical Y scale and turns these fields into graph bounds and
 * axis steps, so the fill must come first. onDraw only hands the canvas to the graph.
 */
package cec.cfloat;

import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pt.cec.guinchofw.GuinchoKit;

public class SensorChart extends View {

    /**
     * Its appContext is the context this View is created with, and it is also passed to the
     * cGraph.
     */
    GuinchoKit guinchoKit;
    /**
     * Owns the axes and bounds, and draws sampleChart as its chart slot 0.
     */
    cGraph sampleGraph;
    cChart sampleChart;
    /**
     * Passed on as the graph's delegate and not used otherwise here.
     */
    cChartView delegate;
    AppData appData;
    /**
     * This and sensorChart_sy are passed unchanged to drawChart on every draw.
     */
    int sensorChart_sx;
    int sensorChart_sy;

    // Index of the half-hour slot in the year for the given date, or -1 if it can't be parsed
    Integer calculateIndex(String startDate) {

        // A new formatter is made on each call and uses the default locale; callers build strings
        // in this exact pattern by appending a time to a "yyyy-MM-dd" date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        int index;

        try {

            Date date = sdf.parse(startDate);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Each day has 48 half-hour slots, and minutes 0–29 give 0 while 30–59 give 1.
            // Example: Feb 1 at 13:45 is day 32, so 31×48 + 13×2 + 45/30 = 1488 + 26 + 1 = 1515.
            // Calendar uses the default time zone.
            index = (calendar.get(Calendar.DAY_OF_YEAR) - 1) * 48 + (calendar.get(Calendar.HOUR_OF_DAY))*2 + (calendar.get(Calendar.MINUTE))/30;

            return index;

        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not parse prints a stack trace and yields -1.
            index = -1;
        }

        return index;
    }

    /**
     * Window edges in milliseconds counted from slot 0 (slot × 1,800,000). autoScaleAndAddPoints
     * sets them and the constructor reads them.
     */
    double minX, maxX;

    /**
     * Holds the data range after autoscaling, but the constructor overwrites both with the sensor
     * type's typical scale before using them.
     */
    double minY, maxY;

    /**
     * Fallback Y range used when the data range is narrower than 0.001.
     */
    double dTypicalMinScale, dTypicalMaxScale;

    /**
     * The last processed value and the data range of the last fill, still intact after the
     * constructor replaces minY/maxY.
     */
    double measureCurrent, measureMax, measureMin;

    /**
     * Adds to sampleChart every slot in the window whose totalSamples entry is not -1, and sets
     * the range fields. sensor.samples and totalSamples are read by slot index, so they must reach
     * the highest index the mode uses. When the window would start before slot 0, it wraps onto
     * the end of the sample list.
     */
    void autoScaleAndAddPoints(cSensor sensor, cChart sampleChart) {

        // Ends up in measureCurrent. In week, month and season modes it stays 0 when no slot is
        // valid.
        double adjustedValue = 0;

        // A mode not listed adds no points and leaves the range fields as they were.
        switch (appData.getCurrentGraphicsViewMode()) {

            case AppData.CURRENT_VIEW_MODE_IS_DAY:

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String currentdate = sdf.format(Calendar.getInstance().getTime());
                // Midnight today gives today's first slot.
                currentdate += " " + "00:00:00";
                Integer startIndexDay = calculateIndex(currentdate);
                // The window is one day of 48 slots with an exclusive end: Jan 2 covers slots
                // 48..95.
                Integer endIndexDay = startIndexDay + 48;
                // The L suffixes make the product a long. Slot 1515 × 1,800,000 = 2,727,000,000
                // already exceeds the int range.
                long start = (startIndexDay * 30L * 60L * 1000L);
                long end = endIndexDay * 30L * 60L * 1000L;
                // Seeded from today's first slot before unit conversion and the -1 check, so this
                // raw value becomes measureCurrent when no slot today is valid.
                adjustedValue = adjustValue(sensor.samples.get(startIndexDay), sensor);
                minX = start;
                maxX = end;
                minY = 0;
                maxY = 0;
                // The flag lets the first valid value replace both 0 seeds, so an all-positive
                // series doesn't keep 0 as its minimum.
                int flagDay = 0;

                for (int i = startIndexDay; i < endIndexDay; i++)
                {
                    // A slot marked -1 adds no point and doesn't affect the range.
                    if (sensor.totalSamples.get(i) == -1)
                        continue;

                    // Example: slot 96 maps to 172,800,000 ms.
                    long xLabelAux = i * 30L * 60L * 1000L;

                    double value = sensor.samples.get(i);

                    // Sensor types 2, 5 and 6 go through the temperature unit conversion; all
                    // others are plotted as stored.
                    if ((sensor.iSensorTypeID == 2) || (sensor.iSensorTypeID == 5) || (sensor.iSensorTypeID == 6)) {
                        value = tempWithTheCorrectUnits(value);
                    }

                    adjustedValue = adjustValue(value, sensor);

                    if (adjustedValue < minY) {
                        minY = adjustedValue;
                    }

                    if (adjustedValue > maxY) {
                        maxY = adjustedValue;
                    }

                    // The first valid value resets minY and maxY to itself, which undoes the
                    // comparisons against the 0 seeds just above.
                    if (flagDay == 0){
                        minY = adjustedValue;
                        maxY = adjustedValue;
                        flagDay = 1;
                    }
                    sampleChart.addPoint(xLabelAux, adjustedValue);
                }

                break;

            // Week view: 336 slots, 7 × 48.
            case AppData.CURRENT_VIEW_MODE_IS_WEEK:

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String currentD = sdf2.format(Calendar.getInstance().getTime());
                currentD += " " + "23:59:59";
                // 23:59:59 gives today's last slot, (day−1)×48 + 47. The loops stop before the end
                // index, so that slot itself is not plotted.
                Integer endIndexWeek = calculateIndex(currentD);
                // Goes negative during the first week of the year: on Jan 3 the end is 143 and the
                // start is 143 − 336 = −193.
                Integer startIndexWeek = endIndexWeek - 336;

                // The wrap branch plots the last −start entries of samples first, then entries
                // 0..end−1 shifted right by samples.size() slots, so the two runs form one
                // continuous x range.
                if(startIndexWeek < 0){

                    // minX keeps this 1 only if neither loop finds a valid slot.
                    minX = 1;
                    long endweek = endIndexWeek * 30L * 60L * 1000L;
                    // The right edge sits at slot size−1+end. With 17,520 samples and end 143 that
                    // is slot 17,662.
                    long timelagWeek = (sensor.samples.size() - 1) * 30L * 60L * 1000L + endweek ;
                    maxX = timelagWeek;
                    minY = 0;
                    maxY = 0;
                    int flagWeek = 0;

                    // With 17,520 samples and start −193 this runs over indices 17,327..17,519,
                    // which are plotted at their own slot positions.
                    for (int i = (sensor.samples.size() + startIndexWeek); i < sensor.samples.size(); i++)
                    {
                        if (sensor.totalSamples.get(i) == -1)
                            continue;

                        long xLabelAux = i * 30L * 60L * 1000L;

                        double value = sensor.samples.get(i);

                        if ((sensor.iSensorTypeID == 2) || (sensor.iSensorTypeID == 5) || (sensor.iSensorTypeID == 6)) {
                            value = tempWithTheCorrectUnits(value);
                        }

                        adjustedValue = adjustValue(value, sensor);

                        if (adjustedValue < minY) {
                            minY = adjustedValue;
                        }

                        if (adjustedValue > maxY) {
                            maxY = adjustedValue;
                        }

                        // The first valid tail slot becomes the left edge of the window.
                        if(flagWeek == 0){
                            minX = xLabelAux;
                            minY = adjustedValue;
                            maxY = adjustedValue;
                            flagWeek = 1;
                        }
                        sampleChart.addPoint(xLabelAux, adjustedValue);
                    }

                    // Today's head of the buffer, plotted after the tail.
                    for (int i = 0; i < endIndexWeek; i++)
                    {
                        if (sensor.totalSamples.get(i) == -1)
                            continue;

                        // Equals (size + i) slots, so head index 0 lands one slot past the last
                        // tail index.
                        long xLabelAux = (sensor.samples.size() - 1 + i + 1) * 30L * 60L * 1000L;

                        double value = sensor.samples.get(i);

                        if ((sensor.iSensorTypeID == 2) || (sensor.iSensorTypeID == 5) || (sensor.iSensorTypeID == 6)) {
                            value = tempWithTheCorrectUnits(value);
                        }

                        adjustedValue = adjustValue(value, sensor);

                        // Runs only when the tail had no valid slot. It puts the left edge at the
                        // tail's start rather than at this point, and sets the range from this
                        // first value.
                        if (flagWeek == 0){
                            minY = adjustedValue;
                            maxY = adjustedValue;
                            minX = (sensor.samples.size() + startIndexWeek) * 30L * 60L * 1000L;
                            flagWeek = 1;
                        }

                        if (adjustedValue < minY) {
                            minY = adjustedValue;
                        }

                        if (adjustedValue > maxY) {
                            maxY = adjustedValue;
                        }
                        sampleChart.addPoint(xLabelAux, adjustedValue);
                    }

                }else {

                    // Without wrapping, the window is the slots start..end−1 read directly.
                    long startweek = (startIndexWeek * 30L * 60L * 1000L);
                    long endweek = endIndexWeek * 30L * 60L * 1000L;
                    minX = startweek;
                    maxX = endweek;
                    minY = 0;
                    maxY = 0;

                    int flagWeek = 0;
                    // Unlike the day view, minY and maxY stay 0 here when no slot is valid.
                    for (int i = startIndexWeek; i < endIndexWeek; i++) {
                        if (sensor.totalSamples.get(i) == -1)
                            continue;

                        long xLabelAux = i * 30L * 60L * 1000L;

                        double value = sensor.samples.get(i);

                        if ((sensor.iSensorTypeID == 2) || (sensor.iSensorTypeID == 5) || (sensor.iSensorTypeID == 6)) {
                            value = tempWithTheCorrectUnits(value);
                        }

                        adjustedValue = adjustValue(value, sensor);

                        if (adjustedValue < minY) {
                            minY = adjustedValue;
                        }

                        if (adjustedValue > maxY) {
                            maxY = adjustedValue;
                        }
                        if (flagWeek == 0){
                            minY = adjustedValue;
                            maxY = adjustedValue;
                            flagWeek = 1;
                        }
                        sampleChart.addPoint(xLabelAux, adjustedValue);
                    }
                }
                break;

            // Month view: 1488 slots, 31 × 48, with the same wrap rule as the week view.
            case AppData.CURRENT_VIEW_MODE_IS_MONTH:

                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String currentD3 = sdf3.format(Calendar.getInstance().getTime());
                currentD3 += " " + "23:59:59";
                Integer endIndexMonth = calculateIndex(currentD3);
                // Negative for any day up to the end of January.
                Integer startIndexMonth = endIndexMonth - 1488;

                // Same tail-then-head layout as the week view, over 1488 slots.
                if(startIndexMonth < 0){

                    minX = 1;
                    long endmonth = endIndexMonth * 30L * 60L * 1000L;
                    long timelagMonth = (sensor.samples.size() - 1) * 30L * 60L * 1000L + endmonth;
                    maxX = timelagMonth;
                    minY = 0;
                    maxY = 0;
                    int flagMonth = 0;

                    for(int i = (sensor.samples.size() + startIndexMonth); i < sensor.samples.size(); i++){
                        if (sensor.totalSamples.get(i) == -1)
                            continue;

                        long xLabelAux = i * 30L * 60L * 1000L;

                        double value = sensor.samples.get(i);

                        if ((sensor.iSensorTypeID == 2) || (sensor.iSensorTypeID == 5) || (sensor.iSensorTypeID == 6)) {
                            value = tempWithTheCorrectUnits(value);
                        }

                        adjustedValue = adjustValue(value, sensor);

                        if (adjustedValue < minY) {
                            minY = adjustedValue;
                        }

                        if (adjustedValue > maxY) {
                            maxY = adjustedValue;
                        }

                        if (flagMonth == 0){
                            minX = xLabelAux;
                            minY = adjustedValue;
                            maxY = adjustedValue;
                            flagMonth = 1;
                        }
                        sampleChart.addPoint(xLabelAux, adjustedValue);
                    }
                    // Head entries are shifted by samples.size() slots to follow the tail.
                    for (int i = 0; i < endIndexMonth; i++)
                    {
                        if (sensor.totalSamples.get(i) == -1)
                            continue;

                        long xLabelAux = (sensor.samples.size() - 1 + i + 1) * 30L * 60L * 1000L;

                        double value = sensor.samples.get(i);

                        if ((sensor.iSensorTypeID == 2) || (sensor.iSensorTypeID == 5) || (sensor.iSensorTypeID == 6)) {
                            value = tempWithTheCorrectUnits(value);
                        }

                        adjustedValue = adjustValue(value, sensor);

                        if (flagMonth == 0){
                            minY = adjustedValue;
                            maxY = adjustedValue;
                            minX = (sensor.samples.size() + startIndexMonth) * 30L * 60L * 1000L;
                            flagMonth = 1;
                        }

                        if (adjustedValue < minY) {
                            minY = adjustedValue;
                        }

                        if (adjustedValue > maxY) {
                            maxY = adjustedValue;
                        }
                        sampleChart.addPoint(xLabelAux, adjustedValue);
                    }
                }else {

                    // A plain window from start to end−1, read directly.
                    long startmonth = (startIndexMonth * 30L * 60L * 1000L);
                    minX = startmonth;
                    minY = 0;
                    maxY = 0;
                    long endmonth = endIndexMonth * 30L * 60L * 1000L;
                    maxX = endmonth;

                    int flagMonth = 0;
                    for (int i = startIndexMonth; i < endIndexMonth; i++) {
                        if (sensor.totalSamples.get(i) == -1)
                            continue;

                        long xLabelAux = i * 30L * 60L * 1000L;

                        double value = sensor.samples.get(i);

                        if ((sensor.iSensorTypeID == 2) || (sensor.iSensorTypeID == 5) || (sensor.iSensorTypeID == 6)) {
                            value = tempWithTheCorrectUnits(value);
                        }

                        adjustedValue = adjustValue(value, sensor);

                        if (adjustedValue < minY) {
                            minY = adjustedValue;
                        }

                        if (adjustedValue > maxY) {
                            maxY = adjustedValue;
                        }
                        if (flagMonth == 0){
                            minY = adjustedValue;
                            maxY = adjustedValue;
                            flagMonth = 1;
                        }
                        sampleChart.addPoint(xLabelAux, adjustedValue);
                    }
                }
                break;

            // Season view: 4464 slots, 93 × 48. This equals cChart's point capacity, so a full
            // window exactly fills the chart.
            case AppData.CURRENT_VIEW_MODE_IS_SEASON:

                SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String currentD4 = sdf4.format(Calendar.getInstance().getTime());
                currentD4 += " " + "23:59:59";
                Integer endIndexHalf = calculateIndex(currentD4);
                // Negative until early April in a normal year.
                Integer startIndexHalf = endIndexHalf - 4464;
                
                // Same tail-then-head layout as the week and month views.
                if(startIndexHalf < 0){
                    
                    long endhalf = endIndexHalf * 30L * 60L * 1000L;
                    long timelagHalf = (sensor.samples.size() - 1) * 30L * 60L * 1000L + endhalf;
                    maxX = timelagHalf;
                    minX = 1;
                    minY = 0;
                    maxY = 0;
                    int flagHalf = 0;
                    
                    for(int i = (sensor.samples.size() + startIndexHalf); i < sensor.samples.size(); i++ ){
                        if(sensor.totalSamples.get(i) == -1)
                            continue;


                        // Logs each valid tail slot and its totalSamples entry under the tag
                        // "MYTAG"; only this loop logs.
                        Log.d("MYTAG", "tempSensor total samples[" + i + "] -> [" + sensor.totalSamples.get(i) + "]");
                        long xLabelAux = i * 30L * 60L * 1000L;

                        double value = sensor.samples.get(i);

                        if ((sensor.iSensorTypeID == 2) || (sensor.iSensorTypeID == 5) || (sensor.iSensorTypeID == 6)) {
                            value = tempWithTheCorrectUnits(value);
                        }

                        adjustedValue = adjustValue(value, sensor);

                        if (adjustedValue < minY) {
                            minY = adjustedValue;
                        }

                        if (adjustedValue > maxY) {
                            maxY = adjustedValue;
                        }

                        if (flagHalf == 0){
                            minX = xLabelAux;
                            minY = adjustedValue;
                            maxY = adjustedValue;
                            flagHalf = 1;
                        }
                        sampleChart.addPoint(xLabelAux, adjustedValue);
                    }
                    // Head entries are placed after the tail by shifting them samples.size()
                    // slots.
                    for (int i = 0; i < endIndexHalf; i++)
                    {
                        if (sensor.totalSamples.get(i) == -1)
                            continue;

                        long xLabelAux = (sensor.samples.size() - 1 + i + 1) * 30L * 60L * 1000L;

                        double value = sensor.samples.get(i);

                        if ((sensor.iSensorTypeID == 2) || (sensor.iSensorTypeID == 5) || (sensor.iSensorTypeID == 6)) {
                            value = tempWithTheCorrectUnits(value);
                        }

                        adjustedValue = adjustValue(value, sensor);

                        if (flagHalf == 0){
                            minY = adjustedValue;
                            maxY = adjustedValue;
                            minX = (sensor.samples.size() + startIndexHalf) * 30L * 60L * 1000L;
                            flagHalf = 1;
                        }

                        if (adjustedValue < minY) {
                            minY = adjustedValue;
                        }

                        if (adjustedValue > maxY) {
                            maxY = adjustedValue;
                        }
                        sampleChart.addPoint(xLabelAux, adjustedValue);
                    }
                }else {
                    
                    // A plain window of 4464 slots, read directly.
                    long starthalf = (startIndexHalf * 30L * 60L * 1000L);
                    minX = starthalf;
                    minY = 0;
                    maxY = 0;
                    long endhalf = endIndexHalf * 30L * 60L * 1000L;
                    maxX = endhalf;
                    
                    int flagHalf = 0;
                    for (int i = startIndexHalf; i < endIndexHalf; i++) {
                        if (sensor.totalSamples.get(i) == -1)
                            continue;

                        long xLabelAux = i * 30L * 60L * 1000L;

                        double value = sensor.samples.get(i);

                        if ((sensor.iSensorTypeID == 2) || (sensor.iSensorTypeID == 5) || (sensor.iSensorTypeID == 6)) {
                            value = tempWithTheCorrectUnits(value);
                        }

                        adjustedValue = adjustValue(value, sensor);

                        if (adjustedValue < minY) {
                            minY = adjustedValue;
                        }

                        if (adjustedValue > maxY) {
                            maxY = adjustedValue;
                        }
                        if (flagHalf == 0){
                            minY = adjustedValue;
                            maxY = adjustedValue;
                            flagHalf = 1;
                        }
                        sampleChart.addPoint(xLabelAux, adjustedValue);
                    }
                }
                    break;
        }

        // This is the value of the last slot processed in the last loop that ran, not necessarily
        // the newest slot.
        measureCurrent = adjustedValue;
        measureMax = maxY;
        measureMin = minY;

        // Keeps the x span nonzero so that the axis steps computed from (maxX − minX) are not
        // zero. The span is widened by 86,400.
        if (maxX == minX)
            maxX = minX + 24.0 * 60.0 * 60.0;


        // default min and max scale
        if (maxY - minY<0.001) {
            // A flat or empty series falls back to the typical-scale fields.
            minY=dTypicalMinScale;
            maxY=dTypicalMaxScale;
        }
    }

    /**
     * Builds the graph and chart, fills the chart from aSensor, and sets bounds and axis steps
     * from the current view mode in appData.
     */
    public SensorChart(GuinchoKit pGuinchoKit,  AppData pAppData, cSensor aSensor, RelativeLayout rl, int pSX, int pSY, int viewMode, cChartView pDelegate) {
        super(pGuinchoKit.appContext);

        delegate=pDelegate;

        appData = pAppData;

        guinchoKit = pGuinchoKit;

        sensorChart_sx = pSX;

        sensorChart_sy = pSY;

        // Configures a graph in time mode 1 with empty titles and legends, no secondary axis, and
        // white legends on black.
        sampleGraph = new cGraph(1, guinchoKit);
        sampleGraph.delegate=delegate;
        sampleGraph.appData=appData;
        sampleGraph.timeMode=1;
        sampleGraph.title = new String("");
        sampleGraph.subTitle = new String("");
        sampleGraph.xAxis.legend = new String("");
        sampleGraph.yAxis.legend = new String("");
        sampleGraph.ySecondaryAxis.legend = new String("");
        sampleGraph.showSecondaryAxis = 0;
        sampleGraph.backgroundColor=Color.BLACK;
        sampleGraph.legendColor = Color.WHITE;

        sampleChart = new cChart();
        // Has to run before the setBounds calls below, because it produces minX and maxX.
        autoScaleAndAddPoints(aSensor, sampleChart);
        sampleChart.chartType = cChart.lineChart;
        sampleChart.lineColor = Color.WHITE;

        sampleGraph.charts[0]=sampleChart;


        // This and the next assignment make the graph's Y bounds always the sensor type's typical
        // scale, not the data. The data range survives only in measureMin/measureMax.
        minY = appData.getMinTypicalScale(aSensor.iSensorTypeID);

        maxY = appData.getMaxTypicalScale(aSensor.iSensorTypeID);



        // The X tick step is span/N. Day: 86,400,000 / 6 gives 4-hour steps. Week: 336 slots / 7
        // gives one day. Month: 1488 / 4 gives 372 slots. Season: 4464 / 6 gives 744 slots. The Y
        // step is always half the range. A mode not listed leaves the graph without bounds.
        switch (appData.getCurrentGraphicsViewMode()) {

            case AppData.CURRENT_VIEW_MODE_IS_DAY:

                sampleGraph.setBounds(minX, minY, maxX, maxY);
                sampleGraph.setXAxis(minX, (maxX - minX)/6.0, (maxX - minX)/6.0);
                sampleGraph.setYAxis(minY, (maxY - minY) / 2.0, (maxY - minY) / 2.0);
                break;


            case AppData.CURRENT_VIEW_MODE_IS_WEEK:
                sampleGraph.setBounds(minX, minY, maxX, maxY);
                sampleGraph.setXAxis(minX, (maxX - minX)/7.0, (maxX - minX)/7.0);
                sampleGraph.setYAxis(minY, (maxY - minY) / 2.0, (maxY - minY) / 2.0);
                break;

            case AppData.CURRENT_VIEW_MODE_IS_MONTH:

                sampleGraph.setBounds(minX, minY, maxX, maxY);
                sampleGraph.setXAxis(minX, (maxX - minX)/4.0, (maxX - minX)/4.0);
                sampleGraph.setYAxis(minY, (maxY - minY) / 2.0, (maxY - minY) / 2.0);
                break;

            case AppData.CURRENT_VIEW_MODE_IS_SEASON:

                sampleGraph.setBounds(minX, minY, maxX, maxY);
                sampleGraph.setXAxis(minX, (maxX - minX)/6.0, (maxX - minX)/6.0);
                sampleGraph.setYAxis(minY, (maxY - minY) / 2.0, (maxY - minY) / 2.0);
                break;

        }




    }

    /**
     * A raw -1 maps to 0 before any unit choice. Metric values pass through unchanged; otherwise
     * Celsius becomes Fahrenheit, so 20 gives 68.
     */
    double tempWithTheCorrectUnits(double temperature){

        double v;

        if (temperature == -1)
            v = 0;
        else {
            if (appData.isMetric)
                v = temperature;
            else
                v = temperature * 1.8 + 32;
        }
        return v;
    }



    /**
     * All data and bounds are prepared in the constructor, so each draw only renders the graph at
     * the stored sizes.
     */
    public void onDraw(Canvas c) {

        sampleGraph.drawChart(c, sensorChart_sx,  sensorChart_sy);

    }



    /**
     * Returns its input unchanged. Every plotted value and both range comparisons pass through it.
     */
    double adjustValue(double aValue, cSensor aSensor)
    {
        return aValue;
    }



}
