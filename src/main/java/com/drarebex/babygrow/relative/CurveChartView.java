/*
 * Renders a growth chart for one of four curve types. onDraw fits a 1300:850 area inside the view
 * and calls createBitmap, which draws the card, background image, axes, labels and data points
 * into an offscreen bitmap; onDraw copies that bitmap, centred, into curveBackground, paints it on
 * screen and notifies the listener. Callers set labels, data and curve type through SetInfo before
 * a draw. createBitmap sets the layout fields XPoint, YPoint, XScale and YScale first, and YCoord
 * reads them to turn a value into a pixel height, so points are placed only after layout. Types 1
 * to 3 plot dated records from mapData, and type 4 plots one value per column from arrayData.
 */
package com.drarebex.babygrow.relative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.babygrow.R;
import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.entity.UserRecord;
import com.util.Calendar.DateDistance;

import java.util.HashMap;
import java.util.List;

/**
 * 生长曲线渲染
 */
public class CurveChartView extends View{

	/**
	 * Full-view bitmap holding the last composed chart; null until the first onDraw.
	 */
	private Bitmap curveBackground ;
	private Paint framePaint;
	private Paint linePaint;
	private Paint textPaint;
	private Paint textBoldPaint;
	private Paint titlePaint;
	private Paint rectPaint;
	/**
	 * Both margins are set per curve type in createBitmap, which subtracts three of each from the
	 * width and height before fitting the axes.
	 */
	private float xInterval ;// 横向边距
	private float yInterval ;// 坐标间隔
public float XLength ;// X轴坐标长度
public float YLength ;// Y轴坐标长度
public float XScale ;// X轴坐标单元格
public float YScale; // Y轴坐标单元格
/**
 * XPoint and YPoint are the pixel origin of the axes: columns grow rightwards from XPoint and
 * values grow upwards from YPoint.
 */
public float XPoint ;// X轴开始坐标点
public float YPoint ;// Y轴开始坐标点
/**
 * Gap between the axes and their labels; createBitmap recomputes it as xInterval minus 30.
 */
private float YTextOffset = 5 ;
private int XTextOffset = 5;
/**
 * Overwritten in every onDraw, so this initial value only holds before the first draw.
 */
public float viewWidth = 456;
public float viewHeight ;
private int TextSize = 20;
private int TitleSize = 22 ;
/**
 * Value at the chart baseline: YCoord maps this value to YPoint and rejects anything below it.
 */
private int startingPoint = 31 ;
/**
 * Chart kind, 1 to 4, which picks the colours, background image, margins, titles and the data that
 * is plotted.
 */
private int curveType = 1;

	/**
	 * XLabel's length fixes the number of columns through XScale; XLabel2 is drawn one text size
	 * lower at the same column spacing.
	 */
	public String[] XLabel = {"" ,"日","一","二","三","四","五","六"};
	public String[] XLabel2 = {"" ,"日","一","二","三","四","五","六"}; // X轴已经差分的坐标文本;分线的小文本
	/**
	 * YLabel's length fixes the grid rows through YScale, and YCoord reads YLabel[1] as the value
	 * of the first grid line above the baseline.
	 */
	public String[] YLabel = {"","35","40","45","50","55","60","65"};
	/**
	 * Read only for curve type 4: one value string per X column, so it needs an entry for every
	 * XLabel index.
	 */
	public String[] arrayData ;
	/**
	 * Read for curve types 1 to 3: records grouped by X column index; a missing key means the
	 * column has no records.
	 */
	public HashMap<Integer, List<UserRecord>> mapData ;
	
	
	  public CurveChartView(Context context) {
			this(context,null);
		}
		public CurveChartView(Context context, AttributeSet attrs) {
			this(context, attrs,0);
		}
		public CurveChartView(Context context, AttributeSet attrs,int defStyleAttr) {
	        super(context, attrs, defStyleAttr);
	    }
		

		
/**
 * Keeps references to the caller's arrays and map without copying them. Nothing is redrawn here,
 * so the values appear at the next onDraw. Null label entries are later replaced with empty
 * strings inside these same arrays.
 */
public void SetInfo(String[] xLabel ,String[] xLabel2,String[] yLabel ,HashMap<Integer, List<UserRecord>> map ,String[] arrayData,int startingPoint,int curveType){
	this.XLabel = xLabel;
	this.XLabel2 = xLabel2;
	this.YLabel = yLabel;
	this.mapData = map;
	this.arrayData = arrayData;
	this.startingPoint = startingPoint;
	this.curveType = curveType ;
}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Fit a 1300:850 area inside the view, using integer arithmetic. A 1300×1000 view gives
		// 850 for the test, so the size becomes 1300×850. A 1000×500 view gives 653, and 500 <
		// 653, so the size becomes 764×500.
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		if (this.getHeight() < (this.getWidth()*850/1300)) {
			viewWidth = this.getHeight()*1300/850;
			viewHeight = this.getHeight();
		}else{
			viewHeight = this.getWidth()*850/1300;
		}
		
