// A plain stand-in for the camera (a device, not rebuilt here): see the class comment and the README.
package camera;

import com.renvetro.everio_sync_v1.middle.webapi.WebApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain stand-in for the camera, a device that is not rebuilt here: a small HTTP server on a
 * loopback port that speaks the app's own protocol (JSON over HTTP, with the names and values of
 * WebApi) and answers from its own state. Commands are posted to /command as
 * { "Command": name, "Params": { ... } } and answered { "Requested", "Result", "Data" }; the
 * session keep-alive and the status push are plain GETs.
 *
 * Its media are the files of a folder: stills (*.jpg) and videos (NAME_SECONDSs.mp4), dated by
 * their modification time.
 *
 * Run: CameraStandIn [port] [--user U --password P] [--version N] [--name NAME] [--media DIR]
 * (a DIR that does not exist is made with a few sample media)
 */
public class CameraStandIn {

	static final String COMMAND_PATH = "/command";
	static final String SESSION_PATH = "/session";
	static final String STATUS_PATH = "/status";
	static final String VIDEO_PATH = "/monitor/video";
	static final String AUDIO_PATH = "/monitor/audio";
	static final String THUMBNAIL_PATH = "/thumbnail/";
	static final String TRANSFER_PATH = "/transfer/";
	/** GetAvTransferStatus polls that a preparation takes. */
	static final int PREPARE_POLLS = 4;
	static final String BOUNDARY = "cameraparts";
	static final String[] VIDEO_FORMATS = { "MP4", "AVCHD" };
	/** Most items that one GetMediaInfo answers. */
	static final int PAGE = 10;
	/** The app's control codes (its remocon_code_* strings). */
	static final String REC_START = "RecStart", REC_STOP = "RecStop", SNAPSHOT = "Snapshot",
			TELE = "ZoomTele", WIDE = "ZoomWide", MODE_MONITOR = "ModeMonitor",
			MODE_VIDEO_INDEX = "ModeVideoIndex", MODE_STILL_INDEX = "ModeStillIndex";
	static final int ZOOM_STEPS = 14;
	/** 100 ms of 8 kHz 16-bit mono sound. */
	static final int AUDIO_PART = 1600;

	private final HttpServer server;
	private final String user;
	private final String password;
	private final int version;
	private final String name;
	private final int sessionInterval = 2;
	private File media = null;

	// the camera's state, guarded by this
	private String sessionHost = null;
	private long sessionSeen = 0;
	private String mode = WebApi.MODE_MONITOR;
	private boolean recording = false;
	private int batteryLevel = 3;
	private boolean acExist = false;
	private int zoomLevel = 0;
	private String indexFormat = VIDEO_FORMATS[0];
	private int statusVersion = 0;
	private boolean stopped = false;
	private boolean monitoring = false;
	private int snapshots = 0;
	private int monitorStarts = 0;
	// the prepared transfer: its item, the part asked for, its progress; null for none
	private File transferFile = null;
	private int transferStart = -1;
	private int transferDuration = -1;
	private int transferProgress = 0;
	private boolean transferSizeError = false;
	private String lastTransfer = null;
	private JSONObject location = null;
	private int locations = 0;
	private ScheduledFuture<?> zooming = null;
	private final ScheduledExecutorService zoomMotor = Executors.newSingleThreadScheduledExecutor();

