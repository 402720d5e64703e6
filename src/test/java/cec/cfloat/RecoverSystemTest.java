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

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void recoverPicksTheSystemAndGivesItsGatewayTheNewWifi() throws Exception {
        AppDriver.startServer("gateway 4800 type=2 lan=127.0.0.1 gwfw=2.1.0 battery=none active=1",
                "sensor 4800 401 type=6 origin=2", "owns alice@example.com 4800 Cabin");
        MainActivity activity = AppDriver.start();
        AppData appData = activity.appData;
        WizardDriver.joinWifi(activity, "NewHomeNet");
        AppDriver.click(appData.loginScreenView.recoverSystemImageView.imageView);
        assertEquals(2020, appData.currentMainScreen);
        gReconfigureScreen recover = appData.reconfigureScreenView;

        type(recover, "alice@example.com", "secret1!");
        AppDriver.click(recover.currentSignInImageView.imageView);            // s=1022
        assertTrue(AppDriver.waitFor(() -> recover.isInSystemList));
        List<String> shown = AppDriver.visible(recover.cView.container);
        assertTrue(shown.toString(), shown.containsAll(List.of("My Pool", "Cabin")));
        AppDriver.back(activity);
        assertFalse(recover.isInSystemList || AppDriver.visible(recover.cView.container).contains("Cabin"));
        AppDriver.click(recover.currentSignInImageView.imageView);            // signed in again: the list again
        assertTrue(AppDriver.waitFor(() -> recover.isInSystemList));
        for (cSystem system : recover.listOfSystems)
            if (system.DBsystemID == 4711) AppDriver.click(system.container);

        type(recover, "NewHomeNet", "newpass99");
        AppDriver.click(recover.nextImageView.imageView);                     // 2 the new Wi-Fi
        AppDriver.click(recover.nextImageView.imageView);                     // 3 still on the home Wi-Fi
        assertEquals("Please connect to cFloatSys_4711 wifi network and wait until the connection was successfully."
                + "\nPress next.", AppDriver.lastAlert());
        WizardDriver.joinWifi(activity, "cFloatSys_4711");
        AppDriver.click(recover.nextImageView.imageView);                     // 3 → 4: the frame after cSocket's 10 s ping

        assertTrue(WizardDriver.waitUntil(() -> AppDriver.server.lastGatewayFrame() != null));
        CFloatServer.GatewayFrame frame = AppDriver.server.lastGatewayFrame();
        assertEquals(List.of(7, "4711", "NewHomeNet", "newpass99", "OK"),
                List.of(frame.type(), frame.systemId(), frame.ssid(), frame.password(), frame.reply()));
        // the 70 s wait, then s=1024 until it answers OK
        assertTrue(WizardDriver.waitUntil(() -> AppDriver.visible(recover.cView.container)
                .contains("The system was successfully configured.")));
        AppDriver.click(recover.nextImageView.imageView);
        assertEquals(2000, appData.currentMainScreen);
        assertEquals("NewHomeNet", AppDriver.server.systemSettings("4711").wifiSsid());
    }

    private static void type(gReconfigureScreen recover, String... texts) {
        List<EditText> fields = AppDriver.fields(recover.cView.container);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
    }
}
