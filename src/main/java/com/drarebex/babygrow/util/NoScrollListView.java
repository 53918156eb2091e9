package com.drarebex.babygrow.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * @function 不滚动的ListView
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public void onMeasure(int paramInt1, int paramInt2) {
		// Integer.MIN_VALUE is the AT_MOST mode bit and 536870911 is Integer.MAX_VALUE >> 2.
		// ListView then measures every row, so the view takes its full content height and never
		// scrolls itself.
		int i = View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE);
		super.onMeasure(paramInt1, i);
	}

}
