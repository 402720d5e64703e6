/*
 * Renders line series onto an Android Canvas as shaded area charts, then draws grid lines and
 * time-of-day axis labels. A caller fills the charts array, sets axis steps and bounds, and then
 * calls drawChart. drawChart sizes the plot to the canvas, can derive the X range from the data,
 * computes the pixels-per-unit scales and hands off to drawScreen. drawScreen paints the series
 * first and the grid over them. Every data-to-pixel mapping reads the shared min, max, scale and
 * margin fields, so those must be set before anything is drawn.
 */
package cec.cfloat;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pt.cec.guinchofw.GuinchoKit;

class cGraph
{
	static final float[] dash1 = {0.5f, 5};

	GuinchoKit guinchoKit;
	String title; 					// title

	/**
	 * Data range of the primary plot. minX and maxX come from setBounds or calculateXScale, maxY
	 * from setBounds or calculateYScale, and minY only from setBounds.
	 */
	double maxY;
	double minY;
	double maxX;
	double minX;
	double maxSecondaryY;
	double minSecondaryY;
	/**
	 * Pixels per data unit. They are recomputed on each drawChart from the canvas size, the
	 * margins and the ranges.
	 */
	double scaleY;
	double scaleX;
	double scaleSecondaryY;
	int createJpg;					// create a Jpeg file

	int	topMargin;
	int	bottomMargin;
	int leftMargin;
	int rightMargin;
	int	sizeX;
	int	sizeY;
	int filePosition;
	String jpgFileName;
	String scanFileName;
	int drawing;
	cChartView delegate;
	String subTitle;
	AppData appData;
	String currentDirectory;
	float	leftYLegendPos;	// left margins for the Y legends
	float  rightYLegendPos;   // right margins for the secondary Y axis legends
	int endChannel;
	int startChannel;
	int singlePass;
	int	timeMode;
	int	jpegFinished;
	int	drawFinished;

	int average;
	int	backgroundColor;
	int	chartColor;			// color of the lines
	/**
	 * Multiplier applied to X values before they are read as epoch milliseconds for the HH:mm
	 * labels; the value 1 leaves them unchanged.
	 */
	int	invertScale = 1;
	int legendX;
	int legendY;
	int legendColor;
	int legendFontSize = 10;

	int showSecondaryAxis;
	int autoScaleX;
	int autoScaleY;

	Paint paint,linePaint ;

	/**
	 * Tick layout for one axis, with ticks at start, start + majorStep, and so on. For the X and
	 * primary Y axes, a majorStep of 0 or less makes drawAxisLabels and drawGridLines skip that
	 * axis.
	 */
	class axisType
	{
		double start;
		double majorStep;
		double minorStep;
		String	legend;
	};

	axisType xAxis;
	axisType yAxis;
	axisType ySecondaryAxis;

	/**
	 * One slot per series, and the loops here skip null slots. calculateXScale and calculateYScale
	 * both seed from charts[0].xValues[0], so slot 0 must hold a series with at least one value.
	 */
	cChart[] charts;
	int chartCount;

	/**
	 * Starts with every chart slot null, zero margins, a 650x400 default size and automatic
	 * scaling on. legendX and legendY are derived from the margins only here, which gives 10,10.
	 */
	cGraph(int chartCount, GuinchoKit guinchoKit)
	{
		this.guinchoKit =guinchoKit;
		this.chartCount =chartCount;
		charts = new cChart[chartCount];
		timeMode = 0;
		jpegFinished = 0;
		drawFinished = 0;
		invertScale = 1;
		legendFontSize = 10;
		sizeX = 650;					// default image size
		sizeY = 400;
		createJpg = 0;
		leftMargin = 0;
		topMargin = 0;
		bottomMargin = 0;
		rightMargin = 0;
		subTitle = null;

		xAxis = new axisType();
		yAxis = new axisType();					// axises of the Y scale
		ySecondaryAxis = new axisType();
		showSecondaryAxis = 0;

		autoScaleX = 1;
		autoScaleY = 1;

		invertScale = 1;
		legendX = leftMargin + 10;
		legendY = topMargin + 10;
	}

