package com.drarebex.babygrow.relative;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.babygrow.R;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.util.WheelViewBirthday;
import com.drarebex.babygrow.util.WheelViewSelect;

/**
 * 底部滚轮选择弹窗
 */
public class PopWindow_Option {

	/**
	 * Shows the wheel picker at the bottom of the screen. The Wheel* helpers fill the wheels and
	 * set OK/Cancel; OK writes the choice into textView (and user).
	 * type: 1 birthdate, 2 sex, 3 theme, 4 serial number. pop may be null: a new window is made.
	 */
	public static void showPopWindow(PopupWindow pop, View anchor, Activity activity, TextView textView,
			PopupWindow.OnDismissListener dismissListener, int type, User user) {
		View view = activity.getLayoutInflater().inflate(R.layout.pop_option, null);
		if (pop == null) {
			pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		} else {
			pop.setContentView(view);
		}
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		pop.setOnDismissListener(dismissListener);

		// Month and day wheels only for the birthdate
		int dateWheels = type == 1 ? View.VISIBLE : View.GONE;
		view.findViewById(R.id.wheel2).setVisibility(dateWheels);
		view.findViewById(R.id.wheel3).setVisibility(dateWheels);
		switch (type) {
		case 1:
			WheelViewBirthday.view(view, activity, pop, textView, user);
			break;
		case 2:
			WheelViewSelect.viewSex(view, activity, pop, textView, user);
			break;
		case 3:
			WheelViewSelect.viewThemStyle(view, activity, pop, textView, user);
			break;
		case 4:
			WheelViewSelect.viewSerialNum(view, activity, pop, textView, user);
			break;
		}
		pop.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
