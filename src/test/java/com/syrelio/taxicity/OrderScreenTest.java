/*
 * Checks the order screen's fields against the test server: the price for a destination, the
 * tariff chosen from the radio list, the date and time pickers, the extra services with their
 * surcharges, the checklist adapter's row reuse, the cash-only payment row, and the refusals for a
 * pickup out of zone and for a blocked clock. The helpers set static order_activity fields
 * directly and send Message_getCost as the map picker's button would, then wait for the price
 * request.
 */
package com.syrelio.taxicity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderScreenTest extends AppTest {

	/** Registered client with a pickup; the destination is set as the map picker's button sets it, then the price is asked. */
	private void withDestination() {
		launchRegistered();
		order_activity.to_lat = "59.9075";
		order_activity.to_lon = "30.2765";
		order_activity.text_to_adres.setText("Нарвский проспект, 18");
		// The empty message starts the price request; idle lets the handler send it and
		// awaitRequests waits for its answer.
		order_activity.Message_getCost.sendEmptyMessage(0);
		idle();
		awaitRequests();
	}

	/** Opens the extra services screen from the details row. */
	private Activity_details details() {
		click(main, R.id.detaly);
		awaitRequests();
		Activity_details a = open(Activity_details.class);
		// Populating the ListView creates its row views, so box() can reach them with getChildAt.
		shadowOf((ListView) a.findViewById(R.id.detail_list)).populateItems();
		return a;
	}

	private String shown(int id) {
		return text(main.getWindow().getDecorView(), id);
	}

	private static CheckBox box(Activity_details a, int row) {
		return (CheckBox) ((ListView) a.findViewById(R.id.detail_list)).getChildAt(row).findViewById(R.id.checkBox_details);
	}

	@Test
	public void priceShownFromCallCost() {
		withDestination();
		assertEquals("Эконом", shown(R.id.order_tarif_label));
		// The default tariff and its price for the 1.0 km trip, as the server answers it.
		assertEquals("Примерная цена:124.0 руб. Раcстояние:1.0 км. \n2 мин.", shown(R.id.set_cost));
	}

	@Test
	public void tariffChosenFromRadioListGivesNewPrice() {
		withDestination();
		click(main, R.id.lay_tarif);
		awaitRequests();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The third entry (index 2) is the fixed-price tariff. Its description is shown before
		// button_inf confirms the choice, which sets tarif_id to "3" and asks for a new price.
		shadowOf(d).clickOnItem(2);
		assertEquals("Цена известна заранее: 199 руб. + 20 руб./км.", text(d.getWindow().getDecorView(), R.id.textView_inf_tarif));
		d.findViewById(R.id.button_inf).performClick();
		idle();
		awaitRequests();
		assertEquals("3", order_activity.tarif_id);
		assertEquals("Фикс", shown(R.id.order_tarif_label));
		assertEquals("Цена:218.0 руб. Раcстояние:1.0 км. \n2 мин.", shown(R.id.set_cost));
	}

	@Test
	public void orderTimeChosenInPickersIsShownAndSent() {
		launchRegistered();
		click(main, R.id.lay_address_clock);
		awaitRequests();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month passed to updateDate is zero-based, so 4 is shown as 05, and a time of 7:05 is
		// shown padded as 07:05.
		date.updateDate(2030, 4, 20);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 5);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("20.05.2030 07:05", shown(R.id.order_clock_label));
		click(main, R.id.zakaz_taxi);
		awaitRequests();
		// The order carries the time exactly as the label shows it.
		assertEquals("20.05.2030 07:05", server.orders.values().iterator().next().time);
	}

	@Test
	public void extraServicesNamedAndSurchargeAdded() {
		withDestination();
		Activity_details a = details();
		// Ticks the first three services. Their names are joined with ';' and their surcharges are
		// added to the price.
		for (int i = 0; i < 3; i++) box(a, i).performClick();
		click(a, R.id.btn_details);
		assertTrue(a.isFinishing());
		assertEquals("Детское кресло;Перевозка животных;Некурящий водитель", shown(R.id.order_details_label));
		assertEquals("Цена:374.0  руб.", shown(R.id.set_cost));
	}

	@Test
	public void checklistRowReusedForAnotherServiceShowsItsOwnState() {
		launchRegistered();
		// The chosen services are kept as text in text_details; the adapter ticks each row whose
		// name appears there.
		order_activity.text_details.setText("Детское кресло");
		list_adapter_details2 list = new list_adapter_details2(main, Arrays.asList("Детское кресло", "Некурящий водитель", "Перевозка животных"), Arrays.asList("100", "", "150"));
		View row = list.getView(0, null, null);
		assertTrue(((CheckBox) row.findViewById(R.id.checkBox_details)).isChecked());
		// The first row's view is passed back in for another service, so its tick and its
		// surcharge label must be set again rather than kept.
		row = list.getView(1, row, null);
		assertFalse(((CheckBox) row.findViewById(R.id.checkBox_details)).isChecked());
		// An empty surcharge hides the label, while "150" for the third service shows it.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.textView_doplata).getVisibility());
		row = list.getView(2, row, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.textView_doplata).getVisibility());
	}

	@Test
	public void paymentRowSaysCashOnly() {
		launchRegistered();
		click(main, R.id.lay_tip_pay);
		assertEquals("Оплата возможна только наличными", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailsReopenTickedAndUntickingAllRestoresNotChosen() {
		launchRegistered();
		Activity_details a = details();
		// Row 1 is the service with a surcharge of 150.
		box(a, 1).performClick();
		click(a, R.id.btn_details);
		assertEquals("Перевозка животных", shown(R.id.order_details_label));
		assertEquals(150, order_activity.doplata_uslug, 0);
		a = details();
		// Reopening ticks rows from the saved choice.
		assertFalse(box(a, 0).isChecked());
		assertTrue(box(a, 1).isChecked());
		box(a, 1).performClick();
		click(a, R.id.btn_details);
		// Unticking everything restores the "not chosen" label and empty options. The price
		// becomes 0.0 because no destination was set in this test.
		assertEquals("не выбрано", shown(R.id.order_details_label));
		assertEquals("", order_activity.dop_order_options);
		assertEquals("Цена:0.0  руб.", shown(R.id.set_cost));
	}

	@Test
	public void refusedTariffsAndBlockedClockAreShown() {
		// The server finds this pickup outside the service zone, so the tariff list is refused.
		launch("client_phone", "79001234567", "first_aferta", "true", "full_from_adres", "Тверская улица, 1",
				"from_lat", "55.7558", "from_lon", "37.6173");
		click(main, R.id.lay_tarif);
		awaitDialog(R.id.txtDiaMsg, "Адрес подачи вне зоны обслуживания");
		// With blockTime set, the server refuses the clock row's request.
		server.blockTime = "true";
		click(main, R.id.lay_address_clock);
		awaitRequests();
		assertEquals("Доступ Ограничен!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