	//----------------------------------------------------------------------------------------
	// convert from X coordinates to image coordinates
	//----------------------------------------------------------------------------------------
	double scaleItx(double in, int axis)
	{
		double scaleY;
		if (axis==1)
			scaleY=this.scaleY;
		else
			scaleY=this.scaleSecondaryY;
		// Maps a data X to a canvas X. For example, with minX 1000 and scaleX 0.5, an input of
		// 1200 gives leftMargin + 100.
		return (leftMargin + (in - minX) * scaleX);

	}
	//----------------------------------------------------------------------------------------
	// convert from Y coordinates to image coordinates
	//----------------------------------------------------------------------------------------
	double scaleIty(double in, int axis)
	{
		// Maps a data Y to a canvas Y, flipped because canvas Y grows downward. Axis 1 selects
		// scaleY and any other value selects scaleSecondaryY, while the offset always uses the
		// primary minY. With sizeY 400, bottomMargin 0, minY 0 and scaleY 10, the value 15 lands
		// at 400 - 150 = 250.
		double scaleY;
		if (axis==1)
			scaleY=this.scaleY;
		else
			scaleY=this.scaleSecondaryY;
		return (sizeY - bottomMargin - (in - minY) * scaleY);
	}

	/**
	 * Draws a segment between two data points with the same mappings as scaleItx and scaleIty,
	 * truncating each end to whole pixels.
	 */
	void chartLine(Canvas canvas, double x1, double y1, double x2, double y2,
				   int axis, Paint paint)
	{
		double scaleY = this.scaleY;
		if (axis==1)
			scaleY=this.scaleY;
		else
			scaleY=this.scaleSecondaryY;
		canvas.drawLine( (int)(leftMargin + (x1 - minX) * scaleX),
				(int)(sizeY - bottomMargin - (y1 - minY) * scaleY),
				(int)(leftMargin + (x2 - minX) * scaleX),
				(int)(sizeY - bottomMargin - (y2 - minY) * scaleY)
				, paint);
	}

	/**
	 * Takes the smallest and largest X over every non-null series, whatever its axis. Seeding from
	 * the first value of charts[0] keeps both bounds inside the real data.
	 */
	public void calculateXScale()
	{
		double Xmin;
		double Xmax;
		Xmin = charts[0].xValues[0];
		Xmax = charts[0].xValues[0];

		for (int i = 0; i < chartCount; i++)
		{
			if (charts[i] != null)
			{
				for (int j = 0; j < charts[i].countValues; j++)
				{
					if (charts[i].xValues[j] < Xmin)
						Xmin = charts[i].xValues[j];
					if (charts[i].xValues[j] > Xmax)
						Xmax = charts[i].xValues[j];
				}
			}
		}
		minX = Xmin;
		maxX = Xmax;

	}

	/**
	 * Rounds the largest primary-axis Y up past the next multiple of yAxis.majorStep. With a step
	 * of 10, a peak of 37 gives (int)(3.7 + 1) * 10 = 40, and an exact 40 gives 50. Because the
	 * search starts at 0, a peak below one step yields exactly majorStep. minY is left unchanged.
	 */
	public void calculateYScale()
	{
		double Xmin;
		double Xmax;
		double Ymax;
		Xmin = charts[0].xValues[0];
		Xmax = charts[0].xValues[0];
		Ymax = 0;
		for (int i = 0; i < chartCount; i++)
		{
			if (charts[i] != null && charts[i].axis == 1)
			{
				for (int j = 0; j < charts[i].countValues; j++)
				{
					if (charts[i].yValues[j] > Ymax)
						Ymax = charts[i].yValues[j];
				}
			}
		}
		if (Ymax < yAxis.majorStep)
			maxY = yAxis.majorStep;
		else
			maxY = (int) ((Ymax / yAxis.majorStep) + 1) * yAxis.majorStep;
	}

