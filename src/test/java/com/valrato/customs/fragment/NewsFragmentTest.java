package com.valrato.customs.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;

import com.valrato.customs.TestSupport;
import com.valrato.customs.activity.MainActicity;
import com.valrato.customs.db.SQLiteDBHelper;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.DataFormatUtil;
import com.valrato.customs.util.PublicFunction;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
	private OfficeServer server;

	@Before
	public void setUp() {
		TestSupport.reset();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The start fetches the list, saves each picture, stores the date once all are saved and shows
	 * them in the banner in file-name order; it also syncs the contacts (none synced yet).
	 */
	@Test
	public void startSavesTheNewsPicturesAndShowsThemInTheBanner() {
		long before = System.currentTimeMillis();
		MainActicity activity = Robolectric.buildActivity(MainActicity.class).setup().get();
		String today = DataFormatUtil.getStrDate(System.currentTimeMillis());
		TestSupport.waitFor(() -> today.equals(CommontSharedPreferences.getNewsPictureLastQueryTime()));

		NewsFragment news = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof NewsFragment) {
				news = (NewsFragment) fragment;
			}
		}
		String folder = PublicFunction.getNewsPictureSavePath() + "/";
		String[] shown = new String[news.lists.size()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = (String) news.lists.get(i).getTag();
		}
		assertArrayEquals(new String[] { folder + "01.png", folder + "02.png", folder + "03.png" }, shown);
		assertNotNull(((BitmapDrawable) news.lists.get(0).getDrawable()).getBitmap());

		TestSupport.waitFor(() -> count("user") == 5 && count("tb_department") == 4
				&& CommontSharedPreferences.getServerContactsLastQueryTime() >= before
				&& CommontSharedPreferences.getServerDepLastQueryTime() >= before);
	}

	private static int count(String table) {
		Cursor c = SQLiteDBHelper.getInstance().queryTheCursor("select count(*) from " + table);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