		// Half the unused width, so the chart is centred horizontally and kept at the top.
		// Example: 1000 − 764 = 236 gives 118.
		float xOffset = (this.getWidth() - viewWidth)/2;
		
		//长方体框线画笔
		framePaint = new Paint();
		framePaint.setStyle(Paint.Style.STROKE);//设置画出图形轮廓；不填充
		framePaint.setAntiAlias(true);
		framePaint.setColor(getResources().getColor(R.color.warm_purple));
		framePaint.setTextSize(TextSize);
		//曲线画笔
		linePaint = new Paint();
		// The style is switched to STROKE before points are drawn, which makes the points hollow
		// rings.
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setAntiAlias(true);
		linePaint.setColor(getResources().getColor(R.color.curvelineColor));
		linePaint.setStrokeWidth(4);
		
		//文本描述画笔
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(getResources().getColor(R.color.white));
		textPaint.setTextSize(TextSize);
		
		//文本描述画笔
		textBoldPaint = new Paint();
		textBoldPaint.setAntiAlias(true);
		textBoldPaint.setColor(getResources().getColor(R.color.white));
		textBoldPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textBoldPaint.setTextSize(TextSize);
		
		//标题画笔
		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(getResources().getColor(R.color.white));
		titlePaint.setTextSize(TitleSize);
		titlePaint.setStyle(Paint.Style.FILL);
		
		//背景画笔 
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		// Card colour per curve type; any other value leaves the new paint's default colour.
		switch (curveType) {
		case 1:
			rectPaint.setColor(getResources().getColor(R.color.cbg1));
			break;
		case 2:
			rectPaint.setColor(getResources().getColor(R.color.cbg2));
			break;
		case 3:
			rectPaint.setColor(getResources().getColor(R.color.cbg3));
			break;
		case 4:
			rectPaint.setColor(getResources().getColor(R.color.cbg4));
			break;

		default:
			break;
		}
		// Offscreen buffer the size of the whole view, rebuilt on every draw so that
		// getCurveBackground can return the centred result.
		curveBackground = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(curveBackground);
		
		// createBitmap sets the layout fields and draws the whole chart at viewWidth×viewHeight.
		Bitmap bmpText = Bitmap.createBitmap(createBitmap(viewWidth, viewHeight));
		canvasTemp.drawBitmap(bmpText, xOffset, 0, null);
		
