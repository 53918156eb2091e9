// Stand-in for the wheel library's WheelView: a vertical wheel that shows the adapter's rows with
// the selected one in the middle; the user drags or flings it to pick a row.
package com.lee.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.HashMap;

public class WheelView extends TosGallery {

	private static final int VISIBLE_ROWS = 5;

	private Adapter mAdapter;
	private boolean mScrollCycle;
	private int mSelected;
	// How far the rows have moved up from the place where the selected row sits centred.
	private float mOffset;
	private int mItemWidth;
	private int mItemHeight;
	// Rows shown, keyed by unwrapped index (selected + k), which always maps to the same position.
	private HashMap<Integer, View> mRows = new HashMap<Integer, View>();
	private final Scroller mScroller;
	private int mScrollerY;
	private VelocityTracker mVelocityTracker;
	private float mLastY;
	private final int mMinFling;
	private final int mMaxFling;
	private final Paint mLinePaint = new Paint();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = getCount();
			if (mSelected >= count) {
				mSelected = Math.max(count - 1, 0);
			}
			mRows.clear();
			fill();
			checkSelectionChanged();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mMinFling = config.getScaledMinimumFlingVelocity();
		mMaxFling = config.getScaledMaximumFlingVelocity();
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(Utils.pixelToDp(context, 1));
	}

	public void setScrollCycle(boolean cycle) {
		mScrollCycle = cycle;
		fill();
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mSelected = 0;
		mOffset = 0;
		mItemHeight = 0;
		mRows.clear();
		resetSelectionChanged();
		requestLayout();
	}

	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelected;
	}

	@Override
	public View getSelectedView() {
		return mRows.get(mSelected);
	}

	public void setSelection(int position) {
		mScroller.forceFinished(true);
		mSelected = position;
		mOffset = 0;
		fill();
		checkSelectionChanged();
	}

	private void measureRow(View row, int widthSpec) {
		android.view.ViewGroup.LayoutParams lp = row.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		row.measure(widthSpec, heightSpec);
	}

	// Rows all get the height of the first one.
	private int itemHeight() {
		if (mItemHeight == 0 && getCount() > 0) {
			View row = mAdapter.getView(0, null, this);
			measureRow(row, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemWidth = row.getMeasuredWidth();
			mItemHeight = Math.max(row.getMeasuredHeight(), 1);
		}
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight() * VISIBLE_ROWS;
		setMeasuredDimension(resolveSize(mItemWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		fill();
		checkSelectionChanged();
	}

	// Puts the rows around the selected one in place, the selected one in the middle.
	private void fill() {
		int count = getCount();
		removeAllViewsInLayout();
		if (getWidth() == 0 || count == 0) {
			mRows.clear();
			return;
		}
		int h = itemHeight();
		int side = getHeight() / 2 / h + 2;
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		HashMap<Integer, View> rows = new HashMap<Integer, View>();
		for (int k = -side; k <= side; k++) {
			int u = mSelected + k;
			if (!mScrollCycle && (u < 0 || u >= count)) {
				continue;
			}
			View row = mAdapter.getView((u % count + count) % count, mRows.get(u), this);
			rows.put(u, row);
			android.view.ViewGroup.LayoutParams lp = row.getLayoutParams();
			addViewInLayout(row, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			measureRow(row, widthSpec);
			int top = Math.round(getHeight() / 2f - h / 2f + k * h - mOffset);
			row.layout(0, top, getWidth(), top + h);
		}
		mRows = rows;
		invalidate();
	}

	// Moves the rows up by dy pixels; the row nearest the middle becomes the selected one.
	private void moveBy(float dy) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		int h = itemHeight();
		mOffset += dy;
		while (mOffset > h / 2f && (mScrollCycle || mSelected < count - 1)) {
			mSelected = (mSelected + 1) % count;
			mOffset -= h;
		}
		while (mOffset < -h / 2f && (mScrollCycle || mSelected > 0)) {
			mSelected = (mSelected + count - 1) % count;
			mOffset += h;
		}
		if (!mScrollCycle && (mSelected == 0 && mOffset < 0 || mSelected == count - 1 && mOffset > 0)) {
			mOffset = 0;
		}
		fill();
		checkSelectionChanged();
	}

	// Scrolls back so the selected row sits exactly in the middle.
	private void settle() {
		mScrollerY = 0;
		mScroller.startScroll(0, 0, 0, Math.round(-mOffset), 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			moveBy(y - mScrollerY);
			mScrollerY = y;
			if (!mScroller.isFinished()) {
				postInvalidateOnAnimation();
			} else if (Math.abs(mOffset) < 1) {
				mOffset = 0;
				fill();
			} else {
				settle();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			moveBy(mLastY - event.getY());
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
			int velocity = (int) mVelocityTracker.getYVelocity();
			if (Math.abs(velocity) > mMinFling) {
				mScrollerY = 0;
				mScroller.fling(0, 0, 0, -velocity, 0, 0, -1000000, 1000000);
				invalidate();
			} else {
				settle();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			settle();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	// Two lines mark the middle row.
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mItemHeight > 0) {
			float top = getHeight() / 2f - mItemHeight / 2f;
			canvas.drawLine(0, top, getWidth(), top, mLinePaint);
			canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
		}
	}
}
