package com.util.ActionBar;

import android.app.Activity;
import android.view.View;

/** A bar action that goes back, as the Back key does (the activity may handle it itself). */
public class OnBackAction extends zdyActionBar.AbstractAction {

	private final Activity activity;

	public OnBackAction(Activity activity, int drawable, int text) {
		super(drawable, text);
		this.activity = activity;
	}

	@Override
	public void performAction(View view) {
		activity.onBackPressed();
	}
}
