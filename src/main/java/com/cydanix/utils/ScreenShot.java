package com.cydanix.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

	/**
	 * Saves a PNG screenshot of the activity to the given file.
	 * 
	 * @param a
	 * @param filePath
	 */
	public static void shoot(Activity a, File filePath) {
		// A null path writes nothing.
		if (filePath == null) {
			return;
		}
		// Creates any missing parent directories before the stream is opened.
		if (!filePath.getParentFile().exists()) {
			filePath.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);

			if (null != fos) {
				// PNG is lossless, so the quality value 100 has no effect.
				takeScreenShot(a).compress(Bitmap.CompressFormat.PNG, 100, fos);

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies the window's decor view and crops off the status bar. Example: with a 1080x1920
	 * screen and a 63 px status bar, the result is 1080x1857, starting at y=63.
	 */
	private static Bitmap takeScreenShot(Activity activity) {
		// Top-level view of the window
		View view = activity.getWindow().getDecorView();


		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// Get the status bar height
		Rect frame = new Rect();

		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		// Get screen length and width
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();

		// Crop the screen below the status bar
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
				- statusBarHeight);

		// Releases the cache once the cropped bitmap has been created from it.
		view.destroyDrawingCache();

		return b;

	}
}
