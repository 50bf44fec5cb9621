package com.renvetro.everio_sync_v1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Android's part, which Robolectric leaves to its caller: creates each service that the app starts
 * or binds once, registers its binder for bindService, delivers its start commands and drops it
 * after stopSelf or stopService; opens each activity of the app that it starts on top of the back
 * stack, keeps those meant for another app in handedOn, and closes the ones that finish; lets the main looper run, its clock following real time.
 */
public class AndroidHost {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static final Integer RESUMED = 2, PAUSED = 1, STOPPED = 0;
	private final Map<ActivityController<? extends Activity>, Integer> states = new HashMap<>();
	private int startId = 0;
	/** The intents meant for another app (a viewer, a share target), which open no screen here. */
	public final List<Intent> handedOn = new ArrayList<>();

	/**
	 * The device: the app's permissions are granted at install (its target SDK is older than
	 * runtime permissions); its external storage is mounted, with 200 MB free.
	 */
	public AndroidHost() {
		shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
		try {
			String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowApp.grantPermissions(permissions);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getCanonicalPath(), 100000, 50000, 50000);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity launch(Class<? extends Activity> cls) {
		open(new Intent(app, cls));
		run(0);
		return top();
	}

	/** The screen on top, or null once every screen has closed. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return (c == null) ? null : (T) c.get();
	}

	/** Lets everything due run, then goes on for millis of real time. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			while (step()) {
			}
			if (System.currentTimeMillis() < end) {
				sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until top() is a cls, or fails after timeoutMillis. */
	public <T extends Activity> T waitFor(Class<T> cls, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!cls.isInstance(top())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited for " + cls.getSimpleName() + ", on top: " + top());
			}
			run(20);
		}
		return cls.cast(top());
	}

	private boolean step() {
		boolean changed = false;
		shadowOf(Looper.getMainLooper()).idle();
		changed |= serveServices();
		Intent next = shadowApp.getNextStartedActivity();
		if (next != null && (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName()))) {
			handedOn.add(next);
			changed = true;
		} else if (next != null) {
			ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (below != null) {
				pause(below);
			}
			open(next);
			if (below != null) {
				stop(below);
			}
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stop(c);
				stack.remove(i);
				states.remove(c);
				c.destroy();
				changed = true;
			}
		}
		// the screen below comes back, unless the one that closed started another
		if (!stack.isEmpty() && shadowApp.peekNextStartedActivity() == null) {
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			if (STOPPED.equals(states.get(top))) {
				top.restart();
			}
			if (!RESUMED.equals(states.get(top))) {
				top.resume().topActivityResumed(true);
				states.put(top, RESUMED);
				changed = true;
			}
		}
		return changed;
	}

	private void pause(ActivityController<? extends Activity> c) {
		if (RESUMED.equals(states.get(c))) {
			c.pause();
			states.put(c, PAUSED);
		}
	}

	private void stop(ActivityController<? extends Activity> c) {
		pause(c);
		if (PAUSED.equals(states.get(c))) {
			c.stop();
			states.put(c, STOPPED);
		}
	}

	private void open(Intent intent) {
		ActivityController<? extends Activity> c = buildActivity(intent);
		stack.add(c);
		c.create();
		serveServices();
		c.start().postCreate(null).resume().visible().topActivityResumed(true);
		states.put(c, RESUMED);
	}

	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> buildActivity(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private boolean serveServices() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> c = services.get(name);
			if (c == null) {
				try {
					c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, c);
				shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(intent.getComponent()),
						intent.getComponent(), c.get().onBind(intent));
			}
			c.withIntent(intent).startCommand(0, ++startId);
			changed = true;
		}
		while ((intent = shadowApp.getNextStoppedService()) != null) {
			changed |= drop(intent.getComponent());
		}
		for (ServiceController<? extends Service> c : new ArrayList<>(services.values())) {
			if (shadowOf(c.get()).isStoppedBySelf()) {
				changed |= drop(new ComponentName(app, c.get().getClass()));
			}
		}
		return changed;
	}

	private boolean drop(ComponentName name) {
		ServiceController<? extends Service> c = services.remove(name.getClassName());
		if (c == null) {
			return false;
		}
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, null);
		c.destroy();
		return true;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
