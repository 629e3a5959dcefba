/*
 * Tests the More tab of the main screen. It covers the user name, ID and version shown there, the
 * clear-data confirm, data refresh, version check, the share QR code and sign-out. Each test opens
 * the main screen with a stored user ID and display name, then clicks the More tab. The office
 * server answers the refresh and version requests and can be set to fail or to report a newer
 * version. Network loss is simulated by clearing the active network, after which refresh and
 * version check answer with a toast only.
 */
package com.valrato.customs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sangfor.ssl.SangforAuth;
import com.valrato.customs.R;
import com.valrato.customs.TestSupport;
import com.valrato.customs.activity.LoginActivity;
import com.valrato.customs.activity.MainActicity;
import com.valrato.customs.activity.QrcodeShow;
import com.valrato.customs.customview.CustomProgressDialog;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.UrlConfig;
import com.valrato.customs.util.VpnManager;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
	private OfficeServer server;
	private MainActicity activity;

	@Before
	public void setUp() {
		TestSupport.reset();
		server = TestSupport.startServer();
		CommontSharedPreferences.setUserID("zhangwei");
		CommontSharedPreferences.setDISPLAY_NAME("张伟");
		activity = Robolectric.buildActivity(MainActicity.class).setup().get();
		activity.findViewById(R.id.rlMore).performClick();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view and confirms the dialog it opens with the positive button, then idles the
	 * main looper so work posted by the confirm has run before asserting.
	 */
	private void clickYes(int id) {
		activity.findViewById(id).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void showsUserAndVersionAndClearSetsTheFlag() {
		// The name fills in asynchronously, so it is polled rather than read once.
		TestSupport.waitFor(() -> text(R.id.username).equals("张伟"));
		assertEquals("ID:zhangwei", text(R.id.EmcNo));
		assertEquals("V.1.0", text(R.id.tv_currentVision));
		// The flag starts false; confirming the clear-data dialog is what sets it.
		assertFalse(CommontSharedPreferences.getWebViewClear());
		clickYes(R.id.set_cleardata);
		assertTrue(CommontSharedPreferences.getWebViewClear());
	}

	@Test
	public void refreshSyncsAndReportsSuccessOrFailure() {
		activity.findViewById(R.id.rlRefresh).performClick();
		// The progress dialog shows at once, while the sync runs in the background.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomProgressDialog && dialog.isShowing());
		assertEquals("正在更新...", ((TextView) dialog.findViewById(R.id.customprogressdialog_message)).getText().toString());
		TestSupport.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());

		// From here the server fails its requests, and the same dialog must still be dismissed.
		server.setFailing(true);
		activity.findViewById(R.id.rlRefresh).performClick();
		TestSupport.waitFor(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());

		noNetwork();
		// Clears earlier toasts so the offline message is known to come from this click.
		ShadowToast.reset();
		activity.findViewById(R.id.rlRefresh).performClick();
		// Offline, the toast is shown synchronously, so no wait is needed.
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkVersionAsksTheServer() {
		// 启动时已检查过一次
		TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// The server now reports a newer version named 2.0, so the check shows the update
		// library's dialog with that name in its title.
		server.setVersion(2, "2.0", false);
		activity.findViewById(R.id.Rl_CheckVision).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The title view belongs to the autoupdate library's layout, hence its own R class.
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(com.bridanix.autoupdatelib.R.id.title);
		assertTrue(title.getText().toString().contains("2.0"));

		noNetwork();
		activity.findViewById(R.id.Rl_CheckVision).performClick();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareShowsAReadableQrCodeOfTheDownloadAddress() throws Exception {
		activity.findViewById(R.id.tdb_share).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(QrcodeShow.class.getName(), intent.getComponent().getClassName());
		QrcodeShow show = Robolectric.buildActivity(QrcodeShow.class, intent).setup().get();
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.qrcodeimageview)).getDrawable()).getBitmap();
		// Copies the bitmap's pixels row by row so ZXing can read them as a luminance source.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// Decodes the shown image with ZXing; an unreadable code throws and fails the test.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		assertEquals(UrlConfig.getString("app_download"), text);
	}

	@Test
	public void exitSignsOutAndTheLogoutBroadcastBringsTheLoginScreen() {
		// Sets up the VPN and signs in first, so exit has a session to end.
		VpnManager.getInstance().initVPN(activity);
		VpnManager.getInstance().vpnLogin(activity, activity, "zhangwei", "secret");
		clickYes(R.id.exit_btn);
		assertEquals(0, SangforAuth.getInstance().vpnQueryStatus());
		// The logout broadcast makes the main screen start the login screen and finish, and the
		// stored login status is cleared.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(CommontSharedPreferences.getLoginStatus());
	}
}
