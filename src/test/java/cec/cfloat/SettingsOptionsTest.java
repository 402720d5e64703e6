package cec.cfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsOptionsTest {

    MainActivity activity;
    AppData appData;

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void waterTreatmentIsSavedRelabelledAndSent() throws Exception {
        openSettings();
        assertTrue(AppDriver.visible(option(2006).container).contains("Salt"));
        open(2006);
        AppDriver.click(rowOf(appData.currentOptionScreen.container, "Chlorine"));
        AppDriver.click(appData.currentOptionScreen.okImageView.imageView);
        assertFalse(appData.isInSettingsOptionScreen);
        assertTrue(AppDriver.visible(option(2006).container).contains("Chlorine"));
        assertFalse(prefs().getBoolean("4711_isSalt", true));
        assertTrue(AppDriver.waitFor(() -> AppDriver.server.systemSettings("4711").poolType() == 0));
    }

    @Test
    public void unitsSwitchedShowInMonitoring() throws Exception {
        openSettings();
        assertTrue(AppDriver.visible(option(2009).container).contains("Imperial"));
        open(2009);
        AppDriver.click(rowOf(appData.currentOptionScreen.container, "Metric"));
        AppDriver.click(appData.currentOptionScreen.okImageView.imageView);
        assertTrue(AppDriver.visible(option(2009).container).contains("Metric"));
        assertTrue(prefs().getBoolean("4711_isMetric", false));
        activity.changeToNewScreen(2003, 2004);
        // the water temperature of the data file, 25.6 °C, in Celsius rather than 78.08 °F
        assertTrue(AppDriver.waitFor(() -> AppDriver.visible(appData.monitoringScreenView.cView.container).contains("25.60")));
    }

    @Test
    public void alarmsAreToggledAndKeptAndTheSoundTestReachesTheGateway() throws Exception {
        openSettings();
        open(2008);
        gAlarm motionDetection = appData.currentSystem.listOfAlarms.get(0);
        AppDriver.click(motionDetection.container);
        AppDriver.click(appData.currentOptionScreen.okImageView.imageView);
        assertFalse(motionDetection.alarmIsOn);
        assertFalse(prefs().getBoolean("4711_isActivityDetected", true));

        open(2008);
        assertTrue(AppDriver.visible(motionDetection.container).contains("@icons_validation_circle_2x"));
        View soundTest = appData.currentSystem.listOfAlarms.get(2).container;
        AppDriver.click(soundTest);
        assertTrue(waitWithTimers(() -> "The gateway answered the test.".equals(AppDriver.lastAlert())));
        assertEquals("::6:4711:***", AppDriver.server.lastGatewayFrame().raw());
    }

    @Test
    public void theSoundTestAlertsWhenNoGatewayAnswers() throws Exception {
        openSettings("bob@example.com", "gateway 4800 type=1 lan=127.0.0.2 gwfw=2.1.0 buoyfw=1.4.0 active=1",
                "user bob@example.com secret1! Bob", "owns bob@example.com 4800 Far Pool");
        open(2008);
        AppDriver.click(appData.currentSystem.listOfAlarms.get(2).container);
        assertTrue(waitWithTimers(() -> "Cannot connect to Gateway, please try again..".equals(AppDriver.lastAlert())));
    }

    /** Starts the server, signs in as the data file's account and opens Settings, which lists its system's options. */
    private void openSettings() throws Exception {
        openSettings("alice@example.com");
    }

    private void openSettings(String email, String... extraDataLines) throws Exception {
        AppDriver.startServer(extraDataLines);
        activity = AppDriver.start();
        appData = activity.appData;
        AppDriver.signIn(activity, email, "secret1!");
        activity.changeToNewScreen(2004, 2001);   // what the welcome screen's settings icon does
        assertTrue(AppDriver.waitFor(() -> appData.currentSystem != null && option(2006).container.getParent() != null));
    }

    private cSettingsOption option(int optionId) {
        for (cSettingsOption option : appData.currentSystem.listOfOptions)
            if (option.optionId == optionId) return option;
        return null;
    }

    private void open(int optionId) {
        AppDriver.click(option(optionId).container);
        assertEquals(optionId, appData.settingsOptionScreenOption);
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
    }

    /** AppDriver.waitFor, also running the app's timers (the gateway socket pings for up to 10 s before it connects). */
    private static boolean waitWithTimers(BooleanSupplier condition) {
        return AppDriver.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return condition.getAsBoolean();
        });
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("application_settings", 0);
    }

    /** The row (a label's view and its row around it) that shows a text. */
    private static View rowOf(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (View) root.getParent().getParent();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
