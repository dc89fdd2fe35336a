package com.bradano.dianshang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): runs the app from its launcher with the server stand-in up, waits
 * out the splash, prints the texts on the screen it lands on and saves a screenshot under target/.
 * Kept out of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTestCase {

	/**
	 * Delayed work posted by the splash runs only as the looper clock moves, so settling alone may
	 * not reach the screen that follows it.
	 */
	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		settle(2000);
		// Moves the main looper's clock on by 3 s, so work the splash posted with a delay runs
		// before its started intent is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("splash opened: " + next);
		// The splash's own intent is handed on, so MainActivity gets whatever extras the splash
		// put in it.
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		settle(3000);
		View root = main.getWindow().getDecorView();
		System.out.println("on screen:");
		printTexts(root);
		// This is the decor view's laid-out size; createBitmap throws if either side is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target/ must already exist there or
		// the stream fails to open.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	/**
	 * Prints each non-empty text depth first; a view that is not VISIBLE hides its whole subtree.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
