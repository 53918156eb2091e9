/*
 * Forwards tag and message to android.util.Log at error, warn, info or debug level, but only while
 * the private viewLog switch is true.
 */
package com.drarebex.babygrow.util;

import android.util.Log;

/**
 *@function 打印日志
 */
public class LOG {
	private static boolean viewLog = true;
	public static void logE(String tag,String msg){
		if(viewLog){
			Log.e(tag,msg);
		}
	}
	public static void logW(String tag,String msg){
		if(viewLog){
			Log.w(tag,msg);
		}
	}
	public static void logI(String tag,String msg){
		if(viewLog){
			Log.i(tag,msg);
		}
	}
	public static void logD(String tag,String msg){
		if(viewLog){
			Log.d(tag,msg);
		}
	}
}