	// -----------------------------------------------------------------------------
	// draw a graph
	// -----------------------------------------------------------------------------
	public void drawCharts(Canvas canvas )
	{
		double x;
		double y;
		// For each line series, the area under the curve is filled first and the curve is then
		// stroked in 3-pixel white. This needs paint and linePaint from drawChart, and the final
		// call passes this graph to delegate, so delegate must be set.
		for (int i = 0; i < chartCount; i++)
		{
			if (charts[i] != null && charts[i].chartType == cChart.lineChart)
			{
				{
					paint.setColor((charts[i].lineColor));
					paint.setStrokeWidth(charts[i].lineWidth);

					x = charts[i].xValues[0];
					y = charts[i].yValues[0];

					// Vertical gradient running from the canvas top down to the baseline, in white
					// fading from alpha 180 to alpha 20.
					paint.setShader( new LinearGradient(0,0,0,(float)scaleIty(minY,charts[i].axis), Color.argb(180,255,255,255),   Color.argb(20,255,255,255), Shader.TileMode.MIRROR));
					Path fillPath = new Path();
					// The fill polygon starts on the minY baseline under the first point, follows
					// every point, drops back to the baseline under the last point and then
					// closes. The shading therefore sits between the curve and minY.
					fillPath.moveTo((float)scaleItx(x, charts[i].axis),(float)scaleIty(minY, charts[i].axis));
					for( int j=0;j<charts[i].countValues;j++)
					{
						x = charts[i].xValues[j];
						y = charts[i].yValues[j];

						fillPath.lineTo((float)scaleItx(x, charts[i].axis),	(float)scaleIty(y, charts[i].axis));
					}
					fillPath.lineTo((float)scaleItx(x, charts[i].axis),(float)scaleIty(minY, charts[i].axis));
					fillPath.close();
					canvas.drawPath(fillPath, paint);

					linePaint.setColor(Color.WHITE);
					linePaint.setStrokeWidth(3);
					linePaint.setStyle(Paint.Style.STROKE);

					x = charts[i].xValues[0];
					y = charts[i].yValues[0];


					Path path = new Path();

					path.moveTo((float)scaleItx(x, charts[i].axis),	(float)scaleIty(y, charts[i].axis));
					for( int j=0;j<charts[i].countValues;j++)
					{
						x = charts[i].xValues[j];
						y = charts[i].yValues[j];

						path.lineTo((float)scaleItx(x, charts[i].axis),	(float)scaleIty(y, charts[i].axis));
					}

					canvas.drawPath(path,linePaint);

				}

			}
		}
		delegate.updateAxis(this);
	}

	//----------------------------------------------------------------------------------------
	// calculate the maximum size of the vertical lables
	//----------------------------------------------------------------------------------------
	public void calculateHorizontalMargins(Canvas canvas)
	{
		{
			double j;
			float mLabel1 = 0; // margin for left labels
			float mLabel2 = 0 ;  // margin for right lables

			// Measures the widest primary tick label at text size 12 and, when the secondary axis
			// is shown, the widest secondary one, then adds 5 pixels to each width. Labels are
			// measured in String.valueOf form (for example "10.0"), and the measurement uses the
			// paint made by drawChart.
			paint.setTextSize(12);
			for (j = yAxis.start; j <= maxY; j += yAxis.majorStep)
			{
				String s=String.valueOf(j);
				if (paint.measureText(s) > mLabel1)
					mLabel1 = paint.measureText(s);
			}
			if (showSecondaryAxis == 1)
			{
				for (j = ySecondaryAxis.start; j <= maxSecondaryY; j += ySecondaryAxis.majorStep)
				{
					String s= String.valueOf(j);
					if (paint.measureText(s) > mLabel2)
						mLabel2 =  paint.measureText(s);
				}
			}

			leftYLegendPos = mLabel1 + 5;
			rightYLegendPos = mLabel2 + 5;
		}
	}

