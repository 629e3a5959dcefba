package com.valrato.customs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valrato.customs.R;
import com.valrato.customs.TestSupport;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.VpnManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VpnShotdownActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		// 登录界面已设置VPN代理并保存了用户
		VpnManager.getInstance().initVPN(RuntimeEnvironment.getApplication());
		CommontSharedPreferences.setUserID("zhangwei");
	}

	@Test
	public void reconnectSignsInAgainAndCloses() {
		CommontSharedPreferences.setPassword("secret");
		VpnShotdownActivity activity = Robolectric.buildActivity(VpnShotdownActivity.class).setup().get();
		activity.findViewById(R.id.btnLogin).performClick();
		assertTrue(VpnManager.checkVpnStatus());
		assertTrue(activity.isFinishing());
		assertEquals("VPN登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedReconnectStaysOpen() {
		VpnShotdownActivity activity = Robolectric.buildActivity(VpnShotdownActivity.class).setup().get();
		activity.findViewById(R.id.btnLogin).performClick();
		assertFalse(VpnManager.checkVpnStatus());
		assertFalse(activity.isFinishing());
		assertEquals("VPN登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitOpensTheLoginScreen() {
		VpnShotdownActivity activity = Robolectric.buildActivity(VpnShotdownActivity.class).setup().get();
		activity.findViewById(R.id.btnExit).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
