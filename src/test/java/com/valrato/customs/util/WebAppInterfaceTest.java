/*
 * Tests the WebAppInterface object that WebViewActivity registers under the name WebApp, reached
 * through the web view's Robolectric shadow. Each test starts the activity on a page of the local
 * OfficeServer and calls the interface's methods directly, as page script would. It checks what
 * they read from and write to CommontSharedPreferences, the VPN state and the started intents.
 */
package com.valrato.customs.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valrato.customs.TestSupport;
import com.valrato.customs.activity.WebViewActivity;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The WebApp object a page sees, as WebViewActivity registers it. */
@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {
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

	@Test
	public void pageGetsTheStoredLoginAndStoresItsParams() {
		CommontSharedPreferences.setUserID("lina");
		// The first activity sees the first login; a second activity, started after the stored
		// login changes, must see the new values.
		assertEquals("lina", webApp(start()).getUserID());
		// the next login in the same process
		CommontSharedPreferences.setUserID("zhangwei");
		CommontSharedPreferences.setUserGUID("B7E2A9D1-1C3F-4E5A-8B6D-000000000001");
		CommontSharedPreferences.setPARENT_GUID("0");
		CommontSharedPreferences.setALL_PATH_NAME("福州海关");
		// getDeviceId must return the secure ANDROID_ID, so the test sets it first.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-zhangwei");
		WebAppInterface webApp = webApp(start());
		assertEquals("zhangwei", webApp.getUserID());
		assertEquals("B7E2A9D1-1C3F-4E5A-8B6D-000000000001", webApp.getGUID());
		assertEquals("0", webApp.getParentGUID());
		assertEquals("福州海关", webApp.getFullPath());
		assertEquals("1.0", webApp.getAPPVersion());
		assertEquals("device-zhangwei", webApp.getDeviceId());
		assertEquals("Android", webApp.getDeviceType());

		// isTopDep takes the text "true" or "false" from the page and stores it as a boolean.
		webApp.isTopDep("true");
		assertTrue(CommontSharedPreferences.getTopDepPreferences());
		webApp.isTopDep("false");
		assertFalse(CommontSharedPreferences.getTopDepPreferences());
		webApp.setParams("{\"page\":2}");
		assertEquals("{\"page\":2}", webApp.getParams());
	}

	@Test
	public void vpnStatusCallAndSms() throws Exception {
		WebViewActivity activity = start();
		WebAppInterface webApp = webApp(activity);
		assertFalse(webApp.checkVpnStatus());
		VpnManager.getInstance().initVPN(activity);
		// The callback does nothing; only the status change after login matters here.
		VpnManager.getInstance().vpnLogin(activity, (type, msg) -> { }, "zhangwei", "secret");
		assertTrue(webApp.checkVpnStatus());
		VpnManager.logout();
		assertFalse(webApp.checkVpnStatus());

		ShadowActivity shadow = shadowOf(activity);
		webApp.callPhone("13805910001");
		// getNextStartedActivity returns started intents in order, so the dial intent must come
		// before the SMS one.
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13805910001"), dial.getData());
		webApp.sendMsg("13805910002");
		Intent sms = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:13805910002"), sms.getData());
	}

	private WebViewActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", server.url() + "/pages/msg.html");
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static WebAppInterface webApp(WebViewActivity activity) {
		// Assumes the WebView is the first child of the activity's content view.
		WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (WebAppInterface) shadowOf(web).getJavascriptInterface("WebApp");
	}
}
