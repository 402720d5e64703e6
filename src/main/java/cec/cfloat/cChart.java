/*
 * Holds one plotted series in fixed-size parallel arrays together with its drawing style.
 * SensorChart fills it through addPoint and hands it to a cGraph.
 */
package cec.cfloat;

import android.graphics.Color;

class cChart
{
    static final int barChart = 1;
    static final int lineChart = 2;
    int chartType;


    /**
     * 24 × 31 × 6 = 4464 points, which matches SensorChart's longest window.
     */
    int maxValues = 24 * 31 * 6;
    double [] xValues = new double[maxValues];
    double [] yValues = new double[maxValues];
    String [] xLabels = new String[maxValues];
    int countValues = 0;
    String legend;

    int primaryAxis = 1;
    int secondaryAxis = 2;
    int axis = primaryAxis;

    int lineColor = Color.BLACK;
    int barFillColor;
    int symbolColor = Color.BLACK;

    int noSymbol = 0;
    int filledCircle = 0;
    int plusSymbol = 1;
    int timesSymbol = 2;
    int chartSymbol = noSymbol;

    double symbolSize = 6;
    float lineWidth = 1.5f;

    int backgroundColor = Color.BLACK;

    double minX, maxX;
    double minY, maxY;

    /**
     * The count never exceeds maxValues: the 4465th point replaces the 4464th, and so does every
     * later one.
     */
    void addPoint(double pX, double pY)
    {
        // once full, keep overwriting the last slot
        if (countValues==maxValues)
            countValues=maxValues-1;

        xValues[countValues] = pX;
        yValues[countValues] = pY;
        countValues++;

    }
}
