package cec.cfloat;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps through the welcome, Monitoring and Settings screens for MonitoringTest and SettingsScreenTest. */
class ScreenSteps {

    /** From the welcome screen to Monitoring with its Monitoring button. */
    static gMonitoringScreen openMonitoring(MainActivity activity) {
        AppDriver.click(activity.appData.welcomeScreenView.monitorIconImageView.imageView);
        return activity.appData.monitoringScreenView;
    }

    /** From the welcome screen to Settings with its Settings button. */
    static gSettingsScreen openSettings(MainActivity activity) {
        AppDriver.click(activity.appData.welcomeScreenView.settingsImageView.imageView);
        return activity.appData.settingsScreenView;
    }

    /** Waits until s=1020 and s=1032 are done: the Charts button shows then. */
    static boolean measuresShown(gMonitoringScreen monitoring) {
        // chartsImageView is null until the screen builds it, so it is checked before its
        // visibility.
        return AppDriver.waitFor(() -> monitoring.chartsImageView != null
                && monitoring.chartsImageView.imageView.getVisibility() == View.VISIBLE);
    }

    /** What the user sees: AppDriver.visible, leaving out what is transparent or scrolled or moved off the screen. */
    static List<String> shows(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE, fully transparent or entirely off the screen hides its whole
        // subtree: its children are not read.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f || !view.getGlobalVisibleRect(new Rect()))
            return out;
        // Leaves are read by AppDriver.visible; groups only collect their children's texts.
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
        // An empty shows() prunes hidden subtrees before any match is tried.
        if (shows(view).isEmpty()) return null;
        // Only a leaf showing exactly this one text matches: a group never does.
        if (!(view instanceof ViewGroup)) return shows(view).equals(List.of(what)) ? view : null;
        ViewGroup group = (ViewGroup) view;
        // Last child first: it is drawn on top, so where views overlap the one a finger would hit
        // is found.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View found = find(group.getChildAt(i), what);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the button with this text on the dialog the app shows last. */
    static void answer(String button) {
        // Throws if no dialog was shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // getText is a CharSequence, so its content is compared, not the object.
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
        // The wait's result is not checked: tap below fails with the screen's texts if the icon
        // never shows.
        AppDriver.waitFor(() -> settings.gradientButtonImageView.imageView.getVisibility() == View.VISIBLE);
        tap(activity, "@log_out_button_2x");
        answer("Yes");
    }
}
