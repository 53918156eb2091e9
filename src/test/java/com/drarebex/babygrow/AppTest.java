package com.drarebex.babygrow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.scale.BabyScale;
import com.soundcloud.android.crop.Crop;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Base of the app's tests: the app as Robolectric creates it from the manifest, and small helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();

	/** Switches the scale stand-in on; the app's BLE service connects to it. */
	protected BabyScale scale() {
		return BabyScale.attach(app);
	}

	/** Stores a baby born the given number of months ago and makes it the login user. */
	protected User baby(String name, int serial, int monthsOld) {
		User user = new User();
		user.setName(name);
		user.setSerialNum(serial);
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.MONTH, -monthsOld);
		user.setBirthdate(birth.getTime());
		DAOFactory.getUserDAOInstance().insert(app, user);
		((MyApp) app).setLoginUser(user);
		return user;
	}

	/** Starts an activity as Android does (create, start, resume, visible). */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	/** The next activity the app started, or null. */
	protected Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses and releases Back on the screen. */
	protected static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Allows storage, taps the view and returns the photo popup that it opens. */
	protected View photoPopup(Activity activity, int viewId) {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.findViewById(viewId).performClick();
		idle();
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** Takes the popup's camera choice and plays the camera: checks it was given a new gallery row, answers, returns the row. */
	protected static Uri takePhoto(Activity activity, View popup, int requestCode) {
		popup.findViewById(R.id.btn_take_photo).performClick();
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(requestCode, camera.requestCode);
		Uri row = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(MediaStore.AUTHORITY, row.getAuthority());
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		return row;
	}

	/** Takes the popup's gallery choice and answers it with the picked picture. */
	protected static void pickPhoto(Activity activity, View popup, Uri picked) {
		popup.findViewById(R.id.btn_pick_photo).performClick();
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_PICK, gallery.requestCode);
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
	}

	/** Plays the crop screen the app started for the source: answers with the crop's output. */
	protected static void crop(Activity activity, Uri source) {
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(source, crop.intent.getData());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		idle();
	}
}
