/*
 * Keeps the camera connection as one synchronized state that binder calls move through
 * changeState, so a late result cannot undo a move that another thread already made. Connect,
 * keep-alive, monitor commands and the exit teardown are queued on a single worker thread. Results
 * reach the screens as broadcasts posted to the main looper. Downloads and location reporting run
 * in DownloadService and LocationService; this class starts those services with the current
 * connectInfo and mirrors the broadcasts they send back into its own fields.
 */
package com.renvetro.everio_sync_v1;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renvetro.everio_sync_v1.middle.webapi.CommandBuilder;
import com.renvetro.everio_sync_v1.middle.webapi.CommandParser;
import com.renvetro.everio_sync_v1.middle.webapi.StatusPushHttpImpl;
import com.renvetro.everio_sync_v1.middle.webapi.WebApi;
import com.renvetro.everio_sync_v1.platform.data.DataBundle;
import com.renvetro.everio_sync_v1.platform.http.ConnectInfo;
import com.renvetro.everio_sync_v1.platform.http.HttpClientCommunication;
import com.renvetro.everio_sync_v1.platform.http.HttpClientMultipart;
import com.renvetro.everio_sync_v1.platform.http.HttpClientString;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The app's core service: it holds the state that the screens read (getState), talks to the
 * camera on its own thread and reports on getAction() with KEY_MESSAGE.
 * States: -3 connection lost, -1 error, 1 ready to connect, 2 licence not agreed, 3 connecting,
 * 4 connection failed, 5 waiting for user and password, 6 connecting with them, 7 demo,
 * 8 ending the session, 9 connected, 10 exit.
 * Messages: 1-5 connect steps, 6 connected, 7 user and password wanted, 101 camera status
 * changed, 201 monitor started (with KEY_MONITOR_MJPEG and KEY_MONITOR_LPCM), 202 monitor
 * stopped, -201 monitor refused, 301 download stopped, -2 connection failed, -3 session refused, -4 hello error, -5 version error,
 * -6 camera error, -101 status push lost, -102 session lost.
 * Download states, following DownloadService: -2 size error, -1 error, 0 none, 2 preparing,
 * 3 downloading, 4 finished with a file, 5 seen by the user.
 * Location: LocationService runs while connected with a location interval above 0; a disabled
 * GPS or a camera that does not take the location turns the interval to 0 (force off).
 */
public abstract class MainService extends Service {

	/**
	 * Prefixing the keys with the full class name keeps these extras apart from extras other
	 * components put in the same intents.
	 */
	public static final String BASE = MainService.class.getName();
	public static final String KEY_MESSAGE = BASE + ".KEY_MESSAGE";
	public static final String KEY_MONITOR_MJPEG = BASE + ".KEY_MONITOR_MJPEG";
	public static final String KEY_MONITOR_LPCM = BASE + ".KEY_MONITOR_LPCM";

	private static final int STATE_LOST = -3;
	private static final int STATE_ERROR = -1;
	private static final int STATE_READY = 1;
	private static final int STATE_EULA = 2;
	private static final int STATE_CONNECTING = 3;
	private static final int STATE_FAILED = 4;
	private static final int STATE_AUTH = 5;
	private static final int STATE_AUTH_CONNECTING = 6;
	private static final int STATE_DEMO = 7;
	private static final int STATE_ENDING = 8;
	private static final int STATE_CONNECTED = 9;
	private static final int STATE_EXIT = 10;

	/**
	 * Broadcasts and startService calls are posted here, so they run on the main thread whatever
	 * thread reports.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Every job queued here runs one at a time. The scheduled keep-alive shares this thread, so
	 * its requests cannot interleave with connect's.
	 */
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Carries the single request-and-answer commands. statusClient carries the status push stream,
	 * and connect points both at the same connectInfo.
	 */
	private final HttpClientString control = new HttpClientString();
	private final HttpClientMultipart statusClient = new HttpClientMultipart();
	private final StatusPushHttpImpl statusPush = new StatusPushHttpImpl(statusClient, new StatusPushCallbackImpl());
	/** Names this phone to the camera's session. */
	private final String hostId = UUID.randomUUID().toString();
	/**
	 * Guards sessionPath and keepAlive together. endSession is called both from the worker and
	 * from the status push callback.
	 */
	private final Object sessionLock = new Object();

