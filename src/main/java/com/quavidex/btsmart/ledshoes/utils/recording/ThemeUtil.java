package com.quavidex.btsmart.ledshoes.utils.recording;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Android theme utilities for easier access to attributes.
 */
public final class ThemeUtil {
	/**
	 * Resolve current theme text size, for example, for attribute android.R.attr.textAppearanceMedium
	 * @param context Context
	 * @param styleAttr Style ID, like android.R.attr.textAppearanceMedium
	 * @return Text size
	 */
	public static float getThemeTextSize(Context context, final int styleAttr) {
		TypedValue typedValue = new TypedValue();
		// The style attribute resolves to a style resource id in data, and textSize is then read
		// from that style.
		context.getTheme().resolveAttribute(styleAttr, typedValue, true);
		int[] attribute = new int[] { android.R.attr.textSize };
		TypedArray array = context.obtainStyledAttributes(typedValue.data, attribute);
		// Returns -1 when the style has no textSize. The value is in whole pixels.
		float dimension = array.getDimensionPixelSize(0, -1);
		array.recycle();
		return dimension;
	}
}
