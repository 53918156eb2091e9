package com.util.Bitmap;

import android.content.Context;
import android.content.res.Resources;

public class Location {

	/** Height in pixels of the system navigation bar, 0 when the system defines none. */
	public static int getNavigationBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
