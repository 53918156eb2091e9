/*
 * Home screen that shows a background picture the user can replace, and links to the app's other
 * screens. The picture's file name is kept under "MenuImgName" in the "sp" preferences. init
 * decodes that file from the app's files folder, and saveBitmap writes each new picture there and
 * updates the key. A new picture comes either from the camera or from a picked image. A camera
 * picture is written to photoUri and handled on a worker thread that hands newbm to mHandler. A
 * picked image is read on the main thread. Both paths shrink the picture so its longer side is at
 * most 800 pixels before saving. The photo button must first get the storage permission and set
 * photoUri before the source popup opens.
 */
package com.drarebex.babygrow;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.drarebex.babygrow.util.QuitDialog;
import com.soundcloud.android.crop.Crop;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.util.Bitmap.BitmapUtil;
import com.util.Bitmap.Location;
import com.util.Bitmap.SelectPicPopupWindow;
import com.util.File.FileTools;
import com.util.MD5.MD5;
import com.util.Page.PageViews;
import com.util.Toast.ToastUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainMenuActivity extends Activity implements View.OnClickListener{
	
	private ImageView titleImg;//背景大图
	/**
	 * Folder, ending in "/", where saveBitmap writes pictures; init sets it to the internal files
	 * folder.
	 */
	private String filePath;
	
	/**
	 * Where the camera writes its photo; set by the permission callback before the popup opens and
	 * read back by setPicToView(). It stays null until then.
	 */
	private Uri photoUri=null;//相片uri
	
	/**
	 * Name of the last picture written by saveBitmap; init reads the stored preference, not this
	 * field.
	 */
	private String fileName;
	
	/**
	 * Scaled camera picture, written by the worker thread in setPicToView() and read on the main
	 * thread by mHandler after message 0.
	 */
	private Bitmap newbm=null;
	
	/**
	 * Built with no Looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch titleImg.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (newbm != null) {
					titleImg.setImageBitmap(newbm);
				} 
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Created on first use and reused for later taps.
	 */
	private SelectPicPopupWindow menuWindow; // 弹出框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		PageViews.getInstance().addActivity("MainMenuActivity", this);
		
		init();
	}

	private void init() {
		
		filePath = this.getFilesDir().getPath() + "/";
		titleImg = (ImageView) findViewById(R.id.titleImg);

		//若文件夹不存在，生成文件夹
		String fileBasePath = this.getFilesDir().getPath() + "/img/";
		File fileBase = new File(fileBasePath);
		if (!fileBase.exists())
			fileBase.mkdir();
		
		//显示存储的背景
		SharedPreferences settings = this.getSharedPreferences("sp", Context.MODE_PRIVATE);
		// With no saved name, img is null and the path ends in "null". decodeFile then finds
		// nothing and returns null, so the layout's own picture stays, as it does for any
		// unreadable file.
		String img = settings.getString("MenuImgName", null);
        Bitmap bitmap=BitmapFactory.decodeFile(this.getFilesDir().getPath() + "/" + img);
		if (bitmap!=null)
			titleImg.setImageBitmap(bitmap);
	}

	public void onClick(View v) {
		// The intent that started this screen is reused: setClass retargets it, so its extras
		// travel on to whichever screen is opened below.
		Intent intent = getIntent();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE );
		
		switch (v.getId()) {
		case R.id.takePhotoss:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏软键盘
			//获取写入外部存储的权限
			final boolean[] writeIn = {false};
			RxPermissions rxPermission = new RxPermissions(this);
			rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.subscribe(new Consumer<Permission>() {
						@Override
						public void accept(Permission permission) throws Exception {

							if(permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
								writeIn[0] = true;

							if (permission.granted) {

								if(writeIn[0]) {
									//创建头像缓存
									File tempFile;
									try {
										/*
										 * 创建缓存的头像用的文件
										 */
										tempFile = FileTools.getFileDirAndFileName(Environment.getExternalStorageDirectory().getPath() + "/DrarebexTmp", "cache.jpg");

										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
										{
											try {
												ContentResolver cr = MainMenuActivity.this.getContentResolver();
												// A new gallery row the camera writes into; insert returns
												// null on failure, which getPath throws on for the catch.
												photoUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
												photoUri.getPath();

											} catch (Exception e) {
												e.printStackTrace();

												ToastUtil.showToast(MainMenuActivity.this, "Failed to create file");
												return;
											}
										}
										else
											photoUri = Uri.fromFile(tempFile);
									} catch (IOException e) {
										// If creating the file fails, the method stops here and
										// the popup is not shown.
										ToastUtil.showToast(MainMenuActivity.this, "Failed to create file");
										return;
									}

									// 实例化SelectPicPopupWindow
									if (menuWindow == null)
										menuWindow = new SelectPicPopupWindow(MainMenuActivity.this, itemsOnClick);

									// 显示窗口
									menuWindow.toggleBright();
									// The popup is anchored at the bottom centre and raised by the
									// navigation bar height so it is not hidden behind that bar.
									menuWindow.showAtLocation((View) MainMenuActivity.this.findViewById(R.id.titleImg), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, Location.getNavigationBarHeight(MainMenuActivity.this)); // 设置layout在PopupWindow中显示的位置
								}
							} else {
								if (permission.shouldShowRequestPermissionRationale) {

									ToastUtil.showToast(MainMenuActivity.this, MainMenuActivity.this.getString(R.string.permissions_refuse));
									// Denied permission without ask never again
								} else {
									ToastUtil.showToast(MainMenuActivity.this, MainMenuActivity.this.getString(R.string.permissions_refuse));
									// Denied permission with ask never again
								}
							}
						}
					});

			break;
		case R.id.noteMenu:
			intent.setClass(this, ListSortActivity.class);
			startActivity(intent);
			break;

		case R.id.curveMenu:
			intent.setClass(this, CurveActivity.class);
			startActivity(intent);
			break;
			
			case R.id.userMenu:
				intent.setClass(this, ListUserActivity.class);
				startActivity(intent);
				break;

			case R.id.weighMenu:
				intent.setClass( this, WeighActivity.class);
				startActivity(intent);
				break;

				case R.id.setMenu:
					intent.setClass(this, SettingActivity.class);
					startActivity(intent);
					break;

		}

	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Dismissed first so the popup closes whichever button was tapped.
			menuWindow.dismiss();
			switch (v.getId()) {
			// =====以下是拍一张==========
			case R.id.btn_take_photo:
				// Hands the camera the photoUri set by the permission callback; onActivityResult's
				// case 3 reads from that same URI.
				BitmapUtil.startCamearPicCut2(MainMenuActivity.this, photoUri);

				break;
				
				
			// =====以下是选一张==========	
			case R.id.btn_pick_photo:
				// onActivityResult's Crop.REQUEST_PICK case reads the chosen image from the
				// returned intent.
				BitmapUtil.CropPickImage(MainMenuActivity.this);

				break;
				
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 3 reads the picture back from photoUri. Crop.REQUEST_PICK reads it from the URI returned in
		// data. Any other code or a cancelled result changes nothing.
		switch (requestCode) {
		case 3:
			if (resultCode == RESULT_OK) {
				
				//开启子线程，在Handler里回传个主线程，返回更新界面信息
				new Thread(new Runnable() {
					public void run() {
						setPicToView();
					}
				}).start();
				
			}
			break;

		case Crop.REQUEST_PICK:
			if (resultCode == RESULT_OK) {
				setPicToView(data);
			}
			break;
		}
	}
	//第一种途径的显示
	private void setPicToView() {
		Bitmap bitmap = null;
		try {
			// Either exception is only printed; bitmap then stays null.
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A picture that can't be read leaves the screen unchanged.
		if (bitmap == null)
			return;

		
		Matrix matrix = new Matrix();   
		
		float scaleWidht=1,scaleHeight=1;
		
		// The longer side is scaled to exactly 800 when it is 800 or more, keeping the ratio.
		// 1600x1200 gives 0.5 and 800x600; 1000x3000 gives about 0.267 and 267x800. Smaller
		// pictures keep scale 1, and a square takes the height branch with the same result.
		if (bitmap.getWidth()>bitmap.getHeight())
		{
			if (bitmap.getWidth() >= 800)
			{
				scaleWidht = (float)800/bitmap.getWidth();
				scaleHeight=scaleWidht;
			}
			
		}
		else
		{
			if (bitmap.getHeight() >= 800)
			{
				scaleWidht = (float)800/bitmap.getHeight();
				scaleHeight=scaleWidht;
			}
			
		}
		
			   
		matrix.postScale(scaleWidht,scaleHeight); // 长和宽放大缩小的比例   
		// Kept in the field because the handler reads it on the main thread after this thread
		// ends.
		newbm = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);   

		// Saved before the message is sent, so the stored name is already updated when the picture
		// appears.
		saveBitmap(filePath, newbm);
		
		//主线程的Handler
		mHandler.sendEmptyMessage(0);
		
	}
	//第二种途径的显示，从返回的图片uri读取
	private void setPicToView(Intent picdata) {
		if (picdata != null) {
			
			Bitmap bitmap = null;

			ContentResolver resolver = getContentResolver();  
			// This path runs on the main thread, so titleImg is set directly below; a null result
			// intent is skipped entirely.
			Uri originalUri = picdata.getData(); // 获得图片的uri   

			try (InputStream in = resolver.openInputStream(originalUri)) {
			    bitmap = BitmapFactory.decodeStream(in);  
			} catch (IOException e) {   
			   e.printStackTrace();   
			   } 	
			// A picture that can't be read leaves the screen unchanged.
			if (bitmap == null)
				return;
			
			Matrix matrix = new Matrix();   
			
			float scaleWidht=1,scaleHeight=1;
			
			// Same rule as setPicToView(): the longer side is capped at 800 and the ratio is kept.
			if (bitmap.getWidth()>bitmap.getHeight())
			{
				if (bitmap.getWidth() >= 800)
				{
					scaleWidht = (float)800/bitmap.getWidth();
					scaleHeight=scaleWidht;
				}
				
			}
			else
			{
				if (bitmap.getHeight() >= 800)
				{
					scaleWidht = (float)800/bitmap.getHeight();
					scaleHeight=scaleWidht;
				}
				
			}
			matrix.postScale(scaleWidht,scaleHeight); // 长和宽放大缩小的比例   
			bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);   
			
			saveBitmap(filePath, bitmap);

			titleImg.setImageBitmap(bitmap);
		}
	}

	private void saveBitmap(String path, Bitmap mB) {
		// The name comes from the current time in GMT+8, to the second, hashed with MD5. Two saves
		// in the same second get the same name, and the existing file is deleted first.
		Time now = new Time("GMT+8");
		now.setToNow();

		String timeS = now.year + "-" + now.month + "- " + now.monthDay + "- "
				+ now.hour + "- " + now.minute + "- " + now.second;
		fileName = MD5.Md5(timeS) + ".jpg";

		File pictureFile = new File(path, fileName);

		if (pictureFile.exists())
			pictureFile.delete();
		try (FileOutputStream fos = new FileOutputStream(pictureFile)) {

			mB.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
			// The name is committed only once the file is written, so a failed write keeps the
			// picture saved before.
			SharedPreferences.Editor editor = getSharedPreferences("sp", Context.MODE_PRIVATE).edit();
			editor.putString("MenuImgName", fileName);
			editor.commit();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按下返回键时弹出退出确认
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the key-down of Back opens the quit dialog, and it is consumed, so the key-up does
		// not close the screen as well. Other events are passed on to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				QuitDialog.Exit(this);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
