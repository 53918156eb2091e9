/*
 * Draws a weight gauge: two stacked picture layers in a square, a colored arc over the front
 * layer, and the weight, its unit and a caption in the middle. Each onDraw sizes the square to the
 * view's shorter side and rescales the layer drawables when that side changes. It then paints the
 * back layer, the front layer, and the front layer masked to the progress arc built by
 * createCircleImage. setProgress and setWeightText store new values and post a redraw. A listener,
 * if set, is called once each draw completes.
 */
package com.drarebex.babygrow.relative;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.babygrow.R;
import com.drarebex.babygrow.application.MyApp;
import com.util.dip2px.DensityUtil;

public class HalfRoundProgressBar extends View {
	/**
	 * Fill color of the progress arc. It is read at each draw, so a change through the setter
	 * shows on the next redraw.
	 */
	private int roundProgressColor;
	/**
	 * Cached layer bitmaps scaled to the square's side. bitmap2 is drawn first as the back layer,
	 * and bitmap1 is drawn over it and also serves as the mask source.
	 */
	private Bitmap bitmap1, bitmap2;
	/**
	 * 画笔对象
	 */
	private Paint paint;
	/**
	 * 空心
	 */
	public static final int STROKE = 0;
	/**
	 * 实心
	 */
	public static final int FILL = 1;
	/**
	 * 圆环最大刻度值
	 */
	private int maxProgress = 25000;
	/**
	 * 当前进度
	 */
	private float progress = 0;
	/**
	 * Drawn large at the center exactly as given, with no formatting.
	 */
	private String weightText = "0.0";
	/**
	 * 体量值，距离值
	 */
	private int volumeValue = 0, distanceValue = 0;
	/**
	 * Supplies the shared light typeface used for all text.
	 */
	private MyApp myApp;

