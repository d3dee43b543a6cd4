package stats;

import android.app.Activity;

/**
 * Stand-in for the analytics service's page tracker, which is not available. Screens report when
 * they are shown and left; nothing is recorded or sent.
 */
public class AnalyticsTracker {
    public static void trackResume(Activity activity) {
    }

    public static void trackPause(Activity activity) {
    }
}