	/**
	 * Draws the tick labels with its own black Paint at text size 12.
	 */
	public void drawAxisLabels(Canvas canvas)
	{

		Paint paint= new Paint();
		paint.setTextSize(12);
		paint.setColor(Color.BLACK);

		double j;
		if (xAxis.majorStep > 0.0)
		{
			// Each X tick, multiplied by invertScale, is read as epoch milliseconds and shown as
			// HH:mm in the default time zone. The canvas is rotated 90 degrees about a point just
			// below the tick, so the text runs downward.
			for (j = xAxis.start; j <= maxX; j += xAxis.majorStep)
			{
				Calendar localCalendar= Calendar.getInstance();
				SimpleDateFormat outputFormat= new SimpleDateFormat("HH:mm");
				localCalendar.setTimeInMillis((long)j*invertScale);
				String date = outputFormat.format(localCalendar.getTime());
				canvas.save();
				double x = leftMargin + (j - minX) * scaleX;
				double y = sizeY-bottomMargin+12;

				canvas.rotate(90,(float)x, (float)y);
				this.paint.setColor(legendColor);
				// Shifts the rotated text along its baseline by minus its measured width plus xDpi
				// * 3.5 / 25.4, that is, 3.5 mm expressed in inches and multiplied by xDpi.
				canvas.drawText(date,(int) (x  -this.paint.measureText(date) + guinchoKit.xDpi * (3.5 / 25.4)), (int) (y+2), paint);
				canvas.restore();
			}
		}

		if (yAxis.majorStep > 0.0)
		{
			// Runs one majorStep past maxY. The "#.#" format prints at most one decimal, so 20.0
			// shows as 20 and 2.5 as 2.5.
			for (j = yAxis.start; j <= maxY+ yAxis.majorStep; j += yAxis.majorStep)
			{
				DecimalFormat decim = new DecimalFormat("#.#");
				String label= decim.format(j);

				// The label sits 10 pixels below its grid line; if that is below the plot bottom,
				// it moves to 2 pixels above the line. With sizeY 400, bottomMargin 0 and minY 0,
				// j = 0 gives 410, so 398 is used, and j = 10 at scaleY 10 gives 310.
				double y = sizeY -bottomMargin + 12 - 2 - (j - minY) * scaleY;
				if(y>(sizeY-bottomMargin))
					y = sizeY -bottomMargin - 2 - (j - minY) * scaleY;

				canvas.drawText(label, leftMargin+3, (int) y, paint);

			}
		}

		if (showSecondaryAxis == 1)
		{
			for (j = ySecondaryAxis.start; j <= maxSecondaryY; j += ySecondaryAxis.majorStep)
			{

				// Secondary labels sit just right of the plot area, in String.valueOf form such as
				// "5.0".
				canvas.drawText( String.valueOf(j), sizeX-rightMargin+ 1,
						(int) (sizeY - bottomMargin + 12 - 2 - (j - minSecondaryY) * scaleSecondaryY)
						, paint);
			}
		}
	}


	void drawGridLines(Canvas canvas)
	{
		Paint paint= new Paint();
		paint.setStrokeWidth(1);
		paint.setColor(Color.argb(200,255,255,255));
		if (xAxis.majorStep > 0.0)
		{
			// Skips the first tick and any tick within half a step of maxX. For example, start 0,
			// step 10 and maxX 40 draw lines at 10, 20 and 30, because 40 exceeds 35.
			for (double j = xAxis.start + xAxis.majorStep; j <= maxX- (xAxis.majorStep * 0.5); j += xAxis.majorStep)
			{
				chartLine(canvas,j, minY, j,maxY, 1,paint);
			}
			// The left and right canvas edges are drawn only when the X axis has a step; the top
			// and bottom edges only when the Y axis has one.
			canvas.drawLine(0, 0, 0, sizeY - 1,paint);
			canvas.drawLine(sizeX - 1, 0, sizeX - 1, sizeY,paint);
		}
		if (yAxis.majorStep > 0.0)
		{
			for (double j = yAxis.start + yAxis.majorStep; j <= maxY - (yAxis.majorStep * 0.5); j += yAxis.majorStep)
			{
				chartLine(canvas,minX, j, maxX, j, 1,paint);
			}
			canvas.drawLine(0, 0, sizeX, 0, paint);
			canvas.drawLine(0, sizeY - 1, sizeX, sizeY - 1, paint);
		}
	}

	// -----------------------------------------------------------------------------------------
	// draws all layers on the screen
	// -----------------------------------------------------------------------------------------