	/**
	 * The value 0 matches none of the state constants and is replaced in onCreate.
	 */
	private int state = 0;
	/**
	 * The volatile fields are written on the worker or a callback thread and read without a lock
	 * by binder calls.
	 */
	private volatile ConnectInfo connectInfo;
	private volatile DataBundle cameraFeature;
	private volatile DataBundle cameraStatus;
	private String sessionPath;
	private ScheduledFuture<?> keepAlive;
	private volatile boolean monitorImpossible = false;
	private volatile boolean locationValid = false;
	private volatile boolean locationForceOff = false;
	/**
	 * downloadState and downloadUri are guarded by the service's own monitor, the same one that
	 * the synchronized state methods use.
	 */
	private int downloadState = 0;
	private String downloadUri = null;

	protected abstract String getAction();

	@Override
	public void onCreate() {
		super.onCreate();
		// Both clients are initialised before any request; they are deinitialised on the worker in
		// onDestroy.
		control.init();
		statusClient.init();
		registerReceiver(downloadReceiver, new IntentFilter(DownloadService.ACTION_DOWNLOAD));
		registerReceiver(locationReceiver, new IntentFilter(LocationService.ACTION_LOCATION));
		// With the EULA preference unset (default false), the service starts in state 2 until
		// setEulaOk.
		setState(preferences().getBoolean(getString(R.string.KEY_PREF_EULA), false) ? STATE_READY : STATE_EULA);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(downloadReceiver);
		unregisterReceiver(locationReceiver);
		// After the job under way: a connect that an exit overtook ends its own session first.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				endSession(false);
				control.deinit();
				statusClient.deinit();
				// Shutting down inside the job lets every job queued before it finish first.
				worker.shutdown();
			}
		});
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not recreate the service after killing it; the service lives through its
		// binding.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	private synchronized void setState(int s) {
		state = s;
	}

	private synchronized int getState() {
		return state;
	}

	/** Moves to next only from one of the states given. */
	private synchronized boolean changeState(int next, int... from) {
		if (isOneOf(state, from)) {
			state = next;
			return true;
		}
		return false;
	}

	private static boolean isOneOf(int value, int[] from) {
		// An empty from list never matches, so changeState then leaves the state as it is.
		for (int f : from) {
			if (value == f) {
				return true;
			}
		}
		return false;
	}

	protected void sendMessage(int message) {
		sendMessage(new Intent(getAction()).putExtra(KEY_MESSAGE, message));
	}

	private void sendMessage(final Intent intent) {
		// Posting to the main looper sends the broadcasts on the main thread, in the order they
		// were posted.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				sendBroadcast(intent);
			}
		});
	}

	/** The connect ends in nextState, unless an exit overtook it. */
	private void fail(int nextState, int message) {
		// Only a connect still in state 3 or 6 ends here. If setExit has already set 10, the state
		// stays 10 and no message goes out.
		if (changeState(nextState, STATE_CONNECTING, STATE_AUTH_CONNECTING)) {
			sendMessage(message);
		}
	}

	//=================================================================
	// Connect
	//=================================================================
	private void connect() {
		// Runs on the worker only, through connectLater.
		SharedPreferences pref = preferences();
		String auth = pref.getString(getString(R.string.KEY_PREF_HTTP_AUTH), "");
		// The credentials are stored as one string and split at the first colon. "admin:pw:x"
		// gives user "admin" and password "pw:x"; "admin" gives user "admin" and an empty
		// password; the empty default gives two empty strings.
		int colon = auth.indexOf(':');
		connectInfo = new ConnectInfo(pref.getString(getString(R.string.KEY_PREF_URL), null),
				(colon < 0) ? auth : auth.substring(0, colon), (colon < 0) ? "" : auth.substring(colon + 1));
		control.setTarget(connectInfo);
		statusClient.setTarget(connectInfo);
		try {
			// Messages 1 to 5 announce each step before its request, so the screens can show
			// progress.
			sendMessage(1);
			CommandParser hello = new CommandParser(control.request(CommandBuilder.toStringSearch()));
			if (!hello.isSuccess() || !hello.isSearch()) {
				fail(STATE_ERROR, -4);
				return;
			}
			DataBundle camera = hello.getData();
			// The camera's version must equal the app's integer resource exactly; any other value
			// ends in state -1 with message -5.
			if (camera.getInt(WebApi.CAMERA_VERSION) != getResources().getInteger(R.integer.camera_version)) {
				fail(STATE_ERROR, -5);
				return;
			}
			sendMessage(2);
			// Message 3 is sent only when a user name is set, that is, after setAuth has stored
			// credentials.
			if (connectInfo.getUser().length() > 0) {
				sendMessage(3);
			}
			String path = camera.getString(WebApi.SESSION_PATH);
			// The same session command, with the same hostId, is repeated later by keepSession as
			// the keep-alive.
			CommandParser session = new CommandParser(control.request(CommandBuilder.toStringSession(path, hostId)));
			if (!session.isSuccess()) {
				fail(STATE_ERROR, -3);
				return;
			}
			// The keep-alive interval is at least one second, because scheduleWithFixedDelay
			// rejects a delay of 0. A camera answer of 0 gives 1 s; an answer of 30 gives 30 s.
			long interval = Math.max(1, camera.getInt(WebApi.SESSION_INTERVAL));
			synchronized (sessionLock) {
				sessionPath = path;
				// The first keep-alive cannot run before connect returns, because the worker is
				// busy with connect until then.
				keepAlive = worker.scheduleWithFixedDelay(new Runnable() {
					@Override
					public void run() {
						keepSession();
					}
				}, interval, interval, TimeUnit.SECONDS);
			}

			sendMessage(4);
			CommandParser feature = new CommandParser(control.request(CommandBuilder.toStringGetFeature()));
			CommandParser status = new CommandParser(control.request(CommandBuilder.toStringGetStatus()));
			if (!feature.isSuccess() || !status.isSuccess()) {
				// A session is open by this point, so it is ended at the camera (true) before the
				// error is reported.
				endSession(true);
				fail(STATE_ERROR, -6);
				return;
			}
			cameraFeature = feature.getData();
			cameraStatus = status.getCameraStatus();

			sendMessage(5);
			statusPush.start(cameraFeature.getString(WebApi.PATH_STATUS));
			// If an exit overtook the connect, the else branch ends the camera session that was
			// just opened instead of announcing it.
			if (changeState(STATE_CONNECTED, STATE_CONNECTING, STATE_AUTH_CONNECTING)) {
				// Location reporting starts only when the stored interval is above 0; the default
				// 0 means off.
				if (preferences().getInt(getString(R.string.KEY_PREF_LOC_PERIOD), 0) > 0) {
					sendLocation(LocationService.MESSAGE_START);
				}
				sendMessage(6);
			} else {
				endSession(true);
			}
		} catch (HttpClientCommunication.ResponseException e) {
			// The camera refused the request or could not be reached, so no end command is sent;
			// only local keep-alive and push are stopped.
			endSession(false);
			// HTTP 401 moves the state to 5 with message 7, and setAuth can then retry from there.
			if (e.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				fail(STATE_AUTH, 7);
			} else {
				fail(STATE_ERROR, -6);
			}
		} catch (IOException e) {
			endSession(false);
			// Any other I/O failure leaves the state at 4, from which setUrl or setDemoMode can
			// move on.
			fail(STATE_FAILED, -2);
		} catch (IllegalArgumentException e) {
			endSession(false);
			fail(STATE_ERROR, -4);
		}
	}

	private void connectLater() {
		// Queuing lets the binder call return at once while connect runs on the worker.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		});
	}

	/** MonitorStart: 201 with the stream paths that the camera answers, -201 when it refuses. */
	private void startMonitorNow() {
		try {
			CommandParser answer = new CommandParser(control.request(CommandBuilder.toStringMonitorStart()));
			// Only a completed request updates the flag; an exception leaves the previous value in
			// place.
			monitorImpossible = !answer.isSuccess();
			if (answer.isSuccess()) {
				DataBundle paths = answer.getData();
				sendMessage(new Intent(getAction()).putExtra(KEY_MESSAGE, 201)
						.putExtra(KEY_MONITOR_MJPEG, paths.getString(WebApi.VIDEO))
						.putExtra(KEY_MONITOR_LPCM, paths.getString(WebApi.AUDIO)));
				return;
			}
		} catch (IOException | IllegalArgumentException e) {
			// refused as well
		}
		// A failed answer and an exception both fall through to here.
		sendMessage(-201);
	}

	private void keepSession() {
		boolean alive;
		try {
			// A failed answer, an I/O error or an argument error all count as a lost session.
			alive = new CommandParser(control.request(CommandBuilder.toStringSession(sessionPath, hostId))).isSuccess();
		} catch (IOException | IllegalArgumentException e) {
			alive = false;
		}
		if (!alive) {
			lose(-102);
		}
	}

	/** The camera is gone: the first loss ends the session and tells the screens. */
	private void lose(int message) {
		// Only the first loss while in state 9 acts. Later keep-alive or push failures, and
		// failures during connect or exit, change nothing.
		if (changeState(STATE_LOST, STATE_CONNECTED)) {
			sendLocation(LocationService.MESSAGE_STOP);
			endSession(false);
			sendMessage(message);
		}
	}

	/** Stops the keep-alive and the status push; with end, tells the camera the session ends. */
	private void endSession(boolean end) {
		synchronized (sessionLock) {
			if (keepAlive != null) {
				// cancel(false) lets a keep-alive that is already running finish and prevents any
				// later runs.
				keepAlive.cancel(false);
				keepAlive = null;
			}
			statusPush.stop();
			// The end command goes out only when asked for and while a session path is set; a
			// failure to send it is ignored.
			if (end && sessionPath != null) {
				try {
					control.request(CommandBuilder.toStringCtrlEnd(hostId));
				} catch (IOException e) {
					// the camera is gone already
				}
			}
			// Clearing the path means a second endSession(true) sends no further end command.
			sessionPath = null;
		}
	}

	private class StatusPushCallbackImpl implements StatusPushHttpImpl.Callback {
		@Override
		public void onError() {
			lose(-101);
		}

		@Override
		public void onStopped() {
		}

		@Override
		public void onUpdate(DataBundle status) {
			// Statuses are compared by their text, so message 101 goes out only on a real change.
			// A null update is ignored, and the first non-null status is always taken.
			if (status != null && (cameraStatus == null || !status.toString().equals(cameraStatus.toString()))) {
				cameraStatus = status;
				sendMessage(101);
			}
		}
	}

	//=================================================================
	// Download
	//=================================================================
	private synchronized boolean changeDownloadState(int next, int... from) {
		if (isOneOf(downloadState, from)) {
			downloadState = next;
			return true;
		}
		return false;
	}

	private void sendDownload(int message, int index, int startPoint, int duration) {
		// The current connectInfo goes with every command, so DownloadService talks to the same
		// camera.
		startService(new Intent(this, DownloadService.class)
				.putExtra(DownloadService.KEY_MESSAGE, message)
				.putExtra(DownloadService.KEY_CONNECT_INFO, connectInfo)
				.putExtra(DownloadService.KEY_INDEX, index)
				.putExtra(DownloadService.KEY_START_POINT, startPoint)
				.putExtra(DownloadService.KEY_DURATION, duration));
	}

	/** Follows DownloadService's reports into the download state. */
	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra(DownloadService.KEY_MESSAGE, 0)) {
			case DownloadService.MESSAGE_ON_PREPARE:
				// A prepare report only confirms state 2 and does not move any other state.
				changeDownloadState(2, 2);
				break;
			case DownloadService.MESSAGE_ON_DOWNLOAD:
				// Progress counts only while preparing or downloading. A report arriving after an
				// error or a clear is dropped.
				changeDownloadState(3, 2, 3);
				break;
			case DownloadService.MESSAGE_ON_COMPLETED:
				// The uri and state 4 are set together under the monitor, so getDownloadUri
				// matches state 4. Completion is taken from any state.
				synchronized (MainService.this) {
					downloadUri = intent.getStringExtra(DownloadService.KEY_URI);
					downloadState = 4;
				}
				break;
			case DownloadService.MESSAGE_ERROR:
				changeDownloadState(-1, 2, 3);
				break;
			case DownloadService.MESSAGE_ERROR_SIZE:
				changeDownloadState(-2, 2, 3);
				break;
			case DownloadService.MESSAGE_ON_STOPPED:
				// Message 301 is sent even when the state was not 2 or 3 and so stayed where it
				// was.
				changeDownloadState(0, 2, 3);
				sendMessage(301);
				break;
			default:
				break;
			}
		}
	};

	//=================================================================
	// Location
	//=================================================================
	/** LocationService starts, changes its period or stops as the interval setting says. */
	private void sendLocation(int message) {
		// Each command carries the current connectInfo, and startService is posted to the main
		// thread.
		final Intent intent = new Intent(this, LocationService.class)
				.putExtra(LocationService.KEY_MESSAGE, message)
				.putExtra(LocationService.KEY_CONNECT_INFO, connectInfo);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				startService(intent);
			}
		});
	}

	/** Follows LocationService's reports into isLocationValid and isLocationForceOff. */
	private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra(LocationService.KEY_MESSAGE, 0)) {
			case LocationService.MESSAGE_ON_VALID:
				locationValid = true;
				break;
			case LocationService.MESSAGE_ON_INVALID:
				locationValid = false;
				break;
			case LocationService.MESSAGE_ON_DISABLED:
			case LocationService.MESSAGE_ERROR:
				// A disabled GPS or an error clears validity and sets the force-off flag. It also
				// commits a location interval of 0, so later connects do not start reporting, and
				// stops the service.
				locationValid = false;
				locationForceOff = true;
				preferences().edit().putInt(getString(R.string.KEY_PREF_LOC_PERIOD), 0).commit();
				sendLocation(LocationService.MESSAGE_STOP);
				break;
			default:
				break;
			}
		}
	};

	//=================================================================
	// Binder
	//=================================================================
	private final IBindMainService.Stub binder = new IBindMainService.Stub() {
		@Override
		public int getState() {
			return MainService.this.getState();
		}

		@Override
		public void setEulaOk() {
			changeState(STATE_READY, STATE_EULA);
		}

		@Override
		public void setDemoMode() {
			// Demo mode can be entered only from state 1 or 4.
			changeState(STATE_DEMO, STATE_READY, STATE_FAILED);
		}

		@Override
		public void setExit() {
			// From state 9: location stops at once, and the worker ends the camera session and
			// then sets 10.
			if (changeState(STATE_ENDING, STATE_CONNECTED)) {
				sendLocation(LocationService.MESSAGE_STOP);
				worker.execute(new Runnable() {
					@Override
					public void run() {
						endSession(true);
						setState(STATE_EXIT);
					}
				});
			} else if (!changeState(STATE_FAILED, STATE_DEMO)) { // leaving the demo can connect again
				// Any other state, including 3 and 6, goes straight to 10. A connect still running
				// then finds no matching state and ends its own session.
				setState(STATE_EXIT);
			}
		}

		@Override
		public boolean start() {
			if (!changeState(STATE_CONNECTING, STATE_READY)) {
				return false;
			}
			connectLater();
			return true;
		}

		@Override
		public boolean setUrl(String url) {
			// A null URL is refused before any state change. From state 4, a new URL moves to 1 so
			// that start() can connect again.
			if (url == null || !changeState(STATE_READY, STATE_FAILED)) {
				return false;
			}
			preferences().edit().putString(getString(R.string.KEY_PREF_URL), url).commit();
			return true;
		}

		@Override
		public boolean setAuth(String id, String pw) {
			if (!changeState(STATE_AUTH_CONNECTING, STATE_AUTH)) {
				return false;
			}
			// Stored in the same id:pw form that connect splits at the first colon.
			preferences().edit().putString(getString(R.string.KEY_PREF_HTTP_AUTH), id + ":" + pw).commit();
			connectLater();
			return true;
		}

		@Override
		public ConnectInfo getConnectInfo() {
			return connectInfo;
		}

		@Override
		public DataBundle getCameraStatus() {
			return cameraStatus;
		}

		@Override
		public DataBundle getCameraFeature() {
			return cameraFeature;
		}

		@Override
		public boolean startDownload(int index, int startPoint, int duration) {
			// A download starts only while connected and with no download state pending; the state
			// moves 0 to 2 before the service is asked.
			if (MainService.this.getState() != STATE_CONNECTED || !changeDownloadState(2, 0)) {
				return false;
			}
			sendDownload(DownloadService.MESSAGE_START, index, startPoint, duration);
			return true;
		}

		@Override
		public boolean stopDownload() {
			// The stop goes to DownloadService in any state; the -1 values fill the unused item
			// fields.
			sendDownload(DownloadService.MESSAGE_STOP, -1, -1, -1);
			return true;
		}

		@Override
		public boolean clearDownloadFinished() {
			// Clearing is possible from 4 (finished) or 5 (seen); setDownloadFinished marks 4 as
			// seen.
			return changeDownloadState(0, 4, 5);
		}

		@Override
		public boolean setDownloadFinished() {
			return changeDownloadState(5, 4);
		}

		@Override
		public boolean clearDownloadError() {
			return changeDownloadState(0, -1);
		}

		@Override
		public boolean clearDownloadErrorSize() {
			return changeDownloadState(0, -2);
		}

		@Override
		public int getDownloadState() {
			// Reads under the monitor that the receiver writes under.
			synchronized (MainService.this) {
				return downloadState;
			}
		}

		@Override
		public String getDownloadUri() {
			synchronized (MainService.this) {
				return downloadUri;
			}
		}

		@Override
		public boolean isLocationValid() {
			return locationValid;
		}

		@Override
		public boolean clearLocationForceOff() {
			// Only the flag is cleared; the stored interval stays at 0 until something else writes
			// it.
			locationForceOff = false;
			return true;
		}

		@Override
		public boolean isLocationForceOff() {
			return locationForceOff;
		}

		@Override
		public boolean startMonitor() {
			if (MainService.this.getState() != STATE_CONNECTED) {
				return false;
			}
			// The request runs on the worker; the result arrives as message 201 or -201.
			worker.execute(new Runnable() {
				@Override
				public void run() {
					startMonitorNow();
				}
			});
			return true;
		}

		@Override
		public boolean stopMonitor() {
			if (MainService.this.getState() != STATE_CONNECTED) {
				return false;
			}
			worker.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// A failed stop request is ignored, and message 202 is sent either way.
						control.request(CommandBuilder.toStringMonitorStop());
					} catch (IOException e) {
						// the streams end with the camera
					}
					sendMessage(202);
				}
			});
			return true;
		}

		@Override
		public void stop() {
			stopSelf();
		}

		@Override
		public boolean setLocationSwitchChanged() {
			if (MainService.this.getState() != STATE_CONNECTED) {
				return false;
			}
			// Sends START again with the current connectInfo, and only while connected.
			sendLocation(LocationService.MESSAGE_START);
			return true;
		}

		@Override
		public boolean isMonitorImpossible() {
			return monitorImpossible;
		}
	};
}
