/*
 * Shows an invite screen: it displays a count handed over by the caller in the "referal_count"
 * extra and builds a store link from the app's own package name. It then wires six share buttons,
 * each opening an SMS composer, web share page or messenger through an ACTION_VIEW intent that
 * carries the link and, for most targets, the shared description. The link lives in a static field
 * assigned in onCreate, so every click handler reads the value set there.
 */
package com.syrelio.taxicity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class referal_activity extends Activity {
	/**
	 * Assigned in onCreate and null until an instance has been created; shared by all the click
	 * handlers below.
	 */
	public static String  silka_referal;
	/**
	 * Static text sent as the message body by the SMS, OK, WhatsApp and Viber buttons and as the
	 * description by VK.
	 */
	public static String referalDescription = "Заказывй такси, как Я. Загрузи приложение для андройд " +" по запросу в Google Play Market ";
	/**
	 * Read only by the VK share URL.
	 */
	String referalTitle = "Для заказа такси";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_send);
		this.setTitle("Пригласить друзей");
		
		TextView tvView = (TextView)findViewById(R.id.count_friend);
		Intent i= getIntent();
		String count_referal= i.getStringExtra("referal_count");
		tvView.setText(count_referal);
		
		silka_referal = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
		
		findViewById(R.id.share_sms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The SMS body is the description, a line break, then the store link and, after a
				// space, the client phone.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")).putExtra("sms_body", referalDescription +"\n"+ silka_referal + " " + MainActivity.client_phone));
			}
		});
		findViewById(R.id.share_vk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The link is URL-encoded so its own ':', '/', '?' and '=' do not merge into
					// the outer query; title and description are appended as they are. UTF-8
					// support is required of every Java platform, so the catch is only there
					// because encode declares the checked exception.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vk.com/share.php?url="+ URLEncoder.encode(silka_referal, "utf-8") + "&title=" + referalTitle + "&description=" + referalDescription)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.share_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The Odnoklassniki share page takes the encoded link in st._surl and the
					// description in st.comments.
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.odnoklassniki.ru/dk?st.cmd=addShare&st.s=1&st._surl="+URLEncoder.encode(silka_referal,"utf-8") + "&st.comments="+referalDescription)));
				} catch (UnsupportedEncodingException e) {
				}
			}
		});
		findViewById(R.id.share_fb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The Facebook sharer receives only the encoded link, without the description.
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.facebook.com/sharer/sharer.php?u="+URLEncoder.encode(silka_referal,"utf-8"))));
				} catch (UnsupportedEncodingException e) {
				}
			}
		});
		findViewById(R.id.share_wapp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("whatsapp://send?text="+referalDescription + " " + URLEncoder.encode(silka_referal,"utf-8"))));
				} catch (UnsupportedEncodingException e) {
				}
			}
		});
		findViewById(R.id.share_viber).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("viber://forward?text="+referalDescription+ " " + URLEncoder.encode(silka_referal,"utf-8"))));
				} catch (UnsupportedEncodingException e) {
				}
			}
		});
	}

}
