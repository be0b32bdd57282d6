package com.vellafen.game.android.oxYouMi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vellafen.game.android.oxYouMi.gallery.CoverGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host app: starts each part of the SDK from its entry point on data made here, lets
 * the system's part run, prints what happened and writes a PNG of each screen under
 * target/screens/. Run with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

	@Test
	public void gallery() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CoverGallery gallery = new CoverGallery(host, 200);
		List items = new ArrayList();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int color : colors) {
			items.add(solid(200, 200, color));
		}
		gallery.setItems(items);
		gallery.setBitmaps(solid(20, 20, Color.GRAY), solid(20, 20, Color.BLACK));
		host.setContentView(gallery, new ViewGroup.LayoutParams(480, 300));
		idle();
		System.out.println("gallery: " + gallery.getCount() + " items, selected " + gallery.getSelectedItemPosition());
		gallery.setItemBitmap(solid(200, 200, Color.YELLOW), 1);
		fling(gallery, 400, 100);
		System.out.println("gallery: after a fling to the left, selected " + gallery.getSelectedItemPosition());
		screen(gallery, "gallery");
	}

	public static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	public static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/** A fling across the view from x1 to x2, then the main looper run until it settles. */
	public static void fling(View view, float x1, float x2) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, 100, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x2, 100, 0);
		((android.widget.Gallery) view).onFling(down, up, (x2 - x1) * 20, 0);
		idle();
	}

	/**
	 * Runs the main looper for two seconds of its clock, a frame of 10 ms at a time, so that
	 * animations that post themselves again each frame come to their end.
	 */
	public static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + 2000;
		while (SystemClock.uptimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			for (int i = 0; i < 100 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
		}
	}

	/** Draws the view onto a bitmap and writes it to target/screens/name.png. */
	public static File screen(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file);
		return file;
	}
}
