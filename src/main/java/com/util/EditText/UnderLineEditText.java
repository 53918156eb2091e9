package com.util.EditText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/** An EditText with a line under each text line, down to the bottom of the view. */
public class UnderLineEditText extends EditText {

	private final Paint linePaint = new Paint();
	private final Rect rect = new Rect();

	public UnderLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		int lines = Math.max(getLineCount(), (getHeight() - getPaddingTop() - getPaddingBottom()) / lineHeight);
		// Just under the descenders of the first line; the others follow every lineHeight.
		int y = getLineBounds(0, rect) + (int) getPaint().descent() + 1;
		int left = getScrollX() + getPaddingLeft();
		int right = getScrollX() + getWidth() - getPaddingRight();
		for (int i = 0; i < lines; i++) {
			canvas.drawLine(left, y, right, y, linePaint);
			y += lineHeight;
		}
		super.onDraw(canvas);
	}
}
