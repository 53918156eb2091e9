package com.drarebex.babygrow.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.dbconnect.Information;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.service.BluetoothLeService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The app's Application: the logged-in user, shared fonts, the scale connection and the command
 * frames the screens fill before writing them.
 */
public class MyApp extends Application {

	public static User loginUser;
	public static BluetoothLeService mBluetoothLeService;
	public static DateFormat defaultDF = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Command frames: byte 0 A5, byte 1 the command, byte 2 the serial and byte 8 the sum of bytes
	 * 1 and 2; the screens set bytes 2 and 8 before each write.
	 */
	public static byte[] newUserBuffer = frame(0x50);
	public static byte[] deleUserBuffer = frame(0x51);
	public static byte[] selUserBuffer = frame(0x52);
	public static byte[] testModeBuffer = frame(0xF1);

	/** Delay in ms before a command that got no answer is sent once more. */
	public static int mSendTimes = 1500;

	/** Taps on the sex row of the add screen; 6 opens the developer input. */
	public static int Developer_Mode = 0;
	public static boolean testMode = false;
	/** Forces the kg unit for every user. */
	public static boolean isUnitKg = false;
	public static boolean mDataSyc = false;
	public static boolean mLowSycing = false;
	public static boolean mDeepSycing = false;
	/** Set while a chart opened from the curves is starting. */
	public static boolean mBooleanStart = false;

	private List<User> userList;
	private Typeface segoeUi, segoeUiLight, stxihei;

	@Override
	public void onCreate() {
		super.onCreate();
		int userId = getSharedPreferences("sp", Context.MODE_PRIVATE).getInt(Information.DB.SystemUserid, 0);
		loginUser = userId == 0 ? null : DAOFactory.getUserDAOInstance().queryById(this, userId);
		mBluetoothLeService = new BluetoothLeService(this);
	}

	private static byte[] frame(int command) {
		byte[] buffer = new byte[9];
		buffer[0] = (byte) 0xA5;
		buffer[1] = (byte) command;
		buffer[8] = (byte) command;
		return buffer;
	}

	/** Makes the user the logged-in one and keeps its id for the next start. */
	public void setLoginUser(User user) {
		loginUser = user;
		getSharedPreferences("sp", Context.MODE_PRIVATE).edit()
				.putInt(Information.DB.SystemUserid, user.getId()).commit();
	}

	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

	public Typeface getSegoeUiTypeface() {
		if (segoeUi == null) {
			segoeUi = Typeface.createFromAsset(getAssets(), "fonts/segoe_ui.ttf");
		}
		return segoeUi;
	}

	public Typeface getSegoeUiLightTypeface() {
		if (segoeUiLight == null) {
			segoeUiLight = Typeface.createFromAsset(getAssets(), "fonts/segoe_ui_light.ttf");
		}
		return segoeUiLight;
	}

	public Typeface getStxiheiTypeface() {
		if (stxihei == null) {
			stxihei = Typeface.createFromAsset(getAssets(), "fonts/stxihei.ttf");
		}
		return stxihei;
	}
}
