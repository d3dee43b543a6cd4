package app.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.widget.ImageView;

import com.quavidex.btsmart.ledshoes.R;

import java.io.InputStream;

/**
 * Album covers from the media store, and the darkened cover behind the player screens.
 */
public class ImageLoader {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Reads the album's cover, or the song's own when there is no album id. Without a cover it
     * returns the default image when allowDefault is set, else null. small reads a quarter size.
     */
    public static Bitmap loadAlbumArt(Context context, long albumId, long songId, boolean allowDefault, boolean small) {
        Uri uri = albumId > 0 ? ContentUris.withAppendedId(ALBUM_ART_URI, albumId)
                : Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
        Bitmap bm = null;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = small ? 4 : 1;
            bm = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            // No cover is stored for this song.
        }
        if (bm == null && allowDefault) {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_bg);
        }
        return bm;
    }

    /**
     * Shows the bitmap in the view under a half-transparent black mask.
     */
    public static void showMaskedBackground(Context context, Bitmap bitmap, ImageView view) {
        view.setImageBitmap(bitmap);
        view.setColorFilter(Color.argb(128, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    }
}
