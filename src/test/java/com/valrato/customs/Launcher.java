package com.valrato.customs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valrato.customs.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start with Robolectric as its host (not part of the default test run): the
 * office-server stand-in on 127.0.0.1, the server setting pointed at it, then the app itself
 * (MyApplication, then the launcher activity) and a picture of its first screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		// The server is started before the activity, so the app sees it from its first request.
		System.out.println("office-server stand-in at " + TestSupport.startServer().url());
		// setup runs create, start and resume, which lays out the window, so the decor view has a
		// nonzero size.
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		// Native graphics mode makes drawing produce real pixels for this capture.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Relative to the working directory; made absolute so the printed path is complete.
		File file = new File("target/first-screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("first screen: " + file);
	}
}
