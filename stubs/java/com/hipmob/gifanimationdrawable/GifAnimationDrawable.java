// Stand-in for the GifAnimationDrawable library (com.hipmob.gifanimationdrawable), written from this project's callers.
package com.hipmob.gifanimationdrawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The GIF's frames as an AnimationDrawable: the platform's Movie is drawn every FRAME_MS of its
 * duration. When the platform cannot play the GIF, its first frame (BitmapFactory) is the only frame.
 * Only a read error throws.
 */
public class GifAnimationDrawable extends AnimationDrawable {
	private static final int FRAME_MS = 100;

	public GifAnimationDrawable(InputStream is) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		is.close();
		byte[] data = bytes.toByteArray();
		Movie movie = Movie.decodeByteArray(data, 0, data.length);
		if (movie != null && movie.duration() > 0 && movie.width() > 0 && movie.height() > 0) {
			for (int t = 0; t < movie.duration(); t += FRAME_MS) {
				Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
				movie.setTime(t);
				movie.draw(new Canvas(frame), 0, 0);
				addFrame(new BitmapDrawable(Resources.getSystem(), frame), Math.min(FRAME_MS, movie.duration() - t));
			}
		} else {
			Bitmap first = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (first != null) {
				addFrame(new BitmapDrawable(Resources.getSystem(), first), FRAME_MS);
			}
		}
	}
}