     // 在画布上画上最终的bitmap
		 canvas.drawBitmap(curveBackground, 0, 0,null);
		  // The listener runs after curveBackground holds this frame, so it can read the finished
		  // image.
		  if (mOnDrawListening != null) {
			mOnDrawListening.OnDrawListening();
		}
	
		
	}
	
	// 根据Y轴值判断该点的坐标
		private float YCoord(String y) {
			// -999 is a sentinel for values that cannot be parsed or lie below startingPoint;
			// callers compare against it to skip those points.
			float coord = -999;
			try {
				if (Float.valueOf(y) < startingPoint)
					return coord;
				else {
					coord = Float.valueOf(y) - startingPoint;
					}
			} catch (Exception e) {
				return coord;
			}
			try {
				// Scales the offset from startingPoint so that YLabel[1] lands one grid step above
				// YPoint. Example: startingPoint 31, YLabel[1] "35" and value 39 give an offset of
				// 8 and a span of 4, so the result is YPoint − 2·YScale. If YLabel[1] cannot be
				// parsed, the raw offset is returned.
				coord = YPoint - coord * YScale / (Float.valueOf(YLabel[1]) - startingPoint);
			} catch (Exception e) {
				// 刻度无法解析时返回相对起点的差值
			}
			return coord;
		}		

	private   Bitmap createBitmap(float width ,float height ){
		// For each type, three margins come off each side, then whichever axis is too long is
		// shrunk so XLength:YLength matches the type's image ratio. Example, type 1 at 1300×850:
		// xInterval ≈ 55.6, XLength ≈ 1133.2, YLength = 742. Since 1133.2·691/1067 ≈ 733.9 is
		// below 742, YLength becomes 733.9.
		switch (curveType) {
		case 1:
			yInterval = 36;
			xInterval = (yInterval)*1067/691;
			XLength = width -xInterval*3 ;
			YLength = height -yInterval*3 ;
			if (YLength < (XLength *691/1067)) {
				XLength = YLength * 1067/691 ;
			}else{
				YLength = XLength * 691/1067;
			}
			break;
		case 2:
			yInterval = 36;
			xInterval = (yInterval)*1065/657;
			XLength = width -xInterval*3 ;
			YLength = height -yInterval*3 ;
			if (YLength < (XLength *657/1065)) {
				XLength = YLength * 1065/657 ;
			}else{
				YLength = XLength * 657/1065;
			}
			break;
		case 3:
			yInterval = 36;
			xInterval = (yInterval)*1065/688;
			XLength = width -xInterval*3 ;
			YLength = height -yInterval*3 ;
			if (YLength < (XLength *688/1065)) {
				XLength = YLength * 1065/688 ;
			}else{
				YLength = XLength * 688/1065;
			}
			break;
		case 4:
			yInterval = 30;
			xInterval = (yInterval)*1103/656;
			XLength = width -xInterval*3 ;
			YLength = height -yInterval*3 ;
			if (YLength < (XLength *656/1103)) {
				XLength = YLength * 1103/656 ;
			}else{
				YLength = XLength * 656/1103;
			}
			break;
		default:
			break;
		}

		// 图表参数设置
		XPoint = (width -XLength)*2/3;
		YPoint = height - (height -YLength)*2/3;
		// One step for each gap between labels, so 8 labels give 7 steps.
		XScale = XLength / (XLabel.length - 1);
		YScale = YLength / (YLabel.length - 1);
		YTextOffset = xInterval - 30 ;

		Paint framePaintTemp = new Paint();
		framePaintTemp.setStyle(Paint.Style.STROKE);
		framePaintTemp.setAntiAlias(true);
	    Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);	
	    Canvas canvas = new Canvas(bitmap);
	    // Rounded card filling the whole bitmap in the curve type's colour.
	    canvas.drawRoundRect(new RectF(0, 0, width, height), 50, 50, rectPaint);
		Bitmap bmp = null;
		// Each case picks the background image and draws the Y-axis title turned upright, left of
		// the axis and centred on its mid-height.
		switch (curveType) {
		case 1:
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.curve);
			Bitmap w  = createText(getResources().getString(R.string.curveWeight),-90);
			canvas.drawBitmap(w, XPoint - YTextOffset - 50,
             		   YPoint - YLength/2 - titlePaint.measureText(getResources().getString(R.string.curveWeight))/2 , framePaintTemp);
			break;
		case 2:
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.curve2);
			Bitmap l  = createText(getResources().getString(R.string.curveLenght),-90);
			canvas.drawBitmap(l, XPoint - YTextOffset - 50,
             		   YPoint -YLength/2 - titlePaint.measureText(getResources().getString(R.string.curveLenght))/2 , framePaintTemp);
			break;
		case 3:
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.curve3);
			Bitmap h  = createText(getResources().getString(R.string.curveHead),-90);
			canvas.drawBitmap(h, XPoint - YTextOffset - 50,
             		   YPoint -YLength/2 - titlePaint.measureText(getResources().getString(R.string.curveHead))/2 , framePaintTemp);
			break;
		case 4:
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.curve4);
			Bitmap w2  = createText(getResources().getString(R.string.curveWeight),-90);
			canvas.drawBitmap(w2, XPoint - YTextOffset-50,
             		   YPoint -YLength/2 - titlePaint.measureText(getResources().getString(R.string.curveWeight))/2 , framePaintTemp);
			break;
		default:
			break;
		}
		
	
		int bmpW = bmp.getWidth();
		int bmpH = bmp.getHeight();
		// Both factors use the width ratio, so the image is scaled uniformly to XLength wide. Its
		// height follows the image's own aspect ratio, which the XLength:YLength ratio above was
		// made to match.
		float scaleWidth = XLength / bmp.getWidth();
		float scaleHeight = XLength / bmp.getWidth();
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bmpResize = Bitmap.createBitmap(bmp, 0, 0, bmpW, bmpH, matrix,
             true);

		// The image's top-left corner sits at the top of the Y axis.
		canvas.drawBitmap(bmpResize, XPoint, YPoint - YLength , framePaintTemp);
		canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint,framePaint );
		int i, j;
	
		
		// 画坐标刻度值
		for (i = 0; i < YLabel.length; i++) { // Y轴刻度值
			if (YLabel[i] == null)
				YLabel[i] = "";
			canvas.drawText(YLabel[i], XPoint - YTextOffset -10 , YPoint - i*YScale + 5 - i*0,
					textPaint);
			canvas.drawText(YLabel[i], XPoint+XLength +10, YPoint - i * YScale + 5 - i*0 ,
					textPaint);
		}

		//X轴标题
		if(this.curveType != 4){
			canvas.drawText(getResources().getString(R.string.curveAge), 
					XPoint + XLength / 2 - XScale/2 - titlePaint.measureText(getResources().getString(R.string.curveAge))/2 , YPoint + YTextOffset + TextSize +TitleSize, titlePaint);
			canvas.drawText(getResources().getString(R.string.curveMonth), XPoint - 90, YPoint + YTextOffset, textPaint);
		}else{
			canvas.drawText(getResources().getString(R.string.curveLenght), 
					XPoint + XLength / 2 - XScale/2 - titlePaint.measureText(getResources().getString(R.string.curveLenght))/2 , YPoint + YTextOffset + TextSize + TitleSize, titlePaint);

		}
		// 画坐标系
		canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint,framePaint );
		
		// XLabel2 forms a bold second row, one text size below the XLabel row that the plotting
		// loops draw; each label is centred near its column.
		for (j = 0; j < XLabel2.length; j++) {// X轴刻度值
			if (XLabel2[j] == null)
				XLabel2[j] = "";
			canvas.drawText(XLabel2[j], XPoint + j * XScale - XTextOffset + j*0 - titlePaint.measureText(XLabel2[j])/2 ,
					YPoint + YTextOffset + TextSize, textBoldPaint);
		}
		
		
		switch (curveType) {
		case 1:
			// Pixels per day inside a column: a day count is spread over XScale/30, so day 15 sits
			// half a column to the right.
			float a = XScale/30;

			UserRecord data1 = null;
			//画折线图
			for (j = 0; j < XLabel.length; j++) {// X轴刻度值
				if (XLabel[j] == null)
					XLabel[j] = "";
				canvas.drawText(XLabel[j], XPoint + j * XScale - XTextOffset + j*0 -titlePaint.measureText(XLabel[j])/2,
						YPoint + YTextOffset, textPaint);
				
				List<UserRecord> data = mapData.get(j);
				
				if (data != null) {
					for (UserRecord userRecord : data) {
						// Records with a zero whole part or a value below startingPoint are not
						// plotted and do not become the previous point.
						if (userRecord.getKgWeight().intValue() ==0 || YCoord(userRecord.getKgWeight()+"") == -999) {
							continue;
						}
						linePaint.setStyle(Paint.Style.STROKE);//空心
						
						// Distance from the logged-in user's birthdate to the record's date; the
						// code reads elements 0, 1 and 2 as years, months and days.
						long[] date = DateDistance.getDistanceDate(MyApp.loginUser.getBirthdate(), userRecord.getDate());
				
							canvas.drawCircle(XPoint + j * XScale + date[2]*a + j*0,
									YCoord(userRecord.getKgWeight()+"") - j*0 , 6, linePaint);
							// data1 carries the last plotted record across columns, so lines join
							// points in different columns. The previous point's x is rebuilt from
							// its own date, using years·12+months as its column.
							if (data1 != null) {
								long[] date1 = DateDistance.getDistanceDate(MyApp.loginUser.getBirthdate(), data1.getDate());
								
								//算出上一个点的x,y坐标
								float startX =  XPoint + (date1[0]*12+date1[1]) * XScale + date1[2]*a + (date1[0]*12+date1[1])*0;
								float startY = YCoord(data1.getKgWeight()+"")  -(date1[0]*12+date1[1])*0;
									
									//算出本点的x,y坐标
									float endX = XPoint + j * XScale + date[2]*a + j*0;
									float endY = YCoord(userRecord.getKgWeight()+"") - j*0;
									
									// The segment's unit direction times 4 px. Both ends are
									// pulled in by this amount, so the line stops at the inner
									// edge of each 6 px ring drawn with a 4 px stroke. Example:
									// from (0,0) to (30,40) the length is 50, giving addX 2.4 and
									// addY 3.2.
									float addY = (float) (((endY - startY)/Math.sqrt((endY - startY)*(endY - startY) + (endX-startX)*(endX-startX))*8*0.5));//沿连线方向的偏移量在Y轴的投影
									float addX = (float) (((endX - startX)/Math.sqrt((endY - startY)*(endY - startY) + (endX-startX)*(endX-startX))*8*0.5));//沿连线方向的偏移量在X轴的投影
									
									//画曲线
									canvas.drawLine(startX+addX+j*0 , startY+addY-j*0 , endX-addX+j*0  , endY-addY-j*0 , linePaint);
							}
							
							data1 = userRecord;
					}
					
				}
			}
			break;
		case 2:
			// Same steps as type 1, but for getCmHeight values, with the previous plotted record
			// kept in data2.
			float b = XScale/30;

			UserRecord data2 = null;
			//画折线图
			for (j = 0; j < XLabel.length; j++) {// X轴刻度值
				if (XLabel[j] == null)
					XLabel[j] = "";
				canvas.drawText(XLabel[j], XPoint + j * XScale - XTextOffset + j*0 -titlePaint.measureText(XLabel[j])/2,
						YPoint + YTextOffset, textPaint);
				
				List<UserRecord> data = mapData.get(j);
				
				if (data != null) {
					for (UserRecord userRecord : data) {
						if (userRecord.getCmHeight().intValue() ==0 || YCoord(userRecord.getCmHeight()+"") == -999) {
							continue;
						}
						linePaint.setStyle(Paint.Style.STROKE);//空心

						long[]  date = DateDistance.getDistanceDate(MyApp.loginUser.getBirthdate(), userRecord.getDate());
							canvas.drawCircle(XPoint + j * XScale + date[2]*b + j*0,
									YCoord(userRecord.getCmHeight()+"") - j*0 , 6, linePaint);
							if (data2 != null) {
								long[] date2 = DateDistance.getDistanceDate(MyApp.loginUser.getBirthdate(), data2.getDate());
								float startX =  XPoint + (date2[0]*12+date2[1]) * XScale + date2[2]*b + (date2[0]*12+date2[1])*0;
								float startY = YCoord(data2.getCmHeight()+"") -(date2[0]*12+date2[1])*0;
									
									float endX = XPoint + j * XScale + date[2]*b + j*0;
									float endY = YCoord(userRecord.getCmHeight()+"") - j*0;
									
									float addY = (float) (((endY - startY)/Math.sqrt((endY - startY)*(endY - startY) + (endX-startX)*(endX-startX))*8*0.5));//沿连线方向的偏移量在Y轴的投影
									float addX = (float) (((endX - startX)/Math.sqrt((endY - startY)*(endY - startY) + (endX-startX)*(endX-startX))*8*0.5));//沿连线方向的偏移量在X轴的投影
									canvas.drawLine(startX+addX+j*0 , startY+addY-j*0 , endX-addX+j*0 , endY-addY-j*0 , linePaint);
							}
							
							data2 = userRecord;
					}
					
				}
			}
			break;
		case 3:
			UserRecord data3 = null;
			// Same steps as type 1, but for getHeadWid values, with the previous plotted record
			// kept in data3.
			float c = XScale/30;

			//画折线图
			for (j = 0; j < XLabel.length; j++) {// X轴刻度值
				if (XLabel[j] == null)
					XLabel[j] = "";
				canvas.drawText(XLabel[j], XPoint + j * XScale - XTextOffset + j*0 -titlePaint.measureText(XLabel[j])/2,
						YPoint + YTextOffset, textPaint);
				
				List<UserRecord> data = mapData.get(j);
				
				if (data != null) {
					for (UserRecord userRecord : data) {
						if (userRecord.getHeadWid().intValue() ==0 || YCoord(userRecord.getHeadWid()+"") == -999) {
							continue;
						}
						linePaint.setStyle(Paint.Style.STROKE);//空心
						long[]  date = DateDistance.getDistanceDate(MyApp.loginUser.getBirthdate(), userRecord.getDate());
						
							canvas.drawCircle(XPoint + j * XScale + date[2]*c + j*0,
									YCoord(userRecord.getHeadWid()+"") - j*0 , 6, linePaint);
							if (data3 != null) {
								long[] date3 = DateDistance.getDistanceDate(MyApp.loginUser.getBirthdate(), data3.getDate());
								float startX =  XPoint + (date3[0]*12+date3[1]) * XScale + date3[2]*c + (date3[0]*12+date3[1])*0;
								float startY = YCoord(data3.getHeadWid()+"")-(date3[0]*12+date3[1])*0;
								
								float endX = XPoint + j * XScale + date[2]*c + j*0;
								float endY = YCoord(userRecord.getHeadWid()+"") - j*0;
								
								float addY = (float) (((endY - startY)/Math.sqrt((endY - startY)*(endY - startY) + (endX-startX)*(endX-startX))*8*0.5));//沿连线方向的偏移量在Y轴的投影
								float addX = (float) (((endX - startX)/Math.sqrt((endY - startY)*(endY - startY) + (endX-startX)*(endX-startX))*8*0.5));//沿连线方向的偏移量在X轴的投影
									canvas.drawLine(startX+addX + j*0, startY+addY-j * 0, endX-addX+j*0 , endY-addY-j * 0, linePaint);
							}
							
							data3 = userRecord;
					}
					
				}
			}
			break;
		case 4:
			// Type 4 plots arrayData[j] exactly on column j, with no day offset.
			for (j = 0; j < XLabel.length; j++) {// X轴刻度值
				if (XLabel[j] == null)
					XLabel[j] = "";
				canvas.drawText(XLabel[j], XPoint + j * XScale - XTextOffset + j*0 -textPaint.measureText(XLabel[j])/2,
						YPoint + YTextOffset, textPaint);
				

					float startX = 0 ;
					float startY = -999 ;
					float endX = 0  ;
					float endY = 0 ;
					
					// 向前查找最近的有效点并连线
					for (int k = 1; k-1 < j; k++) {
					if(YCoord(arrayData[j]) == -999)break;
					
					if (j > 0) {
					if (YCoord(arrayData[j-k]) != -999) {
						startX = XPoint + (j-k) * XScale  ;
						startY = YCoord(arrayData[j-k]) ;
						
						endX = XPoint + j * XScale ;
						endY = YCoord(arrayData[j]) ;
					
						float addY = (float) (((endY - startY)/Math.sqrt((endY - startY)*(endY - startY) + (endX-startX)*(endX-startX))*8*0.5));//沿连线方向的偏移量在Y轴的投影
						float addX = (float) (((endX - startX)/Math.sqrt((endY - startY)*(endY - startY) + (endX-startX)*(endX-startX))*8*0.5));//沿连线方向的偏移量在X轴的投影
							canvas.drawLine(startX+addX + j*0, startY+addY-j * 0, endX-addX+j*0, endY-addY-j * 0, linePaint);
							break;
					}
					}
					}
					// The ring is drawn even for an invalid value, but its y of -999 lies above
					// the bitmap, so nothing shows.
					linePaint.setStyle(Paint.Style.STROKE);//空心
					canvas.drawCircle(XPoint + j * XScale   + j*0,
							YCoord(arrayData[j]) - j*0 , 6, linePaint);
				
			}
			break;

		default:
			break;
		}
		
		
        return bitmap;
		}
	
	private Bitmap createText(String text,float degrees) {
		// The bitmap has its width and height swapped so that, after a -90 degree rotation about
		// the origin, the text reads bottom to top. The rotation maps (x, y) to (y, −x): text
		// spanning x = −textWidth to 0 lands at heights textWidth down to 0, and the baseline
		// TextSize becomes the column x = TextSize. This layout only fits -90, the one angle
		// passed here.
		int textWidth = (int) titlePaint.measureText(text); // 文字宽度
		int textHeight = TextSize+10; // 文字高度
		Bitmap bitmap = Bitmap.createBitmap(textHeight, textWidth, Bitmap.Config.ARGB_8888);

		Canvas canvasText  = new Canvas(bitmap);
		canvasText.rotate(degrees, 0, 0);
		canvasText.drawText(text, - textWidth , TextSize, titlePaint);
		return bitmap ;
	}
	/**
	 * Called at the end of each onDraw; null means no callback.
	 */
	OnDrawListening mOnDrawListening = null;

	public void setOnDrawListening(OnDrawListening mOnDrawListening) {
		this.mOnDrawListening = mOnDrawListening;
	}
	
	public interface OnDrawListening {
		void OnDrawListening();
	}

	/**
	 * Returns the buffer from the latest onDraw, or null before the first draw. Each draw replaces
	 * it with a new bitmap.
	 */
	public Bitmap getCurveBackground() {
		return curveBackground;
	}

}
