/*
 * Runs the new-account setup wizard end to end against the local server. Each test starts the
 * server, optionally with seed lines, creates an account from the login home, picks the pool or
 * the home kit, and steps through the pages by tapping Next and filling fields. WizardDriver
 * switches the Wi-Fi network and supplies a GPS fix along the way. The fields activity, appData
 * and setup are set by createAccountAndStartSetup and read by every other helper, so it has to run
 * first. Success is checked on the server's stored system settings and the gateway frame it
 * received, then by signing in and finding the new system; failure paths check the retry page and
 * the server-error alert.
 */
package cec.cfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cfloatserver.CFloatServer;

import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

    /**
     * Set in each test by createAccountAndStartSetup; the helpers below read these and cannot run
     * before it.
     */
    MainActivity activity;
    AppData appData;
    gSetup setup;

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void poolSetupCreatesTheAccountWithItsSystem() throws Exception {
        // Seeds gateway 6300 and three sensors, each with one measurement an hour old; the sensor
        // ids come back in the final sign-in check.
        AppDriver.startServer("gateway 6300 type=1 lan=127.0.0.1 gwfw=2.1.0 buoyfw=1.4.0 battery=charging active=1",
                "sensor 6300 601 type=2 origin=1", "sensor 6300 602 type=3 origin=1", "sensor 6300 603 type=5 origin=2",
                "measure 601 1 -1h 26.5", "measure 602 2 -1h 7.3", "measure 603 3 -1h 24.0");
        createAccountAndStartSetup("carol@example.com");
        AppDriver.click(setup.cFloatSelectedImageView.imageView);
        next();                                                    // cFloat start page
        AppDriver.click(setup.saltView.container);
        next();                                                    // 1 water treatment: salt
        type("40", "20000");
        next();                                                    // 2 surface area and water volume
        next();                                                    // 3 note
        type("HomeNet", "secret123");
        next();                                                    // 3 home Wi-Fi
        type("Backyard Pool");
        next();                                                    // 4 name
        // The server keeps these coordinates with six decimals, as asserted below.
        WizardDriver.locateAt(activity, 38.7223, -9.1393);
        next();                                                    // 5 GPS: yes, with a fix
        next();                                                    // 6 still on the home Wi-Fi
        // While the phone is still on the home network, Next is refused with this alert until it
        // joins the system's own network.
        assertEquals("Please make sure you are connected to the cFloatSys_XXXX Wi-Fi Network.\n\n"
                + "Then return to the cFloat App and press \"Next\" to continue.", AppDriver.lastAlert());
        WizardDriver.joinWifi(activity, "cFloatSys_6300");
        next();                                                    // 6
        next();                                                    // 7: the gateway handshake
        handshakeUntil("6300", "@setup_page9");
        next();                                                    // page 11
        next();                                                    // page 12, with the account's e-mail
        assertTrue(AppDriver.visible(setup.cView.container).contains("carol@example.com"));
        next();
        assertEquals(AppData.LOGIN_SCREEN, appData.currentMainScreen);

        CFloatServer.SystemSettings sys = AppDriver.server.systemSettings("6300");
        // Area and volume come back as the strings typed on page 2, and poolType as an int,
        // because List equality compares element by element. Coordinates are formatted with six
        // decimals: 38.7223 becomes "38.722300".
        assertEquals(List.of("carol@example.com", "Backyard Pool", "38.722300", "-9.139300", "40", "20000", 1),
                List.of(sys.ownerEmail(), sys.name(), sys.latitude(), sys.longitude(), sys.poolArea(), sys.waterVolume(),
                        sys.poolType()));
        // Pool systems are type 1, and sensors 601 to 603 come from the seed lines above.
        signInAndFind("carol@example.com", 6300, "Backyard Pool", 1, "601", "602", "603");
    }

    @Test
    public void homeSetupCreatesTheAccountWithItsSystem() throws Exception {
        // The default seed supplies gateway 5202 and sensors 301 to 304, which the handshake and
        // sign-in checks expect.
        AppDriver.startServer();
        homeSetupUntilTheGateway("dave@example.com");
        handshakeUntil("5202", "@setup_home_page6");
        next();                                                    // page 12, with the account's e-mail
        assertTrue(AppDriver.visible(setup.cView.container).contains("dave@example.com"));
        next();
        assertEquals(AppData.LOGIN_SCREEN, appData.currentMainScreen);

        CFloatServer.SystemSettings sys = AppDriver.server.systemSettings("5202");
        // GPS was declined, so both coordinates are stored as "NA".
        assertEquals(List.of("dave@example.com", "Living Room", "NA", "NA"),
                List.of(sys.ownerEmail(), sys.name(), sys.latitude(), sys.longitude()));
        signInAndFind("dave@example.com", 5202, "Living Room", 2, "301", "302", "303", "304");
    }

    @Test
    public void gatewayNotListeningShowsTheRetryPage() throws Exception {
        AppDriver.startServer();
        // With no gateway reachable, the wizard has to fall back to page 10, the retry page.
        RuntimeEnvironment.getApplication().getSharedPreferences("application_settings", 0).edit()
                .putString("gatewayAccessPointIP", "127.0.0.2").commit();   // nothing listens there
        homeSetupUntilTheGateway("erin@example.com");
        assertTrue(WizardDriver.waitUntil(() -> AppDriver.visible(setup.cView.container).contains("@setup_page10")));
    }

    @Test
    public void accountCreationTheServerRefusesShowsAnError() throws Exception {
        // Takes service 5010 down, the call after the handshake that otherwise leads to the
        // success page.
        AppDriver.startServer("down 5010");
        homeSetupUntilTheGateway("fred@example.com");
        // The handshake itself still reaches the gateway side; only the later service call fails.
        assertTrue(WizardDriver.waitUntil(() -> AppDriver.server.lastGatewayFrame() != null));
        // Rejoining the home network lets the wizard go on to the request that fails.
        WizardDriver.joinWifi(activity, "HomeNet");
        assertTrue(WizardDriver.waitUntil(() -> "Cannot connect to the server.".equals(AppDriver.lastAlert())));
    }

    /** Create account, then the cFloat Home wizard (home Wi-Fi HomeNet, no GPS) up to the gateway handshake. */
    private void homeSetupUntilTheGateway(String email) {
        createAccountAndStartSetup(email);
        AppDriver.click(setup.cFloatHomeSelectedImageView.imageView);
        next();                                                    // cFloat Home start page
        next();                                                    // 1 note
        type("HomeNet", "secret123");
        next();                                                    // 1 home Wi-Fi
        type("Living Room");
        next();                                                    // 2 name
        // Answering no on the GPS page is why the home system's coordinates end up as "NA".
        AppDriver.click(setup.noView.container);
        next();                                                    // 3 GPS: no
        WizardDriver.joinWifi(activity, "cFloatSys_5202");
        next();                                                    // 4: the gateway handshake
    }

    /** From the login home through Create account (on the home Wi-Fi) to the first page of the setup wizard. */
    private void createAccountAndStartSetup(String email) {
        // A fresh activity on each call; its AppData is kept for the helpers.
        activity = AppDriver.start();
        appData = activity.appData;
        WizardDriver.joinWifi(activity, "HomeNet");
        AppDriver.click(appData.loginScreenView.createAccountImageView.imageView);
        gCreateAccountScreen create = appData.createAccountScreenView;
        List<EditText> fields = AppDriver.fields(create.cView.container);
        // Name, e-mail, password and its repeat, matching the form's first four fields in order.
        String[] typed = {"New Owner", email, "secret1!", "secret1!"};
        for (int i = 0; i < 4; i++) fields.get(i).setText(typed[i]);
        AppDriver.click(create.currentRegisterImageView.imageView);
        // The start-setup button exists only after registration answers, so the null check has to
        // come before the isShown check on each poll.
        assertTrue(AppDriver.waitFor(() -> create.startSetupImageView != null
                && create.startSetupImageView.imageView.isShown()));
        AppDriver.click(create.startSetupImageView.imageView);
        assertEquals(AppData.SETUP, appData.currentMainScreen);
        // Read only after the SETUP screen is confirmed.
        setup = appData.setupScreenView;
    }

    /** The frame reaches the gateway stand-in after cSocket's 10 s ping; the phone goes back to the home Wi-Fi while
     *  the gateway joins it; after the 70 s wait s=1024 is polled until OK, then s=5010 leads to the success page. */
    private void handshakeUntil(String systemId, String successPage) {
        // Waits until the server's gateway side has received any frame before reading its fields.
        assertTrue(WizardDriver.waitUntil(() -> AppDriver.server.lastGatewayFrame() != null));
        CFloatServer.GatewayFrame frame = AppDriver.server.lastGatewayFrame();
        // Type 7, the system id and the home Wi-Fi name and password typed earlier, answered with
        // OK.
        assertEquals(List.of(7, systemId, "HomeNet", "secret123", "OK"),
                List.of(frame.type(), frame.systemId(), frame.ssid(), frame.password(), frame.reply()));
        // With id 6300 the raw frame must hold ":4:6300:"; the raw frame is also the failure
        // message.
        assertTrue(frame.raw(), frame.raw().contains(":4:" + systemId + ":"));   // the system id's size before it
        WizardDriver.joinWifi(activity, "HomeNet");
        assertTrue(WizardDriver.waitUntil(() -> AppDriver.visible(setup.cView.container).contains(successPage)));
    }

    /**
     * Signs in with the password every wizard test registers, expects exactly one system and
     * compares its id, name, type and sensor ids. The sensors pass through a TreeSet, so the app's
     * order and duplicates do not matter, but sensorIds must be passed in ascending string order,
     * such as "601", "602", "603".
     */
    private void signInAndFind(String email, int systemId, String name, int type, String... sensorIds) {
        AppDriver.signIn(activity, email, "secret1!");
        assertEquals(1, appData.listOfSystems.size());
        cSystem system = appData.listOfSystems.get(0);
        TreeSet<String> sensors = new TreeSet<>();
        for (cSensor sensor : system.listOfSensors) sensors.add(sensor.sensorId);
        assertEquals(List.of(systemId, name, type, List.of(sensorIds)),
                List.of(system.DBsystemID, system.name, system.type, List.copyOf(sensors)));
    }

    private void next() {
        AppDriver.click(setup.nextView.container);
    }

    /** Types into the fields of the current page, in order. */
    private void type(String... texts) {
        List<EditText> fields = AppDriver.fields(setup.cView.container);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
    }
}
