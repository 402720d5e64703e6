/*
 * Has no assertions, so it passes unless a step throws; its results are the printed list and the
 * image file. The settings are written before the activity is built so that the app reads them
 * when it starts.
 */
package cec.cfloat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on its host, Robolectric: points the app at the server named by -Dserver/-Dport/-Dgateway
 * (if given), builds MainActivity, runs its looper, prints what the user can see (inside the window, not hidden) and
 * saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor settings = context.getSharedPreferences("application_settings", 0).edit();
        // Each property is written only when it is set; absent ones leave the stored value as it
        // was.
        if (System.getProperty("server") != null) settings.putString("mainServer", System.getProperty("server"));
        if (System.getProperty("port") != null) settings.putString("portNumber", System.getProperty("port"));
        if (System.getProperty("gateway") != null) settings.putString("gatewayAccessPointIP", System.getProperty("gateway"));
        // Synchronous, so the values are stored before MainActivity is built below.
        settings.commit();

        MainActivity activity = AppDriver.start();
        View screen = activity.getWindow().getDecorView().getRootView();
        // The condition is never true, so this returns only when waitFor gives up, leaving the app
        // time to settle; the result is not used.
        AppDriver.waitFor(() -> false);

        System.out.println("cFloat shows:");
        for (String item : ScreenSteps.shows(activity)) System.out.println("  " + item);

        // Uses the app's own idea of the screen size, so the image matches its layout.
        int width = activity.myGuinchoKit.screenWidth, height = activity.myGuinchoKit.screenHeight;
        // Measured and laid out at exactly that size before drawing, so every view has a size when
        // it is drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if target/ does
        // not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