	private void drawScreen(Canvas canvas)
	{
		// Zeroes the top and bottom margins and recomputes scaleX and scaleY with them, so these
		// values replace the ones drawChart computed. It then fills a rectangle in color 0
		// (transparent) and draws the series before the grid, which keeps the grid lines on top.
		topMargin =  29;
		topMargin = 0;
		bottomMargin = 29;
		bottomMargin = 0;

		scaleX = (sizeX - leftMargin - rightMargin)/ (maxX - minX);
		scaleY = (sizeY - topMargin - bottomMargin)/ (maxY - minY);

		paint.setColor(0);
		canvas.drawRect(0,0,sizeX,sizeY,paint );
		drawCharts(canvas);

		paint.setColor(Color.BLACK);
		drawGridLines(canvas);
	}

	//----------------------------------------------------------------------------------------
	// establish the boundaries
	//----------------------------------------------------------------------------------------
	void setBounds(double minX, double minY, double maxX, double maxY)
	{
		// Fixes the plotted ranges and turns automatic scaling off, so drawChart keeps these X
		// bounds instead of rescanning the data.
		autoScaleX = 0;
		autoScaleY = 0;

		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	//----------------------------------------------------------------------------------------
	// establish the boundaries of the secondary Y axes
	//----------------------------------------------------------------------------------------
	public void setBoundsSecondary(double minX, double minY, double maxX, double maxY)
	{
		// Stores only the secondary Y range; drawChart turns this range into scaleSecondaryY.
		this.minSecondaryY = minY;
		this.maxSecondaryY = maxY;
	}

	//----------------------------------------------------------------------------------------
	// establish the parameters of the X axis
	//----------------------------------------------------------------------------------------
	void setXAxis(double start, double majorStep, double minorStep)
	{
		xAxis.start = start;
		xAxis.majorStep = majorStep;
		xAxis.minorStep = minorStep;
	}

	//----------------------------------------------------------------------------------------
	// establish the parameters of the Y axis
	//----------------------------------------------------------------------------------------
	void setYAxis(double start, double majorStep, double minorStep)
	{
		// yAxis.majorStep also drives the rounding in calculateYScale, so set it before that
		// method runs.
		yAxis.start = start;
		yAxis.majorStep = majorStep;
		yAxis.minorStep = minorStep;
	}

	//----------------------------------------------------------------------------------------
	// establish the parameters of the secondary Y axis
	//----------------------------------------------------------------------------------------
	public void setSecondaryYAxis(double start, double majorStep, double minorStep)
	{
		ySecondaryAxis.start = start;
		ySecondaryAxis.majorStep = majorStep;
		ySecondaryAxis.minorStep = minorStep;
	}

// ---------------------------------------------------------------------------------------------
// time stamp as yyyy-MM-dd HH:mm:ss
// ---------------------------------------------------------------------------------------------

	String timeStamp()
	{
		// Formats the current time in the default time zone and locale.
		Calendar localCalendar= Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String date = sdf.format(localCalendar.getTime());
		return(date);
	}

	// ---------------------------------------------------------------------------------------------
	// output screen chart
	// ---------------------------------------------------------------------------------------------

	void drawChart(Canvas screen,int width, int height)
	{

		// Entry point for drawing. Each call creates fresh Paints and sizes the graph to the given
		// width and height. It then derives the X range when autoScaleX is 1 and computes the
		// scales; for example, width 650 with zero margins over an X span of 3,250,000 gives
		// scaleX 0.0002. A zero-width range gives Infinity or NaN from the double division rather
		// than throwing.
		paint = new Paint();
		linePaint = new Paint();

		sizeY= (int) ( height - guinchoKit.xDpi * (3.5 / 25.4));
		sizeX= (int) (width - guinchoKit.xDpi * (2 / 25.4));
		sizeX=width;
		sizeY=height;
		// Only the X range is automatic here, so maxY must already come from setBounds or
		// calculateYScale.
		if(autoScaleX==1)
			calculateXScale();
		scaleX = (sizeX - leftMargin - rightMargin) / (maxX - minX);
		scaleY = (sizeY - topMargin - bottomMargin) / (maxY - minY);
		scaleSecondaryY = (sizeY - topMargin - bottomMargin) / (maxSecondaryY - minSecondaryY);
		createJpg = 0;
		drawScreen(screen);
	}


}
