package com.drarebex.babygrow.zoomview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.babygrow.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 折线图: every byte read is one point (0-255, bottom to top), spread evenly across the width.
 */
public class LineView extends View {

	private List<Integer> points = new ArrayList<Integer>();
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public LineView(Context context) {
		this(context, null);
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		linePaint.setColor(getResources().getColor(R.color.line_view));
	}

	/**
	 * Reads the whole file; an unreadable file gives no bytes. Runs off the UI thread (CollectTask).
	 */
	public byte[] readFromPath(String filePath) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = new FileInputStream(filePath);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/** Appends the bytes as points; the caller invalidates. */
	public void addPoints(byte[] bytes) {
		for (byte b : bytes) {
			points.add(b & 0xFF);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (points.size() < 2) {
			return;
		}
		float xStep = (float) getWidth() / (points.size() - 1);
		float yScale = (float) getHeight() / 255;
		path.reset();
		path.moveTo(0, getHeight() - points.get(0) * yScale);
		for (int i = 1; i < points.size(); i++) {
			path.lineTo(i * xStep, getHeight() - points.get(i) * yScale);
		}
		canvas.drawPath(path, linePaint);
	}
}
