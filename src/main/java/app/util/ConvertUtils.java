/*
 * Converts hex text to bytes, dp values to pixels through the screen density, and bytes to
 * zero-padded decimal text.
 */
package app.util;

import android.annotation.SuppressLint;

import com.quavidex.btsmart.ledshoes.CorApp;

public class ConvertUtils {
    /**
     * 字节转换函数
     */
    public static byte hexStringToByte(String hex) {
        // Parses base 16 and keeps only the low eight bits, so "ff" gives 255, which casts to -1.
        return (byte) Integer.valueOf(hex, 16).intValue();
    }

    public static float dpToPx(float dp) {
        return CorApp.getApp().getApplicationContext().getResources().getDisplayMetrics().density * dp;
    }

    @SuppressLint("DefaultLocale")
    public static String formatByte(byte cmd){
        return String.format("%02d",cmd);
    }
}
