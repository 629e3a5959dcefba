/*
 * Tests the singleton ImageLoader on saved news pictures, and the DiskLruCache it works with. The
 * private static instance is cleared before and after each test, so every test gets a loader with
 * an empty memory cache and no loader carries into other tests.
 */
package com.valrato.customs.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.valrato.customs.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.setStatic(ImageLoader.class, "instance", null);
	}

	@After
	public void tearDown() {
		TestSupport.setStatic(ImageLoader.class, "instance", null);
	}

	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void storedImageIsShownThenServedFromMemory() throws Exception {
		File file = new File(PublicFunction.getNewsPictureSavePath(), "news1.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImageLoader loader = ImageLoader.getInstance();

		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		loader.addPhotoTask(file.getAbsolutePath(), first);
		// Loading runs off the main thread, so the test waits until the view receives the picture.
		TestSupport.waitFor(() -> first.getDrawable() != null);
		assertNotNull(shown(first));

		// With the file gone, the second view can only get the picture from memory. With no wait,
		// it must be shown during addPhotoTask itself, and as the very same Bitmap.
		file.delete();
		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		loader.addPhotoTask(file.getAbsolutePath(), second);
		assertSame(shown(first), shown(second));
	}

	@Test
	public void missingImageLeavesTheViewAsItWas() throws Exception {
		ImageLoader loader = ImageLoader.getInstance();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		Drawable before = new ColorDrawable(0xff0000ff);
		view.setImageDrawable(before);
		loader.addPhotoTask(new File(PublicFunction.getNewsPictureSavePath(), "none.png").getAbsolutePath(), view);

		// The pool is private; its completed-task count tells when the failed load has ended.
		Field pool = ImageLoader.class.getDeclaredField("executorService");
		pool.setAccessible(true);
		ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(loader);
		TestSupport.waitFor(() -> executor.getCompletedTaskCount() == 1);
		// Runs anything the task posted to the main thread before checking that the view kept its
		// drawable.
		ShadowLooper.idleMainLooper();
		assertSame(before, view.getDrawable());
	}

	/** After clearCache an image put again under a key it held is written to disk again. */
	@Test
	public void diskCacheTakesAKeyAgainAfterClearing() {
		File dir = new File(PublicFunction.getNewsPictureSavePath(), "disk");
		// Registers block counts for the folder with Robolectric's StatFs shadow before the cache
		// is opened on it.
		ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
		DiskLruCache cache = DiskLruCache.openCache(dir, 1024 * 1024);
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		cache.put("news1", bitmap);
		cache.clearCache();
		cache.put("news1", bitmap);
		assertTrue(new File(cache.createFilePath("news1")).exists());
	}
}
