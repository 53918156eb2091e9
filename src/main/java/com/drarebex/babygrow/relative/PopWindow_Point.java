package com.drarebex.babygrow.relative;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.babygrow.R;

/**
 * 首次启动的引导提示
 */
public class PopWindow_Point {

	/**
	 * Shows a guide tip below anchor; a tap on it dismisses it.
	 * type 1: the head slider, the tip starts x px right of the anchor's left edge, arrow on the left.
	 * type 2 share, 3 curves: the tip ends at x px from the anchor's left edge, arrow on the right.
	 * y moves the tip down (negative: up over the anchor).
	 */
	public static PopupWindow showPopWindow(View anchor, Activity activity, int type, int x, int y) {
		View view = activity.getLayoutInflater().inflate(R.layout.pop_point, null);
		TextView text = (TextView) view.findViewById(R.id.pointText);
		View arrow = view.findViewById(R.id.pointArrow);
		switch (type) {
		case 1:
			text.setText(R.string.guide_headwid);
			break;
		case 2:
			text.setText(R.string.guide_share);
			break;
		case 3:
			text.setText(R.string.guide_curve);
			break;
		}
		if (type != 1) {
			((LinearLayout.LayoutParams) arrow.getLayoutParams()).gravity = Gravity.RIGHT;
			((LinearLayout.LayoutParams) text.getLayoutParams()).gravity = Gravity.RIGHT;
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			x -= view.getMeasuredWidth();
		}
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.showAsDropDown(anchor, x, y);
		return pop;
	}
}
