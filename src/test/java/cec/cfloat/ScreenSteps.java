package cec.cfloat;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cfloatserver.CFloatServer;

import org.robolectric.shadows.ShadowAlertDialog;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

/** Steps through the welcome, Monitoring and Settings screens for MonitoringTest and SettingsScreenTest. */
class ScreenSteps {

    /** AppDriver.startServer, retried while a build next door holds the gateway stand-in's fixed port 1336. */
    static CFloatServer startServer(String... extraLines) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                return AppDriver.startServer(extraLines);
            } catch (BindException busy) {
                if (tries == 240) throw busy;
                Thread.sleep(500);
            }
        }
    }

    /** From the welcome screen to Monitoring as the app's code does: gWelcomeScreen is a placeholder still being
     *  written, and its Monitoring button will call changeToNewScreen(2003, 2001). */
    static gMonitoringScreen openMonitoring(MainActivity activity) {
        activity.appData.delegate.changeToNewScreen(2003, 2001);
        AppDriver.idle();
        return activity.appData.monitoringScreenView;
    }

    /** From the welcome screen to Settings as the app's code does: gWelcomeScreen is a placeholder still being
     *  written, and its Settings button will call changeToNewScreen(2004, 2001). */
    static gSettingsScreen openSettings(MainActivity activity) {
        activity.appData.delegate.changeToNewScreen(2004, 2001);
        AppDriver.idle();
        return activity.appData.settingsScreenView;
    }

    /** Waits until s=1020 and s=1032 are done: the Charts button shows then. */
    static boolean measuresShown(gMonitoringScreen monitoring) {
        return AppDriver.waitFor(() -> monitoring.chartsImageView != null
                && monitoring.chartsImageView.imageView.getVisibility() == View.VISIBLE);
    }

    static void back(MainActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
    }

    /** What the user sees: AppDriver.visible, leaving out what is transparent or scrolled or moved off the screen. */
    static List<String> shows(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f || !view.getGlobalVisibleRect(new Rect()))
            return out;
        if (!(view instanceof ViewGroup)) return AppDriver.visible(view);
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) out.addAll(shows(group.getChildAt(i)));
        return out;
    }

    static List<String> shows(MainActivity activity) {
        AppDriver.idle();
        return shows(activity.getWindow().getDecorView());
    }

    /** Taps what shows a text or an image ("@name") on the screen: the first such view, or the nearest view
     *  around it that takes taps, as a finger would. */
    static void tap(MainActivity activity, String what) {
        View view = find(activity.getWindow().getDecorView(), what);
        if (view == null) throw new AssertionError("not on the screen: " + what + " in " + shows(activity));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        AppDriver.click(view);
    }

    private static View find(View view, String what) {
        if (shows(view).isEmpty()) return null;
        if (!(view instanceof ViewGroup)) return shows(view).equals(List.of(what)) ? view : null;
        ViewGroup group = (ViewGroup) view;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View found = find(group.getChildAt(i), what);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the button with this text on the dialog the app shows last. */
    static void answer(String button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
            if (dialog.getButton(which) != null && button.contentEquals(dialog.getButton(which).getText())) {
                AppDriver.click(dialog.getButton(which));
                return;
            }
        throw new AssertionError("no button " + button);
    }

    /** The log-out icon on the Settings screen's Account row, and "Yes". */
    static void logOut(MainActivity activity) {
        gSettingsScreen settings = openSettings(activity);
        AppDriver.waitFor(() -> settings.gradientButtonImageView.imageView.getVisibility() == View.VISIBLE);
        tap(activity, "@log_out_button_2x");
        answer("Yes");
    }
}
