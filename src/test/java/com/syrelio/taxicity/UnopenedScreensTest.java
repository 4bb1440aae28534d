package com.syrelio.taxicity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ZoomButtonsController;

import com.syrelio.taxicity.autocomplete.AutoCompleteString;
import com.syrelio.taxicity.autocomplete.AutoCompleteString2;
import com.syrelio.taxicity.autocomplete.AutoCompleteString2_yandex;
import com.syrelio.taxicity.gps_drivers.gps_drivers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** Robolectric gaps bridged here: its ZoomButtonsController shadow skips the constructor (osmdroid's
 * setBuiltInZoomControls then meets a null mControls), and its LocationManager refuses the GpsStatus calls
 * on SDK 31+ whatever the app's target, while Android allows them to this app (target 22); and it leaves
 * LOCATION_PROVIDERS_ALLOWED unset, where Android answers the enabled providers. */
@Config(shadows = {UnopenedScreensTest.RealZoomButtons.class, UnopenedScreensTest.PreRGpsStatus.class})
public class UnopenedScreensTest extends AppTest {

	// No methods are replaced, so the framework's own constructor runs instead of the stock
	// shadow's.
	@Implements(ZoomButtonsController.class)
	public static class RealZoomButtons {
	}

	@Implements(LocationManager.class)
	public static class PreRGpsStatus extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Reports the listener as added, as Android does for this app's target.
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}

		@Implementation
		protected GpsStatus getGpsStatus(GpsStatus status) {
			return GpsStatus.create(new GnssStatus.Builder().build(), 0); // no satellites, as with no fix
		}
	}

	@Test
	public void eachUnopenedScreenStartsFromItsIntent() throws Exception {
		launch();
		// Marks GPS as an allowed provider, so the screens see location as on.
		Settings.System.putString(main.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, LocationManager.GPS_PROVIDER);
		for (Class<? extends Activity> cls : Arrays.asList(Activity_select_city.class, gps_drivers.class, map_activity.class)) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
			// The city screen reads four extras, "list1" to "list4", each a one-item list.
			if (cls == Activity_select_city.class)
				for (String[] l : new String[][] {{"1", "Санкт-Петербург"}, {"2", "78"}, {"3", "30.264168"}, {"4", "59.894444"}})
					i.putStringArrayListExtra("list" + l[0], new ArrayList<>(Arrays.asList(l[1])));
			Activity a = Robolectric.buildActivity(cls, i).setup().get();
			Thread.sleep(2500); // the screen's GPS timer ticks (now and after 2 s)
			idle();
			for (Field f : cls.getDeclaredFields()) // its GPS timer would tick on into later tests
				if (f.getType() == Timer.class) {
					f.setAccessible(true);
					((Timer) f.get(a)).cancel();
				}
			// Each screen must stay open after its timer has ticked.
			assertFalse(cls.getSimpleName(), a.isFinishing());
		}
	}

	/** The GPS screen of the car list, started by its intent, with location on. */
	private ActivityController<gps_drivers> startGpsDrivers() {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, LocationManager.GPS_PROVIDER);
		return Robolectric.buildActivity(gps_drivers.class, new Intent(RuntimeEnvironment.getApplication(), gps_drivers.class)).setup();
	}

	@Test
	public void gpsDriversReportsAMovingCarAsTheDriver() {
		ActivityController<gps_drivers> c = startGpsDrivers();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(59.91);
		fix.setLongitude(30.31);
		fix.setSpeed(10);
		// A fix moving at 10 m/s. The first tick has already asked for updates, so the fix is read
		// at the next ticks.
		shadowOf(c.get().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		order_activity.from_lat = "59.9002";
		await(() -> "59.91".equals(order_activity.driver_lat)); // three ticks (2 s apart) at 10 m/s count as moving
		assertEquals("30.31", order_activity.driver_lon);
		assertEquals("59.9002", order_activity.from_lat); // the order's pickup is not the car's position
		c.pause().stop().destroy();
	}

	@Test
	public void gpsDriversStopsItsTicksAndUpdatesWhenClosed() throws Exception {
		ActivityController<gps_drivers> c = startGpsDrivers();
		ShadowLocationManager lm = shadowOf(c.get().getSystemService(LocationManager.class));
		await(() -> !lm.getLocationUpdateListeners().isEmpty()); // the first tick asks for updates
		c.pause().stop().destroy();
		order_activity.driver_lat = "";
		Thread.sleep(2500); // a tick would report "0" with no fix
		idle();
		assertEquals("", order_activity.driver_lat);
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}

	private static Location at(double lat) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(30.2675);
		return l;
	}

	/** The older address pickers poll the location every 2 s: location off at the first poll (no allowed-providers
	 * setting), then on; a standing position is kept against a fix 11 m off; closed, they neither poll nor listen. */
	@Test
	public void olderAddressPickersKeepAStandingPositionAndReleaseTheLocationOnClose() throws Exception {
		launch();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		for (Class<? extends Activity> cls : Arrays.asList(AutoCompleteString.class, AutoCompleteString2.class, AutoCompleteString2_yandex.class)) {
			// GPS is off before the screen starts, so its first poll finds location off.
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup();
			// Gives the first poll time to run with location off.
			Thread.sleep(200);
			idle();
			shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(59.9002));
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			await(() -> shadowOf(lm).getLocationUpdateListeners().contains(c.get()));
			// 0.0001° of latitude is about 11 m, so this fix is 11 m north of the standing one.
			shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(59.9003));
			Thread.sleep(2200); // the next poll
			idle();
			// location_gps is a public static field, read by reflection. It must still hold the
			// standing position.
			assertEquals(cls.getSimpleName(), 59.9002, ((Location) cls.getField("location_gps").get(null)).getLatitude(), 0);
			c.pause().stop().destroy();
			assertFalse(cls.getSimpleName(), shadowOf(lm).getLocationUpdateListeners().contains(c.get()));
			// Closing must also cancel the screen's poll timer.
			assertTimerCancelled(c.get());
		}
	}
}
