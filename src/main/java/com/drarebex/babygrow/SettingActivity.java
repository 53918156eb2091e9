/*
 * Settings screen that gives the "about" row a 12 dp icon on its right, colours the title bar with
 * the logged-in user's theme, and shows the installed version name.
 */
package com.drarebex.babygrow;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import com.drarebex.babygrow.application.MyApp;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		init();
	}

	private void init() {

		int x = DensityUtil.dip2px(this, 12);
		int y = DensityUtil.dip2px(this, 12);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_in);
		// setCompoundDrawables draws with the drawable's own bounds, so they are first set to 12
		// dp square, converted to pixels.
		drawable = BitmapUtil.SetBound(drawable, 0, 0, x, y);
		TextView aboutView = (TextView) findViewById(R.id.about);
		aboutView.setCompoundDrawables(null, null, drawable, null); // 设置在文字右侧

		//自定义顶部标题栏
		zdyActionBar mActionBar = (zdyActionBar) findViewById(R.id.actionbar);
		mActionBar.setBackground(MyApp.loginUser.getTheme());
		mActionBar.setTitle(R.string.setting);
		mActionBar.setHomeAction(new OnBackAction(this,
				R.drawable.icon_menu, 0));
		
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
			tv_version.setText(getVerName(this));
		
	}
	//返回版本号
	public String getVerName(Context context){
		// Stays empty if the package can't be found, so the version view then shows nothing.
		String verName ="";
		try {
			verName = context.getPackageManager().
					getPackageInfo(context.getPackageName(),0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
}
