package com.cydanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part for the start command (see README): resolves the launcher from the manifest, starts it under
 * Robolectric and runs each activity and service the app starts next, printing each screen's texts and writing a
 * PNG of it under target/screens, until the app waits for the user.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	private int screens;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication android = shadowOf(app);
		show(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 4000) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = android.getNextStartedService();
			Intent activity = android.getNextStartedActivity();
			if (service != null) {
				Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
				System.out.println("== service " + cls.getSimpleName());
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
			}
			if (activity != null) {
				show(launch(activity));
			}
			if (service != null || activity != null) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
	}

	private void show(Activity activity) throws Exception {
		waitFor(() -> true);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		String name = ++screens + "-" + activity.getClass().getSimpleName();
		System.out.println("== screen " + name + ": " + texts(screen));
		Bitmap picture = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
