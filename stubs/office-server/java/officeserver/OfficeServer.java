/*
 * A stand-in for the customs office's HTTP server, which the app reaches at server_url. The start
 * launcher and the tests run it in-process on 127.0.0.1 (a free port). Its data comes from
 * stubs/office-server/data/office.json and its files from stubs/office-server/files/ (paths
 * relative to the working directory); every reply is computed from that data and the request.
 *
 * POST /custom/getUserInfo, /custom/getCustBase, /hphg/contact/getdepartmentrelation
 *     records changed after the form field lastQueryTime (ms)
 * POST /custom/general/GetVerifyCode, /custom/general/GetUserInfo, /custom/general/BindDevice
 *     SMS code, user/device check and device binding
 * POST /custom/getPhotoNews    the news pictures, whose files are served under /news/
 * GET  /update/version.txt     "versionCode,versionName;apk url;forced true|false;date;notes"
 * GET  /custom/echo            the query parameters received, as JSON
 * GET  anything else           a file under files/ (attach/ files as attachments)
 * POST multipart/form-data     the part's file is saved in uploaded()
 */
package officeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficeServer {
	private static final File DATA = new File("stubs/office-server/data/office.json");
	private static final File FILES = new File("stubs/office-server/files");
	private static final String VERSION_PATH = "/update/version.txt";
	private static final String USERS = "/custom/getUserInfo";
	private static final String DEPARTMENTS = "/custom/getCustBase";
	private static final String RELATIONS = "/hphg/contact/getdepartmentrelation";
	private static final String VERIFY_CODE = "/custom/general/GetVerifyCode";
	private static final String USER_INFO = "/custom/general/GetUserInfo";
	private static final String BIND_DEVICE = "/custom/general/BindDevice";
	private static final String NEWS = "/custom/getPhotoNews";
	private static final String ECHO = "/custom/echo";
	private static final List<String> JSON_PATHS = Arrays.asList(USERS, DEPARTMENTS, RELATIONS,
			VERIFY_CODE, USER_INFO, BIND_DEVICE, NEWS, ECHO);

	private static final String[] USER_KEYS = { "GUID", "CUST_GUID", "DUTY", "OFFICE_NAME", "TEL_NO",
			"TEL_NET", "TEL_MOB", "TEL_HOME", "EXTEND1", "EXTEND2", "EXTEND3", "EXTEND4", "EXTEND5",
			"POST", "TEL_NO2", "STATUS", "PHOTOURL", "DELETE_FLAG" };
	private static final String[] DEPARTMENT_KEYS = { "GUID", "PARENT_GUID", "CUST_CODE",
			"DISPLAY_NAME", "INNER_SORT", "GLOBAL_SORT", "ALL_PATH_NAME", "NAME", "DELETE_FLAG", "BMRS",
			"ZBMS" };
	private static final String[] RELATION_KEYS = { "id", "user_id", "department_id", "position_name",
			"rank_order", "deleteFlag" };
	private static final String[] NEWS_KEYS = { "groups", "id", "od", "photo", "title" };
	/** Server-side bookkeeping kept inside each record; never sent (replies list their keys). */
	private static final String CHANGED = "changeTime";

	private final HttpServer server;
	private final ExecutorService executor;
	private final File uploads;
	private final List<JSONObject> users;
	private final List<JSONObject> departments;
	private final List<JSONObject> relations;
	private final List<JSONObject> news;
	private final JSONObject version;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private long clock;
	private boolean failing;

	public static OfficeServer start() {
		try {
			return new OfficeServer();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("office server did not start", e);
		}
	}

	private OfficeServer() throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
		users = records(data.getJSONArray("users"));
		departments = records(data.getJSONArray("departments"));
		relations = records(data.getJSONArray("relations"));
		news = records(data.getJSONArray("news"));
		version = data.getJSONObject("version");
		uploads = Files.createTempDirectory("office-uploads").toFile();
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "office-server");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Every record starts as changed a day before the server started. */
	private static List<JSONObject> records(JSONArray array) throws JSONException {
		long changed = System.currentTimeMillis() - 24 * 3600 * 1000L;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i).put(CHANGED, changed));
		}
		return list;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ---- changes the tests make on the server ----

	public void deleteUser(String guid) {
		change(users, "GUID", guid, "DELETE_FLAG", 1);
	}

	public void deleteDepartment(String guid) {
		change(departments, "GUID", guid, "DELETE_FLAG", 1);
	}

	public void renameUser(String guid, String newName) {
		change(users, "GUID", guid, "EXTEND1", newName);
	}

	public void deleteRelation(int id) {
		change(relations, "id", String.valueOf(id), "deleteFlag", -1);
	}

	public synchronized void setFailing(boolean failing) {
		this.failing = failing;
	}

	public synchronized void setVersion(int code, String name, boolean forced) {
		try {
			version.put("versionCode", code).put("versionName", name).put("forced", forced);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The last SMS code sent to that logon name, or null. */
	public synchronized String lastCode(String logonName) {
		return codes.get(logonName);
	}

	/** The folder where uploaded files are saved. */
	public File uploaded() {
		return uploads;
	}

	private synchronized void change(List<JSONObject> list, String key, String value, String field, Object newValue) {
		JSONObject record = find(list, key, value);
		if (record == null) {
			throw new IllegalArgumentException("no record with " + key + " " + value);
		}
		try {
			record.put(field, newValue).put(CHANGED, now());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject record : list) {
			if (record.optString(key).equals(value)) {
				return record;
			}
		}
		return null;
	}

	/** Strictly increasing, so a change made after a reply is always newer than its lastQueryTime. */
	private long now() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("multipart/form-data")) {
				boolean saved = saveUpload(type, body);
				send(ex, saved ? 200 : 400, "text/plain; charset=utf-8", saved ? "OK" : "no file part");
			} else if (JSON_PATHS.contains(path)) {
				Map<String, String> params = form(ex.getRequestURI().getRawQuery());
				params.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
				send(ex, 200, "application/json; charset=utf-8", answer(path, params).toString());
			} else if (VERSION_PATH.equals(path)) {
				send(ex, 200, "text/plain; charset=utf-8", versionLine());
			} else {
				sendFile(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** Decodes name=value&... (UTF-8); a null or empty string gives an empty map. */
	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void sendFile(HttpExchange ex, String path) throws IOException {
		File file = new File(FILES, path);
		if (path.contains("..") || !file.isFile()) {
			send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
			return;
		}
		String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
		if (type == null) {
			type = "application/octet-stream";
		} else if (type.startsWith("text/")) {
			type += "; charset=utf-8";
		}
		if (path.startsWith("/attach/")) {
			ex.getResponseHeaders().set("Content-Disposition",
					"attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
		}
		send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	/** Saves the first part that carries a filename into the uploads folder. */
	private boolean saveUpload(String type, byte[] body) throws IOException {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!boundary.find()) {
			return false;
		}
		// ISO-8859-1 maps every byte to one char and back, so binary content survives.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
			if (name.find() && part.endsWith("\r\n")) {
				String fileName = new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				Files.write(new File(uploads, new File(fileName).getName()).toPath(), content);
				return true;
			}
		}
		return false;
	}

	// ---- replies ----

	private synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
		if (failing) {
			return RELATIONS.equals(path) ? new JSONObject().put("ReturnStatus", 0).put("ReturnInfo", "服务器错误")
					: result(-1, "服务器错误");
		}
		switch (path) {
		case USERS:
			return changedSince(users, USER_KEYS, p.get("lastQueryTime"));
		case DEPARTMENTS:
			return changedSince(departments, DEPARTMENT_KEYS, p.get("lastQueryTime"));
		case RELATIONS:
			Long since = parseTime(p.get("lastQueryTime"));
			return since == null ? new JSONObject().put("ReturnStatus", 0).put("ReturnInfo", "lastQueryTime无效")
					: new JSONObject().put("ReturnStatus", 1).put("ReturnData", select(relations, RELATION_KEYS, since));
		case VERIFY_CODE:
			return verifyCode(p);
		case USER_INFO:
			return userInfo(p);
		case BIND_DEVICE:
			return bindDevice(p);
		case NEWS:
			return result(0, null).put("ResultData", select(news, NEWS_KEYS, Long.MIN_VALUE));
		default: // ECHO
			return result(0, null).put("params", new JSONObject(p));
		}
	}

	private static JSONObject result(int status, Object info) throws JSONException {
		return new JSONObject().put("ResultStatus", status).put("ResultInfo", info);
	}

	private static Long parseTime(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private JSONObject changedSince(List<JSONObject> list, String[] keys, String lastQueryTime) throws JSONException {
		Long since = parseTime(lastQueryTime);
		if (since == null) {
			return result(-1, "lastQueryTime无效");
		}
		return result(0, null).put("lastQueryTime", now()).put("ResultData", select(list, keys, since));
	}

	/** The records changed after since, each reduced to the given keys (a missing key gives ""). */
	private static JSONArray select(List<JSONObject> list, String[] keys, long since) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject record : list) {
			if (record.getLong(CHANGED) > since) {
				JSONObject item = new JSONObject();
				for (String key : keys) {
					item.put(key, record.has(key) ? record.get(key) : "");
				}
				array.put(item);
			}
		}
		return array;
	}

	/** A user that is not deleted, by logon name. */
	private JSONObject user(String logonName) {
		JSONObject user = find(users, "LOGON_NAME", String.valueOf(logonName));
		return user == null || user.optInt("DELETE_FLAG") != 0 ? null : user;
	}

	private JSONObject verifyCode(Map<String, String> p) throws JSONException {
		JSONObject user = user(p.get("logonName"));
		if (user == null) {
			return result(-1, "用户不存在");
		}
		if (!user.getString("TEL_MOB").equals(p.get("phone_no"))) {
			return result(-1, "手机号码与登记的号码不一致");
		}
		String code = String.format("%07d", random.nextInt(10000000));
		codes.put(p.get("logonName"), code);
		// GetCodeCallBack reads the 7 characters that follow "短信验证码" plus one character.
		return result(0, new JSONObject().put("SMSMsg", "【海关】您的短信验证码：" + code + "，5分钟内有效。"));
	}

	private JSONObject userInfo(Map<String, String> p) throws JSONException {
		JSONObject user = user(p.get("logonName"));
		if (user == null) {
			return result(-1, "用户不存在");
		}
		String device = user.optString("DEVICE");
		if (device.isEmpty() || !device.equals(p.get("deviceDes"))) {
			return result(1, "设备未绑定");
		}
		return result(0, "验证成功").put("ResultData", identity(user));
	}

	private JSONObject bindDevice(Map<String, String> p) throws JSONException {
		JSONObject user = user(p.get("logonName"));
		if (user == null) {
			return result(-1, "用户不存在");
		}
		String code = codes.get(p.get("logonName"));
		if (code == null || !code.equals(p.get("checkCode"))) {
			return result(-1, "验证码错误");
		}
		String device = p.get("deviceDes");
		if (device == null || device.isEmpty()) {
			return result(-1, "设备标识为空");
		}
		user.put("DEVICE", device);
		return result(0, "绑定成功").put("ResultData", identity(user));
	}

	private JSONObject identity(JSONObject user) throws JSONException {
		JSONObject department = find(departments, "GUID", user.getString("CUST_GUID"));
		return new JSONObject().put("User_guid", user.getString("GUID"))
				.put("Display_name", user.getString("EXTEND1"))
				.put("All_path_name", department == null ? "" : department.getString("ALL_PATH_NAME"))
				.put("Parent_guid", user.getString("CUST_GUID"));
	}

	private synchronized String versionLine() throws JSONException {
		return version.getInt("versionCode") + "," + version.getString("versionName") + ";" + url() + "/update/"
				+ version.getString("apk") + ";" + version.getBoolean("forced") + ";" + version.getString("date") + ";"
				+ version.getString("notes");
	}
}
