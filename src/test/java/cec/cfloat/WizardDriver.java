package cec.cfloat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Extra helpers for the wizard tests: what the user does with the phone itself (joins Wi-Fi networks, lets the app
 *  locate it, waits). */
class WizardDriver {

    /** Connects the phone to the Wi-Fi network with this name (it becomes the active network). */
    static void joinWifi(Activity activity, String ssid) {
        // WifiInfo cannot be built directly, so the shadow's factory makes one.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Both the Wi-Fi connection info and the active network are set, so a check through either
        // service sees this network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** Grants the location permissions and gives the network provider a fix. */
    static void locateAt(Activity activity, double latitude, double longitude) {
        // Granted first, so the app's permission checks pass before it reads the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Only the network provider gets a fix here.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Lets time pass on the app's clock, a second at a time, with short real waits for its network threads, until
     *  the condition holds (at most 400 s of app time). */
    static boolean waitUntil(BooleanSupplier condition) {
        // 400 rounds of one second each: up to 400 s of app time, plus about 10 s of real sleep
        // (400 × 25 ms).
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (condition.getAsBoolean()) return true;
            // An interruption gives up and reports false.
            try { Thread.sleep(25); } catch (InterruptedException e) { return false; }
        }
        // One last check after the final real wait, so a result a network thread delivered during
        // that wait still counts.
        return condition.getAsBoolean();
    }
}
