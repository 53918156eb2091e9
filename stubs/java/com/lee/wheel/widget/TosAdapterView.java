// Stand-in for the wheel library's TosAdapterView: the base of the wheel, keeps the selection
// listener and tells it about each new selection.
package com.lee.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	private OnItemSelectedListener mOnItemSelectedListener;
	private int mOldSelected = -1;

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract int getSelectedItemPosition();

	public abstract View getSelectedView();

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	// Forget the last reported selection (new adapter), so the next check reports again.
	protected void resetSelectionChanged() {
		mOldSelected = -1;
	}

	// Calls the listener once for each selection that differs from the last reported one.
	protected void checkSelectionChanged() {
		int position = getSelectedItemPosition();
		if (position == mOldSelected) {
			return;
		}
		mOldSelected = position;
		if (mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onItemSelected(this, getSelectedView(), position, position);
		}
	}
}
