package analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service the app reports to, which is not available. It records and
 * sends nothing; it only lets the app start as it would with the service.
 */
public class AnalyticsManager {
    private static final AnalyticsManager instance = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
