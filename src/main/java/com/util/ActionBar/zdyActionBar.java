package com.util.ActionBar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.babygrow.R;

/**
 * A title bar for layouts: the home action on the left, the title in the middle and the
 * actions on the right. An action shows its drawable, or its text when it has no drawable.
 */
public class zdyActionBar extends RelativeLayout {

	private FrameLayout homeLayout;
	private LinearLayout actionsLayout;
	private TextView titleView;

	public zdyActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.zdy_actionbar, this);
		homeLayout = (FrameLayout) findViewById(R.id.zdy_actionbar_home);
		actionsLayout = (LinearLayout) findViewById(R.id.zdy_actionbar_actions);
		titleView = (TextView) findViewById(R.id.zdy_actionbar_title);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	/** Bar colour from a colour resource id. */
	public void setBackground(int colorRes) {
		setBackgroundResource(colorRes);
	}

	/** Replaces the home action. */
	public void setHomeAction(AbstractAction action) {
		homeLayout.removeAllViews();
		homeLayout.addView(inflateAction(action));
	}

	/** Adds an action at the right end. */
	public void addAction(AbstractAction action) {
		actionsLayout.addView(inflateAction(action));
	}

	public void removeAction(AbstractAction action) {
		View view = actionsLayout.findViewWithTag(action);
		if (view != null) {
			actionsLayout.removeView(view);
		}
	}

	private View inflateAction(final AbstractAction action) {
		View view;
		int padding = dp(12);
		if (action.getDrawable() != 0) {
			ImageView image = new ImageView(getContext());
			image.setImageResource(action.getDrawable());
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setLayoutParams(new LinearLayout.LayoutParams(dp(48), ViewGroup.LayoutParams.MATCH_PARENT));
			view = image;
		} else {
			TextView text = new TextView(getContext());
			text.setText(action.getText());
			text.setTextColor(0xFFFFFFFF);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			text.setGravity(Gravity.CENTER);
			text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view = text;
		}
		view.setPadding(padding, padding, padding, padding);
		view.setTag(action);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		return view;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** One item of the bar: a drawable (or 0) and a text (or 0), and what a click does. */
	public static abstract class AbstractAction {
		private final int drawable;
		private final int text;

		public AbstractAction(int drawable, int text) {
			this.drawable = drawable;
			this.text = text;
		}

		public int getDrawable() {
			return drawable;
		}

		public int getText() {
			return text;
		}

		public abstract void performAction(View view);
	}
}
