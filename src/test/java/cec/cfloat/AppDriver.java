package cec.cfloat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cfloatserver.CFloatServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user would: starts MainActivity, clicks its views, reads what its screen shows. */
class AppDriver {

    /**
     * Static and shared by every test in the JVM; stopServer must run between tests, or
     * startServer keeps the running server and ignores the new lines.
     */
    static ActivityController<MainActivity> controller;
    static CFloatServer server;

    /** Starts the server replacement and the gateway stand-in on this machine with stubs/field-data.txt plus the
     *  given lines, and points the app's settings at them. */
    static CFloatServer startServer(String... extraLines) throws Exception {
        // A temporary copy, so the extra lines never touch stubs/field-data.txt.
        Path data = Files.createTempFile("field-data", ".txt");
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("stubs/field-data.txt")));
        lines.addAll(List.of(extraLines));
        Files.write(data, lines);
        // the app's gateway port is fixed: wait while another run on this machine holds it
        for (long end = System.currentTimeMillis() + 600_000; server == null; Thread.sleep(200)) {
            try {
                // Port 0 leaves the HTTPS port free to choose, and it is read back by httpsPort();
                // 1336 is the fixed gateway port.
                server = CFloatServer.start(data, 0, 1336, Paths.get("target/cfloat-server.p12"), "changeit");
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        pointAppAt(server.httpsPort());
        return server;
    }

    static void pointAppAt(int port) {
        // commit() writes synchronously, so the values are in place before the app reads them.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("application_settings", 0).edit()
                .putString("mainServer", "https://localhost").putString("portNumber", String.valueOf(port))
                .putString("gatewayAccessPointIP", "127.0.0.1").commit();
    }

    static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** Signs in from the login home with the sign-in form, as a user would, and waits for the welcome screen. */
    static void signIn(MainActivity activity, String email, String password) {
        AppData appData = activity.appData;
        click(appData.loginScreenView.signInImageView.imageView);
        appData.loginScreenView.eMailTextField.editText.setText(email);
        appData.loginScreenView.passwordTextField.editText.setText(password);
        click(appData.loginScreenView.currentSignInImageView.imageView);
        waitFor(() -> appData.currentMainScreen == AppData.WELCOME_SCREEN);
    }

    static MainActivity start() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, with short real waits for the app's own network threads, until the condition holds. */
    static boolean waitFor(java.util.function.BooleanSupplier condition) {
        // At most 400 rounds with 25 ms sleeps, about 10 seconds, then one last check.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(25); } catch (InterruptedException e) { return false; }
        }
        return condition.getAsBoolean();
    }

    /** The message of the alert dialog shown last, or null. */
    static String lastAlert() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // A dialog without a message gives "null", not null.
        return dialog == null ? null : String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
    }

    /** Presses the Back key. */
    static void back(MainActivity activity) {
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Taps the view as a finger would: scrolls it into the window, then touches the middle of what shows of it. */
    static void click(View view) {
        idle();
        // Scrolls any scrolling parent so the view is brought into the window before it is tested.
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        android.graphics.Rect shown = new android.graphics.Rect();
        // getGlobalVisibleRect is false when nothing of the view shows; the error lists what does
        // show to help find it.
        if (!view.isShown() || !view.getGlobalVisibleRect(shown)) throw new AssertionError("not on the screen: " + visible(view));
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up land at the same time and point, dispatched from the root, so parents
        // hit-test and may intercept as with a real tap.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, shown.exactCenterX(), shown.exactCenterY(), 0));
        idle();
    }

    /** The EditTexts under a view, in drawing order. */
    static List<android.widget.EditText> fields(View root) {
        List<android.widget.EditText> out = new ArrayList<>();
        // Depth first, so the index of each field follows the order in which its views were added.
        if (root instanceof android.widget.EditText) out.add((android.widget.EditText) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(fields(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    /** Every visible text and every visible image's resource name under a view, in drawing order. */
    static List<String> visible(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is INVISIBLE or GONE hides its whole subtree, even children marked visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        } else if (view instanceof ImageView) {
            // Only drawables created from a resource have an id above zero; others add nothing.
            int id = org.robolectric.Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            if (id > 0) out.add("@" + view.getResources().getResourceEntryName(id));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
