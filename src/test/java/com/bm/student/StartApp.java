/*
 * Launches MainActivity with native graphics and waits until the course list has rows and the city
 * label has text. It then runs the main looper about a second longer, draws the window's decor
 * view into an ARGB bitmap, writes it as a full-quality PNG to target/start.png and prints that
 * path.
 */
package com.bm.student;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The start (scripts/start.sh): opens the launcher activity and saves a PNG of its screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView courses = (ListView) activity.findViewById(R.id.lv_jpkc);
		final TextView city = (TextView) activity.findViewById(R.id.tv_position);
		waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() > 0 && city.length() > 0);
		// The located city asks for the home data again, with the distances from there.
		for (int i = 0; i < 25; i++) {
			// Twenty-five rounds of idling plus a 40 ms sleep give about one second for the second
			// home answer to arrive and be shown.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}

}
