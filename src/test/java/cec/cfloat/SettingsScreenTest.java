/*
 * Drives the settings screen end to end under Robolectric against a locally started server. Each
 * test starts the server, launches MainActivity through AppDriver, signs in and moves between
 * screens with ScreenSteps. It then checks both what the screen shows and the state kept in the
 * activity's AppData. Choosing a system is judged by its option rows, gateway fields and
 * notifications; log-out by its confirm dialog and the saved sign-in; a stopped server by the
 * connection alert.
 */
package cec.cfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import cfloatserver.CFloatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Settings (screen 2004) against the server replacement, entered from the welcome screen (2001). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * The three buttons of the login home. They are checked with containsAll, so other items may
     * be shown as well, both after log-out and on the next cold start.
     */
    private static final List<String> LOGIN_HOME =
            List.of("@create_an_account_button", "@recover_system_button", "@sign_in_button");

    /**
     * Runs after every test, failed ones included, so a server left running by one test never
     * answers the next.
     */
    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void choosingASystemLoadsItsGatewayAndNotificationsAndShowsItsOptions() throws Exception {
        // The seeded user owns both systems the chooser lists below.
        CFloatServer server = AppDriver.startServer(MonitoringTest.BOB);
        // a notification set earlier (s=1006, as the Notifications option sends it): the Garden Pool's water
        // temperature below 68 °F, kept as 20 °C
        HttpURLConnection web = (HttpURLConnection) new URL(server.baseUrl() + "/cFloatMeasurementServer/main?s=1006"
                + "&user=" + server.userId("bob@example.com")
                + "&systemID=6200&sensorID=621&bigger=1&threshold=68.0&sensorTypeID=2").openConnection();
        // The notification has to be stored before sign-in so that loading that system later
        // brings it back; 200 confirms the server accepted it.
        assertEquals(200, web.getResponseCode());
        MainActivity activity = AppDriver.start();
        AppDriver.signIn(activity, "bob@example.com", "secret2!");
        AppData appData = activity.appData;
        ScreenSteps.openSettings(activity);
        assertTrue(ScreenSteps.shows(activity).containsAll(List.of("Select a system", "Beach House", "Garden Pool")));

        ScreenSteps.tap(activity, "Beach House");
        // Loading a system's settings is waited for: the account e-mail row appearing marks that
        // the options have been built.
        assertTrue(AppDriver.waitFor(() -> ScreenSteps.shows(activity).contains("bob@example.com")));
        // This system has only these five rows; the extra options of the other system below are
        // absent here.
        assertEquals(List.of("Beach House", "bob@example.com", "Units", "Manage Systems", "Notifications"), rows(activity));
        // This system reports "-" as its buoy firmware, while the other one reports a version.
        assertEquals(List.of("192.168.1.61", "2.1.0", "-"),
                List.of(appData.currentSystemGwIP, appData.currentSystemGwFwVersion, appData.currentSystemBuoyFwVersion));
        // The stored notification belongs to the other system, so this list stays empty.
        assertTrue(appData.currentSystem.listOfNotifications.isEmpty());

        // Back returns to the system chooser, not to the welcome screen.
        AppDriver.back(activity);
        assertTrue(ScreenSteps.shows(activity).containsAll(List.of("Select a system", "Beach House", "Garden Pool")));
        ScreenSteps.tap(activity, "Garden Pool");
        // Waits on a row only this system has, so the check cannot pass on what was shown before.
        assertTrue(AppDriver.waitFor(() -> ScreenSteps.shows(activity).contains("Water Treatment")));
        assertEquals(List.of("Garden Pool", "bob@example.com", "Water Treatment", "Units", "Manage Systems",
                "Motion Detection", "Notifications", "Pool Characteristics"), rows(activity));
        assertEquals(List.of("192.168.1.62", "2.1.0", "1.4.0"),
                List.of(appData.currentSystemGwIP, appData.currentSystemGwFwVersion, appData.currentSystemBuoyFwVersion));
        // Exactly the one notification stored above; the request's threshold 68.0 comes back as
        // "<68.0" in its row.
        assertEquals(1, appData.currentSystem.listOfNotifications.size());
        assertEquals(List.of("@icons_validation_circle_2x", "@water_temperature_2x", "Water temperature",
                "@icons_edit_2x", "<68.0"),
                AppDriver.visible(appData.currentSystem.listOfNotifications.get(0).container));
    }

    @Test
    public void logOutAsksFirstNoKeepsTheUserYesForgetsTheSignIn() throws Exception {
        AppDriver.startServer();
        MainActivity activity = AppDriver.start();
        AppDriver.signIn(activity, "alice@example.com", "secret1!");
        ScreenSteps.openSettings(activity);
        assertTrue(AppDriver.waitFor(() -> ScreenSteps.shows(activity).contains("alice@example.com")));
        // Kept from before log-out to read the saved credentials after each answer.
        SharedPreferences entry = activity.getSharedPreferences("cFloatEntry", 0);

        ScreenSteps.tap(activity, "@log_out_button_2x");
        assertEquals("Are you sure you want to log out?.",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // No must leave the screen, what it shows and the saved user all unchanged.
        ScreenSteps.answer("No");
        assertEquals(AppData.SETTINGS_SCREEN, activity.appData.currentMainScreen);
        assertTrue(ScreenSteps.shows(activity).contains("alice@example.com"));
        assertEquals("alice@example.com", entry.getString("lastLoggedUser", null));

        ScreenSteps.tap(activity, "@log_out_button_2x");
        ScreenSteps.answer("Yes");
        assertEquals(AppData.LOGIN_SCREEN, activity.appData.currentMainScreen);
        assertTrue(ScreenSteps.shows(activity).containsAll(LOGIN_HOME));
        // Yes blanks both saved values to empty strings instead of removing the keys; getString
        // would return the null default only for a key that is absent.
        assertEquals("", entry.getString("lastLoggedUser", null));
        assertEquals("", entry.getString("lastLoggedPass", null));

        // the next start stays on the login home: no s=1021 sign-in by itself, so no systems
        MainActivity next = AppDriver.start();
        // The wait must run out with the app still on the login home and no system loaded, which
        // shows that no automatic sign-in happened.
        assertFalse(AppDriver.waitFor(
                () -> next.appData.currentMainScreen != AppData.LOGIN_SCREEN || !next.appData.listOfSystems.isEmpty()));
        assertTrue(ScreenSteps.shows(next).containsAll(LOGIN_HOME));
    }

    @Test
    public void optionsThatCannotLoadShowTheConnectionAlert() throws Exception {
        AppDriver.startServer();
        MainActivity activity = AppDriver.start();
        AppDriver.signIn(activity, "alice@example.com", "secret1!");
        AppDriver.stopServer();                                        // s=1028 meets no server
        ScreenSteps.openSettings(activity);
        // This alert carries a leading "1 " in front of the no-service text that SignInTest
        // checks.
        assertTrue(AppDriver.waitFor(() -> "1 No connection with service.\nPlease try again later.".equals(AppDriver.lastAlert())));
    }

    /** The title, then the option rows in the list (the lower ones are below the fold of this small screen). */
    private static List<String> rows(MainActivity activity) {
        // Starts with the system name as the title row.
        List<String> rows = new ArrayList<>(List.of(activity.appData.currentSystem.name));
        for (cSettingsOption option : activity.appData.currentSystem.listOfOptions)
            if (option.container.isAttachedToWindow()) rows.add(AppDriver.visible(option.container).get(1));
        return rows;
    }
}
