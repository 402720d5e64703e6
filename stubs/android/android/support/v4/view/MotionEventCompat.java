// Stand-in for Android support-v4's MotionEventCompat (not on Maven Central in a usable version): hands on to the framework.
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {
    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
