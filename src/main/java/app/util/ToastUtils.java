/*
 * Shows short and long toast messages from plain text, string resources or formatted resources.
 * showToast reuses one Toast across calls, while the other methods build a new Toast each time
 * with the application context and keep only the latest one in currentToast.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import com.quavidex.btsmart.ledshoes.CorApp;

public class ToastUtils {

    /**
     * Created on the first showToast call with that call's context; later calls only change its
     * text, so it keeps the first context and the short duration.
     */
    private static Toast contextToast;

    public static void showToast(Context context, String text) {
        if (contextToast == null) {
            contextToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            contextToast.setText(text);
        }
        contextToast.show();
    }

    /**
     * Overwritten on every show call; earlier toasts are not cancelled.
     */
    private static Toast currentToast;

    public static void showShortText(String text) {
        currentToast = Toast.makeText(CorApp.getApp().getApplicationContext(), text, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    public static void showLongText(String text) {
        currentToast = Toast.makeText(CorApp.getApp().getApplicationContext(), text, Toast.LENGTH_LONG);
        currentToast.show();
    }

    public static void showShortRes(int resId) {
        Context context=CorApp.getApp().getApplicationContext();
        currentToast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
        currentToast.show();
    }

    public static void showLongRes(int resId) {
        Context context = CorApp.getApp().getApplicationContext();
        currentToast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG);
        currentToast.show();
    }

    /**
     * formatArgs fill the resource's format placeholders through getString.
     */
    public static void showShortFormatted(int resId,Object... formatArgs) {
        Context context = CorApp.getApp().getApplicationContext();
        currentToast = Toast.makeText(context, context.getString(resId,formatArgs), Toast.LENGTH_SHORT);
        currentToast.show();
    }

    public static void showLongFormatted(int resId,Object... formatArgs) {
        Context context = CorApp.getApp().getApplicationContext();
        currentToast = Toast.makeText(context, context.getString(resId,formatArgs), Toast.LENGTH_LONG);
        currentToast.show();
    }
}
