/*
 * Exercises the items of the main screen's tools popup against the test TaxiServer inherited from
 * AppTest. The items covered are the support mail sent over SMTP, card linking and unlinking gated
 * by AlbaService approval, the bonus count, the order history used as a new pickup, and the invite
 * screen's share links. Each test seeds server state such as orders, clients, cards or serviceId
 * before launching. It then picks an item through menu(), waits out the requests it starts and
 * reads the screen that open() returns.
 */
package com.syrelio.taxicity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.syrelio.taxicity.paypost.CardActivity;
import com.syrelio.taxicity.server.TaxiServer;
import com.syrelio.taxicity.tools.tool;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dorvotix.alba.AlbaService;

public class MenuTest extends AppTest {
	/**
	 * The registered client's phone. The mail subject, the server.cards key and the SMS share text
	 * are all asserted against it, so it has to be the phone that launchRegistered saves.
	 */
	static final String PHONE = "79001234567";

	@After
	public void refuseAgain() {
		// Approval is static state in AlbaService, so it is switched off after every test;
		// otherwise a test that approved a payment would make the next test's first card attempt
		// succeed.
		AlbaService.setApproved(false);
	}

	/** Taps the menu button, then the item in the popup that showPopupMenu has shown. */
	private void menu(int item) {
		click(main, R.id.button_tools);
		// The popup opens in a window of its own, and the last window view is taken as that newest
		// popup.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		ListView list = listIn(windows.get(windows.size() - 1));
		for (int i = 0; i < list.getCount(); i++)
			if (((MenuItem) list.getItemAtPosition(i)).getItemId() == item) list.performItemClick(null, i, i);
		// Runs the work the click posted, such as starting the chosen screen, before the caller
		// looks for it.
		idle();
	}

	/**
	 * Depth-first search that returns the first ListView found under v, or null if there is none.
	 */
	private static ListView listIn(View v) {
		if (v instanceof ListView) return (ListView) v;
		// The instanceof check sits in the loop condition, so a leaf view that is not a ListView
		// ends the loop at once and yields null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listIn(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	private static String shown(Activity a, int id) {
		// Reads from the activity's own decor view, so text in that screen's window is found
		// rather than text in main.
		return text(a.getWindow().getDecorView(), id);
	}

	private void serverOrder(String from) {
		TaxiServer.Order o = new TaxiServer.Order();
		// Ids follow the server map's size, so three calls give 1001, 1002 and 1003, and later
		// orders such as the one placed by the app do not clash.
		o.id = String.valueOf(1001 + server.orders.size());
		o.phone = PHONE;
		o.from = from;
		o.to = o.tariff = o.pay = "";
		// State 4 is the finished trip, as OrderFlowTest's rateTrip uses it. With a cost of 500 it
		// is what gives the 50 bonuses checked in bonusScreenShowsCountAndText.
		o.state = 4;
		o.cost = 500;
		server.orders.put(o.id, o);
	}

