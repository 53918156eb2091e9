/*
 * A popup used as a confirm dialog. It inflates a layout with a title, a message, and confirm and
 * cancel buttons, fills the screen width, and dims what lies behind it with translucent black. The
 * caller's listener handles clicks on both buttons. A touch released outside the inner panel
 * closes the popup.
 */
package com.drarebex.babygrow.relative;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.babygrow.R;

@SuppressWarnings("deprecation")
public class PopWindow_Dialog extends PopupWindow {
	private Button btn_confirm, btn_cancel;
	private TextView dialogTitle, dialogMess;

	private View mMenuView;

	@SuppressWarnings("deprecation")
	public PopWindow_Dialog(Context context, String title, String mess,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.dialog_select, null);

		btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		dialogTitle = (TextView) mMenuView.findViewById(R.id.dialogTitle);
		dialogMess = (TextView) mMenuView.findViewById(R.id.dialogMess);
		dialogTitle.setText(title);
		dialogMess.setText(mess);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_confirm.setOnClickListener(itemsOnClick);
		// This replaces the dismiss listener set above, since a view keeps only one click
		// listener. The caller's listener therefore gets both buttons and can tell them apart by
		// view id.
		btn_cancel.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(Color.argb(0xB0, 0x00, 0x00, 0x00));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The panel's edges are read on each touch, so they follow the current layout.
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();
				int left = mMenuView.findViewById(R.id.pop_layout).getLeft();
				int right = mMenuView.findViewById(R.id.pop_layout).getRight();
				int bottom = mMenuView.findViewById(R.id.pop_layout)
						.getBottom();
				int y = (int) event.getY();
				int x = (int) event.getX();
				// Only a release counts. A release outside the panel's box on either axis
				// dismisses, e.g. a tap at y 200 when the panel's top is at 600.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top || y > bottom) {
						dismiss();
					}
					if (x < left || x > right) {
						dismiss();
					}
				}
				// Every touch is consumed, whether inside or outside the panel.
				return true;
			}
		});

	}
}