	public HalfRoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HalfRoundProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		myApp = (MyApp) context.getApplicationContext();

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		// Color.GREEN when the attribute is unset.
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);

		mTypedArray.recycle();
	}

	public HalfRoundProgressBar(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The square's side is the shorter dimension. A wide view centers it horizontally, while a
		// tall view keeps it at the left edge. Example: 400 x 300 gives side 300 and offset (400 -
		// 300) / 2 = 50.
		if (getWidth() > getHeight()) {
			volumeValue = getHeight();
			distanceValue = (getWidth() - getHeight()) / 2;
		} else {
			volumeValue = getWidth();
			distanceValue = 0;
		}
		// Bitmaps are decoded and scaled on the first draw and again when the square's size changes.
		if (bitmap1 == null && bitmap2 == null || bitmap1.getWidth() != volumeValue) {
			bitmap1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_half_round_1);
			bitmap2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_half_round_2);
			bitmap1 = Bitmap.createScaledBitmap(bitmap1, volumeValue,
					volumeValue, false);
			bitmap2 = Bitmap.createScaledBitmap(bitmap2, volumeValue,
					volumeValue, false);
		}
		/**
		 * 画底图
		 */
		canvas.drawBitmap(bitmap2, distanceValue, 0, null);
		canvas.drawBitmap(bitmap1, distanceValue, 0, null);
		/**
		 * 画前景图
		 */
		canvas.drawBitmap(createCircleImage(bitmap1, volumeValue),
				distanceValue, 0, null);
		// Half the side, used as the square's center for placing text.
		int volume = volumeValue / 2;
		Paint textP = new Paint();
		textP.setStrokeWidth(0);
		textP.setTypeface(myApp.getSegoeUiLightTypeface());
		textP.setColor(getResources().getColor(R.color.white));
		textP.setTextSize(DensityUtil.sp2px(getContext(),60F));
		float mTextWidth = textP.measureText(weightText);
		// The value is centered horizontally, and its baseline sits one fifth of the 60sp size
		// below the center.
		canvas.drawText(weightText, distanceValue + volume - mTextWidth / 2, volume + 1F*DensityUtil.sp2px(getContext(),60F)/5, textP);
		textP.setTextSize(DensityUtil.sp2px(getContext(),22F));
		// MyApp.loginUser must be set before the first draw. Unit types 1, 2 and 3 show lb, oz and
		// lb:oz, and any other value shows kg. The unit's baseline sits half the 60sp size plus
		// two fifths of its own 22sp size below the center.
		switch (MyApp.loginUser.getUnitType()) {
		case 1:
			mTextWidth = textP.measureText("lb");
			canvas.drawText("lb", distanceValue + volume - mTextWidth / 2, volume + 2F*DensityUtil.sp2px(getContext(),22F) / 5+ 1F*DensityUtil.sp2px(getContext(),60F)/2, textP);
			break;
		case 2:
			mTextWidth = textP.measureText("oz");
			canvas.drawText("oz", distanceValue + volume - mTextWidth / 2, volume + 2F*DensityUtil.sp2px(getContext(),22F) / 5+ 1F*DensityUtil.sp2px(getContext(),60F)/2, textP);
			break;
		case 3:
			mTextWidth = textP.measureText("lb:oz");
			canvas.drawText("lb:oz", distanceValue + volume - mTextWidth / 2, volume + 2F*DensityUtil.sp2px(getContext(),22F) / 5+ 1F*DensityUtil.sp2px(getContext(),60F)/2, textP);
			break;

		default:
			mTextWidth = textP.measureText("kg");
			canvas.drawText("kg", distanceValue + volume - mTextWidth / 2, volume + 2F*DensityUtil.sp2px(getContext(),22F) / 5+ 1F*DensityUtil.sp2px(getContext(),60F)/2, textP);
			break;
		}
		
		textP.setTextSize(DensityUtil.sp2px(getContext(),15F));
		mTextWidth = textP.measureText(getResources().getString(R.string.weight));
		// The caption baseline sits 20dp above the square's bottom edge.
		canvas.drawText(getResources().getString(R.string.weight), distanceValue + volume - mTextWidth / 2, volumeValue - DensityUtil.dip2px(getContext(), 20F), textP);
		// Called on every draw, after all drawing is done.
		if (mOnDrawListening != null)
			mOnDrawListening.OnDrawListening();
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(float progress) {
		// Out-of-range values are clamped, e.g. -5 becomes 0 and 30000 becomes 25000, so the arc
		// never passes its full sweep.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > maxProgress) {
			progress = maxProgress;
		}
		if (progress <= maxProgress) {
			this.progress = progress;
			postInvalidate();
		}
	}

	/**
	 * 设置文字
	 * 
	 * @param text
	 */
	public void setWeightText(String text) {
		weightText = text;
		postInvalidate();
	}

	/**
	 * 获取进度条的颜色
	 * 
	 * @return
	 */
	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	/**
	 * 设置进度条颜色
	 * 
	 * @param cricleProgressColor
	 */
	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	/**
	 * Builds a min x min bitmap holding the progress sector in roundProgressColor, then blends
	 * source over it with DST_IN. That keeps the sector's color only where source is opaque, so
	 * the front layer's shape shows in the arc color over the swept part.
	 */
	private Bitmap createCircleImage(Bitmap source, int min) {
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		/**
		 * 产生一个同样大小的画布
		 */
		Canvas canvas = new Canvas(target);

		int volume = volumeValue / 2;
		// 首先绘制圆形
		paint.setColor(roundProgressColor);
		// The only caller passes volumeValue as min, so this oval spans the whole bitmap and is
		// centered in it.
		RectF mRectfArc = new RectF(volume - volume,
				volume - volume, volume + volume,
				volume + volume);
		paint.setStyle(Paint.Style.FILL);
		// The sweep starts at 144 degrees, measured clockwise from the right, and reaches at most
		// 252 degrees, ending at 36 and leaving a 108-degree gap at the bottom. Example: progress
		// 12500 sweeps 252 * 12500 / 25000 = 126 degrees. The true argument closes the arc through
		// the center, giving a filled sector.
		canvas.drawArc(mRectfArc, 144, (float) 360 * 7 / 10 * progress
				/ maxProgress, true, paint);
		// 使用DST_IN
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// 绘制图片
		canvas.drawBitmap(source, 0, 0, paint);
		return target;
	}

	/**
	 * 刷新监听接口
	 * 
	 *
	 */
	public interface OnDrawListening {
		public void OnDrawListening();
	}

	/**
	 * Null means no listener; otherwise it is called at the end of each onDraw.
	 */
	OnDrawListening mOnDrawListening = null;

	/**
	 * 设置刷新监听
	 * 
	 * @param mOnDrawListening
	 */
	public void setOnDrawListening(OnDrawListening mOnDrawListening) {
		this.mOnDrawListening = mOnDrawListening;
	}
}
