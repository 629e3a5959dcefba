/*
 * Tests MainActicity after the steps the login screen would have done: VPN callbacks set up, and
 * user ID and password saved. Covers the three-page pager and its tab bar, and exiting with back
 * from the more page. Also covers VPN login and logout driven by connectivity broadcasts and a
 * tunnel-failure callback with no network. Ends with the contacts web page's reload through its
 * JavaScript interface and a web-view download cancelled before it finishes.
 */
package com.valrato.customs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.sangfor.ssl.SangforAuth;
import com.valrato.customs.R;
import com.valrato.customs.TestSupport;
import com.valrato.customs.fragment.DepartmentFragment;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.UrlConfig;
import com.valrato.customs.util.VpnManager;
import com.valrato.customs.util.WebAppInterface;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActicityTest {
	private OfficeServer server;
	private MainActicity activity;
	private ViewPager pager;

	@Before
	public void setUp() {
		TestSupport.reset();
		server = TestSupport.startServer();
		// 登录界面做过的：VPN回调、保存账号密码
		VpnManager.getInstance().initVPN(RuntimeEnvironment.getApplication());
		CommontSharedPreferences.setUserID("zhangwei");
		CommontSharedPreferences.setPassword("secret");
		// The activity is built only after the preferences are set, as it would be after a login.
		activity = Robolectric.buildActivity(MainActicity.class).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.viewpage);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Checks the pager's page and that only the matching tab is selected: 0 contacts, 1 main, 2
	 * more.
	 */
	private void assertPage(int page) {
		assertEquals(page, pager.getCurrentItem());
		assertEquals(page == 0, activity.findViewById(R.id.rlContacts).isSelected());
		assertEquals(page == 1, activity.findViewById(R.id.rlMain).isSelected());
		assertEquals(page == 2, activity.findViewById(R.id.rlMore).isSelected());
	}

	@Test
	public void tabsAndSwipesSwitchPages() {
		// Page 1 is where the activity opens.
		assertPage(1);
		activity.findViewById(R.id.rlContacts).performClick();
		assertPage(0);
		activity.findViewById(R.id.rlMore).performClick();
		assertPage(2);
		activity.findViewById(R.id.rlMain).performClick();
		assertPage(1);
		pager.setCurrentItem(2); // 滑动
		assertPage(2);
		pager.setCurrentItem(0);
		assertPage(0);
	}

	@Test
	public void backOnMorePageAsksToQuitAndSignsOut() {
		VpnManager.getInstance().vpnLogin(activity, activity, "zhangwei", "secret");
		// After vpnLogin the status reads 5; the quit dialog later brings it back to 0.
		assertEquals(5, SangforAuth.getInstance().vpnQueryStatus());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// On the main page, back shows no dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog()); // 首页不提示

		activity.findViewById(R.id.rlMore).performClick();
		// On the more page, back is consumed and opens the quit dialog. Once the looper runs, its
		// positive button signs out of the VPN, finishes the activity and clears the login status.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, SangforAuth.getInstance().vpnQueryStatus());
		assertTrue(activity.isFinishing());
		assertFalse(CommontSharedPreferences.getLoginStatus());
	}

	/** 系统发出网络变化广播（直接交给已注册的接收者，不经过主线程队列） */
	private void networkChanged() {
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		for (BroadcastReceiver receiver : shadowOf(activity.getApplication()).getReceiversForIntent(intent)) {
			receiver.onReceive(activity, intent);
		}
	}

	@Test
	public void networkChangesSignInAndOutOfTheVpn() {
		// The first change, with Robolectric's default connectivity, signs in. Marking mobile
		// disconnected with no active network then signs out again.
		assertEquals(0, SangforAuth.getInstance().vpnQueryStatus());
		networkChanged();
		assertEquals(5, SangforAuth.getInstance().vpnQueryStatus());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false,
				NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(null);
		networkChanged();
		assertEquals(0, SangforAuth.getInstance().vpnQueryStatus());
	}

	@Test
	public void tunnelFailureWithoutNetworkDoesNotHoldTheCallbackThread() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The callback runs on its own thread with code -4 and must return within the 5-second
		// join.
		Thread tunnel = new Thread(() -> VpnManager.getInstance().vpnCallback(-4, 0));
		tunnel.start();
		tunnel.join(5000);
		assertFalse(tunnel.isAlive());
	}

	@Test
	public void contactsPageReloadLoadsTheConfiguredAddress() {
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		// Loading a blank page first means the last loaded URL can match only if reload loads the
		// contacts address.
		webView.loadUrl("about:blank");
		((WebAppInterface) shadowOf(webView).getJavascriptInterface("WebApp")).reload();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UrlConfig.getString("mainAct_contacts"), shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void cancelledDownloadIsNotOpened() throws Exception {
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		// downloadthread is private to DepartmentFragment, so it is read by reflection to wait for
		// the download to end.
		Field download = DepartmentFragment.class.getDeclaredField("downloadthread");
		download.setAccessible(true);
		try (ServerSocket socket = new ServerSocket(0)) {
			// Port 0 binds a free port, and the listener starts a download against it with a
			// content length of 5.
			shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1:" + socket.getLocalPort() + "/a.txt", "", "", "text/plain", 5);
			try (Socket client = socket.accept()) {
				// The progress dialog is cancelled while the connection is open but before any
				// bytes are sent; the full body follows afterwards.
				ShadowDialog.getLatestDialog().cancel();
				shadowOf(Looper.getMainLooper()).idle();
				client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nhello".getBytes());
			}
		}
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// Each DepartmentFragment's download thread is joined for up to 10 seconds before the
			// test checks that no viewer was started.
			if (fragment instanceof DepartmentFragment) ((Thread) download.get(fragment)).join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
