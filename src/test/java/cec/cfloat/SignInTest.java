package cec.cfloat;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(2001, activity.appData.currentMainScreen);
        SharedPreferences entry = activity.getSharedPreferences("cFloatEntry", 0);
        assertEquals("alice@example.com", entry.getString("lastLoggedUser", null));
        assertEquals("secret1!", entry.getString("lastLoggedPass", null));
    }
}
