/*
 * Follows an order from the order button through its states against the test server. The steps
 * covered are placing it, the refusals, status polls with car details and the arrival notice,
 * cancelling, rating, calling the driver, restarting with a saved order, the callback request, and
 * status_activity's controls for each state code. order() cancels the app's repeating timer once
 * the first status shows, so each later state is read by exactly one poll() that the test runs
 * itself. Tests move an order along by changing its state in server.orders between polls. The
 * server numbers new orders from 1001.
 */
package com.syrelio.taxicity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrelio.taxicity.server.TaxiServer;
import com.syrelio.taxicity.tools.tool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class OrderFlowTest extends AppTest {
	static final String PHONE = "79001234567";

	/** An order as the server holds it for this client. */
	private TaxiServer.Order serverOrder(String id, int state) {
		// Both ends of the trip are set to the same point, with a cost of 500 and PHONE as the
		// client.
		TaxiServer.Order o = new TaxiServer.Order();
		o.id = id;
		o.phone = PHONE;
		o.state = state;
		o.cost = 500;
		o.fromLat = o.toLat = 59.9002;
		o.fromLon = o.toLon = 30.2675;
		server.orders.put(id, o);
		return o;
	}

	private String shown(int id) {
		View v = main.findViewById(id);
		// Returns null when the view is not in the current layout, for example after the fragment
		// has changed.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	private boolean visible(int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void awaitState(String s) {
		await(() -> s.equals(shown(R.id.text_status_)));
	}

	private boolean orderScreen() {
		// order_activity in frgmCont means the order screen is shown; after an order it is
		// replaced by status_activity.
		return main.getFragmentManager().findFragmentById(R.id.frgmCont) instanceof order_activity;
	}

	/** Taps the order button; the status screen's first poll (the timer's) shows the new order; then the test polls itself. */
	private void order() {
		// Requests started at launch are waited out before the order button is tapped.
		awaitRequests();
		click(main, R.id.zakaz_taxi);
		awaitState("Поиск машины");
		// Stops the app's own polling, so later status changes appear only when poll() runs.
		MainActivity.timer.cancel();
	}

	private static void poll() {
		awaitRequests();
		// One tick of the status timer, run by hand between two waits so that its request is both
		// sent and answered before the UI work posted by the answer runs.
		new MainActivity.UpdateTimeTask().run();
		awaitRequests();
		idle();
	}

	private void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void placeOrderOpensStatusScreen() {
		launchRegistered();
		order();
		// The progress shown while ordering must be closed once the order is accepted.
		assertFalse(order_activity.dialog_progres.isShowing());
		assertEquals(PHONE, server.orders.get("1001").phone);
		// The saved id_order is what lets a later launch go straight to the status screen, as
		// restart() shows.
		assertEquals("1001", tool.loadText(main, "id_order"));
	}

	@Test
	public void pickupWithQuotesIsOrdered() {
		// The launch arguments are saved key and value pairs. Quotes inside the pickup must reach
		// the server as they were typed.
		launch("client_phone", PHONE, "client_name", "Иван", "first_aferta", "true", "full_from_adres", "ТЦ \"Галерея\"");
		order();
		assertTrue(server.orders.get("1001").from.startsWith("ТЦ \"Галерея\""));
	}

	@Test
	public void emptyPickupIsRefused() {
		// No full_from_adres is saved, so there is no pickup to order from.
		launch("client_phone", PHONE, "client_name", "Иван", "first_aferta", "true");
		click(main, R.id.zakaz_taxi);
		awaitDialog(R.id.txtDiaMsg, "Выберите адрес подачи!");
		assertTrue(server.orders.isEmpty());
		assertTrue(orderScreen());
	}

	@Test
	public void bonusQuestionThenOrderPaidWithBonuses() {
		// One finished order of cost 500 gives 50 bonuses. The app asks before ordering, and
		// accepting sends the new order 1002 with a discount of 50.
		serverOrder("1001", 4);
		launchRegistered();
		click(main, R.id.zakaz_taxi);
		Dialog d = awaitDialog(R.id.txtDiaMsg_ip, "У Вас 50 бонусов. Оплатить ими заказ?");
		d.findViewById(R.id.btn_zapros_ip).performClick();
		awaitState("Поиск машины");
		assertEquals(50, server.orders.get("1002").discount);
	}

	@Test
	public void repeatOrderIsRefused() {
		// An order in state 1 is still live, so a second order is refused and the server keeps one
		// order.
		serverOrder("1001", 1);
		launchRegistered();
		click(main, R.id.zakaz_taxi);
		awaitDialog(R.id.txtDiaMsg, "Повторный заказ не возможен!");
		assertEquals(1, server.orders.size());
	}

	@Test
	public void followOrderShowsCarAndNotifiesArrivalOnce() {
		launchRegistered();
		order();
		// Each poll here finds the order moved on by the server: first to an assigned car, then to
		// the car waiting at the pickup.
		poll();
		assertEquals("Машина назначена", shown(R.id.text_status_));
		assertEquals("Белый Hyundai Solaris а123вс78", shown(R.id.text_descript_car_));
		assertEquals("Петров Иван", shown(R.id.text_fio_car_));
		assertTrue(shown(R.id.text_status_time_).matches("будет через:\\d+ мин\\."));
		assertEquals(1, status_activity.overlay.getOverlayItems().size());
		GeoPoint car = status_activity.overlay.getOverlayItems().get(0).getGeoPoint();
		assertEquals(59.9062, car.getLat(), 1e-4);
		// The assigned car is away from the pickup at 59.9002, 30.2675 and is drawn as the only
		// overlay item.
		assertEquals(30.2795, car.getLon(), 1e-4);
		poll();
		assertEquals("Машина ожидает", shown(R.id.text_status_));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is raised when the car starts waiting.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("ВАС ОЖИДАЕТ - Белый Hyundai Solaris а123вс78", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
		nm.cancelAll();
		server.orders.get("1001").state = 2; // the car still waits at the next poll
		poll();
		assertEquals("Машина ожидает", shown(R.id.text_status_));
		// A further poll in the same waiting state raises no second notification.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		car = status_activity.overlay.getOverlayItems().get(0).getGeoPoint();
		// The car's marker now sits at the pickup latitude.
		assertEquals(59.9002, car.getLat(), 1e-4);
	}

	@Test
	public void rejectedOrDeletedOrderGoesBackToOrderScreen() {
		launchRegistered();
		order();
		server.orders.get("1001").state = 5; // the dispatcher rejected it
		poll();
		// A rejected order and a deleted order give slightly different messages, so each is
		// checked exactly. Both return to the order screen and clear the saved id.
		awaitDialog(R.id.txtDiaMsg, "Заказ отменен");
		assertTrue(orderScreen());
		assertEquals("", tool.loadText(main, "id_order"));
		// The second order is numbered 1002 because 1001 stays in the server map.
		order();
		server.orders.remove("1002");
		poll();
		awaitDialog(R.id.txtDiaMsg, "Заказ отменен!");
		assertTrue(orderScreen());
		assertEquals("", tool.loadText(main, "id_order"));
	}

	@Test
	public void cancelOrder() {
		launchRegistered();
		order();
		click(main, R.id.CancelOrder);
		assertEquals("Отменить Заказ?", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		new MainActivity.UpdateTimeTask().run(); // a poll is under way as the user confirms
		yes();
		awaitRequests(); // the poll may answer after the cancel, and then tells of it too: "Заказ отменен"
		idle();
		// Either cancel message is accepted, since the poll's answer may come before or after the
		// cancel.
		String told = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDiaMsg)).getText().toString();
		assertTrue(told, told.startsWith("Заказ отменен"));
		assertTrue(orderScreen());
		assertEquals("", tool.loadText(main, "id_order"));
		// The server marks the cancelled order as rejected rather than removing it.
		assertEquals("rejected", server.orders.get("1001").state());
	}

	@Test
	public void rateTrip() {
		launchRegistered();
		order();
		server.orders.get("1001").state = 4; // the trip is over
		poll();
		// A finished trip shows the rating row; the rating sent back is the bar's value, 4.
		assertTrue(visible(R.id.layout_status_rating));
		((RatingBar) main.findViewById(R.id.ratingBar)).setRating(4);
		click(main, R.id.zakaz_ocenka);
		await(this::orderScreen);
		assertEquals(4, server.orders.get("1001").rating);
	}

	@Test
	public void callDriver() {
		launchRegistered();
		order();
		poll();
		// The call button works once a car is assigned. It asks for confirmation, and the phone
		// number comes from the server's driver data.
		click(main, R.id.CallCallCenter);
		yes();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (!Intent.ACTION_CALL.equals(call.getAction())) call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("tel:79110000001", call.getDataString());
	}

	/** Launch with a saved order: the status screen and its polling. */
	private void restart() {
		// A saved order in state 0 plus a saved id_order make the launch open the status screen
		// and poll it.
		serverOrder("1001", 0);
		launch("client_phone", PHONE, "client_name", "Иван", "first_aferta", "true", "full_from_adres", "Промышленная улица, 4",
				"from_lat", "59.9002", "from_lon", "30.2675", "id_order", "1001");
		awaitState("Поиск машины");
	}

	@Test
	public void restartWithSavedOrderGoesStraightToStatus() {
		restart();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.frgmCont) instanceof status_activity);
		// After the status screen's poll the server holds the order in state 1, the live state.
		assertEquals(1, server.orders.get("1001").state);
		Intent i;
		// On this start no address picker is opened; StartTest shows that a first start does open
		// one.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			assertFalse(i.getComponent().getClassName().endsWith("AutoCompleteString_yandex"));
	}

	@Test
	public void callBackRequest() {
		launchRegistered();
		click(main, R.id.zakaz_call);
		// The progress dialog is taken before it closes, and the wait is for it to hide.
		Dialog progress = order_activity.dialog_progres;
		await(() -> !progress.isShowing());
		assertEquals(PHONE, server.calls.get(0));
		awaitDialog(R.id.txtDiaMsg, "Ожидайте звонка оператора");
		// An empty saved phone makes the callback request invalid, so no second call is recorded.
		launch("client_phone", "");
		click(main, R.id.zakaz_call);
		awaitDialog(R.id.txtDiaMsg, "Параметры ввода некорректны");
		assertEquals(1, server.calls.size());
	}

	@Test
	public void setTextViewShowsControlsForEachState() {
		restart();
		// Polling is stopped so that only the direct setTextView calls change the status screen.
		MainActivity.timer.cancel();
		awaitRequests();
		// code, then shown: call/cancel row, rating, call button, cancel button; 1 = saved order cleared
		String[][] cases = {{"completed", "01001"}, {"new", "10010"}, {"car_at_place", "10110"}, {"executing", "00000"},
				{"car_assigned", "10110"}, {"rejected", "00001"}, {"completed", "01001"}, {"0", "00001"}};
		// The four visibilities give the first four digits and the cleared id_order the fifth. For
		// example "car_at_place" gives 10110: the call and cancel row and the call button are
		// shown, the rating and cancel button are hidden, and the saved order is kept.
		int[] ids = {R.id.layout_call_delete_status_, R.id.layout_status_rating, R.id.CallCallCenter, R.id.CancelOrder};
		for (String[] c : cases) {
			// The id is saved again before each case, so the fifth digit reflects only that call.
			tool.saveText(main, "id_order", "1001");
			status_activity.setTextView("s", "", "car", "fio", "tel", c[0], "", "", "101");
			StringBuilder got = new StringBuilder();
			for (int id : ids) got.append(visible(id) ? '1' : '0');
			got.append(tool.loadText(main, "id_order").isEmpty() ? '1' : '0');
			assertEquals(c[0], c[1], got.toString());
		}
		status_activity.setTextView("s", "", "car", "fio", "tel", "new", "", "", "101");
		// For the state "new" the car line reads as still searching, whatever car text is passed.
		assertEquals("Поиск такси", shown(R.id.text_descript_car_));
	}
}
