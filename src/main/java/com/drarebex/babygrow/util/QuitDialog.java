package com.drarebex.babygrow.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.drarebex.babygrow.R;
import com.drarebex.babygrow.relative.PopWindow_Dialog;
import com.util.Page.PageViews;

/**
 * 退出确认
 */
public class QuitDialog {

	/**
	 * Asks whether to quit; confirm closes every page through PageViews, cancel only closes the
	 * dialog. PopWindow_Dialog hands both buttons to the one listener.
	 */
	public static void Exit(Activity activity) {
		final PopWindow_Dialog[] dialog = new PopWindow_Dialog[1];
		dialog[0] = new PopWindow_Dialog(activity, "", activity.getString(R.string.sure_exit),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog[0].dismiss();
						if (v.getId() == R.id.btn_confirm) {
							PageViews.getInstance().exit();
						}
					}
				});
		dialog[0].showAtLocation(activity.getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
