package com.drarebex.babygrow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.scale.BabyScale;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
