/*
 * Checks the share screen and its share action. The screen formats the measures passed as intent
 * extras in the baby's units; the action saves a picture of the screen and offers it through a
 * send chooser.
 */
package com.drarebex.babygrow;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.babygrow.entity.User;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;

/**
 * Native graphics let the screen be drawn into a real bitmap and decoded again, which the size
 * check below needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest extends AppTest {

	/**
	 * Height and head are given in cm, and weight in both kg and lb, so the screen can show the
	 * values that fit the unit type.
	 */
	private Intent measures() {
		return new Intent(app, ShareActivity.class).putExtra("height", 65f).putExtra("headWid", 40f)
				.putExtra("kgWeight", 7.5f).putExtra("lbWeight", 16.53f);
	}

	@Test
	public void shareSavesTheScreenAndOpensTheChooser() throws Exception {
		baby("Mia", 1, 3);
		ShareActivity share = start(ShareActivity.class, measures());
		assertEquals("Mia is 3 months old: weight 7.5kg, height 65.0cm, head circumference 40.0cm",
				((TextView) share.findViewById(R.id.shareText)).getText().toString());

		((ViewGroup) share.findViewById(R.id.zdy_actionbar_actions)).getChildAt(0).performClick();
		idle();
		// The share button starts a chooser that wraps an ACTION_SEND intent with an image stream.
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// Exactly one file is written to the app's external pictures directory.
		File[] saved = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		try (InputStream in = app.getContentResolver().openInputStream(image)) {
			Bitmap shared = BitmapFactory.decodeStream(in);
			View screen = share.getWindow().getDecorView();
			// The shared image has the size of the whole window, so it is a capture of the full
			// screen.
			assertEquals(screen.getWidth(), shared.getWidth());
			assertEquals(screen.getHeight(), shared.getHeight());
		}
	}

	@Test
	public void poundsAndOuncesInInchesForAOneMonthOld() {
		User leo = baby("Leo", 2, 1);
		// In unit 3, 16.53 lb shows as 16:8.7 (16 lb plus about 8.7 oz), 65 cm as 25.6 inch and 40
		// cm as 15.7 inch.
		leo.setUnitType(3);
		ShareActivity share = start(ShareActivity.class, measures());
		assertEquals("Leo is 1 month old: weight 16:8.7lb:oz, height 25.6inch, head circumference 15.7inch",
				((TextView) share.findViewById(R.id.shareText)).getText().toString());
		// The progress bar keeps its own weight text, which matches the weight in the share text.
		assertEquals("16:8.7", ReflectionHelpers.getField(share.findViewById(R.id.roundProgressBar), "weightText"));
	}
}
