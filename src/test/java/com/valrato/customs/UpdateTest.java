/*
 * Covers the app's self-update against the OfficeServer. VersionCheck fetches the version
 * description, and a dialog offers the update. Its sure button starts a DownloadFile thread that
 * shows a ProgressDialog; on success the thread writes customs.apk into the files directory and
 * starts the package installer. Tests set the server's version and forced flag first, then wait on
 * the main looper for dialogs and toasts. Failure paths replace the server with a raw socket on
 * the same port, so the download can be cut short, reset or cancelled half done, and each leaves
 * no file behind.
 */
package com.valrato.customs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.bridanix.autoupdatelib.DownloadFile;
import com.bridanix.autoupdatelib.VersionCheck;
import com.valrato.customs.util.UrlConfig;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Self-update: VersionCheck asks the stand-in for version.txt, VersionDownloadHandler shows it, DownloadFile fetches the APK. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private OfficeServer server;
	private Activity activity;

	@Before
	public void setUp() {
		TestSupport.reset();
		server = TestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage is reported mounted before the plain activity used as VersionCheck's
		// context is built.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void check() {
		// The check address is looked up in UrlConfig under the key in the update_version string
		// resource, so it follows the server URL rewritten in setUp.
		new VersionCheck(activity, UrlConfig.getString(activity.getString(R.string.update_version)),
				activity.getPackageName(), 0).start();
	}

	private Dialog updateDialog() {
		check();
		// The check replies on another thread, and waiting until a dialog exists lets its result
		// reach the main looper.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private String[] downloads() {
		// Names that extend customs.apk match as well, so a leftover from an unfinished download
		// is counted.
		return activity.getFilesDir().list((dir, name) -> name.startsWith("customs.apk"));
	}

	private void downloadEnds() {
		// The download is over when no live thread is a DownloadFile; the looper is then idled so
		// any messages it posted are handled.
		TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownloadFile));
		ShadowLooper.idleMainLooper();
	}

	/** The APK's address sends 10 of its 20 bytes and keeps the connection, which is returned. */
	private Socket halfDownload() throws Exception {
		server.setVersion(2, "2.0", false);
		Dialog dialog = updateDialog();
		int port = new URL(server.url()).getPort();
		server.stop();
		try (ServerSocket apk = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
			dialog.findViewById(R.id.sureBtn).performClick();
			Socket socket = apk.accept();
			socket.getInputStream().read(new byte[4096]);
			socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 20\r\n\r\nPK-part-1-".getBytes(StandardCharsets.US_ASCII));
			// Ten of the 20 announced bytes give progress 10 / 20 * 100 = 50, the point at which
			// the download is known to be half done.
			TestSupport.waitFor(() -> ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() == 50);
			// Returning inside try-with-resources closes only the listening socket; the accepted
			// connection stays open for the caller.
			return socket;
		}
	}

	@Test
	public void newerVersionAsksAndSureDownloadsAndOpensTheInstaller() throws Exception {
		server.setVersion(2, "2.0", false);
		Dialog dialog = updateDialog();
		assertEquals("检测到最新2.0版，升级之后可以使用以下功能：", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("1. 通讯录同步\n2. 新闻图片与公告", ((TextView) dialog.findViewById(R.id.content)).getText().toString());

		dialog.findViewById(R.id.sureBtn).performClick();
		assertFalse(dialog.isShowing());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the intent is kept from the
		// first poll that finds it.
		TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertFalse(progress.isShowing());
		assertEquals(100, progress.getProgress());
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		File apk = new File(activity.getFilesDir(), "customs.apk");
		// The installer gets the absolute path of the downloaded file. That file's bytes must
		// equal the server's APK, and it must be the only matching file.
		assertEquals(apk.getAbsolutePath(), started[0].getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/office-server/files/update/customs.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		assertArrayEquals(new String[] { "customs.apk" }, downloads());
	}

	@Test
	public void cancelClosesTheDialog() {
		server.setVersion(2, "2.0", false);
		Dialog dialog = updateDialog();
		dialog.findViewById(R.id.cancelBtn).performClick();
		assertFalse(dialog.isShowing());
		// The latest dialog is still the update dialog, so cancelling opened no progress dialog.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void forcedUpdateHidesCancelAndCannotBeDismissed() {
		server.setVersion(2, "2.0", true);
		Dialog dialog = updateDialog();
		assertEquals("检测到最新2.0版，升级之后可以使用以下功能：(必须更新)",
				((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.cancelBtn).getVisibility());
		// Neither back nor the hidden cancel button closes a forced-update dialog.
		dialog.onBackPressed();
		dialog.findViewById(R.id.cancelBtn).performClick();
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void sameVersionSaysItIsTheLatestAndUnreachableServerSaysTheCheckFailed() {
		// With the server's version left unset, the check reports the app is up to date. After the
		// server stops, the same check reports a network error and opens no dialog.
		check();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		server.stop();
		check();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("由于网络错误，软件更新失败", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void brokenDownloadSaysSoAndLeavesNoFile() throws Exception {
		server.setVersion(2, "2.0", false);
		Dialog dialog = updateDialog();
		// the APK's address now answers with fewer bytes than its Content-Length, then closes
		int port = new URL(server.url()).getPort();
		server.stop();
		ServerSocket broken = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket socket = broken.accept(); OutputStream out = socket.getOutputStream()) {
				socket.getInputStream().read(new byte[4096]);
				// Content-Length announces 5000 bytes but only 10 follow before the connection
				// closes, so the download ends early.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\nPK-partial".getBytes(StandardCharsets.US_ASCII));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();

		dialog.findViewById(R.id.sureBtn).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
		// The listener is closed only after the toast, because the download thread must connect to
		// it first.
		broken.close();
		assertEquals("由于网络错误，软件更新失败", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		assertEquals(0, downloads().length);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void connectionLostMidDownloadSaysSoOnce() throws Exception {
		Socket socket = halfDownload();
		// A linger time of 0 makes close reset the connection instead of ending it normally, and
		// exactly one toast must result.
		socket.setSoLinger(true, 0);
		socket.close();
		downloadEnds();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, downloads().length);
	}

	@Test
	public void cancellingTheProgressStopsTheDownload() throws Exception {
		Socket socket = halfDownload();
		// The progress dialog is cancelled while 10 bytes are still owed. The rest is then sent,
		// yet nothing is installed, saved or toasted.
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		socket.getOutputStream().write("PK-part-2-".getBytes(StandardCharsets.US_ASCII));
		socket.close();
		downloadEnds();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, downloads().length);
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
