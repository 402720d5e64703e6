/*
 * Robolectric tests for the option pages that the Settings screen lists for the signed-in
 * account's current system. Each test starts the test server, launches the app and signs in,
 * usually through openSettings; showOptions then waits until the options are listed. Helpers open
 * an option by its id and check that the app switched to it, press Back, read the
 * application_settings preferences and find views by what they show. Results are checked in up to
 * three places: on the screen, in the saved preferences and on the test server, through its system
 * settings, notifications and last gateway frame. restart launches the activity again, without
 * stopping the server, to check what survives a new start.
 */
package cec.cfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cfloatserver.CFloatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** On a phone's screen: on the default 320×470 mdpi one the pages' last rows lie under their buttons, and the
 *  notification ring, sized in centimetres, pushes LESS THAN | HIGHER THAN below the window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsOptionsTest {

    /**
     * The default account: openSettings() signs in as it, and the server's notifications are
     * looked up under it.
     */
    static final String ALICE = "alice@example.com";

    /**
     * Replaced by signIn and restart; helpers read these fields, so they always refer to the
     * latest activity.
     */
    MainActivity activity;
    AppData appData;

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void waterTreatmentIsSavedRelabelledAndSent() throws Exception {
        openSettings();
        // The Water Treatment row shows Salt before the page is opened.
        assertTrue(AppDriver.visible(option(AppData.SETTIGNS_WATER_TREATMENT_SCREEN).container).contains("Salt"));
        open(AppData.SETTIGNS_WATER_TREATMENT_SCREEN);
        AppDriver.click(rowOf(appData.currentOptionScreen.container, "Chlorine"));
        AppDriver.click(appData.currentOptionScreen.okImageView.imageView);
        assertFalse(appData.isInSettingsOptionScreen);
        assertTrue(AppDriver.visible(option(AppData.SETTIGNS_WATER_TREATMENT_SCREEN).container).contains("Chlorine"));
        // With true as the default, this passes only if the key was written as false, not if it is
        // missing.
        assertFalse(prefs().getBoolean("4711_isSalt", true));
        // waitFor is needed because the server copy changes after the local save; poolType 0 must
        // follow the Chlorine choice.
        assertTrue(AppDriver.waitFor(() -> AppDriver.server.systemSettings("4711").poolType() == 0));
    }

    @Test
    public void unitsSwitchedShowInMonitoring() throws Exception {
        openSettings();
        assertTrue(AppDriver.visible(option(AppData.SETTIGNS_UNITS_SCREEN).container).contains("Imperial"));
        open(AppData.SETTIGNS_UNITS_SCREEN);
        AppDriver.click(rowOf(appData.currentOptionScreen.container, "Metric"));
        AppDriver.click(appData.currentOptionScreen.okImageView.imageView);
        assertTrue(AppDriver.visible(option(AppData.SETTIGNS_UNITS_SCREEN).container).contains("Metric"));
        // With false as the default, this passes only if the key was written as true.
        assertTrue(prefs().getBoolean("4711_isMetric", false));
        // Back to the welcome screen, whose Monitoring icon is clicked next.
        back();
        AppDriver.click(appData.welcomeScreenView.monitorIconImageView.imageView);
        // the water temperature of the data file, 25.6 °C, in Celsius rather than 78.08 °F
        assertTrue(AppDriver.waitFor(() -> AppDriver.visible(appData.monitoringScreenView.cView.container).contains("25.60")));
    }

    @Test
    public void alarmsAreToggledAndKeptAndTheSoundTestReachesTheGateway() throws Exception {
        openSettings();
        open(AppData.SETTIGNS_ALARMS_SCREEN);
        // In listOfAlarms, index 0 is motion detection, index 1 the buoy alarm and index 2 the
        // sound test.
        gAlarm motionDetection = appData.currentSystem.listOfAlarms.get(0);
        AppDriver.click(motionDetection.container);
        AppDriver.click(appData.currentOptionScreen.okImageView.imageView);
        // One click turns the alarm off; both the gAlarm flag and the saved key, whose default is
        // true, must read false.
        assertFalse(motionDetection.alarmIsOn);
        assertFalse(prefs().getBoolean("4711_isActivityDetected", true));

        open(AppData.SETTIGNS_ALARMS_SCREEN);
        // When reopened, the row shows the plain circle, not the blue one that alarmsShown reads
        // as on.
        assertTrue(AppDriver.visible(motionDetection.container).contains("@icons_validation_circle_2x"));
        View soundTest = appData.currentSystem.listOfAlarms.get(2).container;
        AppDriver.click(soundTest);
        assertTrue(WizardDriver.waitUntil(() -> "The gateway answered the test.".equals(AppDriver.lastAlert())));
        // The whole raw frame must match exactly, with system id 4711.
        assertEquals("::6:4711:***", AppDriver.server.lastGatewayFrame().raw());
    }

    @Test
    public void alarmsShowTheServersMotionFlagAndTheSavedBuoyAlarmAfterARestart() throws Exception {
        // Bob's gateway has active=0 and two sensors, so both alarm rows start off.
        openSettings("bob@example.com", "gateway 4800 type=1 lan=127.0.0.1 gwfw=2.1.0 buoyfw=1.4.0 active=0",
                "sensor 4800 481 type=2 origin=1", "sensor 4800 482 type=5 origin=2",
                "user bob@example.com secret1! Bob", "owns bob@example.com 4800 Far Pool");
        open(AppData.SETTIGNS_ALARMS_SCREEN);
        assertEquals(List.of(false, false), alarmsShown());            // active=0; nothing saved yet
        // Toggles the buoy alarm and confirms; each state is checked only after restart, so it
        // must survive a new start of the activity.
        AppDriver.click(appData.currentSystem.listOfAlarms.get(1).container);
        AppDriver.click(appData.currentOptionScreen.okImageView.imageView);
        restart();
        open(AppData.SETTIGNS_ALARMS_SCREEN);
        assertEquals(List.of(false, true), alarmsShown());
        // A second toggle turns it off again, and that too must persist.
        AppDriver.click(appData.currentSystem.listOfAlarms.get(1).container);
        AppDriver.click(appData.currentOptionScreen.okImageView.imageView);
        restart();
        open(AppData.SETTIGNS_ALARMS_SCREEN);
        assertEquals(List.of(false, false), alarmsShown());
    }

    @Test
    public void eachSystemShowsItsOwnMotionFlagFromTheSignIn() throws Exception {
        // Two gateways for Carol: 4801 with active=1 and 4802 with active=0, each with two sensors
        // and its own pool name.
        signIn("carol@example.com", "user carol@example.com secret1! Carol",
                "gateway 4801 type=1 lan=127.0.0.1 gwfw=2.1.0 buoyfw=1.4.0 active=1",
                "sensor 4801 491 type=2 origin=1", "sensor 4801 492 type=5 origin=2",
                "owns carol@example.com 4801 Front Pool",
                "gateway 4802 type=1 lan=127.0.0.1 gwfw=2.1.0 buoyfw=1.4.0 active=0",
                "sensor 4802 493 type=2 origin=1", "sensor 4802 494 type=5 origin=2",
                "owns carol@example.com 4802 Back Pool");
        ScreenSteps.openSettings(activity);
        for (String pool : List.of("Front Pool", "Back Pool")) {
            // Tapping the pool name switches the current system; the wait then needs that system's
            // name and an attached options row.
            ScreenSteps.tap(activity, pool);
            assertTrue(AppDriver.waitFor(() -> pool.equals(appData.currentSystem.name) && option(AppData.SETTIGNS_ALARMS_SCREEN).container.isAttachedToWindow()));
            open(AppData.SETTIGNS_ALARMS_SCREEN);
            // The motion row must be on only for Front Pool, matching each gateway's active flag.
            assertEquals(pool.equals("Front Pool"), alarmsShown().get(0));
            // Two Backs, one for the alarms page and one more, so the next pool's name can be
            // tapped.
            back();
            back();
        }
    }

    @Test
    public void theSoundTestAlertsWhenNoGatewayAnswers() throws Exception {
        openSettings("bob@example.com", "gateway 4800 type=1 lan=127.0.0.2 gwfw=2.1.0 buoyfw=1.4.0 active=1",
                "user bob@example.com secret1! Bob", "owns bob@example.com 4800 Far Pool");
        open(AppData.SETTIGNS_ALARMS_SCREEN);
        AppDriver.click(appData.currentSystem.listOfAlarms.get(2).container);
        assertTrue(WizardDriver.waitUntil(() -> "Cannot connect to Gateway, please try again..".equals(AppDriver.lastAlert())));
    }

    @Test
    public void aNotificationIsAddedEditedAndDeletedOnTheServer() throws Exception {
        openSettings();
        open(AppData.SETTIGNS_NOTIFICATIONS_SCREEN);
        // Kept because sub-screens replace what is shown, and later finds search this page.
        View page = appData.currentOptionScreen.container;
        AppDriver.click(appData.currentOptionScreen.addLabel.textViewArea);
        assertEquals(AppData.NOTIFICATION_SCREEN_ADD, appData.currentNotificationScreen);
        // Sensor 202's add icon opens the values step for humidity.
        AppDriver.click(appData.currentSystem.getSensorByID("202").notificationAddImageView.imageView);   // humidity
        assertEquals(AppData.NOTIFICATION_SCREEN_VALUES, appData.currentNotificationScreen);
        turnDialTo135Degrees();
        assertTrue(ScreenSteps.shows(activity).contains("51.3%"));          // 0..100 % over the dial's 265°
        AppDriver.click(find(page, "@confirm_faded_button"));
        assertEquals(AppData.NOTIFICATION_SCREEN_INIT, appData.currentNotificationScreen);
        assertTrue(AppDriver.waitFor(() -> AppDriver.server.notifications(ALICE).size() == 1));
        // A new notification is below the threshold (LESS THAN), shown in the row as <51.3%.
        assertTrue(AppDriver.server.notifications(ALICE).get(0).below());
        assertEquals(51.3, AppDriver.server.notifications(ALICE).get(0).threshold(), 1e-9);
        // the app keeps the id s=1006 answers (a new row has -1 until then)
        assertTrue(AppDriver.waitFor(() -> !"-1".equals(appData.currentSystem.listOfNotifications.get(0).notificationDBId)));

        // edited: only HIGHER THAN changes, the value stays
        View row = appData.currentSystem.listOfNotifications.get(0).container;
        // The exact order of what the row shows: check circle, sensor icon, name, edit icon, then
        // the threshold with its direction.
        assertEquals(List.of("@icons_validation_circle_2x", "@humidity_2x", "Humidity", "@icons_edit_2x", "<51.3%"), AppDriver.visible(row));
        AppDriver.click(find(row, "@icons_edit_2x"));
        // The label reads with a leading bar, and only the direction is switched; the threshold
        // must stay at 51.3.
        AppDriver.click(find(page, "| HIGHER THAN"));
        AppDriver.click(find(page, "@confirm_faded_button"));
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server.notifications(ALICE).get(0).below()));
        assertEquals(51.3, AppDriver.server.notifications(ALICE).get(0).threshold(), 1e-9);

        // a new sign in reads it back with s=1028
        restart();
        open(AppData.SETTIGNS_NOTIFICATIONS_SCREEN);
        row = appData.currentSystem.listOfNotifications.get(0).container;
        // After the restart, the row must show the edited direction as >51.3%.
        assertTrue(AppDriver.visible(row).contains(">51.3%"));

        // The first Delete click starts selection, tapping the circle marks the row blue, and the
        // second Delete click removes it, locally and on the server.
        AppDriver.click(appData.currentOptionScreen.deleteLabel.textViewArea);
        AppDriver.click(find(row, "@icons_validation_circle_2x"));
        assertTrue(AppDriver.visible(row).contains("@icons_validation_circle_blue_2x"));
        AppDriver.click(appData.currentOptionScreen.deleteLabel.textViewArea);
        assertTrue(appData.currentSystem.listOfNotifications.isEmpty());
        assertTrue(AppDriver.waitFor(() -> AppDriver.server.notifications(ALICE).isEmpty()));
    }

    @Test
    public void inMetricOnlyTemperatureThresholdsAreSentInFahrenheit() throws Exception {
        openSettings();
        open(AppData.SETTIGNS_UNITS_SCREEN);
        AppDriver.click(rowOf(appData.currentOptionScreen.container, "Metric"));
        AppDriver.click(appData.currentOptionScreen.okImageView.imageView);
        open(AppData.SETTIGNS_NOTIFICATIONS_SCREEN);
        // The order is pH, then water temperature; each is added at its scale's bottom without
        // moving the dial.
        for (String sensorId : new String[] {"102", "101"}) {                // pH, then water temperature
            AppDriver.click(appData.currentOptionScreen.addLabel.textViewArea);
            AppDriver.click(appData.currentSystem.getSensorByID(sensorId).notificationAddImageView.imageView);
            AppDriver.click(find(appData.currentOptionScreen.container, "@confirm_faded_button"));
        }
        // each at its scale's bottom: pH 3.0 as sent; 0.0 °C sent as 32.0 °F, which the server keeps as 0.0 °C
        assertTrue(AppDriver.waitFor(() -> AppDriver.server.notifications(ALICE).size() == 2));
        // The toString message names the failing notification.
        for (CFloatServer.Notification n : AppDriver.server.notifications(ALICE))
            assertEquals(n.toString(), n.sensorId().equals("102") ? 3.0 : 0.0, n.threshold(), 1e-9);
    }

    @Test
    public void poolCharacteristicsAreSent() throws Exception {
        openSettings();
        open(AppData.SETTIGNS_POOL_CHARACTERISTICS);
        List<EditText> fields = AppDriver.fields(appData.currentOptionScreen.container);
        // The first field starts at 40, read from the server's data.
        assertEquals("40", fields.get(0).getText().toString());
        fields.get(0).setText("55");
        fields.get(1).setText("30000");
        AppDriver.click(appData.currentOptionScreen.okImageView.imageView);
        // poolAreaRead changes as soon as OK is pressed, while the server copy is awaited below.
        assertEquals("55", appData.currentSystem.poolAreaRead);
        assertTrue(AppDriver.waitFor(() -> AppDriver.server.systemSettings("4711").poolArea().equals("55")
                && AppDriver.server.systemSettings("4711").waterVolume().equals("30000")));
    }

    @Test
    public void aSystemIsRenamed() throws Exception {
        openSettings();
        open(AppData.SETTINGS_MANAGE_SYSTEMS);
        // The first listed system is renamed; its own row must then show the new name.
        cSystem system = appData.listOfSystems.get(0);
        AppDriver.click(system.container);
        assertEquals(AppData.MANAGE_SCREEN_NEXT, appData.currentManageSystemScreen);
        AppDriver.fields(appData.currentManageSystemsOptionScreen.container).get(0).setText("Garden Pool");
        // Saving returns to the manage-systems list screen.
        AppDriver.click(appData.currentManageSystemsOptionScreen.saveImageView.imageView);
        assertEquals(AppData.MANAGE_SCREEN_INIT, appData.currentManageSystemScreen);
        assertTrue(AppDriver.visible(system.container).contains("Garden Pool"));
    }

    @Test
    public void aSystemAddedThroughTheSetupWizardIsListed() throws Exception {
        openSettings();
        // Joins the home Wi-Fi before the wizard starts; the wizard's first page then receives
        // HomeNet as the network to use.
        WizardDriver.joinWifi(activity, "HomeNet");
        open(AppData.SETTINGS_MANAGE_SYSTEMS);
        AppDriver.click(appData.currentOptionScreen.addLabel.textViewArea);
        assertEquals(AppData.SETUP, appData.currentMainScreen);
        gSetup setup = appData.setupScreenView;
        AppDriver.click(setup.cFloatHomeSelectedImageView.imageView);
        AppDriver.click(setup.nextView.container);                 // cFloat Home start page
        AppDriver.click(setup.nextView.container);                 // 1 note
        List<EditText> fields = AppDriver.fields(setup.cView.container);
        fields.get(0).setText("HomeNet");
        fields.get(1).setText("secret123");
        AppDriver.click(setup.nextView.container);                 // 1 home Wi-Fi
        AppDriver.fields(setup.cView.container).get(0).setText("Living Room");
        AppDriver.click(setup.nextView.container);                 // 2 name
        // Chooses no on the GPS step before Next.
        AppDriver.click(setup.noView.container);
        AppDriver.click(setup.nextView.container);                 // 3 GPS: no
        // On the gateway's network with id 5202, step 4 sends the frame.
        WizardDriver.joinWifi(activity, "cFloatSys_5202");
        AppDriver.click(setup.nextView.container);                 // 4: the frame to the gateway
        assertTrue(WizardDriver.waitUntil(() -> AppDriver.server.lastGatewayFrame() != null));
        // Joins HomeNet again once the frame is recorded; the wait below covers the server steps
        // listed.
        WizardDriver.joinWifi(activity, "HomeNet");
        // s=1024 until the gateway is on line, s=1026, then a new sign in (s=1021) and the success page
        assertTrue(WizardDriver.waitUntil(() -> AppDriver.visible(setup.cView.container).contains("@setup_home_page6")));
        // The new system must belong to the signed-in account.
        assertEquals(ALICE, AppDriver.server.systemSettings("5202").ownerEmail());

        AppDriver.click(setup.nextView.container);
        // The wizard's last Next returns to the manage-systems page, which now lists two systems.
        assertEquals(AppData.SETTINGS_MANAGE_SYSTEMS, appData.settingsOptionScreenOption);
        assertEquals(2, appData.listOfSystems.size());
        assertTrue(AppDriver.visible(appData.currentOptionScreen.container).containsAll(List.of("My Pool", "Living Room")));
        // Back to the pool system's options, which answer again
        back();
        // Tapped by its text, as a user would, to show that the first system's options work again
        // after the wizard.
        ScreenSteps.tap(activity, "Water Treatment");
        assertEquals(AppData.SETTIGNS_WATER_TREATMENT_SCREEN, appData.settingsOptionScreenOption);
    }

    @Test
    public void updateVerificationShowsTheVersions() throws Exception {
        openSettings();
        // the gateway's 2.0.0 is behind the latest 2.1.0: the update icon shows and opens the page
        assertTrue(AppDriver.waitFor(() -> appData.settingsScreenView.updateImageView.imageView.getVisibility() == View.VISIBLE));
        AppDriver.click(appData.settingsScreenView.updateImageView.imageView);
        assertEquals(AppData.SETTIGNS_UPDATE_VERIFICATION, appData.settingsOptionScreenOption);
        assertTrue(AppDriver.waitFor(() -> AppDriver.visible(appData.currentOptionScreen.container).containsAll(List.of(
                "Buoy: 1.4.0, latest 1.4.0, up to date", "Gateway: 2.0.0, latest 2.1.0, needs an update"))));
        back();
        assertFalse(appData.isInSettingsOptionScreen);
    }

    @Test
    public void backLeavesEveryPageAndSubPage() throws Exception {
        openSettings();
        open(AppData.SETTIGNS_WATER_TREATMENT_SCREEN);
        AppDriver.click(appData.currentOptionScreen.backImageView.imageView);
        // Each of these six options must open and be left with a single Back.
        for (int optionId : new int[] {AppData.SETTIGNS_WATER_TREATMENT_SCREEN, AppData.SETTIGNS_UNITS_SCREEN, AppData.SETTINGS_MANAGE_SYSTEMS, AppData.SETTIGNS_ALARMS_SCREEN, AppData.SETTIGNS_NOTIFICATIONS_SCREEN, AppData.SETTIGNS_POOL_CHARACTERISTICS}) {
            open(optionId);
            back();
            assertFalse(appData.isInSettingsOptionScreen);
        }

        open(AppData.SETTIGNS_NOTIFICATIONS_SCREEN);
        AppDriver.click(appData.currentOptionScreen.addLabel.textViewArea);
        AppDriver.click(appData.currentSystem.getSensorByID("102").notificationAddImageView.imageView);
        // Back moves one level at a time: from the values step to the sensor choice, then to the
        // list, then out of the option.
        back();
        assertEquals(AppData.NOTIFICATION_SCREEN_ADD, appData.currentNotificationScreen);
        back();
        assertEquals(AppData.NOTIFICATION_SCREEN_INIT, appData.currentNotificationScreen);
        assertEquals(AppData.SETTIGNS_NOTIFICATIONS_SCREEN, appData.settingsOptionScreenOption);
        back();

        open(AppData.SETTINGS_MANAGE_SYSTEMS);
        // A system's edit screen is also left with one Back, which returns to its list.
        AppDriver.click(appData.listOfSystems.get(0).container);
        back();
        assertEquals(AppData.MANAGE_SCREEN_INIT, appData.currentManageSystemScreen);
        assertEquals(AppData.SETTINGS_MANAGE_SYSTEMS, appData.settingsOptionScreenOption);
        back();
        assertFalse(appData.isInSettingsOptionScreen);
        // The last Back leaves Settings for the welcome screen.
        back();
        assertEquals(AppData.WELCOME_SCREEN, appData.currentMainScreen);
    }

    /** Starts the server, signs in as the data file's account and opens Settings, which lists its system's options. */
    private void openSettings() throws Exception {
        openSettings(ALICE);
    }

    /**
     * Extra data lines go to the server, and the password is always secret1!.
     */
    private void openSettings(String email, String... extraDataLines) throws Exception {
        signIn(email, extraDataLines);
        showOptions();
    }

    /** Starts the server with these data lines added and the app, and signs in to the welcome screen. */
    private void signIn(String email, String... extraDataLines) throws Exception {
        // Without extra lines, startServer gets an empty array.
        AppDriver.startServer(extraDataLines);
        activity = AppDriver.start();
        appData = activity.appData;
        AppDriver.signIn(activity, email, "secret1!");
    }

    /** From the welcome screen to Settings, which picks the account's only system and lists its options (s=1028). */
    private void showOptions() {
        ScreenSteps.openSettings(activity);
        // Waits until a system is current and its Water Treatment row is attached, which means the
        // options are listed.
        assertTrue(AppDriver.waitFor(() -> appData.currentSystem != null && option(AppData.SETTIGNS_WATER_TREATMENT_SCREEN).container.getParent() != null));
    }

    /** Starts the app again: it signs in by itself and opens Monitoring; Back, and Settings lists the options. */
    private void restart() {
        // The server keeps running, so the new activity sees all earlier changes on it.
        activity = AppDriver.start();
        appData = activity.appData;
        // The new start must sign in by itself and show Monitoring; Back then returns to the
        // welcome screen, where showOptions begins.
        assertTrue(AppDriver.waitFor(() -> appData.currentMainScreen == AppData.MONITORING_SCREEN));
        back();
        showOptions();
    }

    /** Whether the motion-detection and buoy-out-of-the-water rows show on (the blue circle). */
    private List<Boolean> alarmsShown() {
        // Only the first two rows, motion detection and the buoy alarm, are read; the sound-test
        // row is left out.
        List<Boolean> on = new java.util.ArrayList<>();
        for (gAlarm alarm : appData.currentSystem.listOfAlarms.subList(0, 2))
            on.add(ScreenSteps.shows(alarm.container).contains("@icons_validation_circle_blue_2x"));
        return on;
    }

    private cSettingsOption option(int optionId) {
        // Returns null if the current system lists no such option; callers use the result without
        // a check.
        for (cSettingsOption option : appData.currentSystem.listOfOptions)
            if (option.optionId == optionId) return option;
        return null;
    }

    private void open(int optionId) {
        AppDriver.click(option(optionId).container);
        // Checks that the click actually switched the app to that option.
        assertEquals(optionId, appData.settingsOptionScreenOption);
    }

    private void back() {
        AppDriver.back(activity);
    }

    private SharedPreferences prefs() {
        // The file where the app keeps its per-system keys such as 4711_isSalt; mode 0 is
        // MODE_PRIVATE.
        return activity.getSharedPreferences("application_settings", 0);
    }

    /** The visible view under root that shows a text, or an image ("@name"), as AppDriver.visible reads them. */
    private static View find(View root, String shown) {
        // A leaf matches only if what it shows is exactly this one item; for a group, visibility
        // is checked only after this line.
        if (!(root instanceof ViewGroup)) return AppDriver.visible(root).equals(List.of(shown)) ? root : null;
        if (root.getVisibility() != View.VISIBLE) return null;
        // Searches depth-first with the first child first, unlike ScreenSteps.find, which starts
        // from the last child.
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), shown);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger on the notification dial's cursor, drawn round the ring's centre, the middle of the screen, to the
     *  point 45° below its right: the dial's 135°. */
    private void turnDialTo135Degrees() {
        ViewGroup pageView = appData.currentOptionScreen.container;
        // The dial is the page's last child.
        View dial = pageView.getChildAt(pageView.getChildCount() - 1);
        // The cursor image sits inside the view that its margins place, so that view's layout
        // params give the cursor's position.
        View cursorView = (View) find(dial, "@notifications_cursor_2x").getParent();
        ViewGroup.MarginLayoutParams cursor = (ViewGroup.MarginLayoutParams) cursorView.getLayoutParams();
        int cx = activity.myGuinchoKit.screenWidth / 2, cy = activity.myGuinchoKit.screenHeight / 2;
        long t = android.os.SystemClock.uptimeMillis();
        // Presses at the cursor's centre: its left and top margins plus half its width and height.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                cursor.leftMargin + cursor.width / 2f, cursor.topMargin + cursor.height / 2f, 0));
        // Moves in 5° steps on a 99-pixel circle around the screen's centre, measured clockwise
        // from straight up: at 90° the point is (cx+99, cy); at 135° it is (cx+70, cy+70), since
        // 99·sin 135° and −99·cos 135° both round to 70.
        for (int angle = 5; angle <= 135; angle += 5)
            dial.dispatchTouchEvent(MotionEvent.obtain(t, t + angle, MotionEvent.ACTION_MOVE,
                    Math.round(cx + 99 * Math.sin(Math.toRadians(angle))), Math.round(cy - 99 * Math.cos(Math.toRadians(angle))), 0));
        // Lifts at the same (cx+70, cy+70) reached at 135°.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, cx + 70, cy + 70, 0));
        // Lets the app handle the touches before the caller reads the screen.
        AppDriver.idle();
    }

    /** The row of a page whose label shows a text. */
    private static View rowOf(View root, String text) {
        // The row is the grandparent of the view showing the text; if the text is not found, this
        // throws NullPointerException.
        return (View) find(root, text).getParent().getParent();
    }
}
