/*
 * Checks, without a server, what the app does at its first start and a few parts that stand alone.
 * These are the login home and back-to-exit, the cleanup of old files once storage is allowed, the
 * tablet layout, the info and disclaimer views, and the push-message service. The find helper
 * walks a view tree to reach a view that has no handle of its own.
 */
package cec.cfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

import cec.cfloat.Notifications.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheLoginHome() {
        MainActivity activity = AppDriver.start();
        assertEquals(AppData.LOGIN_SCREEN, activity.appData.currentMainScreen);
        List<String> shown = ScreenSteps.shows(activity);
        assertTrue(shown.toString(), shown.containsAll(List.of("@cfloat_logo_white_2x", "@create_an_account_button",
                "@recover_system_button", "@sign_in_button", "@icons_info_2x")));
    }

    @Test
    public void backOnTheLoginHomeAsksToExit() {
        MainActivity activity = AppDriver.start();
        AppDriver.back(activity);
        // Back on the login home only shows this multilingual toast.
        assertEquals("Sair / Exit / Salir / Ausgang / Uscita ?", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartCleansTheOldFilesOnceStorageIsAllowed() throws Exception {
        // A leftover file in the app's folder on external storage, created before the first start.
        File old = new File(Environment.getExternalStorageDirectory(), "cFloat/SamplesSensor_101.txt");
        old.getParentFile().mkdirs();
        old.createNewFile();
        MainActivity activity = AppDriver.start();
        assertTrue(old.exists());               // storage not yet allowed: nothing is touched, the cleanup waits
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted in the shadow first, then the result is delivered as the
        // system would deliver it; the cleanup runs on this callback.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(old.exists());
    }

    @Test
    @Config(qualifiers = "w600dp-h1024dp-mdpi")
    public void aSevenInchTabletGetsTheTabletLayout() {
        MainActivity activity = AppDriver.start();
        int signInWidth = activity.appData.loginScreenView.signInImageView.imageView.getWidth();
        // The sign-in button must take 40% of the screen width here, within 0.01.
        assertEquals(0.40, signInWidth / (double) activity.myGuinchoKit.screenWidth, 0.01);   // 0.56 on a phone
    }

    @Test
    public void infoShowsTheVersionAndTheDisclaimer() {
        MainActivity activity = AppDriver.start();
        AppData appData = activity.appData;
        AppDriver.click(appData.loginScreenView.infoLogoImageView.imageView);
        assertTrue(appData.isInInfoView);
        List<String> shown = AppDriver.visible(appData.gInfoView.container);
        assertTrue(shown.toString(), shown.contains("Version 1.0 (1)"));

        AppDriver.click(appData.gInfoView.infoLogoImageView.imageView);
        assertTrue(appData.isInInfoViewDisclaimer);
        // The disclaimer is a WebView inside the info container, found by type rather than by a
        // field.
        WebView web = find(appData.gInfoView.container, WebView.class);
        assertEquals("file:///android_asset/disclosure.html", Shadows.shadowOf(web).getLastLoadedUrl());

        // Back leaves one level at a time: first the disclaimer, then the info view.
        AppDriver.back(activity);
        assertFalse(appData.isInInfoViewDisclaimer);
        assertTrue(appData.isInInfoView);
        AppDriver.back(activity);
        assertFalse(appData.isInInfoView);
    }

    @Test
    public void pushMessageShowsANotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The payload's "data" entry must become the notification text, under a fixed title.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", "Water temperature is above 30")));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification; get(0) throws if none was posted.
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("cFloat", Shadows.shadowOf(notification).getContentTitle());
        assertEquals("Water temperature is above 30", Shadows.shadowOf(notification).getContentText());
    }

    /**
     * Depth-first, checking the root before its children, so the root itself can match. It returns
     * the first match in child order, or null if there is none; a view that is not a ViewGroup
     * ends the recursion.
     */
    static <T> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
