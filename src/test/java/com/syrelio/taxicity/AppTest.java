package com.syrelio.taxicity;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syrelio.taxicity.autocomplete.AutoCompleteString_yandex;
import com.syrelio.taxicity.server.TaxiServer;
import com.syrelio.taxicity.tools.tool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the server stand-in and MainActivity as a user's launch would, and drives the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected TaxiServer server;
	protected MainActivity main;
	/** Activities that the app started and the test has not opened yet. */
	protected final List<Intent> started = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; server.port() reads it back.
		server = new TaxiServer().start(0);
		MainActivity.ip_adres = "127.0.0.1";
		MainActivity.port_adres = String.valueOf(server.port());
		// The app keeps its state in statics; a new launch of the process would start them afresh.
		RequestTask.send_bool = false;
		RequestTask_Post.send_bool = false;
		MainActivity.setobjaect = false;
		order_activity.boolean_check_http_open = false;
		order_activity.to_lat = order_activity.to_lon = order_activity.tarif_id = "";
		order_activity.additional_options = order_activity.dop_order_options = "";
		order_activity.doplata_uslug = order_activity.order_cost = 0;
		// Tests that need a given location manager set it after this.
		AutoCompleteString_yandex.myManager = null;
	}

	@After
	public void stopServer() {
		// This static timer is not stopped with the activity; left running, its tasks would reach
		// into the next test.
		if (MainActivity.timer != null) {
			MainActivity.timer.cancel();
			MainActivity.timer = null;
		}
		server.stop();
	}

	/** Launches MainActivity; prefs are saved first, as an earlier run of the app would have left them. */
	protected MainActivity launch(String... prefs) {
		// Created only, not set up, so prefs can be saved before the real launch's onCreate reads
		// them.
		MainActivity first = Robolectric.buildActivity(MainActivity.class).get();
		// prefs are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < prefs.length; i += 2) tool.saveText(first, prefs[i], prefs[i + 1]);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Registered client with a saved pickup address. */
	protected MainActivity launchRegistered() {
		return launch("client_phone", "79001234567", "client_name", "Иван", "first_aferta", "true",
				"full_from_adres", "Промышленная улица, 4", "from_lat", "59.9002", "from_lon", "30.2675");
	}

	/** Opens the next activity that the app started, as Android would, if it is of the given class. */
	protected <T extends Activity> T open(Class<T> cls) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) started.add(intent);
		for (Intent i : started) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				// Removing inside the loop is fine because the method returns right after.
				started.remove(i);
				T a = Robolectric.buildActivity(cls, i).setup().get();
				idle();
				return a;
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass (the app's delays and the server's answers) until the condition holds, 20 s at most. */
	protected static void await(BooleanSupplier done) {
		// Wall-clock deadline: each round advances the main looper by 100 ms and sleeps 20 ms so
		// server threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last check after the deadline, failing with "timed out".
		assertTrue("timed out", done.getAsBoolean());
	}

	protected static void awaitRequests() {
		// Done when neither GET nor POST sender has a request in flight.
		await(() -> !RequestTask.send_bool && !RequestTask_Post.send_bool);
	}

	protected static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a dialog whose text view shows the given text. */
	protected static Dialog awaitDialog(int textId, String text) {
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(textId) != null
					&& text.equals(((TextView) d.findViewById(textId)).getText().toString());
		});
		// The same latest dialog the wait just checked.
		return ShadowDialog.getLatestDialog();
	}

	/** The screen's location poll (its mTimer) is cancelled: a cancelled Timer takes no more tasks. */
	protected static void assertTimerCancelled(Activity a) throws Exception {
		Field f = a.getClass().getDeclaredField("mTimer");
		f.setAccessible(true);
		Timer t = (Timer) f.get(a);
		// Timer.schedule throws IllegalStateException once the timer is cancelled.
		assertThrows(a.getClass().getSimpleName(), IllegalStateException.class, () -> t.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs whatever the click posted to the main looper.
		idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
