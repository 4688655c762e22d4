/*
 * Static helpers that read display values from a Context's resources and build a solid-colour
 * drawable. No state is kept between calls.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public final class AdViewUtils {

	/** 屏幕密度 **/
	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** 屏幕宽高（像素）{width, height} **/
	public static int[] getWidthAndHeight(Context context, boolean flag) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 状态栏高度（像素） **/
	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		// getIdentifier returns 0 when the platform has no such dimension, so the method reports 0
		// instead of throwing.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** 纯色背景 **/
	public static Drawable getColorDrawable(Context context, String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		return new ColorDrawable(Color.parseColor(color));
	}
}
