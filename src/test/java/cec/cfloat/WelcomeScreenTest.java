/*
 * Robolectric tests of navigation from the welcome screen. Before each test the local server
 * starts with MonitoringTest.BOB, the app starts, and alice signs in, so every test begins on the
 * welcome screen; the server stops after each test. The tests click the welcome icons, press back
 * and then check appData's screen flags and the visible texts.
 */
package cec.cfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    MainActivity activity;
    AppData appData;

    @Before
    public void signIn() throws Exception {
        AppDriver.startServer(MonitoringTest.BOB);
        activity = AppDriver.start();
        appData = activity.appData;
        AppDriver.signIn(activity, "alice@example.com", "secret1!");
        // Every test relies on this: a failed sign-in stops here, before any clicks.
        assertEquals(AppData.WELCOME_SCREEN, appData.currentMainScreen);
    }

    @After
    public void stop() {
        // Runs after every test, so the next @Before can start the server again.
        AppDriver.stopServer();
    }

    @Test
    public void eachButtonLeadsWhereItShould() {
        AppDriver.click(appData.welcomeScreenView.monitorIconImageView.imageView);
        assertEquals(AppData.MONITORING_SCREEN, appData.currentMainScreen);
        AppDriver.back(activity);
        assertEquals(AppData.WELCOME_SCREEN, appData.currentMainScreen);
        AppDriver.click(appData.welcomeScreenView.settingsImageView.imageView);
        assertEquals(AppData.SETTINGS_SCREEN, appData.currentMainScreen);
        // Opening settings from the gear leaves this flag false; the alarm icon below sets it
        // true.
        assertFalse(appData.alarmPressedFromWelcomeScreen);
        // leaving settings before its first load is in crashes it (gSettingsScreen.java:113): wait for it
        assertTrue(AppDriver.waitFor(() -> appData.settingsScreenView.gradientButtonImageView.imageView.isShown()));
        AppDriver.back(activity);
        assertEquals(AppData.WELCOME_SCREEN, appData.currentMainScreen);
        AppDriver.click(appData.welcomeScreenView.alarmLogoImageView.imageView);
        assertEquals(AppData.SETTINGS_SCREEN, appData.currentMainScreen);
        assertTrue(appData.alarmPressedFromWelcomeScreen);
        // Polled, because the alarms option is reached some time after the click; the screen
        // switch checked just above is already true.
        assertTrue(AppDriver.waitFor(() -> appData.isInSettingsOptionScreen && appData.settingsOptionScreenOption == AppData.SETTIGNS_ALARMS_SCREEN));
    }

    @Test
    public void alarmsOpenWhenAHomeIsListedBeforeAPool() throws Exception {
        // Bob's account comes from the data the server was started with; the only check is that
        // the alarm icon still reaches settings.
        ScreenSteps.logOut(activity);
        AppDriver.signIn(activity, "bob@example.com", "secret2!");
        AppDriver.click(appData.welcomeScreenView.alarmLogoImageView.imageView);
        assertEquals(AppData.SETTINGS_SCREEN, appData.currentMainScreen);
    }

    @Test
    public void infoOpensAndBackClosesIt() {
        AppDriver.click(appData.welcomeScreenView.infoLogoImageView.imageView);
        assertTrue(appData.isInInfoView);
        assertTrue(AppDriver.visible(appData.gInfoView.container).contains("Version 1.0 (1)"));
        AppDriver.back(activity);
        assertFalse(appData.isInInfoView);
        // Closing the info view gives the welcome icons back their click listeners.
        assertTrue(appData.welcomeScreenView.monitorIconImageView.imageView.hasOnClickListeners());
    }

    @Test
    public void funOverlayOpensTheFunScreenAndBackReturnsToWelcome() {
        // The first click opens the fun overlay, and the second click on its button moves to the
        // fun screen.
        AppDriver.click(appData.welcomeScreenView.funImageView.imageView);
        AppDriver.click(appData.welcomeScreenView.funButtonImageView.imageView);
        assertEquals(AppData.FUN_SCREEN, appData.currentMainScreen);
        assertTrue(AppDriver.visible(appData.funScreenView.cView.container).containsAll(List.of("cFun", "@cfun_2x")));
        AppDriver.back(activity);
        assertEquals(AppData.WELCOME_SCREEN, appData.currentMainScreen);
    }

    @Test
    public void backOnWelcomeClosesTheFunOverlayAndIsHarmlessWithout() {
        // Back with no overlay open leaves the welcome screen current.
        AppDriver.back(activity);
        assertEquals(AppData.WELCOME_SCREEN, appData.currentMainScreen);
        AppDriver.click(appData.welcomeScreenView.funImageView.imageView);
        assertTrue(shown().contains("@cfun_button"));
        // While the overlay is open, the monitor icon has no click listener; back restores it.
        assertFalse(appData.welcomeScreenView.monitorIconImageView.imageView.hasOnClickListeners());
        AppDriver.back(activity);
        assertFalse(shown().contains("@cfun_button"));
        assertTrue(appData.welcomeScreenView.monitorIconImageView.imageView.hasOnClickListeners());
    }

    /**
     * Visible entries of the welcome container; overlay entries appear here as "@" names.
     */
    private List<String> shown() {
        return AppDriver.visible(appData.welcomeScreenView.cView.container);
    }
}
