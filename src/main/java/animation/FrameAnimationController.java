package animation;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs animation frames on the main thread, one frame about every 16 ms.
 */
public final class FrameAnimationController {
    private static final long FRAME_DELAY_MS = 16;

    private FrameAnimationController() {
    }

    public static void requestAnimationFrame(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, FRAME_DELAY_MS);
    }
}
