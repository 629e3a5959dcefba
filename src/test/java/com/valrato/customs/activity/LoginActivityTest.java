/*
 * Drives LoginActivity against the OfficeServer. A good login stores login status, display name
 * and password in preferences and opens MainActicity, while empty fields and unknown users show
 * messages on the screen. A device ID not bound to the user leads to the bind form, where an SMS
 * code is requested for a phone number and then entered to bind and log in. The VPN port chosen in
 * VPNSetting is read back from SangforAuth by reflection after the next login. Replies arrive on
 * other threads, so results are awaited with TestSupport.waitFor.
 */
package com.valrato.customs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.sangfor.ssl.SangforAuth;
import com.valrato.customs.R;
import com.valrato.customs.TestSupport;
import com.valrato.customs.callback.GetCodeCallBack;
import com.valrato.customs.util.CommontSharedPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
public class LoginActivityTest {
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
	public void startShowsTheLoginScreen() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.username));
		assertNotNull(activity.findViewById(R.id.pwd));
		assertNotNull(activity.findViewById(R.id.btnLogin));
	}

	@Test
	public void goodUserReachesTheMainScreen() {
		// The device ID is set through Settings.Secure before login because the outcome depends on
		// it.
		setDevice("device-zhangwei");
		LoginActivity activity = login("zhangwei", "secret");
		// Finishing marks the end of the login, and only then is the started activity checked.
		TestSupport.waitFor(activity::isFinishing);
		assertStarted(activity, MainActicity.class);
		assertTrue(CommontSharedPreferences.getLoginStatus());
		assertEquals("张伟", CommontSharedPreferences.getDISPLAY_NAME());
		assertEquals("secret", CommontSharedPreferences.getPassword());
	}

	@Test
	public void emptyFieldOrUnknownUserShowsAMessage() {
		LoginActivity empty = login("zhangwei", "");
		assertEquals("用户ID和密码不能为空", text(empty, R.id.tvError));
		assertEquals(View.GONE, empty.findViewById(R.id.pbLogin).getVisibility());
		// An empty field leaves the progress bar hidden and the VPN status at 0.
		assertEquals(0, SangforAuth.getInstance().vpnQueryStatus());

		LoginActivity unknown = login("nobody", "secret");
		// The unknown-user message comes back on another thread, so the test waits for the error
		// text to fill.
		TestSupport.waitFor(() -> !"".equals(text(unknown, R.id.tvError)));
		assertEquals("用户不存在", text(unknown, R.id.tvError));
		assertFalse(unknown.isFinishing());
	}

	@Test
	public void unboundDeviceIsBoundWithTheSmsCodeAndLogsIn() {
		setDevice("device-new");
		LoginActivity activity = login("wangqiang", "secret");
		// The bind form's views exist only once the server's reply has been handled.
		TestSupport.waitFor(() -> activity.findViewById(R.id.bindBtn) != null);
		assertEquals("wangqiang", text(activity, R.id.useridEt));

		((TextView) activity.findViewById(R.id.phonenoEt)).setText("13805910003");
		activity.findViewById(R.id.getcodeBtn).performClick();
		TestSupport.waitFor(() -> !"".equals(text(activity, R.id.codeEt)));
		// The code filled in must be the last one the server issued for this user.
		assertEquals(server.lastCode("wangqiang"), text(activity, R.id.codeEt));

		activity.findViewById(R.id.bindBtn).performClick();
		TestSupport.waitFor(activity::isFinishing);
		assertStarted(activity, MainActicity.class);
		assertTrue(CommontSharedPreferences.getLoginStatus());
		assertEquals("王强", CommontSharedPreferences.getDISPLAY_NAME());
	}

	/** An SMS whose code is shorter than seven characters and ends the text still gives the code. */
	@Test
	public void shortCodeAtTheEndOfTheSmsIsTaken() {
		List<Object> codes = new ArrayList<Object>();
		// The callback is called directly with a canned reply, and the handler records each
		// message as arg1:obj.
		new GetCodeCallBack(new Handler(Looper.getMainLooper(), msg -> codes.add(msg.arg1 + ":" + msg.obj)))
				.onSucccess("{\"ResultStatus\":0,\"ResultInfo\":{\"SMSMsg\":\"您的短信验证码：12345\"}}", 200);
		ShadowLooper.idleMainLooper();
		assertEquals("[0:12345]", codes.toString());
	}

	@Test
	public void bindingFaultsShowTheirMessages() {
		// No device ID is set here, and the test relies on this login reaching the bind form.
		LoginActivity activity = login("wangqiang", "secret");
		TestSupport.waitFor(() -> activity.findViewById(R.id.bindBtn) != null);

		// Binding with no code shows the empty-field message without showing the progress bar.
		activity.findViewById(R.id.bindBtn).performClick();
		assertEquals("用户ID和验证码不能为空", text(activity, R.id.errorTxt));
		assertEquals(View.GONE, activity.findViewById(R.id.bind_processbar).getVisibility());

		((TextView) activity.findViewById(R.id.phonenoEt)).setText("13800000000");
		// The server refuses a phone number other than the registered one when a code is
		// requested.
		activity.findViewById(R.id.getcodeBtn).performClick();
		TestSupport.waitFor(() -> !"".equals(text(activity, R.id.errorTxt)));
		assertEquals("手机号码与登记的号码不一致", text(activity, R.id.errorTxt));

		((TextView) activity.findViewById(R.id.codeEt)).setText("1234567");
		// A seven-character code the server did not issue is refused, and the activity stays open.
		activity.findViewById(R.id.bindBtn).performClick();
		TestSupport.waitFor(() -> !"".equals(text(activity, R.id.errorTxt)));
		assertEquals("验证码错误", text(activity, R.id.errorTxt));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void chosenVpnPortIsUsedByTheNextLogin() throws Exception {
		setDevice("device-zhangwei");
		// R.id.first leads to port 443 and R.id.secend to port 4430 at the next login.
		choosePort(R.id.first);
		TestSupport.waitFor(login("zhangwei", "secret")::isFinishing);
		assertEquals(443, vpnPort());

		choosePort(R.id.secend);
		TestSupport.waitFor(login("zhangwei", "secret")::isFinishing);
		assertEquals(4430, vpnPort());
	}

	private void choosePort(int option) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The VPN label opens VPNSetting, and its intent is taken from the shadow to build that
		// activity.
		activity.findViewById(R.id.tvVPN).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		VPNSetting setting = Robolectric.buildActivity(VPNSetting.class, intent).setup().get();
		setting.findViewById(option).performClick();
		setting.findViewById(R.id.btnSure).performClick();
		assertTrue(setting.isFinishing());
	}

	private static int vpnPort() throws Exception {
		Field port = SangforAuth.class.getDeclaredField("port");
		port.setAccessible(true);
		// port is a private instance field, read from the current SangforAuth instance.
		return port.getInt(SangforAuth.getInstance());
	}

	private static LoginActivity login(String userID, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.username)).setText(userID);
		((TextView) activity.findViewById(R.id.pwd)).setText(password);
		// Returns right after the click, so callers wait for any reply themselves.
		activity.findViewById(R.id.btnLogin).performClick();
		return activity;
	}

	private static void setDevice(String id) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, id);
	}

	private static String text(LoginActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertStarted(LoginActivity activity, Class<?> screen) {
		// Consumes the next started intent, so it can be checked only once per login.
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
