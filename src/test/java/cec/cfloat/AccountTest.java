/*
 * Robolectric tests of the account flows reached from the login screen: the forgot-password form
 * and the create-account form, each driven by taps through AppDriver against the local server that
 * startApp launches before each test and stop shuts down after. Each test checks what the user is
 * told through the latest alert dialog and, for password resets, what the server recorded. Replies
 * come from the app's network threads rather than the main looper, so the tests wait on them with
 * AppDriver.waitFor instead of asserting at once.
 */
package cec.cfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    MainActivity activity;
    AppData appData;

    @Before
    public void startApp() throws Exception {
        // The server is started first, so the app's settings already point at it when the activity
        // is built.
        AppDriver.startServer();
        activity = AppDriver.start();
        appData = activity.appData;
    }

    @After
    public void stop() {
        // stopServer clears the static server, so the next test's startServer starts a new one; it
        // also copes with a test that has already stopped the server itself.
        AppDriver.stopServer();
    }

    @Test
    public void forgotPasswordAnswersByTheEmailGiven() {
        // The forgot-password link only shows once the sign-in form is open, and AppDriver.click
        // throws on a view that is not shown, so this order is needed.
        AppDriver.click(appData.loginScreenView.signInImageView.imageView);
        AppDriver.click(appData.loginScreenView.forgotPasswordLabel.textViewArea);
        gForgotPasswordScreen forgot = appData.loginScreenView.forgotPasswordView;
        // The first EditText in drawing order under the form is the email field.
        EditText email = AppDriver.fields(forgot.container).get(0);

        // An address without an @ is refused before any request: the alert is there as soon as the
        // click returns, with no wait.
        email.setText("aliceexamplecom");
        AppDriver.click(forgot.sendImageView.imageView);
        assertEquals(appData.cLocalization.L_MANAGE_SYSTEMS_EMAIL_WRONG_FORMAT, AppDriver.lastAlert());

        // An address the server does not know gets the generic failure text, so only its start is
        // compared.
        email.setText("nobody@example.com");
        AppDriver.click(forgot.sendImageView.imageView);
        assertTrue(AppDriver.waitFor(() -> AppDriver.lastAlert().startsWith("Could not complete the request.")));

        email.setText("alice@example.com");
        AppDriver.click(forgot.sendImageView.imageView);
        assertTrue(AppDriver.waitFor(() -> AppDriver.lastAlert().startsWith("Please check your email inbox")));
        // The list holds one entry, so the malformed and unknown addresses left no reset on the
        // server.
        assertEquals(List.of("alice@example.com"), AppDriver.server.passwordResets());
    }

    @Test
    public void withTheServerUnreachableForgotPasswordAndCreateAccountSayNoConnection() {
        // The server is stopped before any tap, so both requests fail to connect; the @After call
        // then finds it already cleared.
        AppDriver.stopServer();
        AppDriver.click(appData.loginScreenView.signInImageView.imageView);
        AppDriver.click(appData.loginScreenView.forgotPasswordLabel.textViewArea);
        AppDriver.fields(appData.loginScreenView.forgotPasswordView.container).get(0).setText("alice@example.com");
        AppDriver.click(appData.loginScreenView.forgotPasswordView.sendImageView.imageView);
        // String.valueOf turns the null that lastAlert returns before any alert into text, so
        // startsWith can be called while waiting.
        assertTrue(AppDriver.waitFor(() -> String.valueOf(AppDriver.lastAlert()).startsWith("Could not complete the request.")));

        // Two Back presses close the forgot-password form and then the sign-in form, so the
        // create-account button can be tapped again.
        AppDriver.back(activity);
        AppDriver.back(activity);
        AppDriver.click(appData.loginScreenView.createAccountImageView.imageView);
        List<EditText> fields = AppDriver.fields(appData.createAccountScreenView.cView.container);
        // Values in field order: name, email, password and its confirmation.
        String[] bob = {"Bob", "bob@example.com", "secret1!", "secret1!"};
        for (int i = 0; i < 4; i++) fields.get(i).setText(bob[i]);
        AppDriver.click(appData.createAccountScreenView.currentRegisterImageView.imageView);
        // Unlike the forgot-password failure, account creation is expected to show this exact
        // no-connection text.
        assertTrue(AppDriver.waitFor(() -> "No connection with service.\nPlease try again later.".equals(AppDriver.lastAlert())));
    }

    @Test
    public void createAccountChecksEachRuleThenLeadsToTheSetupStart() {
        AppDriver.click(appData.loginScreenView.createAccountImageView.imageView);
        // The tap must switch the main screen at once, without any wait.
        assertEquals(AppData.CREATE_ACCOUNT_SCREEN, appData.currentMainScreen);
        gCreateAccountScreen create = appData.createAccountScreenView;
        List<EditText> fields = AppDriver.fields(create.cView.container);

        // Each row holds the four field values and then the expected alert; each row differs from
        // the valid entry used further down in one value, and the last uses an email the server
        // already has.
        String[][] tries = {
                {"", "bob@example.com", "secret1!", "secret1!", appData.cLocalization.L_MANAGE_SYSTEMS_EMPTY_USERNAME},
                {"Bob", "bob@example.com", "secret12", "secret12", appData.cLocalization.L_MANAGE_SYSTEMS_PASSWORD_WRONG_FORMAT},
                {"Bob", "bobexamplecom", "secret1!", "secret1!", "Email address is not correct."},
                {"Bob", "bob@example.com", "secret1!", "secret2!", "Passwords do not match."},
                {"Bob", "alice@example.com", "secret1!", "secret1!", "This user name already exists."},
        };
        for (String[] t : tries) {
            // Reset so lastAlert cannot return the previous row's alert and let waitFor pass
            // early.
            ShadowAlertDialog.reset();
            for (int i = 0; i < 4; i++) fields.get(i).setText(t[i]);
            AppDriver.click(create.currentRegisterImageView.imageView);
            // t[4] is also the assertion message, so a failing row names itself.
            assertTrue(t[4], AppDriver.waitFor(() -> t[4].equals(AppDriver.lastAlert())));
        }

        // Cleared so a leftover error alert from the last row cannot mix with the success check.
        ShadowAlertDialog.reset();
        String[] free = {"Bob", "bob@example.com", "secret1!", "secret1!"};
        for (int i = 0; i < 4; i++) fields.get(i).setText(free[i]);
        AppDriver.click(create.currentRegisterImageView.imageView);
        // startSetupImageView is null until the success view is built, so the null check comes
        // first inside the condition.
        assertTrue(AppDriver.waitFor(() -> create.startSetupImageView != null
                && create.startSetupImageView.imageView.isShown()));
        // The newly created address is kept in AppData as the user being set up.
        assertEquals("bob@example.com", appData.currentCreateAccountUser);
        AppDriver.click(create.startSetupImageView.imageView);
        // The start-setup button leads straight to the setup screen.
        assertEquals(AppData.SETUP, appData.currentMainScreen);
    }
}
