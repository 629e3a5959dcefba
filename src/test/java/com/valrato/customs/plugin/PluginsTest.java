/*
 * Drives the contacts page's Cordova plugins the way the page's script would. Each test builds
 * MainActicity on a reset store whose contacts are synced from a local OfficeServer, calls a
 * plugin through the web view's PluginManager and reads the encoded reply from the bridge's
 * message queue. Callback ids cb1, cb2 and so on come from a per-test counter, so the ids in the
 * assertions follow the order of calls within each test. A reply reads as S or F, the
 * keep-callback digit and Cordova's status code, then the callback id and the message: a string is
 * prefixed with s and a JSON object is written as is.
 */
package com.valrato.customs.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valrato.customs.R;
import com.valrato.customs.TestSupport;
import com.valrato.customs.activity.MainActicity;
import com.valrato.customs.util.WebAppInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import officeserver.OfficeServer;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The contacts page's plugins, called through the Cordova bridge of MainActicity's contacts page. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	private static final String TOP = "638B407E-C001-4F6F-82F4-145AD6620D8C";
	private static final String JIANGUAN = "6A1F3C52-7B0E-4D21-9E4A-3C5D2B1A0102";
	private static final String ZHANGWEI = "B7E2A9D1-1C3F-4E5A-8B6D-000000000001";

	private OfficeServer server;
	private MainActicity activity;
	private CordovaWebView webView;
	/**
	 * JUnit makes a new instance for each test, so the count restarts and each test's first call
	 * is cb1.
	 */
	private int calls;

	@Before
	public void setUp() {
		// The server must be up before contacts are synced, and both must happen before the
		// activity is built, since building it loads the contacts page.
		TestSupport.reset();
		server = TestSupport.startServer();
		TestSupport.syncContacts();
		activity = Robolectric.buildActivity(MainActicity.class).setup().get();
		webView = (CordovaWebView) activity.findViewById(R.id.webView);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void contactsPageListsDepartmentsShowsAPersonAndSearches() throws Exception {
		// read throws if an asset is missing, so these lines also prove that the page, and the
		// cordova.js it loads from its parent folder, are bundled.
		assertEquals("file:///android_asset/www/contacts/index.html", shadowOf(webView).getLastLoadedUrl());
		String page = read("www/contacts/index.html");
		assertTrue(page.contains("<script src=\"../cordova.js\">"));
		read("www/cordova.js");

		// DEPARTMENT with "-1" lists the top level, with departments and users together, told
		// apart by CLASS.
		JSONArray top = result("ContactsPlugin", "DEPARTMENT", "[\"-1\"]").getJSONArray("ResultData");
		assertEquals("办公室", top.getJSONObject(0).getString("DISPLAY_NAME"));
		assertEquals("监管处", top.getJSONObject(1).getString("DISPLAY_NAME"));
		assertEquals("DEPT", top.getJSONObject(1).getString("CLASS"));
		assertEquals("张伟", top.getJSONObject(2).getString("DISPLAY_NAME"));
		assertEquals("USER", top.getJSONObject(2).getString("CLASS"));
		assertEquals(3, top.length());

		JSONArray jianguan = result("ContactsPlugin", "DEPARTMENT", "[\"" + JIANGUAN + "\"]").getJSONArray("ResultData");
		assertEquals("综合科", jianguan.getJSONObject(0).getString("DISPLAY_NAME"));
		assertEquals("王强", jianguan.getJSONObject(1).getString("DISPLAY_NAME"));

		// USER takes a user GUID and a department GUID and finds the user only within that
		// department.
		JSONObject user = result("ContactsPlugin", "USER", "[\"" + ZHANGWEI + "\",\"" + TOP + "\"]").getJSONObject("ResultData");
		assertEquals("张伟", user.getString("USER_NAME"));
		assertEquals("13805910001", user.getString("TEL_MOB"));
		assertEquals("059187010001", user.getString("TEL_NO"));
		assertEquals("610001", user.getString("TEL_CORNET"));
		// not in that department: null
		assertTrue(result("ContactsPlugin", "USER", "[\"" + ZHANGWEI + "\",\"" + JIANGUAN + "\"]").isNull("ResultData"));

		JSONArray found = result("ContactsPlugin", "SERACH_USER", "[\"刘\"]").getJSONArray("ResultData");
		assertEquals(1, found.length());
		assertEquals("刘洋", found.getJSONObject(0).getString("USER_NAME"));
		assertEquals("综合科", found.getJSONObject(0).getString("DEPT_NAME"));

		// the page's Back() at the top
		((WebAppInterface) shadowOf(webView).getJavascriptInterface("WebApp")).Back();
		// At the top level, Back() asks for confirmation in a dialog rather than leaving.
		assertEquals("确认要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void contactsCallsMadeAtOnceEachGetTheirAnswer() throws Exception {
		String replies = execTwice("ContactsPlugin", "SERACH_USER", "[\"刘\"]", "[\"王\"]");
		// (?s) lets . cross the breaks between packed messages, and [^}]* keeps each name within
		// the first object after its own id, so swapped replies fail.
		assertTrue(replies, replies.matches("(?s).* cb1 \\{[^}]*刘洋.*") && replies.matches("(?s).* cb2 \\{[^}]*王强.*"));
	}

	@Test
	public void hgRequestFetchesUploadsAndNeedsANetwork() throws Exception {
		// Arguments are the server URL, the path, the parameters as a JSON string, and a flag that
		// chooses the reply's form: false gives a string (s prefix) and true a JSON object. The
		// echo path returns the parameters it received under params.
		String echo = "[\"" + server.url() + "\",\"/custom/echo\",\"{\\\"name\\\":\\\"张伟\\\"}\",";
		String text = exec("HGRequest", "GET", echo + "false]");
		assertTrue(text, text.startsWith("S01 cb1 s{"));
		// substring(9) skips "S01 cb1 s", which is nine characters, leaving the echoed JSON text.
		assertEquals("张伟", new JSONObject(text.substring(9)).getJSONObject("params").getString("name"));
		assertEquals("张伟", result("HGRequest", "OTHER", echo + "true]").getJSONObject("params").getString("name"));

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.txt");
		Files.write(file.toPath(), "picture".getBytes());
		assertEquals("S01 cb3 s文件上传成功", exec("HGRequest", "UPLOADFILE", new JSONArray().put(server.url() + "/upload").put(file.getPath()).put("").toString()));
		// The server stores the uploaded part under its file name in uploaded(), so the content
		// can be compared.
		assertEquals("picture", new String(Files.readAllBytes(new File(server.uploaded(), "photo.txt").toPath())));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, the plugin answers status 9 (error) without reaching the server;
		// the id is cb4 because three calls came before it.
		assertEquals("F09 cb4 s网络未连接", exec("HGRequest", "GET", echo + "false]"));
	}

	@Test
	public void hgRequestCallsMadeAtOnceEachGetTheirAnswer() throws Exception {
		String echo = "[\"" + server.url() + "\",\"/custom/echo\",\"{\\\"name\\\":\\\"";
		String replies = execTwice("HGRequest", "GET", echo + "刘洋\\\"}\",true]", echo + "王强\\\"}\",false]");
		// The flags differ, so cb1 must carry a JSON object and cb2 a string, s{.
		assertTrue(replies, replies.matches("(?s).* cb1 \\{[^}]*刘洋.*") && replies.matches("(?s).* cb2 s\\{[^}]*王强.*"));
	}

	@Test
	public void hgRequestAnswersAPageThatIsNoJsonAndAnActionItLacks() throws Exception {
		// With the flag true, an HTML page that is not JSON fails with status 9 and the page text.
		// POST and the contacts plugin's GROUP fail with status 7, Cordova's invalid action.
		assertTrue(exec("HGRequest", "GET", "[\"" + server.url() + "\",\"/pages/file.html\",\"{}\",true]").startsWith("F09 cb1 s<"));
		assertTrue(exec("HGRequest", "POST", "[\"" + server.url() + "\",\"/custom/echo\",\"{}\",false]").startsWith("F07 cb2 "));
		assertTrue(exec("ContactsPlugin", "GROUP", "[\"-1\"]").startsWith("F07 cb3 "));
	}

	@Test
	public void userPluginAnswersThePicture() throws Exception {
		assertEquals("S01 cb1 sfile:///android_asset/pic/news_home2.jpg", exec("UserPlugin", "User", "[]"));
		// Opening the asset and reading its first four bytes proves that the picture named in the
		// reply ships with the app.
		assertEquals(0xFFD8FFE0, new java.io.DataInputStream(activity.getAssets().open("pic/news_home2.jpg")).readInt());
	}

	private String read(String asset) throws Exception {
		return new String(activity.getAssets().open(asset).readAllBytes(), "UTF-8");
	}

	private JSONObject result(String service, String action, String args) throws Exception {
		String reply = exec(service, action, args);
		assertTrue(reply, reply.startsWith("S01 "));
		return new JSONObject(reply.substring(reply.indexOf('{')));
	}

	/** Calls a plugin as the page's cordova.exec does; returns what reaches the page, e.g. "S01 cb1 {...}". */
	private String exec(String service, String action, String args) throws Exception {
		NativeToJsMessageQueue queue = queue();
		// The plugin may answer on another thread, so the queue is polled until a message arrives.
		webView.pluginManager.exec(service, action, "cb" + ++calls, args);
		String[] reply = new String[1];
		TestSupport.waitFor(() -> (reply[0] = queue.popAndEncode(false)) != null);
		// popAndEncode puts the message's length and a space in front; everything up to the first
		// space is dropped.
		return reply[0].substring(reply[0].indexOf(' ') + 1);
	}

	/** Makes the second call before the first is answered; returns all that reaches the page once both are. */
	private String execTwice(String service, String action, String args1, String args2) throws Exception {
		NativeToJsMessageQueue queue = queue();
		webView.pluginManager.exec(service, action, "cb" + ++calls, args1);
		webView.pluginManager.exec(service, action, "cb" + ++calls, args2);
		StringBuilder replies = new StringBuilder();
		TestSupport.waitFor(() -> {
			String more = queue.popAndEncode(false);
			// A poll gives one or more packed messages, or null. They are gathered until both ids,
			// calls - 1 and calls, appear: for example cb1 and cb2 after a test's first two calls.
			return replies.append(more == null ? "" : more).indexOf(" cb" + (calls - 1) + " ") > 0 && replies.indexOf(" cb" + calls + " ") > 0;
		});
		return replies.toString();
	}

	private NativeToJsMessageQueue queue() throws Exception {
		// The bridge is a private field, so reflection is used to reach the queue the plugins
		// write their replies to.
		Field bridge = CordovaWebView.class.getDeclaredField("bridge");
		bridge.setAccessible(true);
		NativeToJsMessageQueue queue = ((CordovaBridge) bridge.get(webView)).getMessageQueue();
		queue.setBridgeMode(0); // polling, as cordova.js asks
		return queue;
	}
}
