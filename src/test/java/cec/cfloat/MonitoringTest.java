/*
 * Each test starts the local server with its data lines, launches the app, signs in and walks the
 * monitoring flow by taps, then reads what the screen shows as ordered lists of texts and image
 * resource names from AppDriver.visible. The BOB lines add a second user with two systems, which
 * makes the monitoring screen ask for a choice; the other tests use the default data, sometimes
 * with a few extra sensor and measure lines. Opening screens, tapping by shown text and waiting
 * for measures go through ScreenSteps. The @After method stops the server, so each test starts
 * with a fresh one.
 */
package cec.cfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import cfloatserver.CFloatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Monitoring (screen 2003) against the server replacement, entered from the welcome screen (2001). */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    /** Bob owns a home (gateway only) and a pool whose buoy battery is charged; nothing needs an update. */
    static final String[] BOB = {
        "user bob@example.com secret2! Bob Example",
        "gateway 6100 type=2 lan=192.168.1.61 gwfw=2.1.0 battery=none active=0",
        "sensor 6100 611 type=6 origin=2",
        "sensor 6100 612 type=8 origin=2",
        "measure 611 1 -20m 21.5",
        "measure 612 2 -20m 45",
        "owns bob@example.com 6100 Beach House",
        "gateway 6200 type=1 lan=192.168.1.62 gwfw=2.1.0 buoyfw=1.4.0 battery=charged active=1",
        "sensor 6200 621 type=2 origin=1",
        "sensor 6200 622 type=10 origin=1",
        "sensor 6200 623 type=5 origin=2",
        "measure 621 1 -20m 27.5",
        "measure 622 2 -20m 3.9",
        "measure 623 3 -20m 30",
        "owns bob@example.com 6200 Garden Pool",
    };

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void oneSystemIsTakenAtOnceSeveralAreListedForATap() throws Exception {
        AppDriver.startServer(BOB);
        MainActivity activity = AppDriver.start();
        // A user with one system goes straight to that system's measures, with no list to choose
        // from.
        AppDriver.signIn(activity, "alice@example.com", "secret1!");
        assertTrue(ScreenSteps.measuresShown(ScreenSteps.openMonitoring(activity)));
        List<String> alices = ScreenSteps.shows(activity);
        // The single system's name and its water temperature row are on screen, and the
        // system-list prompt is not.
        assertTrue(alices.contains("My Pool") && alices.contains("Water temperature"));
        assertFalse(alices.contains("Select a system"));

        // Back from the measures returns to the welcome screen, where the test logs out before the
        // second sign-in.
        AppDriver.back(activity);
        assertEquals(AppData.WELCOME_SCREEN, activity.appData.currentMainScreen);
        ScreenSteps.logOut(activity);
        AppDriver.signIn(activity, "bob@example.com", "secret2!");
        gMonitoringScreen monitoring = ScreenSteps.openMonitoring(activity);
        // subList(1, 7) skips the first item shown and takes the next six: each system's name
        // followed by its device icons, then the prompt. The home system shows only a gateway
        // icon, the pool a gateway and a buoy.
        assertEquals(List.of("Beach House", "@gateway_2x", "Garden Pool", "@gateway_2x", "@buoy_2x", "Select a system"),
                ScreenSteps.shows(activity).subList(1, 7));
        ScreenSteps.tap(activity, "Garden Pool");
        assertTrue(ScreenSteps.measuresShown(monitoring));
        List<String> pool = ScreenSteps.shows(activity);
        // 81.50 is the 27.5 Celsius water measure shown in Fahrenheit: 27.5 × 1.8 + 32 = 81.5.
        assertTrue(pool.containsAll(List.of("Garden Pool", "Water temperature", "81.50", "Battery", "Charged")));
        assertFalse(pool.contains("Select a system"));
    }

    @Test
    public void rowsShowTheLatestValuesAndTheNextOpeningFetchesOnlyNewMeasures() throws Exception {
        // The extra lines add sensor 204 on system 4711 with one older measure, and two measures
        // for sensor 202 taken now; the second number on a measure line is its id, so the highest
        // id here is 13.
        CFloatServer server = AppDriver.startServer(
                "sensor 4711 204 type=9 origin=1", "measure 204 11 -20m -55", "measure 202 12 now 85", "measure 202 13 now 87");
        MainActivity activity = AppDriver.start();
        AppDriver.signIn(activity, "alice@example.com", "secret1!");
        AppData appData = activity.appData;
        assertTrue(ScreenSteps.measuresShown(ScreenSteps.openMonitoring(activity)));
        // pool is the system whose measures are open, the one that also holds the added sensor
        // 204.
        cSystem pool = appData.currentSystem;
        // imperial by default; s=1020 says charging; pH is out of its yellow range, humidity out of its red one, and
        // its two measures in one half hour show their average
        assertEquals(List.of("@water_temperature_2x", "Water temperature", "78.08"), row(pool, "101"));
        assertEquals(List.of("@ph_index_2x", "@monitoring_alert_yellow", "pH", "7.90", "@icons_info_2x"), row(pool, "102"));
        assertEquals(List.of("@battery_2x", "Battery", "@battery_status_charging_2x"), row(pool, "103"));
        assertEquals(List.of("@radio_signal_2x", "Radio Signal", "Good"), row(pool, "204"));
        assertEquals(List.of("@air_temperature_2x", "Air temperature", "72.14"), row(pool, "201"));
        // 86.00% is the mean of the two humidity measures added above: (85 + 87) / 2 = 86.
        assertEquals(List.of("@humidity_2x", "@monitoring_alert_red", "Humidity", "86.00%", "@icons_info_2x"),
                row(pool, "202"));
        assertEquals(List.of("@radio_signal_2x", "Radio Signal", "-"), row(pool, "203"));   // three days old
        // 13, the id of the last extra measure, is kept in the app settings under a key that ends
        // in the system id.
        assertEquals(13, lastMeasureIdKept(activity));

        // A new water measure of 26.0 is added while the app runs; leaving and reopening
        // monitoring is what fetches it.
        server.addMeasure("101", LocalDateTime.now(), 26.0);
        AppDriver.back(activity);
        assertTrue(ScreenSteps.measuresShown(ScreenSteps.openMonitoring(activity)));
        // 78.80 is 26.0 Celsius in Fahrenheit, 26 × 1.8 + 32 = 78.8, so the row now shows the
        // newest value, and the kept id moves from 13 to 14.
        assertEquals(List.of("@water_temperature_2x", "Water temperature", "78.80"), row(pool, "101"));
        assertEquals(14, lastMeasureIdKept(activity));
        // had s=1032 sent the old measures again, their half-hour slots would count two samples
        assertEquals(1, (int) Collections.max(pool.getSensorByID("101").totalSamples));
    }

    @Test
    public void theIconsAndASwipeSwitchPagesAndAHomeHasTheGatewayPageOnly() throws Exception {
        AppDriver.startServer(BOB);
        MainActivity activity = AppDriver.start();
        AppDriver.signIn(activity, "bob@example.com", "secret2!");
        gMonitoringScreen monitoring = ScreenSteps.openMonitoring(activity);
        ScreenSteps.tap(activity, "Garden Pool");
        assertTrue(ScreenSteps.measuresShown(monitoring));
        // On the pool the buoy page comes first: the buoy icon is active, the gateway icon faded,
        // and a buoy sensor row shows while a gateway one does not.
        assertPage(activity, "@buoy_2x", "@gateway_disabled_2x", "Water temperature", "Air temperature");
        // Tapping the faded icon switches page and makes the other icon the faded one, so tapping
        // that one switches back.
        ScreenSteps.tap(activity, "@gateway_disabled_2x");
        assertPage(activity, "@buoy_disabled_2x", "@gateway_2x", "Air temperature", "Water temperature");
        ScreenSteps.tap(activity, "@buoy_disabled_2x");
        assertPage(activity, "@buoy_2x", "@gateway_disabled_2x", "Water temperature", "Air temperature");

        // Climbs from the water sensor's row to the nearest HorizontalScrollView above it, the
        // view that holds both pages.
        View pages = activity.appData.currentSystem.getSensorByID("621").container;
        while (!(pages instanceof HorizontalScrollView)) pages = (View) pages.getParent();
        // The swipe from the buoy page ends on the gateway page, just as the icon tap did.
        swipeLeft(pages);
        assertPage(activity, "@buoy_disabled_2x", "@gateway_2x", "Air temperature", "Water temperature");

        AppDriver.back(activity);
        // Reopening monitoring shows the system list again, because this user has two systems.
        gMonitoringScreen home = ScreenSteps.openMonitoring(activity);
        ScreenSteps.tap(activity, "Beach House");
        assertTrue(ScreenSteps.measuresShown(home));
        List<String> shows = ScreenSteps.shows(activity);
        // 70.70 is 21.5 Celsius in Fahrenheit, 21.5 × 1.8 + 32 = 70.7; the home system has no
        // buoy, so neither buoy icon shows.
        assertTrue(shows.containsAll(List.of("@gateway_2x", "Air temperature", "70.70", "Humidity", "45.00%")));
        assertFalse(shows.contains("@buoy_2x") || shows.contains("@buoy_disabled_2x"));
    }

    @Test
    public void anInfoButtonOpensTheSensorsPagesAndOkClosesThem() throws Exception {
        AppDriver.startServer();
        MainActivity activity = AppDriver.start();
        AppDriver.signIn(activity, "alice@example.com", "secret1!");
        assertTrue(ScreenSteps.measuresShown(ScreenSteps.openMonitoring(activity)));
        ScreenSteps.tap(activity, "@icons_info_2x");                     // pH, on the buoy page
        // The pH info button opens one page while humidity's opens three; infoPages collects the
        // page images found anywhere in the window, so pages outside the monitoring view count
        // too.
        assertEquals(List.of("@white_window_info_phone_11"), infoPages(activity));
        assertTrue(ScreenSteps.shows(activity).containsAll(List.of("@white_window_info_phone_11", "@ok_button_info_phone")));
        ScreenSteps.tap(activity, "@ok_button_info_phone");
        // OK closes the info window, so its button is no longer shown.
        assertFalse(ScreenSteps.shows(activity).contains("@ok_button_info_phone"));

        ScreenSteps.tap(activity, "@gateway_disabled_2x");
        ScreenSteps.tap(activity, "@icons_info_2x");                     // humidity, on the gateway page
        assertEquals(List.of("@white_window_info_phone_12", "@white_window_info_phone_13", "@white_window_info_phone_14"),
                infoPages(activity));
        assertTrue(ScreenSteps.shows(activity).containsAll(List.of("@white_window_info_phone_12", "@ok_button_info_phone")));
        ScreenSteps.tap(activity, "@ok_button_info_phone");
        List<String> shows = ScreenSteps.shows(activity);
        assertFalse(shows.contains("@ok_button_info_phone") || shows.contains("@white_window_info_phone_12"));
        // With the info window closed the gateway page's sensor rows show again.
        assertTrue(shows.contains("Humidity"));
    }

    @Test
    public void chartsShowOnePerSensorEachPeriodRebuildsThemAndBackLeadsToSensorsThenWelcome() throws Exception {
        AppDriver.startServer();
        MainActivity activity = AppDriver.start();
        AppDriver.signIn(activity, "alice@example.com", "secret1!");
        gMonitoringScreen monitoring = ScreenSteps.openMonitoring(activity);
        assertTrue(ScreenSteps.measuresShown(monitoring));
        // The charts button replaces the sensor rows with one chart per chart-visible sensor and
        // the four period buttons.
        ScreenSteps.tap(activity, "@charts_faded_button");
        assertTrue(ScreenSteps.shows(activity).containsAll(List.of("Day", "Week", "Month", "Season")));
        assertFalse(ScreenSteps.shows(activity).contains("@charts_faded_button"));
        // battery and radio signal are not chart-visible (s=1021)
        assertEquals(List.of("Water temperature", "pH", "Air temperature", "Humidity"), chartTitles(monitoring));
        // The day chart labels every four hours from midnight.
        assertEquals(List.of("0 am", "4 am", "8 am", "12 pm", "4 pm", "8 pm"), xLabels(activity, monitoring));

        // The first chart is kept so the test can see that Week builds new chart views rather than
        // relabelling the old ones.
        View before = monitoring.contentChartListScrollView.container.getChildAt(0);
        ScreenSteps.tap(activity, "Week");
        assertNotSame(before, monitoring.contentChartListScrollView.container.getChildAt(0));
        assertEquals(4, chartTitles(monitoring).size());
        // Compared as a set, so only which weekdays appear is checked, not their order.
        assertEquals(Set.of("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"), Set.copyOf(xLabels(activity, monitoring)));
        ScreenSteps.tap(activity, "Month");
        assertEquals(4, chartTitles(monitoring).size());
        // Month shows four date labels and Season six, each checked for its form by assertDates.
        assertDates(4, xLabels(activity, monitoring));
        ScreenSteps.tap(activity, "Season");
        assertEquals(4, chartTitles(monitoring).size());
        assertDates(6, xLabels(activity, monitoring));
        ScreenSteps.tap(activity, "Day");
        assertEquals(4, chartTitles(monitoring).size());
        assertEquals("0 am", xLabels(activity, monitoring).get(0));

        // Back first leaves the charts for the sensor rows, bringing the charts button back and
        // removing the period buttons; only a second Back reaches the welcome screen.
        AppDriver.back(activity);
        List<String> sensors = ScreenSteps.shows(activity);
        assertTrue(sensors.containsAll(List.of("Water temperature", "78.08", "@charts_faded_button")));
        assertFalse(sensors.contains("Season"));
        AppDriver.back(activity);
        assertEquals(AppData.WELCOME_SCREEN, activity.appData.currentMainScreen);
    }

    @Test
    public void theUpdateIconShowsWhenTheGatewayNeedsAnUpdateAndOpensTheUpdateOption() throws Exception {
        AppDriver.startServer();                                       // 4711's gateway runs 2.0.0; 2.1.0 is out
        MainActivity activity = AppDriver.start();
        AppDriver.signIn(activity, "alice@example.com", "secret1!");
        assertTrue(AppDriver.waitFor(() -> activity.appData.listOfSystems.get(0).needsGwUpgrade));  // s=1009 chain
        ScreenSteps.openSettings(activity);
        // The update button depends on the upgrade flag found above, so it is waited for after
        // Settings opens.
        assertTrue(AppDriver.waitFor(() -> ScreenSteps.shows(activity).contains("@update_faded_button")));
        ScreenSteps.tap(activity, "@update_faded_button");               // gSettingsScreen.goUpdate()
        assertUpdateOptionOpen(activity);

        // Back to the options, to the welcome screen, and from Monitoring
        ScreenSteps.tap(activity, "@back_button_2x");
        // Back from the options list returns to the welcome screen, from which monitoring is
        // opened.
        AppDriver.back(activity);
        assertTrue(ScreenSteps.measuresShown(ScreenSteps.openMonitoring(activity)));
        // Monitoring offers the same update button, and it must reach the same option screen.
        ScreenSteps.tap(activity, "@update_faded_button");               // gMonitoringScreen.goToUpdateSystem()
        assertUpdateOptionOpen(activity);
        // once s=1028 has answered, the system's options stand under the page, not over its version lines
        String gateway = "Gateway: 2.0.0, latest 2.1.0, needs an update";
        assertTrue(AppDriver.waitFor(() -> ScreenSteps.shows(activity).containsAll(List.of("Water Treatment", gateway))));
        List<String> shows = ScreenSteps.shows(activity);
        List<String> page = shows.subList(shows.indexOf("Update"), shows.size());
        // page holds everything from the Update title on; the full list of shown items is the
        // failure message.
        assertTrue(shows.toString(), page.contains(gateway) && !page.contains("Water Treatment"));
        ScreenSteps.tap(activity, "@back_button_2x");
        // The update page's back button leaves the option screen, and Settings shows the system
        // name and its options list again.
        assertFalse(activity.appData.isInSettingsOptionScreen);
        assertTrue(ScreenSteps.shows(activity).containsAll(List.of("My Pool", "Water Treatment", "Units")));
    }

    private static List<String> row(cSystem system, String sensorId) {
        // A sensor's row as shown, in drawing order: its icon, any alert icon, the name, the value
        // and any info icon.
        return AppDriver.visible(system.getSensorByID(sensorId).container);
    }

    private static int lastMeasureIdKept(MainActivity activity) {
        // Gives -1 when the app has stored no id for system 4711.
        return activity.getSharedPreferences("application_settings", 0).getInt("lastMeasureIdRead_4711", -1);
    }

    private static void assertPage(MainActivity activity, String buoyIcon, String gatewayIcon, String shown, String hidden) {
        List<String> shows = ScreenSteps.shows(activity);
        // The list of shown items is the failure message, so a failing page check prints what was
        // on screen.
        assertTrue(shows.toString(), shows.containsAll(List.of(buoyIcon, gatewayIcon, shown)));
        assertFalse(shows.toString(), shows.contains(hidden));
    }

    /** A finger drawn from right to left across the sensor pages, through the pages' own touch handling. */
    private static void swipeLeft(View pages) {
        long t = SystemClock.uptimeMillis();
        // For a view 1000 pixels wide the finger goes from x 875 to 125 in 20-pixel steps, a third
        // of the way down, and each move's time grows 1 ms per pixel travelled, 20 ms per step.
        int y = pages.getHeight() / 3, from = pages.getWidth() * 7 / 8, to = pages.getWidth() / 8;
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int x = from; x >= to; x -= 20)
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + from - x, MotionEvent.ACTION_MOVE, x, y, 0));
        // The UP event is stamped from pixels after the start, no earlier than the last move, and
        // lifts at the left end.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + from, MotionEvent.ACTION_UP, to, y, 0));
        AppDriver.idle();
    }

    private static List<String> infoPages(MainActivity activity) {
        List<String> pages = new ArrayList<>();
        for (String shown : AppDriver.visible(activity.getWindow().getDecorView()))
            if (shown.startsWith("@white_window_info_phone_")) pages.add(shown);
        return pages;
    }

    private static List<String> chartTitles(gMonitoringScreen monitoring) {
        List<String> titles = new ArrayList<>();
        ViewGroup charts = monitoring.contentChartListScrollView.container;
        // The first visible string under each chart is taken as its title.
        for (int i = 0; i < charts.getChildCount(); i++) titles.add(AppDriver.visible(charts.getChildAt(i)).get(0));
        return titles;
    }

    /** The first chart's X axis, as its chart draws it (title and three Y labels come first). */
    private static List<String> xLabels(MainActivity activity, gMonitoringScreen monitoring) {
        View screen = activity.getWindow().getDecorView();
        // The window is drawn once into a throwaway bitmap so that what the chart draws is in
        // place before its labels are read.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        List<String> chart = AppDriver.visible(monitoring.contentChartListScrollView.container.getChildAt(0));
        return chart.subList(4, chart.size());
    }

    private static void assertDates(int count, List<String> labels) {
        assertEquals(count, labels.size());
        // Each label must match as a whole: a capital, two small letters, a space and two digits,
        // so a one-digit day fails.
        for (String label : labels) assertTrue(label, label.matches("[A-Z][a-z]{2} \\d{2}"));
    }

    /** The last option, Update (2015), is open over Settings. */
    private static void assertUpdateOptionOpen(MainActivity activity) {
        AppData appData = activity.appData;
        // Checks that Settings is the main screen, the current system's options list ends with the
        // update option, an option screen is marked open, and that screen hangs directly under the
        // settings screen's container.
        assertEquals(AppData.SETTINGS_SCREEN, appData.currentMainScreen);
        assertEquals(AppData.SETTIGNS_UPDATE_VERIFICATION, appData.currentSystem.listOfOptions.get(appData.currentSystem.listOfOptions.size() - 1).optionId);
        assertTrue(appData.isInSettingsOptionScreen);
        assertSame(appData.settingsScreenView.cView.container, appData.currentOptionScreen.container.getParent());
    }
}
