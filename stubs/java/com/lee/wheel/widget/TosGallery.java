// Stand-in for the wheel library's TosGallery: here only the base of WheelView and the layout
// params its rows use.
package com.lee.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;

public abstract class TosGallery extends TosAdapterView<Adapter> {

	public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}
