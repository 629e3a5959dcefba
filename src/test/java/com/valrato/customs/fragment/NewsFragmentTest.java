/*
 * Tests the home tab of the main screen. It covers the tiles that open web pages or switch tabs,
 * the picture banner with its dots and timed paging, the background thread that drives it, and the
 * first-start fetch that saves news pictures and syncs contacts. setUp stores today's date as the
 * last picture query, so the banner uses only pictures already in the save folder. The final test
 * clears that date to force a fetch from the office server. Background work is awaited with
 * TestSupport.waitFor.
 */
package com.valrato.customs.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrato.customs.R;
import com.valrato.customs.TestSupport;
import com.valrato.customs.activity.MainActicity;
import com.valrato.customs.activity.WebViewActivity;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.DataFormatUtil;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.UrlConfig;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
	private OfficeServer server;

	@Before
	public void setUp() {
		TestSupport.reset();
		server = TestSupport.startServer();
		// 今天已取过新闻图片：横幅只用已保存的图片
		CommontSharedPreferences.setNewsPictureLastQueryTime(DataFormatUtil.getStrDate(System.currentTimeMillis()));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MainActicity start() {
		return Robolectric.buildActivity(MainActicity.class).setup().get();
	}

	/**
	 * Clicks a view and returns the activity intent it started, or null when none was started.
	 */
	private static Intent click(MainActicity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void tilesOpenTheirPagesOrSwitchTabs() {
		MainActicity activity = start();
		// Tiles and their UrlConfig keys pair up by index.
		int[] tiles = {R.id.llMsg, R.id.llInfo, R.id.llOrder, R.id.lldyna, R.id.llFile};
		String[] keys = {"newsAct_msg", "newsAct_info", "mainAct_order", "newsAct_dyna", "mainAct_file"};
		for (int i = 0; i < tiles.length; i++) {
			Intent intent = click(activity, tiles[i]);
			assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(UrlConfig.getString(keys[i]), intent.getStringExtra("url"));
			// Only the file tile passes R.string.mainAct_file as titleId; every other tile passes
			// 0.
			assertEquals(tiles[i] == R.id.llFile ? R.string.mainAct_file : 0, intent.getIntExtra("titleId", -1));
		}
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage);
		// The Contacts tile moves the pager to page 0; after returning to the main tab, the More
		// tile moves it to page 2.
		activity.findViewById(R.id.llContacts).performClick();
		assertEquals(0, pager.getCurrentItem());
		activity.findViewById(R.id.rlMain).performClick();
		activity.findViewById(R.id.llMore).performClick();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void tileWithoutAddressOrNetworkOpensNothing() {
		MainActicity activity = start();
		// llLeave has no address, so it starts nothing and only shows a toast.
		assertEquals(null, click(activity, R.id.llLeave));
		assertEquals("正在开发中...", ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(null, click(activity, R.id.llMsg));
		assertEquals("网络未连接，请先连接网络", ShadowToast.getTextOfLatestToast());
	}

	private static ViewPager banner(MainActicity activity) {
		// The banner pager is the first child of view_pager_content rather than a view with its
		// own id.
		return (ViewPager) ((ViewGroup) activity.findViewById(R.id.view_pager_content)).getChildAt(0);
	}

	private static void assertCurrentDot(MainActicity activity, int current) {
		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.viewGroup);
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The dot at the current index must use the selected drawable and every other dot the
			// plain one.
			assertEquals(i == current ? R.drawable.select_img_p : R.drawable.select_img,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void bannerShowsThePosterWhenNoPictureIsSaved() {
		// Empties the picture folder so the banner falls back to the bundled poster as its single
		// page.
		PublicFunction.delAllFile(PublicFunction.getNewsPictureSavePath());
		MainActicity activity = start();
		ViewPager banner = banner(activity);
		assertEquals(1, banner.getAdapter().getCount());
		assertEquals(R.drawable.poster01, shadowOf(banner.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	@Test
	public void bannerShowsSavedPicturesWithDotsAndMovesOn() throws Exception {
		for (String name : new String[] {"01.png", "02.png", "03.png"}) {
			// Three copies of one picture under the ordered names the banner reads.
			Files.copy(Paths.get("stubs/office-server/files/news/news1.png"),
					Paths.get(PublicFunction.getNewsPictureSavePath(), name));
		}
		MainActicity activity = start();
		final ViewPager banner = banner(activity);
		assertEquals(3, banner.getAdapter().getCount());
		assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.viewGroup)).getChildCount());
		assertCurrentDot(activity, 0);
		// The banner advances on a timer by itself, so page 1 is awaited rather than set.
		TestSupport.waitFor(() -> banner.getCurrentItem() == 1);
		assertCurrentDot(activity, 1);
	}

	/**
	 * Collects live threads whose stack is currently inside a NewsFragment inner or anonymous
	 * class; this is how the banner's thread is recognised.
	 */
	private static Set<Thread> bannerThreads() {
		Set<Thread> threads = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith(NewsFragment.class.getName() + "$")) threads.add(thread.getKey());
			}
		}
		return threads;
	}

	@Test
	public void bannerThreadEndsWithItsView() {
		Set<Thread> earlier = bannerThreads();
		ActivityController<MainActicity> controller = Robolectric.buildActivity(MainActicity.class).setup();
		// Waits for a banner thread that was not running before, which keeps threads left by
		// earlier tests out of the check.
		TestSupport.waitFor(() -> !earlier.containsAll(bannerThreads()));
		Set<Thread> first = bannerThreads();
		first.removeAll(earlier);
		controller.recreate(); // e.g. rotation
		// After recreate the old fragment's view is gone, and every thread it started must end.
		TestSupport.waitFor(() -> first.stream().noneMatch(Thread::isAlive));
	}

	/**
	 * The start fetches the list, saves each picture, stores the date once all are saved and shows
	 * them in the banner in file-name order; it also syncs the contacts (none synced yet).
	 */
	@Test
	public void startSavesTheNewsPicturesAndShowsThemInTheBanner() {
		// An empty last query time forces the picture fetch on this start.
		CommontSharedPreferences.setNewsPictureLastQueryTime("");
		long before = System.currentTimeMillis();
		MainActicity activity = Robolectric.buildActivity(MainActicity.class).setup().get();
		String today = DataFormatUtil.getStrDate(System.currentTimeMillis());
		// The date is stored only after all pictures are saved, so this wait also covers the
		// saving.
		TestSupport.waitFor(() -> today.equals(CommontSharedPreferences.getNewsPictureLastQueryTime()));

		NewsFragment news = null;
		// Picks the NewsFragment out of the fragments the main screen attached.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof NewsFragment) {
				news = (NewsFragment) fragment;
			}
		}
		String folder = PublicFunction.getNewsPictureSavePath() + "/";
		String[] shown = new String[news.lists.size()];
		for (int i = 0; i < shown.length; i++) {
			// Each banner image carries its file path as its tag, so the order of the tags is the
			// order shown.
			shown[i] = (String) news.lists.get(i).getTag();
		}
		assertArrayEquals(new String[] { folder + "01.png", folder + "02.png", folder + "03.png" }, shown);
		assertNotNull(((BitmapDrawable) news.lists.get(0).getDrawable()).getBitmap());

		// The start also runs the contact and department syncs; their query times must be no
		// earlier than this start, and the tables must hold 5 users and 4 departments.
		TestSupport.waitFor(() -> TestSupport.count("user") == 5 && TestSupport.count("tb_department") == 4
				&& CommontSharedPreferences.getServerContactsLastQueryTime() >= before
				&& CommontSharedPreferences.getServerDepLastQueryTime() >= before);
	}
}
