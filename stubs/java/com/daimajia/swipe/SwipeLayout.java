// Stand-in for the swipe library's SwipeLayout: a row with two children, the view under (first)
// and the top view (last); toggle() slides the top view aside to show the one under, or back.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

	private boolean mOpen;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// The view under stays hidden while closed, so it takes no taps through the top view.
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(View.INVISIBLE);
	}

	public void toggle() {
		final View bottom = getChildAt(0);
		View surface = getChildAt(getChildCount() - 1);
		mOpen = !mOpen;
		if (mOpen) {
			bottom.setVisibility(View.VISIBLE);
			// Slides away from the side where the view under sits.
			surface.animate().translationX(bottom.getLeft() > 0 ? -bottom.getWidth() : bottom.getWidth());
		} else {
			surface.animate().translationX(0).withEndAction(new Runnable() {
				@Override
				public void run() {
					bottom.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
}
