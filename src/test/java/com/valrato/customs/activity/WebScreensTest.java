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

import com.valrato.customs.CordovaApp;
import com.valrato.customs.R;
import com.valrato.customs.TestSupport;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.WebAppInterface;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** WebViewActivity, SecondWebViewActivity and CordovaApp: pages, the offline page, attachments. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	private OfficeServer server;
	private String page;

	@Before
	public void setUp() {
		TestSupport.reset();
		server = TestSupport.startServer();
		page = server.url() + "/pages/file.html";
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void webPageLoadsItsAddressOrTheOfflinePageThatReloads() throws Exception {
		assertEquals(page, shadowOf(webView(start(0))).getLastLoadedUrl());

		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WebView offline = webView(start(0));
		assertEquals("file:///android_asset/www/fail/fail.html", shadowOf(offline).getLastLoadedUrl());
		String fail = new String(app.getAssets().open("www/fail/fail.html").readAllBytes(), "UTF-8");
		assertTrue(fail.contains("WebApp.reload()"));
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
		webApp.downloadFile("{\"href\":\"" + server.url() + "/attach/notice.txt\",\"fileName\":\"notice.txt\"}");
		File saved = new File(PublicFunction.getDownLoadFilePath(), "notice.txt");
		assertEquals(Uri.fromFile(saved), opened(activity).getData());
		assertTrue(saved.length() > 0);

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
		shadowOf(web).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals("javascript:Back()", shadowOf(web).getLastLoadedUrl());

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
	public void secondPageLoadsTheStoredAddressClosesAndDownloads() throws Exception {
		CommontSharedPreferences.setWebViewUrl(page);
		SecondWebViewActivity activity = Robolectric.buildActivity(SecondWebViewActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webView);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		downloadsAttachment(activity, web, "7");
		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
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
		String url = server.url() + "/attach/notice.txt?Attach_ID=" + attachId;
		String disposition = new URL(url).openConnection().getHeaderField("Content-Disposition");
		DownloadListener listener = shadowOf(web).getDownloadListener();
		listener.onDownloadStart(url, "", disposition, "text/plain", 0);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		File saved = new File(PublicFunction.getDownLoadFilePath(), attachId + "_notice.txt");
		Intent open = opened(activity);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(saved), open.getData());
		assertEquals("text/plain", open.getType());
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").startsWith("关于2024年度业务培训的通知"));
		assertFalse(dialog.isShowing());

		listener.onDownloadStart(url, "", disposition, "text/plain", 0);
		assertFalse(dialog.isShowing());
		assertEquals(Uri.fromFile(saved), shadowOf(activity).getNextStartedActivity().getData());

		listener.onDownloadStart(server.url() + "/attach/notice.txt", "", "attachment;filename=..%2Fescape.txt", "text/plain", 0);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private Intent opened(Activity activity) {
		ShadowActivity shadow = shadowOf(activity);
		TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	private WebViewActivity start(int titleId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", page).putExtra("titleId", titleId);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static WebView webView(Activity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static WebAppInterface webApp(WebView web) {
		return (WebAppInterface) shadowOf(web).getJavascriptInterface("WebApp");
	}
}
