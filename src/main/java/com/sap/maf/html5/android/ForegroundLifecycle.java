/*
 * Debounces activity pause and resume into application-level foreground and background events.
 * Each pause schedules a check on the main thread 500 ms later, and a resume in between cancels
 * it. Only onActivityResumed and onActivityPaused carry logic; the other callbacks are required by
 * the interface. The state fields are read and written only from lifecycle callbacks and
 * main-looper runnables, both on the main thread, without locking.
 */
package com.sap.maf.html5.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the application comes to the foreground and when it goes to the background. The
 * application is in the background when no activity is resumed a moment after the last one paused (so that
 * moving from one activity to the next is no change).
 */
public class ForegroundLifecycle implements Application.ActivityLifecycleCallbacks {

	/** Time after a pause within which another activity's resume keeps the application in the foreground. */
	private static final long CHECK_DELAY = 500;

	public interface Listener {
		void onBecameForeground();

		void onBecameBackground();
	}

	private static ForegroundLifecycle instance;

	/**
	 * Copy-on-write, so a listener may add or remove listeners while being notified.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** init is called from a running activity: the application starts in the foreground. */
	private boolean foreground = true;
	private boolean paused = false;
	private Runnable check;

	/**
	 * Creates the instance and registers it with the application; called while an activity of it runs.
	 */
	public static ForegroundLifecycle init(Application application) {
		// Later calls return the first instance and ignore their argument, so the callbacks are
		// registered once.
		if (instance == null) {
			instance = new ForegroundLifecycle();
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	/**
	 * @return the instance, null before {@link #init(Application)}
	 */
	public static ForegroundLifecycle getInstance() {
		return instance;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		paused = false;
		// Example: activity A pauses at 0 ms and activity B resumes at 100 ms; the pending check
		// is removed and, since foreground stayed true, no event fires.
		boolean wasBackground = !foreground;
		foreground = true;
		if (check != null) {
			handler.removeCallbacks(check);
			check = null;
		}
		if (wasBackground) {
			for (Listener l : listeners) {
				l.onBecameForeground();
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		paused = true;
		if (check != null) {
			handler.removeCallbacks(check);
		}
		// A new pause replaces any pending check, so only the deadline of the latest pause counts.
		check = new Runnable() {
			public void run() {
				check = null;
				// Fires only if no activity resumed since the pause, and only once per transition
				// because foreground then becomes false.
				if (foreground && paused) {
					foreground = false;
					for (Listener l : listeners) {
						l.onBecameBackground();
					}
				}
			}
		};
		handler.postDelayed(check, CHECK_DELAY);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
