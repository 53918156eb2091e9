package com.util.Bitmap;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.drarebex.babygrow.R;

/**
 * Bottom popup with "take a photo", "choose from the album" and "cancel". The first two go to
 * the caller's listener (ids R.id.btn_take_photo, R.id.btn_pick_photo); cancel just closes.
 */
public class SelectPicPopupWindow extends PopupWindow {

	private final Activity activity;

	public SelectPicPopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
		super(LayoutInflater.from(activity).inflate(R.layout.select_pic_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		View view = getContentView();
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setAnimationStyle(R.style.PopupAnimation);
		// A background lets a touch outside close the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
	}

	/** Dims the activity behind the popup until the popup closes. */
	public void toggleBright() {
		setWindowAlpha(0.5f);
	}

	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}
}
