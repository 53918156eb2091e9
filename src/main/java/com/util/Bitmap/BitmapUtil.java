package com.util.Bitmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/** Sets the bounds (as for setCompoundDrawables) and returns the drawable. */
	public static Drawable SetBound(Drawable drawable, int left, int top, int right, int bottom) {
		drawable.setBounds(left, top, right, bottom);
		return drawable;
	}

	/** The middle square of the bitmap, cut to a circle (transparent outside). */
	public static Bitmap ToRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** The bitmap with its corners rounded by the given radius in pixels. */
	public static Bitmap ToRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** The largest middle part of the bitmap with the aspect ratio width : height. */
	public static Bitmap ImageCrop(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cropW = w;
		int cropH = Math.max(1, w * height / width);
		if (cropH > h) {
			cropH = h;
			cropW = Math.max(1, h * width / height);
		}
		return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
	}

	/** Saves into the app's files folder under a new name; returns {folder + "/", name}. */
	public static String[] SaveBitmap(Context context, Bitmap bitmap) {
		return SaveBitmap(context.getFilesDir().getPath(), bitmap);
	}

	/** Saves into dirPath (made when missing) under a new name; returns {folder + "/", name}, null on failure. */
	public static String[] SaveBitmap(String dirPath, Bitmap bitmap) {
		String name = System.currentTimeMillis() + ".png";
		File dir = new File(dirPath);
		if (!SaveBitmapFile(bitmap, dirPath, new File(dir, name))) {
			return null;
		}
		return new String[] { dir.getPath() + "/", name };
	}

	/** Saves the bitmap as PNG into file, making dirPath first; true when written. */
	public static boolean SaveBitmapFile(Bitmap bitmap, String dirPath, File file) {
		new File(dirPath).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Saves into the app's files folder as fileName. */
	public static boolean SaveBitmapForFileName(Context context, Bitmap bitmap, String fileName) {
		return SaveBitmapFile(bitmap, context.getFilesDir().getPath(), new File(context.getFilesDir(), fileName));
	}

	/** Saves into the app's pictures folder on external storage; returns {folder + "/", name}. */
	public static String[] SaveBitmapToSd(Context context, Bitmap bitmap) {
		return SaveBitmap(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), bitmap);
	}

	/** What the view (e.g. the window's decor view) shows now, as a bitmap. */
	public static Bitmap CaptureScreen(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Square crop of source; the result comes back as Crop.REQUEST_CROP (read it with Crop.getOutput). */
	public static void beginCrop(Activity activity, Uri source) {
		Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
		Crop.of(source, destination).asSquare().start(activity);
	}

	/** Picks an image from the gallery; the result comes back as Crop.REQUEST_PICK with the Uri in data. */
	public static void CropPickImage(Activity activity) {
		Crop.pickImage(activity);
	}

	/** Camera photo written to uri; the result comes back as request 1. */
	public static void startCamearPicCut(Activity activity, Uri uri) {
		startCamera(activity, uri, 1);
	}

	/** Camera photo written to uri; the result comes back as request 3. */
	public static void startCamearPicCut2(Activity activity, Uri uri) {
		startCamera(activity, uri, 3);
	}

	private static void startCamera(Activity activity, Uri uri, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}
}
