/*
 * Exercises the three web screens under Robolectric against a local office server: page loading
 * and the offline fallback, the JavaScript bridge registered as WebApp, back handling, link
 * routing and attachment downloads. The private helpers hold the shared checks.
 * downloadsAttachment runs the download, reopen and refused-name path on any screen's WebView;
 * opensOtherSitesOutside checks link routing; and dropsHalfDownload uses a second, slow HTTP
 * server to cancel or leave a download midway. Downloads finish off the main thread, so results
 * are polled with TestSupport.waitFor before asserting.
 */
package com.valrato.customs.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.valrato.customs.CordovaApp;
import com.valrato.customs.R;
import com.valrato.customs.TestSupport;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.WebAppInterface;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** WebViewActivity, SecondWebViewActivity and CordovaApp: pages, the offline page, attachments. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	private OfficeServer server;
	/**
	 * Address of the page every screen loads, built from the running server's address in setUp.
	 */
	private String page;

	@Before
	public void setUp() {
		TestSupport.reset();
		server = TestSupport.startServer();
		page = server.url() + "/pages/file.html";
		// Robolectric's MimeTypeMap starts empty, so this mapping is what lets a saved .txt
		// attachment resolve to the text/plain type asserted later.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void webPageLoadsItsAddressOrTheOfflinePageThatReloads() throws Exception {
		// titleId 0 is the ordinary page; with a network present the WebView loads the given url
		// directly.
		assertEquals(page, shadowOf(webView(start(0))).getLastLoadedUrl());

		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the screen see no connection, so the next start loads the
		// bundled offline page instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WebView offline = webView(start(0));
		assertEquals("file:///android_asset/www/fail/fail.html", shadowOf(offline).getLastLoadedUrl());
		// Reads the offline page from the assets to confirm it calls WebApp.reload(), which the
		// next lines invoke directly through the bridge.
		String fail = new String(app.getAssets().open("www/fail/fail.html").readAllBytes(), "UTF-8");
		assertTrue(fail.contains("WebApp.reload()"));
		// Reload goes back to the stored page address, here without the network being restored.
		webApp(offline).reload();
		assertEquals(page, shadowOf(offline).getLastLoadedUrl());
	}

	@Test
	public void webPageDownloadsAttachments() throws Exception {
		WebViewActivity activity = start(0);
		downloadsAttachment(activity, webView(activity), "42");
	}

	@Test
	public void webAppDownloadsAFileAndOpensTheSecondPageWithItsOption() throws Exception {
		WebViewActivity activity = start(0);
		WebAppInterface webApp = webApp(webView(activity));
		// The bridge takes a JSON string with href and fileName; the file is saved under fileName
		// in the download folder and then opened.
		webApp.downloadFile("{\"href\":\"" + server.url() + "/attach/notice.txt\",\"fileName\":\"notice.txt\"}");
		File saved = new File(PublicFunction.getDownLoadFilePath(), "notice.txt");
		assertEquals(Uri.fromFile(saved), opened(activity).getData());
		assertTrue(saved.length() > 0);

		// Here the url field carries HTML rather than an address, and with this option the second
		// screen loads it as data, not as a URL.
		webApp.openWebviewWithOption("{\"url\":\"<p>通知</p>\",\"option\":\"Sursen\"}");
		Intent second = shadowOf(activity).getNextStartedActivity();
		assertEquals(SecondWebViewActivity.class.getName(), second.getComponent().getClassName());
		SecondWebViewActivity secondPage = Robolectric.buildActivity(SecondWebViewActivity.class, second).setup().get();
		assertEquals("<p>通知</p>", shadowOf((WebView) secondPage.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void backRunsThePageBackOrGoesBackOnTheFilePage() {
		WebViewActivity activity = start(0);
		WebView web = webView(activity);
		// Robolectric's WebView reports no history by default; setting canGoBack lets the back
		// press take the page-history branch.
		shadowOf(web).setCanGoBack(true);
		activity.onBackPressed();
		// On an ordinary page, back is handed to the page's own Back() script rather than to
		// WebView history.
		assertEquals("javascript:Back()", shadowOf(web).getLastLoadedUrl());

		// With R.string.mainAct_file as titleId the screen uses WebView history: one goBack while
		// history exists, and finishing once none is left.
		WebViewActivity files = start(R.string.mainAct_file);
		web = webView(files);
		shadowOf(web).setCanGoBack(true);
		files.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(files.isFinishing());
		shadowOf(web).setCanGoBack(false);
		files.onBackPressed();
		assertTrue(files.isFinishing());
	}

	@Test
	public void webPageOpensOtherSitesOutsideIt() {
		WebViewActivity activity = start(0);
		opensOtherSitesOutside(activity, webView(activity));
	}

	@Test
	public void secondPageLoadsTheStoredAddressClosesAndDownloads() throws Exception {
		// The second screen takes its address from preferences, not from an intent extra.
		CommontSharedPreferences.setWebViewUrl(page);
		SecondWebViewActivity activity = Robolectric.buildActivity(SecondWebViewActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webView);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		downloadsAttachment(activity, web, "7");
		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void secondPageOpensOtherSitesOutsideIt() {
		CommontSharedPreferences.setWebViewUrl(page);
		SecondWebViewActivity activity = Robolectric.buildActivity(SecondWebViewActivity.class).setup().get();
		opensOtherSitesOutside(activity, (WebView) activity.findViewById(R.id.webView));
	}

	@Test
	public void webPageDropsADownloadCancelledOrLeft() throws Exception {
		WebViewActivity activity = start(0);
		// First case: cancelling the progress dialog while the download waits for its second half.
		dropsHalfDownload(activity, webView(activity), () -> ShadowDialog.getLatestDialog().cancel());
		// A fresh screen built from the same intent, so the second case starts with no dialog or
		// download left over.
		ActivityController<WebViewActivity> left = Robolectric.buildActivity(WebViewActivity.class, activity.getIntent()).setup();
		// Second case: destroying the activity mid-download, which must also destroy its WebView.
		dropsHalfDownload(left.get(), webView(left.get()), left::destroy);
		assertTrue(shadowOf(webView(left.get())).wasDestroyCalled());
	}

	@Test
	public void secondPageDropsADownloadCancelledOrLeft() throws Exception {
		ActivityController<SecondWebViewActivity> second = Robolectric.buildActivity(SecondWebViewActivity.class).setup();
		WebView web = (WebView) second.get().findViewById(R.id.webView);
		dropsHalfDownload(second.get(), web, () -> ShadowDialog.getLatestDialog().cancel());
		// One screen serves both cases because the cancel case leaves the activity alive.
		dropsHalfDownload(second.get(), web, second::destroy);
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void cordovaAppDropsADownloadCancelledOrLeft() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CordovaApp.class).putExtra("url", page);
		ActivityController<CordovaApp> cordova = Robolectric.buildActivity(CordovaApp.class, intent).setup();
		// CordovaApp's WebView is looked up by the view id 100 rather than by an R.id.
		WebView web = (WebView) cordova.get().findViewById(100);
		dropsHalfDownload(cordova.get(), web, () -> ShadowDialog.getLatestDialog().cancel());
		dropsHalfDownload(cordova.get(), web, cordova::destroy);
	}

	@Test
	public void cordovaAppLoadsItsUrlWithWebAppAndDownloads() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CordovaApp.class).putExtra("url", page);
		CordovaApp activity = Robolectric.buildActivity(CordovaApp.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(100);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertNotNull(webApp(web));
		downloadsAttachment(activity, web, "9");
	}

	/**
	 * An attachment as the page hands it over (the stand-in's Content-Disposition, Attach_ID in the
	 * address) downloads with the progress dialog and opens; once saved it opens at once; a name
	 * leading out of the download folder is refused.
	 */
	private void downloadsAttachment(Activity activity, WebView web, String attachId) throws Exception {
		// Attach_ID becomes the prefix of the saved name, so Attach_ID 42 with notice.txt saves as
		// 42_notice.txt.
		String url = server.url() + "/attach/notice.txt?Attach_ID=" + attachId;
		// Takes the Content-Disposition header straight from the server, so the listener sees the
		// exact form the server sends.
		String disposition = new URL(url).openConnection().getHeaderField("Content-Disposition");
		DownloadListener listener = shadowOf(web).getDownloadListener();
		listener.onDownloadStart(url, "", disposition, "text/plain", 0);
		// The progress dialog shows at once, before the download thread finishes.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		File saved = new File(PublicFunction.getDownLoadFilePath(), attachId + "_notice.txt");
		// Blocks until the download thread starts the viewer, which happens only after the file is
		// written.
		Intent open = opened(activity);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(saved), open.getData());
		assertEquals("text/plain", open.getType());
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").startsWith("关于2024年度业务培训的通知"));
		assertFalse(dialog.isShowing());

		// Second request for the same attachment: the file already exists, so it opens without the
		// dialog showing again.
		listener.onDownloadStart(url, "", disposition, "text/plain", 0);
		assertFalse(dialog.isShowing());
		assertEquals(Uri.fromFile(saved), shadowOf(activity).getNextStartedActivity().getData());
		// the quoted form of the name
		listener.onDownloadStart(url, "", "attachment; filename=\"notice.txt\"", "text/plain", 0);
		assertEquals(Uri.fromFile(saved), shadowOf(activity).getNextStartedActivity().getData());

		// No Attach_ID and an encoded ../ in the name, which would lead out of the download
		// folder; no dialog shows and nothing opens.
		listener.onDownloadStart(server.url() + "/attach/notice.txt", "", "attachment;filename=..%2Fescape.txt", "text/plain", 0);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * A link to the office server loads in the page, one elsewhere goes to the browser; file pages
	 * reach no other file or site.
	 */
	private void opensOtherSitesOutside(Activity activity, WebView web) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Both calls return true: the screen handles each link itself, loading a server page in
		// place and sending any other site to the system viewer.
		assertTrue(client.shouldOverrideUrlLoading(web, server.url() + "/pages/msg.html"));
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/"));
		assertEquals(server.url() + "/pages/msg.html", shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.com/"), browser.getData());
		// File URLs in these WebViews must not be allowed to reach content from other origins.
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
	}

	/**
	 * A download from a server that holds back its second half, cancelled or left meanwhile, is
	 * neither opened nor kept once the rest comes, and reports no failure.
	 */
	private void dropsHalfDownload(Activity activity, WebView web, Runnable leave) throws Exception {
		// Released only after the test has cancelled or left, so the second half of the body
		// arrives afterwards.
		CountDownLatch rest = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", ex -> {
			// Announces 2048 bytes but sends only 1024 before waiting, which keeps the client's
			// read open.
			ex.sendResponseHeaders(200, 2048);
			ex.getResponseBody().write(new byte[1024]);
			ex.getResponseBody().flush();
			try {
				rest.await();
				ex.getResponseBody().write(new byte[1024]);
			} catch (InterruptedException e) {
			}
			ex.close();
		});
		slow.start();
		File saved = new File(PublicFunction.getDownLoadFilePath(), "5_half.txt");
		String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/half?Attach_ID=5";
		shadowOf(web).getDownloadListener().onDownloadStart(url, "", "attachment;filename=half.txt", "text/plain", 0);
		// The saved file appears once the first half is written, which shows the download is under
		// way before the test leaves.
		TestSupport.waitFor(saved::exists);
		leave.run();
		// Runs the cancel or destroy callbacks queued on the main looper before the rest of the
		// body is released.
		ShadowLooper.idleMainLooper();
		rest.countDown();
		ShadowActivity shadow = shadowOf(activity);
		// Waits until the partial file is removed or, should the download carry on, a viewer is
		// started; either ends the wait, and the asserts below tell which.
		TestSupport.waitFor(() -> !saved.exists() || shadow.peekNextStartedActivity() != null);
		// Stopping with zero delay frees the port; idling again runs anything the download thread
		// posted to the main looper, such as a toast.
		slow.stop(0);
		ShadowLooper.idleMainLooper();
		// Neither a viewer start nor a toast may appear, so a dropped download stays silent.
		assertNull(shadow.peekNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private Intent opened(Activity activity) {
		ShadowActivity shadow = shadowOf(activity);
		// The download thread starts the viewer asynchronously, so this polls instead of reading
		// once.
		TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	/**
	 * titleId 0 gives the ordinary page; R.string.mainAct_file selects the file page.
	 */
	private WebViewActivity start(int titleId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", page).putExtra("titleId", titleId);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static WebView webView(Activity activity) {
		// The screen adds its WebView as the first child of the content view instead of giving it
		// an id.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static WebAppInterface webApp(WebView web) {
		// The object the screen registered under the JavaScript name WebApp.
		return (WebAppInterface) shadowOf(web).getJavascriptInterface("WebApp");
	}
}
