package app.util;

import android.graphics.Bitmap;

/**
 * Broadcast actions, intent extras and a few values shared between screens. A broadcast that is
 * sent under one name and listened for under another has one value for both names.
 */
public class ActionNames {
    private static final String PREFIX = "com.quavidex.btsmartlight.action.";

    // Shake: CorApp sends ACTION_SHAKE_*, MainHomeActivity listens for the colour actions.
    public static final String ACTION_RANDOM_COLOR = PREFIX + "random.color";
    public static final String ACTION_SHAKE_RANDOM = ACTION_RANDOM_COLOR;
    public static final String ACTION_PRESET_COLOR = PREFIX + "preset.color";
    public static final String ACTION_SHAKE_SEVEN = ACTION_PRESET_COLOR;

    // Player state: PlayService sends ACTION_STATE, the music screens listen for the other names.
    public static final String ACTION_STATE = PREFIX + "music.state";
    public static final String ACTION_MUSIC_UPDATE = ACTION_STATE;
    public static final String PLAYLIST_UPDATED = ACTION_STATE;

    // Recording pauses the player and resumes it when it stops.
    public static final String ACTION_PAUSE = PREFIX + "music.pause";
    public static final String START_RECORD = ACTION_PAUSE;
    public static final String ACTION_RESUME = PREFIX + "music.resume";
    public static final String STOP_RECORD = ACTION_RESUME;

    public static final String ACTION_CONNECT_STATE = PREFIX + "connect.state";
    public static final String ACTION_MUSIC_TAB_SELECTED = PREFIX + "music.tab.selected";

    public static final String EXTRA_SUBTITLE = "extra_subtitle";
    public static final String EXTRA_UPDATE_TYPE = "extra_update_type";

    public static boolean fromNotification = false;

    /**
     * The last album cover shown by the music screen; null until one is shown.
     */
    public static Bitmap currentCoverBitmap;
}
