/*
 * Robolectric tests that walk the app's Recover system wizard against a local test server and
 * check what the server and the gateway receive. Each test starts the server with its own data
 * lines and launches the app. openRecover then joins a home Wi-Fi, opens Recover system from the
 * login home and signs in. toTheGateway fills step 2's new Wi-Fi and carries the wizard through
 * step 3 on the gateway's Wi-Fi to step 4. The tests cover a full recovery, a refused sign-in, a
 * gateway that never answers and a check that keeps failing.
 */
package cec.cfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cfloatserver.CFloatServer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecoverSystemTest {

    /**
     * Runs after every test, passed or failed, so each test's startServer begins without an
     * earlier server still running.
     */
    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void recoverPicksTheSystemAndGivesItsGatewayTheNewWifi() throws Exception {
        // Adds a gateway, one sensor on it and an ownership named Cabin; the list must still show
        // My Pool next to Cabin, and the test picks the system with id 4711.
        AppDriver.startServer("gateway 4800 type=2 lan=127.0.0.1 gwfw=2.1.0 battery=none active=1",
                "sensor 4800 401 type=6 origin=2", "owns alice@example.com 4800 Cabin");
        MainActivity activity = AppDriver.start();
        AppData appData = activity.appData;
        gReconfigureScreen recover = openRecover(activity, "alice@example.com");
        assertTrue(AppDriver.waitFor(() -> recover.isInSystemList));
        List<String> shown = AppDriver.visible(recover.cView.container);
        assertTrue(shown.toString(), shown.containsAll(List.of("My Pool", "Cabin")));
        // Back must leave the system list: the assert checks both the flag and that Cabin is no
        // longer drawn.
        AppDriver.back(activity);
        assertFalse(recover.isInSystemList || AppDriver.visible(recover.cView.container).contains("Cabin"));
        // Clicking sign-in again must bring the list back, as the wait below checks.
        AppDriver.click(recover.currentSignInImageView.imageView);            // signed in again: the list again
        assertTrue(AppDriver.waitFor(() -> recover.isInSystemList));
        // Clicks the system whose DBsystemID is 4711; if none matched, nothing is clicked and the
        // later steps fail.
        for (cSystem system : recover.listOfSystems)
            if (system.DBsystemID == 4711) AppDriver.click(system.container);

        type(recover, "New Home Net", "new pass 99");         // spaces are part of the Wi-Fi name and password
        AppDriver.click(recover.nextImageView.imageView);                     // 2 the new Wi-Fi
        AppDriver.click(recover.nextImageView.imageView);                     // 3 still on the home Wi-Fi
        // The alert appears because the phone is still on NewHomeNet, joined in openRecover, not
        // on the gateway's cFloatSys_4711 network.
        assertEquals("Please connect to cFloatSys_4711 wifi network and wait until the connection was successfully."
                + "\nPress next.", AppDriver.lastAlert());
        WizardDriver.joinWifi(activity, "cFloatSys_4711");
        AppDriver.click(recover.nextImageView.imageView);                     // 3 → 4: the frame after cSocket's 10 s ping

        assertTrue(WizardDriver.waitUntil(() -> AppDriver.server.lastGatewayFrame() != null));
        CFloatServer.GatewayFrame frame = AppDriver.server.lastGatewayFrame();
        // The frame carries type 7, the system id, the Wi-Fi name and password exactly as typed,
        // spaces kept, and the gateway's reply OK.
        assertEquals(List.of(7, "4711", "New Home Net", "new pass 99", "OK"),
                List.of(frame.type(), frame.systemId(), frame.ssid(), frame.password(), frame.reply()));
        assertTrue(frame.raw(), frame.raw().contains(":4:4711:"));           // the system id's size before it
        // the 70 s wait, then s=1024 until it answers OK
        assertTrue(WizardDriver.waitUntil(() -> AppDriver.visible(recover.cView.container)
                .contains("The system was successfully configured.")));
        AppDriver.click(recover.nextImageView.imageView);
        // The last Next returns to the login screen, and the server's settings for 4711 must then
        // hold the new Wi-Fi name.
        assertEquals(AppData.LOGIN_SCREEN, appData.currentMainScreen);
        assertEquals("New Home Net", AppDriver.server.systemSettings("4711").wifiSsid());
    }

    @Test
    public void loginTheServerRefusesShowsAnError() throws Exception {
        // The data line names the same s=1022 request that the sign-in click in openRecover sends,
        // and the app must show its connection alert.
        AppDriver.startServer("down 1022");
        openRecover(AppDriver.start(), "alice@example.com");
        assertTrue(AppDriver.waitFor(() -> "Cannot connect to the server.".equals(AppDriver.lastAlert())));
    }

    @Test
    public void gatewayClosingWithoutAnswerLeadsBackToItsWifiStep() throws Exception {
        // With replies=0 on the gateway line, the gateway must record the frame yet send no reply,
        // as the wait below expects.
        AppDriver.startServer("gateway 4900 type=2 lan=127.0.0.1 gwfw=2.1.0 battery=none active=1 replies=0",
                "user bob@example.com secret1! Bob", "owns bob@example.com 4900 Shed");
        MainActivity activity = AppDriver.start();
        gReconfigureScreen recover = openRecover(activity, "bob@example.com");
        assertTrue(AppDriver.waitFor(() -> recover.currentStep == 2));      // the only system: its new Wi-Fi
        toTheGateway(activity, recover, "4900");                              // the gateway takes the frame, says nothing
        assertTrue(WizardDriver.waitUntil(() -> AppDriver.server.lastGatewayFrame() != null
                && "Cannot connect to Gateway, please try again..".equals(AppDriver.lastAlert())));
        assertTrue(AppDriver.visible(recover.cView.container)                  // step 3 again, to try once more
                .contains("Please go to your device settings and connect to cFloatSys_4900 Wifi network."));
    }

    @Test
    public void aGatewayCheckAnsweringAnErrorIsRetriedUntilTheRecoveryGivesUp() throws Exception {
        AppDriver.startServer("gateway 4800 type=2 lan=127.0.0.1 gwfw=2.1.0 battery=none active=1",
                "owns alice@example.com 4800 Cabin", "down 1024");
        MainActivity activity = AppDriver.start();
        gReconfigureScreen recover = openRecover(activity, "alice@example.com");
        assertTrue(AppDriver.waitFor(() -> recover.isInSystemList));
        AppDriver.click(recover.listOfSystems.get(0).container);
        toTheGateway(activity, recover, "4711");
        assertTrue(WizardDriver.waitUntil(() -> "Could not reconfigure system.".equals(AppDriver.lastAlert())));
    }

    /** From the login home (on the home Wi-Fi) to Recover system, and its sign-in with this account. */
    private static gReconfigureScreen openRecover(MainActivity activity, String email) {
        // Joins the home network first, so step 3 later finds the phone off the gateway's Wi-Fi
        // until toTheGateway or a test joins it.
        WizardDriver.joinWifi(activity, "NewHomeNet");
        AppDriver.click(activity.appData.loginScreenView.recoverSystemImageView.imageView);
        assertEquals(AppData.RECONFIGURE_SCREEN, activity.appData.currentMainScreen);
        gReconfigureScreen recover = activity.appData.reconfigureScreenView;
        // Fills the first two fields in order: email, then password; all accounts here use
        // secret1!.
        type(recover, email, "secret1!");
        AppDriver.click(recover.currentSignInImageView.imageView);            // s=1022
        return recover;
    }

    /** Step 2's new Wi-Fi, then step 3 on the gateway's own Wi-Fi, and on to step 4, which sends it the frame. */
    private static void toTheGateway(MainActivity activity, gReconfigureScreen recover, String gatewayId) {
        // Unlike the first test, joins the gateway's Wi-Fi before the second Next, so step 3
        // passes without its alert.
        type(recover, "HomeNet", "newpass99");
        AppDriver.click(recover.nextImageView.imageView);                     // 2 the new Wi-Fi
        WizardDriver.joinWifi(activity, "cFloatSys_" + gatewayId);
        AppDriver.click(recover.nextImageView.imageView);                     // 3 → 4
    }

    /**
     * Fills fields in the order AppDriver.fields returns them; more texts than fields throws
     * IndexOutOfBoundsException, and fewer leave the rest untouched.
     */
    private static void type(gReconfigureScreen recover, String... texts) {
        List<EditText> fields = AppDriver.fields(recover.cView.container);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
    }
}
