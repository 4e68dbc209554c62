/*
 * Stand-in for the course server that the app talks to (the API host that NetWork names): areas,
 * login, courses, study log sync, feedback, app version, and the media it hands out. A small working
 * replacement on the JDK's HTTP server, for tests and LaunchApp only. Its data is courses.json beside
 * it; every answer is computed from that data, the server's own state and the request.
 *
 * It listens on a free loopback port. The app reaches it through the JVM proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=getPort()), so API requests arrive with an absolute-form
 * target and are dispatched by path alone. The media URLs it hands out point at getBaseUrl().
 */
package com.allenex.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseServer {

	/** Segments per courseware playlist, and pictures per lecture page. */
	private static final int SEGMENTS = 3, PICTURES = 2;
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
	private static final Pattern CW_MEDIA = Pattern.compile("/media/cw/(\\d+)/(.+)");
	private static final Pattern SEGMENT = Pattern.compile("seg(\\d+)\\.ts");
	/** Login type → the form fields that identify a user (LoginActivity1 sends them). */
	private static final Map<Integer, String[]> LOGIN_FIELDS = Map.of(
			1, new String[] { "username", "password" }, 2, new String[] { "idCard" },
			3, new String[] { "idCard", "realName" }, 4, new String[] { "idCard", "accountantNo" },
			5, new String[] { "idCard", "username" }, 6, new String[] { "username", "password" });

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final JSONArray mAreas;
	private final Map<String, JSONObject> mAreaByCode = new HashMap<>();
	private final Map<Integer, JSONObject> mUsers = new HashMap<>();
	private final Map<Integer, JSONObject> mReclasses = new HashMap<>();
	private final Map<Integer, JSONObject> mCws = new HashMap<>();
	private final Map<Integer, JSONObject> mReclassOfCw = new HashMap<>();
	private final Map<Integer, Set<String>> mDevices = new HashMap<>();
	private final Map<Integer, Map<Integer, Integer>> mListened = new HashMap<>();
	private final Map<String, byte[]> mPictures = new HashMap<>();
	private final List<String> mSuggestions = new ArrayList<>();
	private int mVersionCode;
	private String mVersionName;
	private boolean mOutOfService;

	private CourseServer(JSONObject data) throws IOException, JSONException {
		mAreas = data.getJSONArray("areas");
		for (int i = 0; i < mAreas.length(); i++) {
			JSONObject area = mAreas.getJSONObject(i);
			mAreaByCode.put(area.getString("areaCode"), area);
			JSONArray children = area.optJSONArray("children");
			for (int j = 0; children != null && j < children.length(); j++)
				mAreaByCode.put(children.getJSONObject(j).getString("areaCode"), children.getJSONObject(j));
		}
		JSONArray reclasses = data.getJSONArray("reclasses");
		for (int i = 0; i < reclasses.length(); i++) {
			JSONObject reclass = reclasses.getJSONObject(i);
			int reclassId = reclass.getInt("reclassId");
			mReclasses.put(reclassId, reclass);
			mPictures.put("/media/pic/" + reclassId + ".jpg", jpeg(120, 90, reclassId));
			JSONArray cws = reclass.getJSONArray("cws");
			for (int j = 0; j < cws.length(); j++) {
				int cwId = cws.getJSONObject(j).getInt("cwId");
				mCws.put(cwId, cws.getJSONObject(j));
				mReclassOfCw.put(cwId, reclass);
				for (int p = 1; p <= PICTURES; p++)
					mPictures.put("/media/cw/" + cwId + "/pic/p" + p + ".jpg", jpeg(160, 120, cwId * 10 + p));
			}
		}
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			int userId = user.getInt("userId");
			mUsers.put(userId, user);
			Set<String> devices = new LinkedHashSet<>();
			JSONArray known = user.optJSONArray("devices");
			for (int j = 0; known != null && j < known.length(); j++)
				devices.add(known.getString(j));
			mDevices.put(userId, devices);
			Map<Integer, Integer> listened = new HashMap<>();
			JSONObject given = user.optJSONObject("listened");
			if (given != null)
				for (Iterator<String> it = given.keys(); it.hasNext();) {
					String cwId = it.next();
					listened.put(Integer.valueOf(cwId), given.getInt(cwId));
				}
			mListened.put(userId, listened);
		}
		JSONObject version = data.getJSONObject("version");
		mVersionCode = version.getInt("versionCode");
		mVersionName = version.getString("versionName");
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "course-server");
			t.setDaemon(true);
			return t;
		});
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(mExecutor);
	}

	/** Loads courses.json and starts listening on a free loopback port. */
	public static CourseServer start() {
		try (InputStream in = CourseServer.class.getResourceAsStream("courses.json")) {
			CourseServer server = new CourseServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			server.mServer.start();
			return server;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("course server stand-in did not start", e);
		}
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** http://127.0.0.1:port/ — the address of the media it hands out. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** The feedback texts received, oldest first. */
	public synchronized List<String> getSuggestions() {
		return new ArrayList<>(mSuggestions);
	}

	/** The minutes of a courseware that the server holds as listened by that user. */
	public synchronized int getListenedMinutes(int userId, int cwId) {
		return mListened.getOrDefault(userId, Map.of()).getOrDefault(cwId, 0);
	}

	/** Changes the latest app version that getRetrainAppVersion.html answers and the apk it serves. */
	public synchronized void setLatestVersion(int versionCode, String versionName) {
		mVersionCode = versionCode;
		mVersionName = versionName;
	}

	/** While set, every API method answers resultCode 0: a server out of service. */
	public synchronized void setOutOfService(boolean outOfService) {
		mOutOfService = outOfService;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// getPath of an absolute-form target is its path as well.
			String path = ex.getRequestURI().normalize().getPath();
			if (path.startsWith("/api/"))
				api(ex, path.substring(5), params(ex));
			else
				media(ex, path);
		} catch (Exception e) {
			e.printStackTrace();
			respond(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---------- API ----------

	private void api(HttpExchange ex, String method, Map<String, String> params) throws IOException, JSONException {
		boolean post = "POST".equals(ex.getRequestMethod());
		JSONObject answer;
		synchronized (this) {
			if (mOutOfService)
				answer = new JSONObject().put("resultCode", 0);
			else switch (method) {
			case "getRetrainAreas.html" -> answer = post ? null : areas();
			case "getRetrainUserId.html" -> answer = post ? login(params) : null;
			case "getRetrainCourseDatas.html" -> answer = post ? null : courses(params.get("userId"));
			case "acceptRetrainStudyLog.html" -> answer = post ? studyLog(params.get("studyLogs")) : null;
			case "saveRetrainServiceFeedback.html" -> answer = post ? feedback(params.get("message")) : null;
			case "getRetrainAppVersion.html" -> answer = post ? null : new JSONObject().put("resultCode", 1)
					.put("versionCode", mVersionCode).put("versionName", mVersionName).put("apkUrl", apkUrl());
			default -> {
				respond(ex, 404, "text/plain", ("no such method: " + method).getBytes(StandardCharsets.UTF_8));
				return;
			}
			}
		}
		if (answer == null)
			respond(ex, 405, "text/plain", (ex.getRequestMethod() + " not allowed").getBytes(StandardCharsets.UTF_8));
		else
			respond(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject areas() throws JSONException {
		JSONArray areas = new JSONArray();
		for (int i = 0; i < mAreas.length(); i++) {
			JSONObject area = area(mAreas.getJSONObject(i));
			JSONArray children = mAreas.getJSONObject(i).optJSONArray("children");
			if (children != null) {
				JSONArray list = new JSONArray();
				for (int j = 0; j < children.length(); j++)
					list.put(area(children.getJSONObject(j)));
				area.put("children", list);
			}
			areas.put(area);
		}
		return new JSONObject().put("resultCode", 1).put("areas", areas);
	}

	private static JSONObject area(JSONObject a) throws JSONException {
		return new JSONObject().put("areaName", a.getString("areaName")).put("areaCode", a.getString("areaCode"))
				.put("isLeaf", a.getBoolean("isLeaf")).put("loginType", a.getInt("loginType"))
				.put("description", a.getString("description"));
	}

	/** userId 0 when nobody matches; mCodeFlag 0 when a new device would pass the user's limit. */
	private JSONObject login(Map<String, String> params) throws JSONException {
		JSONObject area = mAreaByCode.get(params.get("areaCode"));
		String[] fields = area == null ? null : LOGIN_FIELDS.get(area.getInt("loginType"));
		int userId = 0, flag = 1;
		for (JSONObject user : fields == null ? List.<JSONObject>of() : mUsers.values()) {
			boolean match = user.getString("areaCode").equals(area.getString("areaCode"));
			for (String field : fields) {
				String sent = params.get(field), held = user.optString(field, null);
				if (held != null && field.equals("password"))
					held = md5(held);
				match &= sent != null && held != null && (field.equals("password") ? held.equalsIgnoreCase(sent) : held.equals(sent));
			}
			if (match) {
				userId = user.getInt("userId");
				Set<String> devices = mDevices.get(userId);
				String mCode = params.getOrDefault("mCode", "");
				if (!devices.contains(mCode) && devices.size() >= user.getInt("deviceLimit"))
					flag = 0;
				else
					devices.add(mCode);
				break;
			}
		}
		return new JSONObject().put("resultCode", 1).put("userId", userId).put("mCodeFlag", flag);
	}

	private JSONObject courses(String userIdParam) throws JSONException {
		Integer userId = number(userIdParam);
		if (userId == null)
			return new JSONObject().put("resultCode", 0);
		JSONArray courses = new JSONArray();
		JSONObject user = mUsers.get(userId);
		JSONArray years = user == null ? new JSONArray() : user.getJSONArray("courses");
		for (int i = 0; i < years.length(); i++) {
			JSONArray ids = years.getJSONObject(i).getJSONArray("reclasses"), reclasses = new JSONArray();
			for (int j = 0; j < ids.length(); j++)
				reclasses.put(reclass(userId, mReclasses.get(ids.getInt(j))));
			courses.put(new JSONObject().put("year", years.getJSONObject(i).getInt("year")).put("reclasses", reclasses));
		}
		return new JSONObject().put("resultCode", 1).put("courses", courses);
	}

	private JSONObject reclass(int userId, JSONObject r) throws JSONException {
		JSONArray given = r.getJSONArray("cws"), cws = new JSONArray();
		int total = 0, listened = 0;
		for (int i = 0; i < given.length(); i++) {
			JSONObject cw = given.getJSONObject(i);
			int cwId = cw.getInt("cwId"), minutes = getListenedMinutes(userId, cwId);
			total += cw.getInt("totalMinutes");
			listened += minutes;
			String dir = getBaseUrl() + "media/cw/" + cwId + "/";
			cws.put(new JSONObject().put("cwId", cwId).put("cwName", cw.getString("cwName")).put("listenedMinutes", minutes)
					.put("totalMinutes", cw.getInt("totalMinutes")).put("cwUrl", dir + "lecture.html")
					.put("cwVideoUrl", dir + "video.m3u8"));
		}
		int reclassId = r.getInt("reclassId");
		return new JSONObject().put("cwNum", given.length()).put("cwTotalMinutes", total).put("listenedMinutes", listened)
				.put("reclassId", reclassId).put("reclassName", r.getString("reclassName")).put("type", r.getString("type"))
				.put("typeName", r.getString("typeName")).put("teacherName", r.getString("teacherName"))
				.put("picUrl", getBaseUrl() + "media/pic/" + reclassId + ".jpg").put("cws", cws);
	}

	/** Adds each courseware's minutes to the user's, capped at its total; all or nothing. */
	private JSONObject studyLog(String body) throws JSONException {
		Map<Integer, Integer> added = new HashMap<>();
		try {
			JSONObject logs = new JSONObject(body);
			Map<Integer, Integer> listened = mListened.get(logs.getInt("userId"));
			if (listened == null)
				return new JSONObject().put("resultCode", 0);
			JSONArray years = logs.getJSONArray("logs");
			for (int i = 0; i < years.length(); i++) {
				JSONArray cws = years.getJSONObject(i).getJSONArray("cws");
				for (int j = 0; j < cws.length(); j++) {
					JSONObject cw = cws.getJSONObject(j);
					int cwId = Integer.parseInt(cw.getString("id")), minutes = Integer.parseInt(cw.getString("listenedMinutes"));
					if (!mCws.containsKey(cwId) || minutes < 0)
						return new JSONObject().put("resultCode", 0);
					added.merge(cwId, minutes, Integer::sum);
				}
			}
			for (Map.Entry<Integer, Integer> e : added.entrySet())
				listened.put(e.getKey(), Math.min(mCws.get(e.getKey()).getInt("totalMinutes"),
						listened.getOrDefault(e.getKey(), 0) + e.getValue()));
			return new JSONObject().put("resultCode", 1);
		} catch (JSONException | RuntimeException e) {
			return new JSONObject().put("resultCode", 0);
		}
	}

	private JSONObject feedback(String message) throws JSONException {
		try {
			String suggestion = new JSONObject(message).getString("suggestion").trim();
			if (suggestion.isEmpty())
				return new JSONObject().put("resultCode", 0);
			mSuggestions.add(suggestion);
			return new JSONObject().put("resultCode", 1);
		} catch (JSONException | RuntimeException e) {
			return new JSONObject().put("resultCode", 0);
		}
	}

	private String apkUrl() {
		return getBaseUrl() + "media/app/app-" + mVersionCode + ".apk";
	}

	// ---------- media ----------

	private void media(HttpExchange ex, String path) throws IOException, JSONException {
		byte[] picture = mPictures.get(path);
		Matcher cw = CW_MEDIA.matcher(path);
		if (picture != null)
			send(ex, "image/jpeg", picture);
		else if (cw.matches() && mCws.containsKey(number(cw.group(1))))
			courseware(ex, number(cw.group(1)), cw.group(2));
		else if (path.equals("/media/app/app-" + version()[0] + ".apk"))
			send(ex, "application/vnd.android.package-archive", apk());
		else
			respond(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
	}

	private void courseware(HttpExchange ex, int cwId, String file) throws IOException, JSONException {
		JSONObject cw = mCws.get(cwId), reclass = mReclassOfCw.get(cwId);
		int seconds = cw.getInt("totalMinutes") * 60;
		Matcher segment = SEGMENT.matcher(file);
		StringBuilder sb = new StringBuilder();
		switch (file) {
		case "video.m3u8" -> {
			sb.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append((seconds + SEGMENTS - 1) / SEGMENTS)
					.append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
			for (int n = 0; n < SEGMENTS; n++)
				sb.append("#EXTINF:").append(seconds / SEGMENTS + (n < seconds % SEGMENTS ? 1 : 0)).append(".0,\nseg").append(n).append(".ts\n");
			send(ex, "application/vnd.apple.mpegurl", sb.append("#EXT-X-ENDLIST\n"));
		}
		case "lecture.html" -> {
			// Pictures before the scripts: the app's picture pattern runs from "src=" to ".jpg".
			sb.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\"/>\n<title>").append(cw.getString("cwName"))
					.append("</title>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"css/main.css\"/>\n</head>\n<body>\n<h1>")
					.append(cw.getString("cwName")).append("</h1>\n<p class=\"info\">").append(reclass.getString("reclassName"))
					.append(" · ").append(reclass.getString("teacherName")).append(" · ").append(cw.getInt("totalMinutes")).append("分钟</p>\n");
			for (int p = 1; p <= PICTURES; p++)
				sb.append("<div class=\"section\"><img src=\"pic/p").append(p).append(".jpg\"/></div>\n");
			sb.append("<script type=\"text/javascript\" src=\"js/init.js\"></script>\n")
					.append("<script type=\"text/javascript\" src=\"js/section.js\"></script>\n")
					.append("<script type=\"text/javascript\">document.title = courseware.id;</script>\n</body>\n</html>\n");
			send(ex, "text/html; charset=UTF-8", sb);
		}
		case "css/main.css" -> send(ex, "text/css", sb.append(String.format(
				"body{font-family:sans-serif;margin:8px}\nh1{font-size:18px;color:#%06x}\n.info{color:#666}\n.section img{width:100%%}\n",
				color(reclass.getInt("reclassId")) & 0x7f7f7f)));
		case "js/init.js" -> send(ex, "application/javascript", sb.append("var courseware = {id: ").append(cwId)
				.append(", reclassId: ").append(reclass.getInt("reclassId")).append(", minutes: ")
				.append(cw.getInt("totalMinutes")).append(", sections: ").append(PICTURES).append("};\n"));
		case "js/section.js" -> send(ex, "application/javascript", sb.append(
				"var sections = document.getElementsByClassName('section');\n"
				+ "for (var i = 0; i < sections.length; i++)\n"
				+ "\tsections[i].onclick = function() { this.classList.toggle('open'); };\n"));
		default -> {
			if (segment.matches() && Integer.parseInt(segment.group(1)) < SEGMENTS)
				send(ex, "video/mp2t", segment(cwId, Integer.parseInt(segment.group(1))));
			else
				respond(ex, 404, "text/plain", ("not found: " + file).getBytes(StandardCharsets.UTF_8));
		}
		}
	}

	/** A few MPEG-TS packets (sync byte 0x47, 188 bytes each) whose payload depends on courseware and segment. */
	private static byte[] segment(int cwId, int n) {
		// The packets carry no PAT or PMT tables and only filler payload, so an MPEG-TS demuxer
		// finds no programme in them; they are not decodable video, unlike real segments.
		byte[] b = new byte[188 * (16 + n)];
		for (int p = 0; p < b.length; p += 188) {
			b[p] = 0x47;
			b[p + 1] = 0x41;
			b[p + 3] = (byte) (0x10 | (p / 188 & 0x0f));
			for (int i = 4; i < 188; i++)
				b[p + i] = (byte) (cwId * 31 + n * 7 + p / 188 + i);
		}
		return b;
	}

	/** The apk of the latest version: a zip holding the version it is. */
	private byte[] apk() throws IOException {
		Object[] version = version();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			// The zip holds no AndroidManifest.xml, no code and no signature, so Android's package
			// installer cannot install it; only this version entry can be read back.
			zip.putNextEntry(new ZipEntry("assets/version.properties"));
			zip.write(("versionCode=" + version[0] + "\nversionName=" + version[1] + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	private synchronized Object[] version() {
		return new Object[] { mVersionCode, mVersionName };
	}

	/** A small real JPEG: a gradient in a colour taken from the seed. */
	private static byte[] jpeg(int width, int height, int seed) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int c = color(seed);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int shade = 128 + 127 * (x + y) / (width + height);
				image.setRGB(x, y, ((c >> 16 & 0xff) * shade / 255) << 16 | ((c >> 8 & 0xff) * shade / 255) << 8 | (c & 0xff) * shade / 255);
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static int color(int seed) {
		return (seed * 0x9E3779B1 >>> 8) | 0x404040;
	}

	// ---------- HTTP ----------

	/** The whole body, or the part a Range header asks for (206 with Content-Range). */
	private static void send(HttpExchange ex, String type, CharSequence text) throws IOException {
		send(ex, type, text.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
			respond(ex, 200, type, body);
			return;
		}
		long last = body.length - 1, from, to = last;
		if (m.group(1).isEmpty())
			from = Math.max(0, body.length - Long.parseLong(m.group(2)));
		else {
			from = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty())
				to = Math.min(last, Long.parseLong(m.group(2)));
		}
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			respond(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		respond(ex, 206, type, Arrays.copyOfRange(body, (int) from, (int) to + 1));
	}

	/** Always with a Content-Length (for HEAD too, without the body). */
	private static void respond(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		Headers headers = ex.getResponseHeaders();
		headers.set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			headers.set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try {
			ex.getResponseBody().write(body);
		} catch (IOException e) {
			// the client went away (a length probe that reads no body)
		}
	}

	/** Query parameters, and for a POST the form-encoded (UTF-8) body as well. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String body = "POST".equals(ex.getRequestMethod())
				? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static Integer number(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
