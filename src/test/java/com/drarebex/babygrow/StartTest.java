/*
 * Follows the launch activity through its start-up checks: BLE support, a Bluetooth enable
 * request, then the runtime permission request. After that comes a delayed hand-off to the
 * add-baby screen or, when a user is stored, to the main menu. Each refusal shows a toast or
 * finishes the activity. Requests are answered through Robolectric shadows, and each answered
 * request is also taken off the app's started list, so later checks see only new starts.
 */
package com.drarebex.babygrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.drarebex.babygrow.application.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

public class StartTest extends AppTest {

	/** Answers the app's runtime permission request, all allowed or all refused. */
	private void answerPermissions(Activity activity, boolean allow) {
		// The permission request is recorded as an intent started for a result, and its names
		// extra lists what was asked.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
		next(); // the same request in the app's list
		String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		// A new int array is all zeros, which equals PERMISSION_GRANTED, so the allow case needs
		// no fill. The shadow grant also makes later permission checks pass.
		int[] results = new int[names.length];
		if (allow) {
			shadowOf(app).grantPermissions(names);
		} else {
			Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		}
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
		idle();
	}

	@Test
	public void routesToAddBabyThenToMenu() {
		scale();
		MainActivity main = start(MainActivity.class);
		answerPermissions(main, true);
		// At 499 ms nothing has started and at 500 ms the add-baby screen has, so the hand-off
		// comes half a second after the permissions are answered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertNull(next());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent add = next();
		assertEquals(AddUserActivity.class.getName(), add.getComponent().getClassName());
		// firstUse is set on the add screen's intent when no baby is stored yet.
		assertTrue(add.getBooleanExtra("firstUse", false));
		assertTrue(main.isFinishing());

		// A stored login user is restored when the app starts again.
		baby("Mia", 1, 3);
		// Clearing the static login user and running onCreate again acts as a new app start;
		// onCreate has to restore the stored baby for the menu to open.
		MyApp.loginUser = null;
		app.onCreate();
		start(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(MainMenuActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void enablingBluetoothThenAsksPermissions() {
		// BLE is reported but the adapter is left disabled, so the app first asks to enable
		// Bluetooth.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowActivity.IntentForResult enable = shadowOf(main.get()).getNextStartedActivityForResult();
		next(); // the same request in the app's list
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The adapter must be enabled before the OK result arrives, since the permission request
		// follows it.
		shadowOf(main.get()).receiveResult(enable.intent, Activity.RESULT_OK, null);
		idle();
		answerPermissions(main.get(), true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(AddUserActivity.class.getName(), next().getComponent().getClassName());
		// Only the one screen is started.
		assertNull(next());
	}

	@Test
	public void endsWithoutBleBluetoothOrPermissions() {
		// Without the BLE feature the activity finishes at once with a toast.
		assertTrue(start(MainActivity.class).isFinishing());
		assertEquals(app.getString(R.string.ble_not_supported), toast());

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		MainActivity main = start(MainActivity.class);
		ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		// The enable request uses request code 2, and cancelling it ends the activity.
		assertEquals(2, enable.requestCode);
		shadowOf(main).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		main = start(MainActivity.class);
		// With Bluetooth on, refusing every permission shows a toast and finishes the activity.
		answerPermissions(main, false);
		assertEquals(app.getString(R.string.permissions_refuse), toast());
		assertTrue(main.isFinishing());
	}
}
