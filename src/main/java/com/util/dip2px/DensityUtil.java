/*
 * Converts dp and sp sizes to pixels with the display's density and font scale, adding 0.5 before
 * truncating: 10 dp at density 1.5 gives 15.
 */
package com.util.dip2px;

import android.content.Context;

public class DensityUtil {

	/** dp to pixels, rounded. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** sp to pixels, rounded. */
	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
