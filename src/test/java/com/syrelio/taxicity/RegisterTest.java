/*
 * Walks through registration from the order button: name and phone, the SMS code, then login. It
 * checks the SendCode button's rules for the phone and name lengths and the refusals that save
 * nothing. The test server keeps the code it sent in smsCodes, and the app fills the four-digit
 * code field with it.
 */
package com.syrelio.taxicity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.syrelio.taxicity.tools.tool;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {
	static final String PHONE = "79001234567";
	/**
	 * The registration screen opened by openRegister; each test calls that first.
	 */
	register_activity reg;

	/** No phone saved: the order button brings the registration prompt, whose button opens register_activity. */
	private void openRegister() {
		// No client_phone is saved, so the order button shows the registration prompt instead of
		// ordering.
		launch("first_aferta", "true", "full_from_adres", "Промышленная улица, 4", "from_lat", "59.9002", "from_lon", "30.2675");
		click(main, R.id.zakaz_taxi);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk_register).performClick();
		reg = open(register_activity.class);
	}

	private void type(int id, String s) {
		((EditText) reg.findViewById(id)).setText(s);
	}

	private boolean sendCodeShown() {
		return reg.findViewById(R.id.SendCode_).getVisibility() == View.VISIBLE;
	}

	/** Name and phone typed, SendCode tapped: the SMS code arrives in the code field. */
	private void sendCode() {
		type(R.id.Name_phone, "Иван");
		type(R.id.Phone, PHONE);
		click(reg, R.id.SendCode_);
		// Waits until the code field holds four characters, then checks that they are the code the
		// server sent.
		await(() -> text(reg.getWindow().getDecorView(), R.id.Pas_sword_).length() == 4);
		assertEquals(server.smsCodes.get(PHONE), text(reg.getWindow().getDecorView(), R.id.Pas_sword_));
	}

	@Test
	public void registerFromTheOrderButton() {
		openRegister();
		sendCode();
		click(reg, R.id.Login);
		awaitDialog(R.id.txtDiaMsg, "Вы зарегистрированы!");
		assertTrue(reg.isFinishing());
		assertEquals(PHONE, tool.loadText(main, "client_phone"));
		assertEquals("Иван", tool.loadText(main, "client_name"));
		assertTrue(server.clients.containsKey(PHONE));
	}

	@Test
	public void sendCodeShowsForElevenDigitPhoneAndNameOfThreeLettersTypedInEitherOrder() {
		openRegister();
		type(R.id.Name_phone, "Иван");
		// Ten digits are too few; the button appears only with exactly eleven digits and a name of
		// at least three letters.
		type(R.id.Phone, "7900123456");
		assertTrue(!sendCodeShown());
		type(R.id.Phone, PHONE); // phone typed last: TextWatcherP
		assertTrue(sendCodeShown());
		// Twelve digits hide the button again.
		type(R.id.Phone, PHONE + "8");
		assertTrue(!sendCodeShown());
		// The name is cleared before the phone is set, so the name's own watcher is the one that
		// shows the button.
		type(R.id.Name_phone, "");
		type(R.id.Phone, PHONE);
		type(R.id.Name_phone, "Ив");
		assertTrue(!sendCodeShown());
		type(R.id.Name_phone, "Ивн"); // name typed last
		assertTrue(sendCodeShown());
	}

	@Test
	public void emptyNameShortPhoneAndWrongCodeAreRefused() {
		openRegister();
		sendCode();
		type(R.id.Name_phone, "");
		click(reg, R.id.Login);
		assertEquals("Введите ваше имя", ShadowToast.getTextOfLatestToast());
		type(R.id.Name_phone, "Иван");
		type(R.id.Phone, "7900123");
		click(reg, R.id.Login);
		assertEquals("Введите корректный телефон", ShadowToast.getTextOfLatestToast());
		type(R.id.Phone, PHONE);
		// A code other than the one sent must be refused, with no client saved on either side.
		type(R.id.Pas_sword_, "0000");
		click(reg, R.id.Login);
		await(() -> {
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			return a != null && "Не верный пин код!".equals(String.valueOf(shadowOf(a).getMessage()));
		});
		assertTrue(server.clients.isEmpty());
		assertNotEquals(PHONE, tool.loadText(main, "client_phone"));
	}
}
