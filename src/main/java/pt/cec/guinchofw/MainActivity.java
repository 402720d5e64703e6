/*
 * Measures the device screen and writes the results into the shared GuinchoKit object that the
 * framework's view classes read their sizes from. checkDevice fills in the screen size,
 * orientation flags, dpi, phone and tablet flags, a height reduced by the status bar, the density
 * multiplier and an image scale. It calls getStatusBarHeight and isTablet as helpers. myGuinchoKit
 * must be assigned before checkDevice runs, because every step writes through it; onCreate only
 * logs.
 */
package pt.cec.guinchofw;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

public class MainActivity extends Activity {
	/**
	 * Shared state object that checkDevice fills. Nothing in this class assigns it, so it must be
	 * set before checkDevice, or the first log call throws NullPointerException.
	 */
	public GuinchoKit myGuinchoKit;
	String LOG_TAG = "GuinchoFw";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// this is just log begin messages
		log("begin FE Activity");
	}

	public void log(String message) {
		Log.v(LOG_TAG, message);
	}

	/**
	 * The order of steps matters. Orientation is decided from the raw size, before the status bar
	 * is subtracted. screenScale is decided last, from the final width.
	 */
	public void checkDevice() {
		myGuinchoKit.log("checkDevice: Build.VERSION.RELEASE:"
				+ Build.VERSION.RELEASE + "  |  Build.VERSION.SDK_INT:"
				+ Build.VERSION.SDK_INT);

		// discover the dimensions of the screen
		Display display = getWindowManager().getDefaultDisplay();
		// On API 17 and up, the stored size comes from getSize, the area available to the app.
		// getRealSize is only logged, for comparison.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point size = new Point();
			display.getSize(size);
			Point realSize = new Point();
			display.getRealSize(realSize);

			myGuinchoKit.screenHeight = size.y;
			myGuinchoKit.screenWidth = size.x;
			myGuinchoKit
					.log("guincgoFw:checkDevice: deprecated methods -> Screen width:"
							+ myGuinchoKit.screenWidth
							+ "\t Screen height:"
							+ myGuinchoKit.screenHeight);
			myGuinchoKit.log("guincgoFw:checkDevice: new methods getSize  -> width:"
					+ size.x + "\t Screen height:" + size.y);
			myGuinchoKit
					.log("guincgoFw:checkDevice: new methods getRealSize -> width:"
							+ realSize.x + "\t Screen height:" + realSize.y);

		} else {
			// Before API 17, the deprecated getWidth and getHeight calls give the size.
			myGuinchoKit.screenWidth = display.getWidth();
			myGuinchoKit.screenHeight = display.getHeight();
		}

		// The test is a strict less-than, so a square screen counts as portrait. For example, 1280
		// x 720 gives landscape.
		if (myGuinchoKit.screenHeight < myGuinchoKit.screenWidth) {
			myGuinchoKit.isPortrait = false;
			myGuinchoKit.isLandscape = true;
		} else {
			myGuinchoKit.isPortrait = true;
			myGuinchoKit.isLandscape = false;
		}

		// checking for density
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		myGuinchoKit.xDpi = displayMetrics.xdpi;
		myGuinchoKit.yDpi = displayMetrics.ydpi;
		myGuinchoKit.log("guincgoFw:checkDevice: xDpi:" + myGuinchoKit.xDpi
				+ "\t yDPi" + myGuinchoKit.yDpi);
		// This switch only logs. Densities other than low, medium and high produce no log line.
		switch (displayMetrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			myGuinchoKit.log("DENSITY_HIGH");
			break;

		case DisplayMetrics.DENSITY_LOW:
			myGuinchoKit.log("DENSITY_LOW");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			myGuinchoKit.log("DENSITY_MEDIUM");
			break;

		}

		// Check if device is phone or tablet
		switch (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {
		// The isPhone values set in this switch are replaced by the isTablet() result below; only
		// the log lines remain in effect.
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			myGuinchoKit
					.log("guincgoFw:checkDevice: SCREENLAYOUT_SIZE_LARGE");
			myGuinchoKit.isPhone = false;

			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			myGuinchoKit
					.log("guincgoFw:checkDevice: SCREENLAYOUT_SIZE_NORMAL");
			myGuinchoKit.isPhone = true;

			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			myGuinchoKit
					.log("guincgoFw:checkDevice: SCREENLAYOUT_SIZE_SMALL");
			myGuinchoKit.isPhone = true;

			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			myGuinchoKit
					.log("guincgoFw:checkDevice: SCREENLAYOUT_SIZE_XLARGE");
			myGuinchoKit.isPhone = false;

			break;
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			myGuinchoKit
					.log("guincgoFw:checkDevice: SCREENLAYOUT_SIZE_UNDEFINED");
			myGuinchoKit.isPhone = true;

			break;
		default:
			myGuinchoKit
					.log("guincgoFw:checkDevice: SCREENLAYOUT NOT AVAILABLE :"
							+ (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
			myGuinchoKit.isPhone = true;

		}

		// isTablet() also sets isSmallTablet as a side effect.
		if (isTablet()) {
			myGuinchoKit.isPhone = false;
			myGuinchoKit.isTablet = true;
		}

		else {
			myGuinchoKit.isPhone = true;
			myGuinchoKit.isTablet = false;
		}

		Resources resources = getApplicationContext().getResources();
		int id = resources.getIdentifier("navigation_bar_height", "dimen",
				"android");
		// An id of 0 means the platform defines no navigation_bar_height dimen. The height is only
		// logged either way.
		if (id > 0) {
			myGuinchoKit
					.log("guincgoFw:checkDevice: Check device: navigation bar height:"
							+ resources.getDimensionPixelSize(id));
		} else {
			myGuinchoKit
					.log("guincgoFw:checkDevice: Check Device: navigation bar not found...");
		}

		// tablets on API 15 or lower keep the full screen height
		if (!(isTablet()) || Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// statusBarHeight must be filled before the subtraction below. For example, a height
			// of 1280 and a status bar of 50 leave 1230. isTablet() runs again in the condition
			// above and reassigns isSmallTablet.
			getStatusBarHeight();
			myGuinchoKit.screenHeight = myGuinchoKit.screenHeight
					- myGuinchoKit.statusBarHeight;
		}

		// For example, a density of 2.0 gives scaledPx = 20 * 2.0 = 40 pixels.
		myGuinchoKit.densityMultiplier = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		myGuinchoKit.scaledPx = 20.0f * myGuinchoKit.densityMultiplier;
		myGuinchoKit.log("guincgoFw:checkDevice: Density multiplier:"
				+ myGuinchoKit.densityMultiplier);
		myGuinchoKit.log("guincgoFw:checkDevice: Scaled Px:"
				+ myGuinchoKit.scaledPx);

		// This uses the height after the status bar is removed, so a 360-pixel screen with a
		// 38-pixel bar (322) is flagged.
		if (myGuinchoKit.screenHeight < 330) {
			myGuinchoKit.xSmallScreen = true;
		}

		// check if need to scale image
		myGuinchoKit.screenScale = 1;

		// The isRetina flags are only ever set to true here, never reset. screenScale moves off 1
		// only on screens of 200 xDpi or less that are narrower than 320 pixels. For example, a
		// width of 240 gives 320 / 240 ≈ 1.33.
		if (myGuinchoKit.xDpi > 400) {
			myGuinchoKit.isRetina2 = true;
		} else if (myGuinchoKit.xDpi > 200) {

			myGuinchoKit.isRetina = true;
		} else {
			if (myGuinchoKit.screenWidth < 320)
				myGuinchoKit.screenScale = (double) 320 / myGuinchoKit.screenWidth;

		}
		myGuinchoKit.log("guincgoFw:checkDevice:  screenScale:"
				+ myGuinchoKit.screenScale);
		myGuinchoKit.log("guincgoFw:checkDevice:  isRetina:"
				+ myGuinchoKit.isRetina + " xDpi:" + myGuinchoKit.xDpi);
		myGuinchoKit.log("guincgoFw:checkDevice:  Final screen size:"
				+ myGuinchoKit.screenWidth + " x " + myGuinchoKit.screenHeight);
	}

	/**
	 * Fills statusBarHeight from a table keyed on densityDpi, with 25 for any unlisted density.
	 * The value is then replaced by the platform's status_bar_height dimen when that resource
	 * exists.
	 */
	void getStatusBarHeight() {

		DisplayMetrics displayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		switch (displayMetrics.densityDpi) {

		case DisplayMetrics.DENSITY_HIGH:
			myGuinchoKit.statusBarHeight = 38;
			myGuinchoKit.log("DENSITY_HIGH");
			break;

		case DisplayMetrics.DENSITY_LOW:
			myGuinchoKit.statusBarHeight = 19;
			myGuinchoKit.log("DENSITY_LOW");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			myGuinchoKit.statusBarHeight = 25;
			myGuinchoKit.log("DENSITY_MEDIUM");
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			myGuinchoKit.statusBarHeight = 50;
			myGuinchoKit.log("DENSITY_HIGH");
			break;

		default:
			myGuinchoKit.statusBarHeight = 25;
			myGuinchoKit.log(displayMetrics.densityDpi + " DEFAULT");
			break;
		}
		myGuinchoKit.log("guincgoFw displayMetrics.densityDpi:"
				+ displayMetrics.densityDpi + " -> statusBarHeight:"
				+ myGuinchoKit.statusBarHeight);
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			myGuinchoKit.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			myGuinchoKit.log("Status bar height ->" + myGuinchoKit.statusBarHeight);
		} else {
			myGuinchoKit.log("No status bar!");
		}

		return;

	}

	/**
	 * Estimates the diagonal in inches as pixels divided by densityDpi, not by the measured xdpi
	 * and ydpi. For example, 1280 x 800 at 160 dpi gives x = 8, y = 5 and a diagonal of about
	 * 9.43, so the device is a tablet.
	 */
	private boolean isTablet() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		double x = (double) dm.widthPixels / dm.densityDpi;
		double y = (double) dm.heightPixels / dm.densityDpi;
		double screenDiagonal = Math.sqrt((x * x) + (y * y));

		myGuinchoKit.log("guincgoFw: screenDiagonal:" + screenDiagonal
				+ " -> " + (screenDiagonal > 7));

		myGuinchoKit.isSmallTablet = false;
		// The threshold is 6 inches or more, so isSmallTablet is also true for every device that
		// counts as a tablet, not only for those from 6 to 7 inches.
		if (screenDiagonal >= 6) {
			myGuinchoKit.isSmallTablet = true;
		}

		return (screenDiagonal > 7);

	}

}
