/*
 * Card form screen. It turns the entered card into a token through AlbaService, then starts a
 * first recurrent payment of the amount received in the intent. On success it keeps the payment id
 * and email in MainActivity statics and sends get_3dautoriz to the server through RequestTask. The
 * unlink button instead sends get_cancel_3dautoriz for order_activity.pay_order_id. Payment
 * failures are shown through order_activity.task.
 */
package com.syrelio.taxicity.paypost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.taxicity.MainActivity;
import com.syrelio.taxicity.R;
import com.syrelio.taxicity.RequestTask;
import com.syrelio.taxicity.order_activity;

import ru.dorvotix.alba.AlbaService;
import ru.dorvotix.alba.AlbaTemporaryError;
import ru.dorvotix.alba.CommissionMode;
import ru.dorvotix.alba.InitTestType;
import ru.dorvotix.alba.RecurrentPeriodType;
import ru.dorvotix.alba.RecurrentType;

/**
 * Links a bank card: a first recurrent payment of COST made through the payment service, whose id
 * the server then confirms with get_3dautoriz. While a card is linked it can be unlinked here.
 */
public class CardActivity extends Activity implements OnClickListener {

	EditText card_number, card_month, card_year, card_cvc, card_email;
	Button Button_pay, Button_unlink;
	/**
	 * The amount string from the COST extra, passed to the payment service unchanged.
	 */
	String cost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		// RequestTask finishes the screen through these when the server answers.
		order_activity.resultActiv = this;
		order_activity.activ_card = this;

		Intent intent = getIntent();
		cost = intent.getStringExtra("COST");
		((TextView) findViewById(R.id.card_name)).setText(intent.getStringExtra("NAME"));
		((TextView) findViewById(R.id.card_cost)).setText("Сумма: " + cost + " руб.");
		card_number = (EditText) findViewById(R.id.card_number);
		card_month = (EditText) findViewById(R.id.card_month);
		card_year = (EditText) findViewById(R.id.card_year);
		card_cvc = (EditText) findViewById(R.id.card_cvc);
		card_email = (EditText) findViewById(R.id.card_email);
		Button_pay = (Button) findViewById(R.id.card_pay);
		Button_pay.setOnClickListener(this);
		Button_unlink = (Button) findViewById(R.id.card_unlink);
		// Hidden by default; it is shown only when the check below finds a linked card.
		Button_unlink.setOnClickListener(this);
		// A linked card is an id longer than 2 characters, as in order_activity.
		if (order_activity.pay_order_id.length() > 2) {
			Button_unlink.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Unlink is handled first and returns, so every other click on this listener counts as the
		// pay button.
		if (v == Button_unlink) {
			RequestTask.sendGet_2("get_cancel_3dautoriz?", "pay_order_id=" + order_activity.pay_order_id
					+ "&telefon=" + MainActivity.client_phone, "get_cancel_3dautoriz", true);
			return;
		}
		String email = card_email.getText().toString();
		try {
			AlbaService alba = new AlbaService();
			// The card fields are passed as typed, as strings; the token is then the only card
			// data given to the payment call.
			String token = alba.createCardToken(card_number.getText().toString(), card_month.getText().toString(),
					card_year.getText().toString(), card_cvc.getText().toString());
			// The recurrent payment is started with FIRST, BY_REQUEST, PARTNER and NONE, as they
			// stand.
			String pay_id = alba.initRecurrentPayment(token, cost, email, RecurrentType.FIRST,
					RecurrentPeriodType.BY_REQUEST, CommissionMode.PARTNER, InitTestType.NONE);
			// A null id means no payment was started: the user is told the card was not linked,
			// and no server request is sent.
			if (pay_id == null) {
				order_activity.task("Оплата не прошла, карта не привязана");
			} else {
				// The id and email are kept in MainActivity statics, where other code can read
				// them after the server's answer.
				MainActivity.for_save_pay_id_order_recur = pay_id;
				MainActivity.email_order_recur = email;
				RequestTask.sendGet_2("get_3dautoriz?", "pay_order_id=" + pay_id + "&telefon="
						+ MainActivity.client_phone + "&email=" + email, "get_3dautoriz", true);
			}
		} catch (AlbaTemporaryError e) {
			// Only AlbaTemporaryError is caught here, and its message is shown to the user
			// unchanged.
			order_activity.task(e.getMessage());
		}
	}
}