	@Test
	public void supportMailIsSentBySmtp() throws Exception {
		// Port 0 lets GreenMail take any free port; the port is read back through
		// getSmtp().getPort() for the second send.
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		mail.start();
		try {
			MailSenderClass.mailhost = "127.0.0.1";
			// The mail account the app sends from is created on the test server with the app's own
			// credentials, so the SMTP login succeeds.
			mail.setUser(MainActivity.im_mail, MainActivity.im_password);
			launchRegistered();
			menu(R.id.send_mail);
			Mail_send screen = open(Mail_send.class);
			((EditText) screen.findViewById(R.id.editTextMessage)).setText("Водитель был вежлив");
			// A port is bound and released at once, so the first send goes to a port known to have
			// no listener and must fail.
			try (ServerSocket closed = new ServerSocket(0)) {
				MailSenderClass.port = String.valueOf(closed.getLocalPort()); // no mail server there once closed
			}
			click(screen, R.id.buttonSend);
			awaitToast("Ошибка отправки сообщения!");
			// The progress dialog has to close before the failure state is checked.
			await(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Ошибка отправки сообщения!", ShadowToast.getTextOfLatestToast());
			// A failed send leaves the screen open so that the same message can be sent again.
			assertFalse(screen.isFinishing());
			MailSenderClass.port = String.valueOf(mail.getSmtp().getPort());
			click(screen, R.id.buttonSend);
			awaitToast("Отправка завершена!!!");
			// Only one message is expected: the failed attempt delivered nothing.
			MimeMessage m = mail.getReceivedMessages()[0];
			assertEquals(MainActivity.im_mail, m.getFrom()[0].toString());
			assertEquals(MainActivity.where_mail, m.getAllRecipients()[0].toString());
			assertEquals(PHONE, m.getSubject());
			// The body is decoded from its transfer encoding and read as UTF-8 so that the
			// Cyrillic text compares equal.
			assertEquals("Водитель был вежлив", new String(MimeUtility.decode(m.getRawInputStream(), m.getEncoding()).readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(screen.isFinishing());
		} finally {
			mail.stop();
		}
	}

	/**
	 * The menu item sends a request first (registration can be refused by the server's serviceId),
	 * so the requests are awaited before CardActivity is looked for.
	 */
	private CardActivity cardScreen() {
		menu(R.id.send_pay);
		awaitRequests();
		return open(CardActivity.class);
	}

	@Test
	public void cardIsLinkedOnlyWhenPaymentApprovedAndUnlinked() {
		// An unregistered client gets a toast and the registration prompt instead of the card
		// screen.
		launch();
		menu(R.id.send_pay);
		assertEquals("Для регистрации карты, необходима регистрация первичных данных", ShadowToast.getTextOfLatestToast());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk_register));

		launchRegistered();
		CardActivity card = cardScreen();
		assertEquals("Регистрация карты", shown(card, R.id.card_name));
		assertEquals("Сумма: 1 руб.", shown(card, R.id.card_cost));
		int[] ids = {R.id.card_number, R.id.card_month, R.id.card_year, R.id.card_cvc, R.id.card_email};
		String[] typed = {"4111111111111111", "12", "2030", "123", "ivan@mail.example"};
		for (int k = 0; k < ids.length; k++) ((EditText) card.findViewById(ids[k])).setText(typed[k]);
		click(card, R.id.card_pay);
		// Approval is still off from refuseAgain, so the filled-in card is refused and nothing
		// reaches server.cards.
		assertEquals("Оплата не прошла, карта не привязана", ShadowToast.getTextOfLatestToast());
		assertTrue(server.cards.isEmpty());

		// The same card fields are submitted again, now with approval on.
		AlbaService.setApproved(true);
		click(card, R.id.card_pay);
		awaitDialog(R.id.txtDiaMsg, "Карта Успешно Привязана!");
		assertTrue(card.isFinishing());
		String payId = server.cards.get(PHONE);
		// The id the server keeps for the linked card is also saved locally under pay_order_id.
		assertEquals(payId, tool.loadText(main, "pay_order_id"));

		// With a card linked, the reopened screen unlinks it. Unlinking clears both the server
		// entry and the local id, so the local value becomes an empty string.
		card = cardScreen();
		click(card, R.id.card_unlink);
		awaitDialog(R.id.txtDiaMsg, "Ваша карта успешно отвязанна!");
		assertTrue(server.cards.isEmpty());
		assertEquals("", tool.loadText(main, "pay_order_id"));
		assertTrue(card.isFinishing());
	}

	@Test
	public void cardRegistrationClosedAndCardRefusedAreShown() {
		launchRegistered();
		// With serviceId "2" the menu item is refused outright; "1" opens the card screen again.
		server.serviceId = "2";
		menu(R.id.send_pay);
		awaitDialog(R.id.txtDiaMsg, "Регистрация карт временно приостановлена");

		server.serviceId = "1";
		CardActivity card = cardScreen();
		// A pending payment id and the command are set, and an answer with code "1" is fed
		// straight into RequestTask's JSON handler, as if the server had refused the card.
		MainActivity.for_save_pay_id_order_recur = "p-1";
		RequestTask.command_ = "get_3dautoriz";
		RequestTask.get_JSOn("{\"code\":\"1\",\"info\":\"Card refused\",\"result\":{}}");
		awaitDialog(R.id.txtDiaMsg, "Произошло отклонение по привязке карты");
		// The refusal clears the pending id as well as the saved one, and it closes the card
		// screen.
		assertEquals("", MainActivity.for_save_pay_id_order_recur);
		assertEquals("", tool.loadText(main, "pay_order_id"));
		assertTrue(card.isFinishing());
	}

	@Test
	public void bonusScreenShowsCountAndText() {
		// One finished order costing 500 gives 50 bonuses, that is 10% of its cost, as the status
		// text states.
		serverOrder("Промышленная улица, 4");
		launchRegistered();
		menu(R.id.zapros_bonus);
		awaitRequests();
		bonus_activity b = open(bonus_activity.class);
		assertEquals("50", shown(b, R.id.count_bonus));
		assertTrue(shown(b, R.id.text_status_bonus).startsWith("10% стоимости"));
	}

	/** Opens the history of today and confirms its row. */
	private history_order pickHistory(int row) {
		menu(R.id.history_order);
		// The first entry of the period dialog is the one that lists today's orders.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		awaitRequests();
		history_order h = open(history_order.class);
		ListView list = h.findViewById(R.id.report_list);
		// The row's child view is passed along with its position, so the click behaves like a tap
		// on that row.
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
		// Confirming the row copies its address into the order screen's pickup and closes the
		// history.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return h;
	}

	@Test
	public void historyRowBecomesThePickup() {
		serverOrder("улица Калинина, 8");
		launchRegistered();
		history_order h = pickHistory(0);
		assertEquals("улица Калинина, 8", order_activity.text_from_adres.getText().toString());
		assertEquals("улица Калинина", order_activity.from_street);
		assertEquals("8", order_activity.from_house);
		assertTrue(h.isFinishing());
	}

	@Test
	public void historyAddressSplitsIntoStreetHouseAndHousing() {
		// One address for each split rule: a comma before the house number and a housing in angle
		// brackets, a comma with no housing, and no comma at all.
		serverOrder("проспект Стачек, 47 <2>");
		serverOrder("Нарвский проспект, 11");
		serverOrder("Пулковское шоссе");
		launchRegistered();
		pickHistory(0);
		assertEquals("проспект Стачек", order_activity.from_street);
		assertEquals("47", order_activity.from_house);
		assertEquals("2", order_activity.from_housing);
		// The history is reopened for every pick, and each later row holds the next seeded order.
		pickHistory(1);
		assertEquals("Нарвский проспект", order_activity.from_street);
		assertEquals("11", order_activity.from_house);
		assertEquals("", order_activity.from_housing);
		pickHistory(2); // no comma: all street
		assertEquals("Пулковское шоссе", order_activity.from_street);
		assertEquals("", order_activity.from_house);
	}

	@Test
	public void inviteScreenShowsCountAndSharesStoreLink() {
		// A client entry whose value is PHONE is counted as one friend invited by this client.
		server.clients.put("79005550000", PHONE);
		launchRegistered();
		menu(R.id.ref_seti);
		awaitRequests();
		referal_activity r = open(referal_activity.class);
		assertEquals("1", shown(r, R.id.count_friend));
		String link = "https://play.google.com/store/apps/details?id=com.syrelio.taxicity";
		// Each share button must start an ACTION_VIEW intent that carries the store link.
		for (int id : new int[] {R.id.share_sms, R.id.share_vk, R.id.share_ok, R.id.share_fb, R.id.share_wapp, R.id.share_viber}) {
			click(r, id);
			Intent i = shadowOf(r).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			// SMS puts its text in the sms_body extra together with the client's phone after a
			// space. The other buttons put the link in the data URI, which is decoded before it is
			// searched.
			String sent = id == R.id.share_sms ? i.getStringExtra("sms_body") : Uri.decode(i.getDataString());
			assertTrue(sent, sent.contains(id == R.id.share_sms ? link + " " + PHONE : link));
		}
	}
}
