/*
 * Drives the VPN-disconnected screen under Robolectric. Before each test, a user is logged in on
 * the main screen and the VPN shutdown broadcast is fired, so the main screen opens this screen.
 * The tests then press its buttons. Reconnect succeeds only once a password is saved: the screen
 * then closes with a success toast, and without a password it stays open with a failure toast.
 * Exit hands over to the login screen.
 */
package com.valrato.customs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valrato.customs.R;
import com.valrato.customs.TestSupport;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.VpnManager;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VpnShotdownActivityTest {
	/**
	 * Local office server that each test runs against; started in setUp and stopped in tearDown.
	 */
	private OfficeServer server;
	private VpnShotdownActivity activity;

	/** 已登录的主界面收到VPN断开广播，自动重连失败（保存的密码为空），打开VPN断开界面 */
	@Before
	public void setUp() {
		TestSupport.reset();
		server = TestSupport.startServer();
		VpnManager.getInstance().initVPN(RuntimeEnvironment.getApplication());
		CommontSharedPreferences.setUserID("zhangwei");
		CommontSharedPreferences.setLoginStatus(true);
		MainActicity main = Robolectric.buildActivity(MainActicity.class).setup().get();
		main.sendBroadcast(new Intent("com.valrato.customs.vpn_shotdown"));
		// The broadcast and the reconnect attempt it triggers run only when the main looper is
		// idled; without this, getNextStartedActivity finds nothing and next is null.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(VpnShotdownActivity.class.getName(), next.getComponent().getClassName());
		// Builds the screen from the very intent the main screen started, so whatever that intent
		// carries reaches this activity.
		activity = Robolectric.buildActivity(VpnShotdownActivity.class, next).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void reconnectSignsInAgainAndCloses() {
		// The password is set only after setUp, so the screen is already open when the button's
		// sign-in reads it.
		CommontSharedPreferences.setPassword("secret");
		activity.findViewById(R.id.btnLogin).performClick();
		assertTrue(VpnManager.checkVpnStatus());
		assertTrue(activity.isFinishing());
		assertEquals("VPN登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedReconnectStaysOpen() {
		// No password is saved here, so the sign-in on click fails and the screen must not finish.
		activity.findViewById(R.id.btnLogin).performClick();
		assertFalse(VpnManager.checkVpnStatus());
		assertFalse(activity.isFinishing());
		assertEquals("VPN登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitOpensTheLoginScreen() {
		activity.findViewById(R.id.btnExit).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
