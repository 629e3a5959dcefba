/*
 * Tests KeepAliveService by starting it with the intent the application put on its alarm. After a
 * login, it broadcasts that the VPN is down and the main screen brings the VPN back; with no
 * login, it stops itself without broadcasting.
 */
package com.valrato.customs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.valrato.customs.TestSupport;
import com.valrato.customs.activity.MainActicity;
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

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {
	private Application app;
	private OfficeServer server;

	@Before
	public void setUp() {
		TestSupport.reset();
		server = TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void vpnDownIsBroadcastAndTheMainScreenSignsInAgain() {
		// 登录后：VPN代理已设置，用户已保存
		VpnManager.getInstance().initVPN(app);
		CommontSharedPreferences.setUserID("zhangwei");
		CommontSharedPreferences.setPassword("secret");
		CommontSharedPreferences.setLoginStatus(true);
		Robolectric.buildActivity(MainActicity.class).setup();
		// The VPN is down before the alarm fires, so the later true can only come from the sign-in
		// that the broadcast starts.
		assertFalse(VpnManager.checkVpnStatus());

		runAlarm();
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.valrato.customs.vpn_shotdown".equals(i.getAction())));
		// Runs the main thread's queued work, which is where the broadcast is delivered to the
		// activity built above.
		ShadowLooper.idleMainLooper();
		assertTrue(VpnManager.checkVpnStatus());
	}

	@Test
	public void loggedOutTheServiceStops() {
		runAlarm();
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(KeepAliveService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	/** Starts the service with the intent MyApplication scheduled on the alarm. */
	private void runAlarm() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The application must already have scheduled the alarm. With none, getNextScheduledAlarm
		// gives null and this line throws. The saved intent is the PendingIntent's target.
		Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, as for a first start.
		Robolectric.buildService(KeepAliveService.class, intent).create().startCommand(0, 1);
	}
}
