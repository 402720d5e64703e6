/*
 * Robolectric tests of the admin password gate on the manage-systems screen, which each test opens
 * directly from the login screen through changeToNewScreen instead of by taps. A password typed
 * into the first field and sent with next either raises a warning, ends at the login screen after
 * repeated failures, or moves the screen to a later sub-screen. On sub-screen 201 a new password
 * is entered in the second and third fields and sent with save. pressOk reads an alert's message
 * and then dismisses it, so each alert is closed before the next step.
 */
package cec.cfloat;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageSystemsAdminTest {

    @Test
    public void wrongPasswordWarnsAndTheFourthGoesToLogin() {
        MainActivity activity = open();
        // Four wrong tries give four warnings; once the fourth is closed an error alert follows
        // and the app is back at the login screen.
        for (int i = 0; i < 4; i++) {
            next(activity, "0000");
            assertEquals(activity.appData.cLocalization.L_MANAGE_SYSTEMS_WARNING, pressOk());
        }
        assertEquals(activity.appData.cLocalization.L_MANAGE_SYSTEMS_ERROR, pressOk());
        assertEquals(AppData.LOGIN_SCREEN, activity.appData.currentMainScreen);
    }

    @Test
    public void defaultPasswordMustBeChangedByTheRules() {
        // With no password stored, 1234 is accepted and leads to sub-screen 201, where a new one
        // must be set.
        MainActivity activity = open();
        gManageSystems screen = activity.appData.gManageSystemsView;
        next(activity, "1234");
        assertEquals(201, screen.currentSubScreen);
        // Eight plain letters fail the format check, two different values pass it but fail the
        // match, and only the matching pair moves on to 202 and is stored under cFloatEntryPass.
        save(activity, "abcdefgh", "abcdefgh");
        assertEquals(activity.appData.cLocalization.L_MANAGE_SYSTEMS_PASSWORD_WRONG_FORMAT, pressOk());
        save(activity, "pool_2024", "pool_2025");
        assertEquals(activity.appData.cLocalization.L_MANAGE_SYSTEMS_PASSWORD_NOT_MATCH, pressOk());
        save(activity, "pool_2024", "pool_2024");
        assertEquals(202, screen.currentSubScreen);
        assertEquals("pool_2024", activity.getSharedPreferences("cFloatEntry", Context.MODE_PRIVATE).getString("cFloatEntryPass", ""));
    }

    @Test
    public void resetWifiOpensTheRecoverSystemScreen() {
        MainActivity activity = AppDriver.start();
        // Storing the password before opening the screen makes it the one next accepts, so the
        // test reaches sub-screen 202 directly.
        activity.getSharedPreferences("cFloatEntry", Context.MODE_PRIVATE).edit().putString("cFloatEntryPass", "pool_2024").commit();
        activity.changeToNewScreen(AppData.MANAGE_SYSTEMS_SCREEN, AppData.LOGIN_SCREEN);
        next(activity, "pool_2024");
        assertEquals(202, activity.appData.gManageSystemsView.currentSubScreen);
        AppDriver.click(activity.appData.gManageSystemsView.resetWifiImageView.imageView);
        assertEquals(AppData.RECONFIGURE_SCREEN, activity.appData.currentMainScreen);
    }

    private static MainActivity open() {
        MainActivity activity = AppDriver.start();
        activity.changeToNewScreen(AppData.MANAGE_SYSTEMS_SCREEN, AppData.LOGIN_SCREEN);
        return activity;
    }

    private static void next(MainActivity activity, String password) {
        // The fields are looked up on every call rather than kept, so each step sees the EditTexts
        // of the sub-screen shown at that moment.
        fields(activity).get(0).setText(password);
        AppDriver.click(activity.appData.gManageSystemsView.nextImageView.imageView);
    }

    private static void save(MainActivity activity, String password, String confirm) {
        fields(activity).get(1).setText(password);
        fields(activity).get(2).setText(confirm);
        AppDriver.click(activity.appData.gManageSystemsView.saveImageView.imageView);
    }

    /** Presses OK on the latest alert and returns its message. */
    private static String pressOk() {
        String message = AppDriver.lastAlert();
        // The alert's OK is its neutral button; the message is read before the click.
        AppDriver.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        return message;
    }

    private static List<EditText> fields(MainActivity activity) {
        return AppDriver.fields(activity.appData.gManageSystemsView.cView.container);
    }
}
