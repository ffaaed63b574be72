/*
 * Gives Robolectric tests a shared server and the steps a user would take. start builds and sets
 * up an activity, click and type act on its views, next follows the intent an activity fired, and
 * waitFor advances the main looper until asynchronous results arrive. Server data and the
 * MirazoAPP statics are reset before every test, and the ORMLite helper is dropped after each one.
 */
package com.mirazo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mirazo.model.User;

import backend.BackendServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the backend stand-in once, points the app at it through mirazo.base_url, and gives
 * each test a fresh server state and a logged-out app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static so that it lives across test classes in the same JVM; it is created on first use and
	 * never stopped here.
	 */
	protected static BackendServer server;

	@Before
	public void setUpBackend() {
		if (server == null) {
			// Port 0 lets the server pick a free port; the property is set before any test builds
			// an activity.
			server = BackendServer.start(0);
			System.setProperty("mirazo.base_url", server.baseUrl());
		}
		// reset runs before every test, the first included, so each test begins from the server's
		// seeded data.
		server.reset();
		MirazoAPP.user = null;
		MirazoAPP.city = null;
		MirazoAPP.province = null;
	}

	@After
	public void releaseDb() {
		// Drops the helper that OpenHelperManager holds statically, so the next getHelper call
		// builds a new one for the next test's application.
		OpenHelperManager.setHelper(null);
	}

	/** Runs the main looper until the condition holds, for at most twenty seconds. */
	protected static void waitFor(Callable<Boolean> condition) {
		// The deadline is wall-clock time; each round advances the paused looper by 50 ms of
		// simulated time and then sleeps 20 ms of real time so background threads can post back,
		// which gives at most about 1000 rounds.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Any exception thrown by the condition, such as a cast or null error while views are
			// still empty, ends the wait at once instead of being retried.
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** The newest showing dialog other than the loading spinner (a ProgressDialog), or null. */
	protected static Dialog appDialog() {
		Dialog d = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// Later entries overwrite earlier ones, so the last dialog in shown order that is
			// still showing and is not a ProgressDialog wins.
			d = shown.isShowing() && !(shown instanceof ProgressDialog) ? shown : d;
		}
		return d;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the activity to start another one, and starts that one. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Activity from, Class<T> expected) {
		// A one-element array lets the anonymous Callable pass the intent out;
		// getNextStartedActivity removes each intent it returns, so the same intent is never seen
		// twice.
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = shadowOf(from).getNextStartedActivity();
				return found[0] != null;
			}
		});
		assertNotNull(found[0].getComponent());
		if (!expected.getName().equals(found[0].getComponent().getClassName())) {
			throw new AssertionError("started " + found[0].getComponent().getClassName());
		}
		// The activity is built from the captured intent itself, so it receives the extras the app
		// put on it.
		return start(expected, found[0]);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		// Drains the main looper so work posted by the click runs before the caller checks;
		// results from other threads still need waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Signs in the seeded demo user as a finished login leaves it. */
	protected static User loginDemo() {
		// Only the uid is filled in; callers that need more fields, as GoodsDetailTest's login
		// does, set them on the returned User.
		MirazoAPP.user = new User();
		MirazoAPP.user.setUid(server.uidOf("demo@example.com"));
		return MirazoAPP.user;
	}
}
