package com.drarebex.babygrow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.babygrow.scale.BabyScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The start (not a test): runs the app in Robolectric, its host, as Android would. It starts the
 * launcher activity of the manifest's application with the scale stand-in switched on, allows the
 * permissions the app asks for, follows each activity the app starts, and prints every screen's
 * visible text and saves a PNG of it under target/screens. On the add-baby screen it fills in a
 * baby (name from -Dbaby, default Mia) through the screen's own popups and taps Finish; then it
 * starts the app again from the launcher. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private final Application app = RuntimeEnvironment.getApplication();
	private int shots;

	@Test
	public void start() throws Exception {
		BabyScale.attach(app);
		launch();
		launch();
	}

	private void launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			allowPermissions(activity);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			show(activity);
			if (activity instanceof AddUserActivity) {
				addBaby(activity);
			}
			do {
				intent = shadowOf(app).getNextStartedActivity();
			} while (intent != null && intent.getComponent() == null);
		}
	}

	private void allowPermissions(Activity activity) {
		Intent request = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
				: shadowOf(activity).getNextStartedActivityForResult().intent;
		if (request == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction())) {
			return;
		}
		String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		System.out.println("Permissions asked and allowed: " + String.join(", ", names));
		shadowOf(app).grantPermissions(names);
		int[] results = new int[names.length];
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
	}

	/** Fills the add-baby form as a user would: name typed, sex, birthdate and serial picked. */
	private void addBaby(Activity activity) throws Exception {
		((TextView) activity.findViewById(R.id.name)).setText(System.getProperty("baby", "Mia"));
		for (int row : new int[] {R.id.inputSexLayout, R.id.inputBirthdateLayout, R.id.inputSerialLayout}) {
			activity.findViewById(row).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			popup.getContentView().findViewById(R.id.btn_confirm).performClick();
		}
		show(activity);
		ArrayList<View> finish = new ArrayList<View>();
		activity.findViewById(R.id.actionbar).findViewsWithText(finish, activity.getString(R.string.finish),
				View.FIND_VIEWS_WITH_TEXT);
		finish.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + text);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   saved " + file);
	}

	private static void collect(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