	public CameraStandIn(int port, String user, String password, int version, String name) throws IOException {
		this.user = user;
		this.password = password;
		this.version = version;
		this.name = name;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	/** Where the camera's media are; null for none. */
	public synchronized void setMedia(File folder) {
		media = folder;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		synchronized (this) {
			stopped = true;
			notifyAll();
		}
		zoomMotor.shutdownNow();
		server.stop(0);
	}

	/** The phone holding the session, or null. */
	public synchronized String getSessionHost() {
		expireSession();
		return sessionHost;
	}

	public synchronized boolean isRecording() {
		return recording;
	}

	public synchronized int getZoomLevel() {
		return zoomLevel;
	}

	public synchronized String getMode() {
		return mode;
	}

	public synchronized int getSnapshots() {
		return snapshots;
	}

	/** The last transfer asked for: the item's name, start and duration; or "cancelled". */
	public synchronized String getLastTransfer() {
		return lastTransfer;
	}

	/** The last location that the phone sent (SetLocation's params), or null. */
	public synchronized JSONObject getLocation() {
		return location;
	}

	/** How many SetLocation the phone sent. */
	public synchronized int getLocationCount() {
		return locations;
	}

	public synchronized int getMonitorStarts() {
		return monitorStarts;
	}

	/** Ends the monitor's streams, as a camera does when its encoder stops. */
	public synchronized void breakMonitor() {
		monitoring = false;
		notifyAll();
	}

	public synchronized void setPower(int level, boolean ac) {
		batteryLevel = level;
		acExist = ac;
		statusChanged();
	}

	/** Opens or keeps the session of host; false when another phone holds it. */
	synchronized boolean keepSession(String host) {
		expireSession();
		if (sessionHost != null && !sessionHost.equals(host)) {
			return false;
		}
		sessionHost = host;
		sessionSeen = System.currentTimeMillis();
		return true;
	}

	private void expireSession() {
		if (sessionHost != null && System.currentTimeMillis() - sessionSeen > 3000L * sessionInterval) {
			sessionHost = null;
		}
	}

	/** Something in the status changed: the status push sends it. */
	synchronized void statusChanged() {
		statusVersion++;
		notifyAll();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (!COMMAND_PATH.equals(path) && !authorized(exchange)) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
				send(exchange, 401, "text/plain", new byte[0]);
			} else if (COMMAND_PATH.equals(path)) {
				command(exchange);
			} else if (SESSION_PATH.equals(path)) {
				String host = query(exchange).get(WebApi.HOST);
				JSONObject answer = answer(null, (host != null && keepSession(host)) ? WebApi.E_SUCCESS : WebApi.E_SESSION);
				sendJson(exchange, answer);
			} else if (STATUS_PATH.equals(path)) {
				pushStatus(exchange);
			} else if (path.startsWith(TRANSFER_PATH)) {
				transferFile(exchange, path.substring(TRANSFER_PATH.length()));
			} else if (path.startsWith(THUMBNAIL_PATH)) {
				thumbnail(exchange, path.substring(THUMBNAIL_PATH.length()));
			} else if (VIDEO_PATH.equals(path) || AUDIO_PATH.equals(path)) {
				pushMonitor(exchange, VIDEO_PATH.equals(path));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (JSONException e) {
			send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private boolean authorized(HttpExchange exchange) {
		if (user == null) {
			return true;
		}
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		return expected.equals(header);
	}

	private void command(HttpExchange exchange) throws IOException, JSONException {
		JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		String command = request.getString(WebApi.CMD);
		JSONObject params = request.optJSONObject(WebApi.PARAMS);
		if (params == null) {
			params = new JSONObject();
		}
		if (!WebApi.SEARCH.equals(command) && !authorized(exchange)) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
			send(exchange, 401, "text/plain", new byte[0]);
			return;
		}
		JSONObject data = new JSONObject();
		String result = WebApi.E_SUCCESS;
		if (WebApi.SEARCH.equals(command)) {
			data.put(WebApi.CAMERA_NAME, name);
			data.put(WebApi.CAMERA_VERSION, version);
			data.put(WebApi.SESSION_PATH, SESSION_PATH);
			data.put(WebApi.SESSION_INTERVAL, sessionInterval);
		} else if (WebApi.GET_FEATURE.equals(command)) {
			data.put(WebApi.WIFI_DIRECT, true);
			data.put(WebApi.HIGH_DEF, true);
			data.put(WebApi.PATH_STATUS, STATUS_PATH);
			data.put(WebApi.VIDEO_FORMATS, new JSONArray(Arrays.asList(VIDEO_FORMATS)));
		} else if (WebApi.GET_STATUS.equals(command)) {
			data = status();
		} else if (WebApi.SET_MONI_START.equals(command)) {
			synchronized (this) {
				if (WebApi.MODE_MONITOR.equals(mode)) {
					monitoring = true;
					monitorStarts++;
					data.put(WebApi.VIDEO, VIDEO_PATH);
					data.put(WebApi.AUDIO, AUDIO_PATH);
				} else {
					result = WebApi.E_IMPOSSIBLE;
				}
			}
		} else if (WebApi.SET_MONI_STOP.equals(command)) {
			synchronized (this) {
				monitoring = false;
				notifyAll();
			}
		} else if (WebApi.SET_FORMAT.equals(command)) {
			synchronized (this) {
				String format = params.optString(WebApi.FORMAT);
				if (!Arrays.asList(VIDEO_FORMATS).contains(format)) {
					result = WebApi.E_ILLEGAL;
				} else if (!format.equals(indexFormat)) {
					indexFormat = format;
					statusChanged();
				}
			}
		} else if (WebApi.GET_MEDIA_TOTAL.equals(command)) {
			List<File> items = items();
			if (items == null) {
				result = WebApi.E_SEQUENCE;
			} else {
				data.put(WebApi.TOTAL, items.size());
			}
		} else if (WebApi.GET_MEDIA_INFO.equals(command)) {
			List<File> items = items();
			if (items == null) {
				result = WebApi.E_SEQUENCE;
			} else {
				int start = params.optInt(WebApi.START_INDEX);
				int end = Math.min(items.size(), start + Math.min(PAGE, params.optInt(WebApi.REQ_COUNT)));
				JSONArray list = new JSONArray();
				for (int i = Math.max(0, start); i < end; i++) {
					list.put(item(i, items.get(i)));
				}
				data.put(WebApi.RES_COUNT, list.length());
				data.put(WebApi.MEDIA_LIST, list);
			}
		} else if (WebApi.SET_AV_START.equals(command)) {
			List<File> items = items();
			int index = params.optInt(WebApi.INDEX, -1);
			if (items == null || index < 0 || index >= items.size()) {
				result = WebApi.E_ILLEGAL;
			} else {
				startTransfer(items.get(index), params.optInt(WebApi.START_SEC, -1), params.optInt(WebApi.DURATION, -1));
			}
		} else if (WebApi.GET_AV_STATUS.equals(command)) {
			synchronized (this) {
				if (transferFile == null) {
					result = WebApi.E_SEQUENCE;
				} else if (transferSizeError) {
					result = WebApi.E_SIZE;
				} else {
					transferProgress = Math.min(PREPARE_POLLS, transferProgress + 1);
					data.put(WebApi.PROGRESS, transferProgress);
					data.put(WebApi.PROGRESS_MAX, PREPARE_POLLS);
					data.put(WebApi.READY, transferProgress == PREPARE_POLLS);
					if (transferProgress == PREPARE_POLLS) {
						data.put(WebApi.PATH, TRANSFER_PATH + transferName());
					}
				}
			}
		} else if (WebApi.SET_AV_CANCEL.equals(command)) {
			synchronized (this) {
				transferFile = null;
				lastTransfer = "cancelled";
			}
		} else if (WebApi.SET_LOC.equals(command)) {
			synchronized (this) {
				location = params;
				locations++;
			}
			System.out.println("camera stand-in: location " + params);
		} else if (WebApi.SET_CTRL.equals(command)) {
			result = control(params.optString(WebApi.CMD), params.optString(WebApi.REQ_TYPE));
		} else if (WebApi.CTRL.equals(command)) {
			synchronized (this) {
				if (WebApi.CTRL_CMD_END.equals(params.optString(WebApi.CMD))
						&& params.optString(WebApi.HOST).equals(sessionHost)) {
					sessionHost = null;
					notifyAll();
				} else {
					result = WebApi.E_SEQUENCE;
				}
			}
		} else {
			result = WebApi.E_REQUEST;
		}
		sendJson(exchange, answer(command, result).put(WebApi.DATA, data));
	}

	/** A code of the remote control; zoom moves one step each 200 ms while its button is held. */
	synchronized String control(String code, String requestType) {
		if (TELE.equals(code) || WIDE.equals(code)) {
			if (zooming != null) {
				zooming.cancel(false);
				zooming = null;
			}
			if ("Press".equals(requestType)) {
				final int step = TELE.equals(code) ? 1 : -1;
				zooming = zoomMotor.scheduleAtFixedRate(() -> zoom(step), 0, 200, TimeUnit.MILLISECONDS);
			}
			return WebApi.E_SUCCESS;
		}
		if (REC_START.equals(code) || REC_STOP.equals(code)) {
			recording = REC_START.equals(code);
		} else if (SNAPSHOT.equals(code)) {
			snapshots++;
		} else if (MODE_MONITOR.equals(code)) {
			mode = WebApi.MODE_MONITOR;
		} else if (MODE_VIDEO_INDEX.equals(code) || MODE_STILL_INDEX.equals(code)) {
			mode = MODE_VIDEO_INDEX.equals(code) ? WebApi.MODE_INDEX_VIDEO : WebApi.MODE_INDEX_PHOTO;
			monitoring = false;
		} else {
			return WebApi.E_REQUEST;
		}
		statusChanged();
		return WebApi.E_SUCCESS;
	}

	private synchronized void zoom(int step) {
		int level = Math.max(0, Math.min(ZOOM_STEPS - 1, zoomLevel + step));
		if (level != zoomLevel) {
			zoomLevel = level;
			statusChanged();
		}
	}

	synchronized JSONObject status() throws JSONException {
		JSONObject status = new JSONObject();
		status.put(WebApi.MODE, mode);
		status.put(WebApi.MOTION, recording ? WebApi.MOTION_RECORDING : WebApi.MOTION_NORMAL);
		status.put(WebApi.BATT_LEVEL, batteryLevel);
		status.put(WebApi.AC_EXIST, acExist);
		status.put(WebApi.ZOOM_LEVEL, zoomLevel);
		status.put(WebApi.INDEX_FORMAT, indexFormat);
		return status;
	}

	/** Sends the status now and again at each change, while the session lasts. */
	private void pushStatus(HttpExchange exchange) throws IOException, JSONException {
		exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		int sent = -1;
		while (true) {
			byte[] part;
			synchronized (this) {
				while (sent == statusVersion && sessionHost != null && !stopped) {
					try {
						wait(1000);
					} catch (InterruptedException e) {
						return;
					}
					expireSession();
				}
				if (sessionHost == null || stopped) {
					break;
				}
				sent = statusVersion;
				part = answer(WebApi.GET_STATUS, WebApi.E_SUCCESS).put(WebApi.DATA, status()).toString()
						.getBytes(StandardCharsets.UTF_8);
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Type: application/json\r\nContent-Length: " + part.length
					+ "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(part);
			out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.US_ASCII));
	}

	/** The stills or the videos, by the index mode, oldest first; null outside the index modes. */
	synchronized List<File> items() {
		boolean stills = WebApi.MODE_INDEX_PHOTO.equals(mode);
		if (!stills && !WebApi.MODE_INDEX_VIDEO.equals(mode)) {
			return null;
		}
		List<File> items = new ArrayList<>();
		File[] files = (media != null) ? media.listFiles() : null;
		for (File file : (files != null) ? files : new File[0]) {
			if (file.getName().endsWith(stills ? ".jpg" : ".mp4")) {
				items.add(file);
			}
		}
		items.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
		return items;
	}

	/** Prepares a still, or the part of a video from start for duration seconds (to its end at most). */
	private synchronized void startTransfer(File file, int start, int duration) {
		int length = duration(file);
		transferFile = file;
		transferStart = (length < 0) ? -1 : Math.max(0, start);
		transferDuration = (length < 0) ? -1 : Math.min((duration < 0) ? length : duration, length - transferStart);
		transferSizeError = length >= 0 && transferStart >= length;
		transferProgress = 0;
		lastTransfer = file.getName() + " " + transferStart + " " + transferDuration;
	}

	/** The prepared file's name: the still's, or the video's with the part's seconds. */
	private String transferName() {
		String name = transferFile.getName();
		if (transferStart < 0) {
			return name;
		}
		return name.substring(0, name.lastIndexOf('_')) + "_" + transferStart + "-" + (transferStart + transferDuration) + ".mp4";
	}

	/** The prepared file: a still whole, a video part as its share of the video's bytes. */
	private void transferFile(HttpExchange exchange, String name) throws IOException {
		byte[] bytes = null;
		synchronized (this) {
			if (transferFile != null && transferProgress == PREPARE_POLLS && name.equals(transferName())) {
				bytes = Files.readAllBytes(transferFile.toPath());
				if (transferStart >= 0) {
					int length = duration(transferFile);
					bytes = Arrays.copyOfRange(bytes, (int) ((long) bytes.length * transferStart / length),
							(int) ((long) bytes.length * (transferStart + transferDuration) / length));
				}
			}
		}
		if (bytes == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, name.endsWith(".jpg") ? "image/jpeg" : "video/mp4", bytes);
		}
	}

	/** A video's length in seconds, from its name NAME_SECONDSs.mp4; -1 for a still. */
	static int duration(File file) {
		String name = file.getName();
		int at = name.lastIndexOf('_');
		if (!name.endsWith("s.mp4") || at < 0) {
			return -1;
		}
		return Integer.parseInt(name.substring(at + 1, name.length() - "s.mp4".length()));
	}

	private JSONObject item(int index, File file) throws JSONException {
		SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject item = new JSONObject();
		item.put(WebApi.INDEX, index);
		item.put(WebApi.DATE_TIME, rfc3339.format(new Date(file.lastModified())));
		if (duration(file) >= 0) {
			item.put(WebApi.DURATION, duration(file));
		}
		if (file.length() > 0) { // an empty file has no thumbnail
			item.put(WebApi.PATH_THUMBNAIL, THUMBNAIL_PATH + index);
		}
		return item;
	}

	/** An 80x60 JPEG: a still scaled down, or a frame made for a video; 500 for a broken still. */
	private void thumbnail(HttpExchange exchange, String index) throws IOException {
		List<File> items = items();
		int i = Integer.parseInt(index);
		if (items == null || i < 0 || i >= items.size()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		File file = items.get(i);
		BufferedImage source = file.getName().endsWith(".jpg") ? ImageIO.read(file) : null;
		if (source == null && file.getName().endsWith(".jpg")) {
			send(exchange, 500, "text/plain", "unreadable still".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		if (source != null) {
			g.drawImage(source, 0, 0, 80, 60, null);
		} else {
			g.setColor(Color.getHSBColor((file.getName().hashCode() & 0xff) / 255f, 0.5f, 0.7f));
			g.fillRect(0, 0, 80, 60);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		send(exchange, 200, "image/jpeg", out.toByteArray());
	}

	/** Writes stills (JPEG frames) and videos (bytes, lengths 30 s apart), an hour apart in time. */
	public static void writeSamples(File folder, int stills, int videos) throws IOException {
		folder.mkdirs();
		long time = 1764579600000L;
		for (int i = 0; i < stills; i++) {
			File file = new File(folder, String.format("still%03d.jpg", i));
			Files.write(file.toPath(), frame(i * 7));
			file.setLastModified(time + i * 3600000L);
		}
		for (int i = 0; i < videos; i++) {
			File file = new File(folder, String.format("video%03d_%ds.mp4", i, 30 * (i + 1)));
			byte[] bytes = new byte[16000 * (i + 1)];
			new java.util.Random(i).nextBytes(bytes);
			Files.write(file.toPath(), bytes);
			file.setLastModified(time + i * 3600000L + 1800000L);
		}
	}

	/** The monitor's picture (JPEG frames that change over time) or sound, while it is on. */
	private void pushMonitor(HttpExchange exchange, boolean video) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		for (int frame = 0; ; frame++) {
			synchronized (this) {
				if (!monitoring || stopped) {
					break;
				}
			}
			byte[] part = video ? frame(frame) : sound(frame);
			out.write(("--" + BOUNDARY + "\r\nContent-Type: " + (video ? "image/jpeg" : "audio/L16") + "\r\nContent-Length: "
					+ part.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(part);
			out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.US_ASCII));
	}

	static byte[] frame(int n) throws IOException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((n % 50) / 50f, 0.6f, 0.8f));
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.WHITE);
		g.fillRect((n * 4) % 160, 0, 8, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** A 440 Hz tone, little-endian 16-bit samples. */
	static byte[] sound(int n) {
		byte[] part = new byte[AUDIO_PART];
		for (int i = 0; i < AUDIO_PART / 2; i++) {
			double t = (n * (AUDIO_PART / 2) + i) / 8000.0;
			short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * t));
			part[2 * i] = (byte) sample;
			part[2 * i + 1] = (byte) (sample >> 8);
		}
		return part;
	}

	private static JSONObject answer(String requested, String result) throws JSONException {
		JSONObject answer = new JSONObject();
		if (requested != null) {
			answer.put(WebApi.REQ, requested);
		}
		return answer.put(WebApi.RES, result);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> map = new HashMap<>();
		String query = exchange.getRequestURI().getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return map;
	}

	private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
		send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = 8080;
		String user = null;
		String password = "";
		int version = 1;
		String name = "Camera stand-in";
		File media = null;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--user": user = args[++i]; break;
			case "--password": password = args[++i]; break;
			case "--version": version = Integer.parseInt(args[++i]); break;
			case "--name": name = args[++i]; break;
			case "--media": media = new File(args[++i]); break;
			default: port = Integer.parseInt(args[i]); break;
			}
		}
		CameraStandIn camera = new CameraStandIn(port, user, password, version, name);
		if (media != null && !media.exists()) {
			writeSamples(media, 3, 2);
		}
		camera.setMedia(media);
		System.out.println("camera stand-in on " + camera.getUrl());
	}
}
