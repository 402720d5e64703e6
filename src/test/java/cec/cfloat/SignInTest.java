/*
 * Checks sign-in from the login home against the local server. A good sign-in lands on the welcome
 * screen and saves the credentials in the cFloatEntry preferences; bad input gives an Invalid
 * Login alert and saves nothing. Credentials saved before start sign in by themselves. Failure
 * cases stop the server or take single services down, then check the alert text, the dialog
 * buttons, the spinner and the screen. The server is stopped after every test.
 */
package cec.cfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void signInEndsOnTheWelcomeScreenWithTheCredentialsSaved() throws Exception {
        AppDriver.startServer();
        MainActivity activity = AppDriver.start();
        AppDriver.signIn(activity, "alice@example.com", "secret1!");
        assertEquals(AppData.WELCOME_SCREEN, activity.appData.currentMainScreen);
        SharedPreferences entry = activity.getSharedPreferences("cFloatEntry", 0);
        assertEquals("alice@example.com", entry.getString("lastLoggedUser", null));
        assertEquals("secret1!", entry.getString("lastLoggedPass", null));
    }

    @Test
    public void aWrongPasswordOrEmptyFieldsAreAnInvalidLogin() throws Exception {
        AppDriver.startServer();
        MainActivity activity = AppDriver.start();
        for (String[] tried : new String[][] {{"alice@example.com", "wrong1!x"}, {"", ""}}) {
            // Clears the previous attempt's alert so the wait below sees only a new one.
            ShadowAlertDialog.reset();
            AppDriver.signIn(activity, tried[0], tried[1]);
            assertTrue(AppDriver.waitFor(() -> "Invalid Login.".equals(AppDriver.lastAlert())));
            assertEquals(AppData.LOGIN_SCREEN, activity.appData.currentMainScreen);
        }
        // Null, not empty: the key was never written, unlike after a log-out.
        assertNull(activity.getSharedPreferences("cFloatEntry", 0).getString("lastLoggedUser", null));
    }

    @Test
    public void savedCredentialsSignInByThemselvesAndOpenMonitoring() throws Exception {
        AppDriver.startServer();
        // Written before the activity is built, so the app finds them at start.
        saveCredentials();
        MainActivity activity = AppDriver.start();
        // Saved credentials skip the welcome screen and end on monitoring.
        assertTrue(AppDriver.waitFor(() -> activity.appData.currentMainScreen == AppData.MONITORING_SCREEN));
    }

    @Test
    public void withTheServerStoppedTheConnectionFailedDialogOffersRetryAndMenu() throws Exception {
        AppDriver.startServer();
        // Started and then stopped, so the configured server no longer answers.
        AppDriver.stopServer();
        saveCredentials();
        MainActivity activity = AppDriver.start();
        assertTrue(AppDriver.waitFor(() -> AppDriver.lastAlert() != null));
        assertEquals("Connection Failed. \nPlease check your internet connection.", AppDriver.lastAlert());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Menu", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Menu must return to the login home with its sign-in button.
        AppDriver.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(AppDriver.visible(activity.appData.loginScreenView.cView.container).contains("@sign_in_button"));
    }

    @Test
    public void aPasswordWithAPlusSignSignsIn() throws Exception {
        // A password containing '+' has to reach the server unchanged; in form encoding a bare '+'
        // would be read as a space.
        AppDriver.startServer("user dave@example.com pa+ss1! Dave", "owns dave@example.com 5202 Home");
        MainActivity activity = AppDriver.start();
        AppDriver.signIn(activity, "dave@example.com", "pa+ss1!");
        assertEquals(AppData.WELCOME_SCREEN, activity.appData.currentMainScreen);
    }

    @Test
    public void aServiceErrorDuringSignInEndsTheWaitWithAnAlert() throws Exception {
        AppDriver.startServer();
        MainActivity activity = AppDriver.start();
        // Each pair is a service to take down and the alert it should cause; only 1019 gives the
        // no-service text.
        for (String[] down : new String[][] {{"1021", "Could not connect"}, {"1030", "Could not connect"}, {"1019", NO_SERVICE}}) {
            ShadowAlertDialog.reset();
            AppDriver.server.servicesDown(down[0]);
            AppDriver.signIn(activity, "alice@example.com", "secret1!");
            assertTrue(down[0], AppDriver.waitFor(() -> down[1].equals(AppDriver.lastAlert())));
            // Every failure must also close the loading spinner.
            assertFalse(activity.appData.loadingSpinner.isShowing());
            assertEquals(AppData.LOGIN_SCREEN, activity.appData.currentMainScreen);
        }
    }

    @Test
    public void aFirmwareCheckErrorAfterSignInSaysNoConnection() throws Exception {
        // With service 1009 down, sign-in still succeeds, and the failure appears only afterwards,
        // as an alert on the welcome screen.
        AppDriver.startServer("down 1009");
        MainActivity activity = AppDriver.start();
        AppDriver.signIn(activity, "alice@example.com", "secret1!");
        assertEquals(AppData.WELCOME_SCREEN, activity.appData.currentMainScreen);
        assertTrue(AppDriver.waitFor(() -> NO_SERVICE.equals(AppDriver.lastAlert())));
    }

    private static final String NO_SERVICE = "No connection with service.\nPlease try again later.";

    /**
     * Writes the values the app reads at start for an automatic sign-in; commit writes
     * synchronously, so they are in place before the activity is built.
     */
    private static void saveCredentials() {
        RuntimeEnvironment.getApplication().getSharedPreferences("cFloatEntry", 0).edit()
                .putString("lastLoggedUser", "alice@example.com").putString("lastLoggedPass", "secret1!").commit();
    }
}
