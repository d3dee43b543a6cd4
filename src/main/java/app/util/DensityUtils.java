package app.util;

import android.content.Context;

public class DensityUtils {
    /**
     * Rounds to the nearest pixel: 96dp at density 2 gives 192.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
