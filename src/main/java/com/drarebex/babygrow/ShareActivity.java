/*
 * Screen that builds a text summary of the logged-in user's measurements and shares a screenshot
 * of itself. Height, head size and weight in both kg and lb arrive in the launching intent's
 * extras. The user's unit type picks the display units, and the locale's language picks how the
 * age is written. The same unit rules feed both the share text and the half-round progress bar's
 * label, while the bar's progress always comes from kg. ShareAction captures the window, saves it
 * and hands the file to ShareUtil.
 */
package com.drarebex.babygrow;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.relative.HalfRoundProgressBar;
import com.drarebex.babygrow.util.UnitUtil;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Bitmap.BitmapUtil;
import com.util.share.ShareUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.MessageFormat;

public class ShareActivity extends Activity {

	private String shareText;
	private HalfRoundProgressBar roundProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		init();
	}

	private void init() {

		findViewById(R.id.mainLayout).setBackgroundResource(MyApp.loginUser.getTheme());
		//自定义顶部标题栏
		zdyActionBar mActionBar = (zdyActionBar) findViewById(R.id.actionbar);
		mActionBar.setBackground(MyApp.loginUser.getTheme());
		mActionBar.setTitle(MyApp.loginUser.getName());
		mActionBar.setHomeAction(new OnBackAction(this,
				R.drawable.icon_back, 0));
		mActionBar.addAction(new ShareAction());
		
		roundProgressBar = (HalfRoundProgressBar) this.findViewById(R.id.roundProgressBar);
		
		//获取语言，设置显示内容
		Bundle bundle = this.getIntent().getExtras();
		// Extras are read without a null check, so this screen must be started with them. Height
		// and head size are in cm.
		float cmHeight = bundle.getFloat("height");
		float headWidth = bundle.getFloat("headWid");
		float kgWeight = bundle.getFloat("kgWeight");
		float lbWeight = bundle.getFloat("lbWeight");

		long[] ageYMDW = MyApp.loginUser.getAgeYMD();
		Configuration cf = this.getResources().getConfiguration(); //获取设置的配置信息
		String languageStr = cf.locale.getLanguage();

		String weight="";
		// Unit type 1 shows lb, 2 shows oz, 3 shows lb:oz, and any other value shows kg.
		switch (MyApp.loginUser.getUnitType())
		{
			case 1:
				weight = lbWeight + "lb";
				break;
			case 3:
				BigDecimal totalOz = UnitUtil.lbTooz(lbWeight).setScale(1, BigDecimal.ROUND_DOWN);
				//按16盎司换算为磅和盎司
				BigDecimal lb = new BigDecimal(totalOz.floatValue()/16).setScale(0, BigDecimal.ROUND_DOWN);
				BigDecimal oz = new BigDecimal(totalOz.floatValue()%16).setScale(1, BigDecimal.ROUND_HALF_UP);
				 weight = lb + ":" + oz + "lb:oz";
				break;
			case 2:
				 weight = UnitUtil.lbTooz(lbWeight).setScale(1, BigDecimal.ROUND_DOWN) + "oz";
				break;
			default:
				weight = kgWeight + "kg";
				break;
		}

		String height="";
		String head="";
		// Types 1 to 3 show lengths in inches, truncated to one decimal; any other value keeps cm.
		switch (MyApp.loginUser.getUnitType())
		{
			case 1:
			case 2:
			case 3:
				height = UnitUtil.cmToinch(cmHeight).setScale(1, BigDecimal.ROUND_DOWN) + "inch";
				head = UnitUtil.cmToinch(headWidth).setScale(1, BigDecimal.ROUND_DOWN) + "inch";
				break;
			default:
				height = cmHeight + "cm";
				head = headWidth + "cm";
				break;

		}

		// The Chinese text spells out years, months and days (indexes 0, 1, 2). The five values
		// fill the pattern's arguments 0 to 4 in order.
		if (languageStr.equals("zh"))
		{
			//中文显示年、月、日
			shareText = MessageFormat.format(getString(R.string.shareText), MyApp.loginUser.getName(),
					ageYMDW[0] + " "+ this.getString(R.string.year2) + " " + ageYMDW[1] + " " + this.getString(R.string.month2) + ageYMDW[2] + " "+ this.getString(R.string.day2),
					weight, height, head);
		}
		else
		{
			String time;//按月数区分单复数
			// Other languages give the age in whole months. For example, 1 year 2 months is 14 and
			// uses the plural string, while 0 or 1 uses the singular one.
			if (ageYMDW[0]*12+ageYMDW[1] > 1)
				time = ageYMDW[0]*12+ageYMDW[1] + " " + this.getString(R.string.month2);//月复数
			else
				time = ageYMDW[0]*12+ageYMDW[1] + " " + this.getString(R.string.month3);//月单数

			shareText = MessageFormat.format(getString(R.string.shareText), MyApp.loginUser.getName(),
					time,
					weight, height, head);
		}

		TextView shareTextView = (TextView) findViewById(R.id.shareText);
		shareTextView.setText(shareText);


		
		//====进度显示
		
		switch (MyApp.loginUser.getUnitType())
		{
			// The label follows the same unit choice as above but carries no unit suffix.
			case 1:
				roundProgressBar.setWeightText(String.valueOf(lbWeight));
				break;
			case 3:
				BigDecimal totalOz = UnitUtil.lbTooz(lbWeight).setScale(1, BigDecimal.ROUND_DOWN);
				//按16盎司换算为磅和盎司
				BigDecimal lb = new BigDecimal(totalOz.floatValue()/16).setScale(0, BigDecimal.ROUND_DOWN);
				BigDecimal oz = new BigDecimal(totalOz.floatValue()%16).setScale(1, BigDecimal.ROUND_HALF_UP);
				roundProgressBar.setWeightText(lb + ":" + oz );
				break;
			case 2:
				roundProgressBar.setWeightText(UnitUtil.lbTooz(lbWeight).setScale(1, BigDecimal.ROUND_DOWN).toString());
				break;
			default:
				roundProgressBar.setWeightText(String.valueOf(kgWeight));
				break;
		}
		// Progress is always the kg weight times 1000, whatever unit the label shows.
		roundProgressBar.setProgress(kgWeight*1000);
	}

	//====分享按钮
	private class ShareAction extends zdyActionBar.AbstractAction {
		public ShareAction() {
			super(R.drawable.icon_point_share, 0);
		}

		@Override
		public void performAction(View view) {

			// Captures the whole decor view, so the image includes the title bar and matches what
			// is on screen.
			Bitmap bitmap =  BitmapUtil.CaptureScreen(getWindow().getDecorView());
			String[] filePath = BitmapUtil.SaveBitmapToSd(ShareActivity.this, bitmap);

			// The two returned strings are joined to form the saved file's path.
			File file = new File(filePath[0] + filePath[1]);
			// The file is shared with an empty accompanying text.
			ShareUtil.SharedFile(ShareActivity.this, file, "");
		}
	}


}
