/*
 * Robolectric tests of choosing the pickup and destination addresses. They drive the map picker
 * with touch gestures dispatched to the activity, and the typing screen by setting the field's
 * text and clicking its drop-down. Then they check order_activity's statics, the saved prefs and
 * the screens' texts. Answers come from the local TaxiServer asynchronously, so helpers poll the
 * looper until the address line, the suggestion list or a dialog shows the expected text.
 * clearForm resets statics that would otherwise carry over between tests in one JVM.
 */
package com.syrelio.taxicity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.syrelio.taxicity.autocomplete.AutoCompleteString_yandex;
import com.syrelio.taxicity.autocomplete.Book;
import com.syrelio.taxicity.autocomplete.BookAutoCompleteAdapter;
import com.syrelio.taxicity.tools.tool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapPickerTest extends AppTest {
	/**
	 * Expected prefix of every address line these tests compare.
	 */
	static final String CITY = "Санкт-Петербург, ";

	/** A device that sees two satellites in its fix (GpsStatus calls allowed, as for this app's target). */
	@Implements(LocationManager.class)
	public static class TwoSatellites extends UnopenedScreensTest.PreRGpsStatus {
		@Implementation
		@Override
		protected GpsStatus getGpsStatus(GpsStatus status) {
			// Two GPS satellites, svid 1 and 2, each with signal 30, elevation 45 and azimuth 90.
			// Each has ephemeris and almanac and is used in the fix, with no carrier frequency or
			// baseband values. No position is ever produced.
			GnssStatus.Builder b = new GnssStatus.Builder();
			for (int svid = 1; svid <= 2; svid++)
				b.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30, 45, 90, true, true, true, false, 0, false, 0);
			// A time to first fix of 0 is reported.
			return GpsStatus.create(b.build(), 0);
		}
	}

	@Before
	public void clearForm() {
		// These are cleared so a test does not inherit an earlier test's city, region or cached
		// suggestion result.
		order_activity.from_city = order_activity.from_region = "";
		BookAutoCompleteAdapter.old_res = null;
	}

	/** A finger put on the middle of view v, moved by dx, dy and lifted, dispatched to the activity. */
	private static void drag(Activity a, View v, float dx, float dy) {
		int[] p = new int[2];
		v.getLocationInWindow(p);
		// Example: a view at window position 0,100 with size 480x300 is pressed at 240,250.
		float x = p[0] + v.getWidth() / 2f, y = p[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A zero offset sends only down and up, which the view receives as a tap.
		if (dx != 0 || dy != 0) a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		// Event times step 50 ms from the down time, so the gesture is ordered: down, move, then
		// up.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Runs what the gesture posted to the main looper.
		idle();
	}

	/** Moves the map by dx, dy pixels (0, 0 is a tap) and waits for the address shown for its centre. */
	private static void moveMap(AutoCompleteString_yandex map, float dx, float dy, String address) {
		drag(map, map.findViewById(R.id.mapview_adres_ya), dx, dy);
		shows(map, address);
	}

	private static void shows(AutoCompleteString_yandex map, String address) {
		// Also waits until RequestTask is idle, so the next step does not start while a request is
		// still in flight.
		await(() -> address.equals(where(map)) && !RequestTask.send_bool);
	}

	private static String where(Activity map) {
		return text(map.getWindow().getDecorView(), R.id.textView_im_where);
	}

	private static GeoPoint centre(Activity map) {
		// The map controller's current centre, read after a move to check the coordinates it
		// settled on.
		return ((MapView) map.findViewById(R.id.mapview_adres_ya)).getMapController().getMapCenter();
	}

	/** Taps the address line of the map screen and opens the typing screen. */
	private Write_adreses typing(AutoCompleteString_yandex map) {
		// A zero drag on the address line is a tap; the picker then starts Write_adreses, which
		// open builds.
		drag(map, map.findViewById(R.id.textView_im_write), 0, 0);
		return open(Write_adreses.class);
	}

	/** The registered client's map picker at start, showing the address of the saved pickup. */
	private AutoCompleteString_yandex picker() {
		launchRegistered();
		AutoCompleteString_yandex map = open(AutoCompleteString_yandex.class);
		// A tap leaves the map where it opened and waits for the address the server gives for that
		// centre.
		moveMap(map, 0, 0, CITY + "улица Калинина, 2");
		return map;
	}

	/** Types text into the address field and waits until its suggestions have come. */
	private static void type(String s) {
		// Setting the text of an AutoCompleteTextView triggers filtering, as typing would.
		Write_adreses.bookTitle.setText(s);
		suggested();
	}

	private static void suggested() {
		// The popup shows only once filtering has results, so this waits for the server's answer.
		await(() -> Write_adreses.bookTitle.isPopupShowing() && !RequestTask.send_bool);
	}

	private static List<String> labels() {
		List<String> l = new ArrayList<>();
		// Each entry becomes type:label, in list order, for example street:Нарвский проспект.
		for (Book b : BookAutoCompleteAdapter.resultList) l.add(b.getTip_label() + ":" + b.getLabel());
		return l;
	}

	/** The user's tap on a suggestion in the drop-down list. */
	private static void pick(int position) throws Exception {
		// mPopup is private in AutoCompleteTextView; its performItemClick takes the same
		// item-click path as a finger on the row.
		Field f = AutoCompleteTextView.class.getDeclaredField("mPopup");
		f.setAccessible(true);
		((ListPopupWindow) f.get(Write_adreses.bookTitle)).performItemClick(position);
		idle();
	}

	/** A finished screen is destroyed next, as Android does. */
	private static void destroy(Activity a) {
		// Fails unless the screen has already finished itself.
		assertTrue(a.isFinishing());
		// Runs onDestroy as the system would, so the screen's release of timers and listeners is
		// exercised.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
		idle();
	}

	@Test
	public void pickupChosenByMovingTheMap() {
		launchRegistered();
		AutoCompleteString_yandex map = open(AutoCompleteString_yandex.class);
		// The drag moves the centre, and the wait holds until the server's address for the new
		// centre is shown.
		moveMap(map, -100, -100, CITY + "проспект Стачек, 12");
		GeoPoint c = centre(map);
		// A tolerance of 1e-4 degrees of latitude is about 11 m.
		assertEquals(59.8981, c.getLat(), 1e-4);
		// Confirming the point closes the picker and writes the address to the order form and to
		// prefs.
		click(map, R.id.zakaz_point);
		assertTrue(map.isFinishing());
		assertEquals(CITY + "проспект Стачек, 12", order_activity.text_from_adres.getText().toString());
		assertEquals(CITY + "проспект Стачек, 12", tool.loadText(main, "full_from_adres"));
		// Coordinates are saved as Double.toString of the centre, so the strings must match
		// exactly.
		assertEquals(Double.toString(c.getLat()), tool.loadText(main, "from_lat"));
		assertEquals(Double.toString(c.getLon()), tool.loadText(main, "from_lon"));
	}

	@Test
	public void typedAddressPlaceClosesWithItsPointAndStreetHouseMovesTheMap() throws Exception {
		AutoCompleteString_yandex map = picker();
		// The prompt checked next is the pickup wording, since this picker was opened for the
		// pickup.
		Write_adreses w = typing(map);
		assertEquals("Откуда Вас забрать?", text(w.getWindow().getDecorView(), R.id.textView_im_write));
		type("Нарв");
		// Suggestions come in server order: a street first, then a public place.
		assertEquals(List.of("street:Нарвский проспект", "public_place:Станция метро «Нарвская»"), labels());
		// Picking the place, at index 1, closes the typing screen at once with the place's own
		// point.
		pick(1);
		destroy(w);
		// A place is shown as its name in angle brackets, then a line break, then its address.
		assertEquals("<Станция метро «Нарвская»> \n" + CITY + "проспект Стачек, 3", where(map));
		assertEquals(59.9012, centre(map).getLat(), 1e-4);
		assertEquals(30.2749, centre(map).getLon(), 1e-4);

		Write_adreses w2 = typing(map);
		type("Промышленная улица, 8");
		// A full address with a house comes back as a single gps_adres entry.
		assertEquals(List.of("gps_adres:Промышленная улица, 8"), labels());
		// zakaz_adres confirms the typed text; the screen finishes only after the server's answer,
		// hence the await.
		click(w2, R.id.zakaz_adres);
		await(w2::isFinishing);
		shows(map, CITY + "Промышленная улица, 8");
		assertEquals(59.8931, centre(map).getLat(), 1e-4);
		assertEquals(30.2623, centre(map).getLon(), 1e-4);
	}

	@Test
	public void commentForTheDriverIsKeptAndShown() {
		AutoCompleteString_yandex map = picker();
		// A tap on the comment line opens the comment dialog, the latest dialog shown.
		drag(map, map.findViewById(R.id.textView_comment), 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.comment_text)).setText("Подъезд 3, код 45");
		d.findViewById(R.id.btn_comment_ok).performClick();
		idle();
		// OK closes the dialog and stores the text in order_activity and on the picker's comment
		// line.
		assertFalse(d.isShowing());
		assertEquals("Подъезд 3, код 45", order_activity.additional_options);
		assertEquals("Подъезд 3, код 45", text(map.getWindow().getDecorView(), R.id.textView_comment));
	}

	@Test
	public void destinationChosenOnTheSamePicker() {
		AutoCompleteString_yandex map = picker();
		click(map, R.id.zakaz_point);
		// Kept to prove that choosing the destination leaves the pickup latitude unchanged.
		String fromLat = order_activity.from_lat;
		// The form's destination row opens the same picker class again, this time with metoda 2.
		main.findViewById(R.id.lay_address_to).performClick();
		AutoCompleteString_yandex to = open(AutoCompleteString_yandex.class);
		assertEquals(2, order_activity.metoda);
		shows(to, CITY + "улица Калинина, 2");
		// In destination mode the driver comment line is gone.
		assertEquals(View.GONE, to.findViewById(R.id.textView_comment).getVisibility());
		// A 300 px drag to the left moves the centre, and the server's address for it becomes
		// проспект Стачек, 5.
		moveMap(to, -300, 0, CITY + "проспект Стачек, 5");
		click(to, R.id.zakaz_point);
		assertTrue(to.isFinishing());
		assertEquals(CITY + "проспект Стачек, 5", order_activity.text_to_adres.getText().toString());
		assertEquals(Double.toString(centre(to).getLat()), order_activity.to_lat);
		assertEquals(Double.toString(centre(to).getLon()), order_activity.to_lon);
		assertEquals(CITY + "улица Калинина, 2", order_activity.text_from_adres.getText().toString());
		assertEquals(fromLat, order_activity.from_lat);
		// Waits for requests the pick started, so none outlasts the server that is stopped after
		// the test.
		awaitRequests();
	}

	/** Each suggestion type of get_ya_geoobjects_list becomes its Book; a street has no point, a gps_select shows its housing. */
	@Test
	public void suggestionsOfEachType() {
		new BookAutoCompleteAdapter(RuntimeEnvironment.getApplication());
		// Template slots: type, label, house, housing and the location body. The JSON uses single
		// quotes, which the parser accepts, as the expected results show.
		String geo = "{'type':'%s','label':'%s','address':{'city':'Город','region':'Край','street':'Улица','house':'%s','housing':'%s','location':{%s}}}";
		// Only some entries get this point; the rest have an empty location.
		String pt = "'lat':'59.1','lon':'30.2'";
		String ans = "{'code':'0','info':'OK','result':{'geobjects':[" + String.join(",",
				String.format(geo, "street", "Улица", "", "", ""),
				String.format(geo, "full_street", "Улица, 12", "12", "", pt),
				String.format(geo, "gps_adres", "Улица, 1", "1", "", pt),
				String.format(geo, "gps_adres", "", "2", "", pt),
				String.format(geo, "public_place", "Вокзал", "3", "", ""),
				String.format(geo, "gps_select", "Улица, 4", "4", "к2", pt),
				String.format(geo, "house", "Улица, 5", "5", "", pt)) + "]}}";
		List<String> got = new ArrayList<>();
		// Each Book is flattened to type, label, street, house, lat, lon, city and region, joined
		// by |.
		for (Book b : BookAutoCompleteAdapter.list_add_adres(ans))
			got.add(String.join("|", b.getTip_label(), b.getLabel(), b.getStreet_label(), b.getDom_label(),
					b.getObj_lat(), b.getObj_lon(), b.getCity_label(), b.getRegion_label()));
		// Seven entries give five Books. The gps_adres with an empty label and the house entry are
		// left out. full_street keeps no point, and the place with no location gets 0, 0.
		// gps_select becomes GPS with its housing, к2, as its label.
		assertEquals(List.of("street|Улица|Улица||||Город|Край",
				"full_street|Улица, 12|Улица|12|||Город|Край",
				"gps_adres|Улица, 1|Улица|1|59.1|30.2|Город|Край",
				"public_place|Вокзал|Улица|3|0|0|Город|Край",
				"GPS|к2|Улица|4|59.1|30.2|Город|Край"), got);
		new BookAutoCompleteAdapter(RuntimeEnvironment.getApplication());
		// Any info other than OK yields an empty list, even with entries present.
		assertTrue(BookAutoCompleteAdapter.list_add_adres(ans.replace("'OK'", "'Address not found'")).isEmpty());
	}

	/** get_coordinate_adres not OK: the form shows "Адрес не найден." and stays, for the pickup and the destination alike. */
	@Test
	public void addressNotFoundIsShownOnTheForm() {
		AutoCompleteString_yandex map = picker();
		Write_adreses w = typing(map);
		for (String c : new String[]{"coordinate_adres1", "coordinate_adres2"}) {
			// command_ tells get_JSOn which request an answer belongs to; both answers are fed
			// directly, without the server.
			RequestTask.command_ = c;
			RequestTask.get_JSOn("{\"code\":\"1\",\"info\":\"Address not found\",\"result\":{}}");
			// OK closes each dialog before the next case is fed.
			awaitDialog(R.id.txtDiaMsg, "Адрес не найден.").findViewById(R.id.btnOk_1).performClick();
		}
		assertFalse(w.isFinishing());
		assertEquals(CITY + "улица Калинина, 2", where(map));
		// The joined string is empty only if both latitudes are still empty.
		assertEquals("", order_activity.from_lat + order_activity.to_lat);
	}

	/** A street picked from the list gets ", " for its house; sent with no house, the server finds nothing and the form says so. */
	@Test
	public void emptyHouseNumberIsNotFound() throws Exception {
		AutoCompleteString_yandex map = picker();
		Write_adreses w = typing(map);
		type("Пром");
		// Index 0 is the street. Picking it puts the street and ", " in the field, which asks for
		// suggestions again.
		pick(0);
		assertEquals("Промышленная улица, ", Write_adreses.bookTitle.getText().toString());
		suggested();
		// Now the list offers houses on that street, as full_street entries.
		assertEquals(List.of("full_street:Промышленная улица, 4", "full_street:Промышленная улица, 8", "full_street:Промышленная улица, 14"), labels());
		// Confirming without a house brings the not-found dialog, and the typing screen stays
		// open.
		click(w, R.id.zakaz_adres);
		awaitDialog(R.id.txtDiaMsg, "Адрес не найден.");
		assertFalse(w.isFinishing());
		assertEquals(CITY + "улица Калинина, 2", where(map));
	}

	/** Location off at the first poll (and no allowed-providers setting), then on, with two satellites but no
	 * position yet: the picker waits on, listening; closed, it neither polls nor listens any more. */
	@Test
	@Config(shadows = TwoSatellites.class)
	public void locationWithoutAPositionIsAwaitedAndReleasedOnClose() throws Exception {
		// Granted so the picker may register for location updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is off before launch, so the first poll finds no provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// The picker keeps its manager in a static, which pickers left open by earlier tests poll as well.
		AutoCompleteString_yandex.myManager = lm;
		launchRegistered();
		AutoCompleteString_yandex map = open(AutoCompleteString_yandex.class);
		// A real sleep lets the picker's Timer thread run its first poll; idle then runs what that
		// poll posted.
		Thread.sleep(200);
		idle();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		await(() -> shadowOf(lm).getLocationUpdateListeners().contains(map)); // the next poll, 5 s on
		// The waiting text stays, since no location ever arrives.
		assertEquals("Определяем ваше местоположение", where(map));
		map.onBackPressed();
		destroy(map);
		// onDestroy has removed the picker as a location listener.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(map));
		// Its poll timer is cancelled too, so no further polls run.
		assertTimerCancelled(map);
	}
}
