// Stand-in for the wheel library's Utils.
package com.lee.wheel.widget;

import android.content.Context;
import android.util.TypedValue;

public class Utils {

	// Pixels for the given dp value: the callers use it for row heights given in dp.
	public static float pixelToDp(Context context, int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
