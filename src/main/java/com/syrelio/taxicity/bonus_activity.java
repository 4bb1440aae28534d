/*
 * Shows the bonus count and status text passed in the launching Intent's "bonus_count" and
 * "bonus_text" extras, and closes when the cancel button is tapped. The referral fields hold fixed
 * texts that this screen never displays.
 */
package com.syrelio.taxicity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class bonus_activity extends Activity {
	
	String referalLink = "http://test.com";
	String referalTitle = "Title";
	String referalDescription = "Description";
	
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus); 
		
		TextView tvView = (TextView)findViewById(R.id.count_bonus);
		Intent intent = getIntent();
	    // Both extras are read as Strings, so the launcher must put them as Strings.
	    String count_bonus = intent.getStringExtra("bonus_count");
	    tvView.setText(count_bonus);
	    TextView tvView_b = (TextView)findViewById(R.id.text_status_bonus);
	    String text_bonus = intent.getStringExtra("bonus_text");
	    tvView_b.setText(text_bonus);
	    findViewById(R.id.CancelBonus).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		}		
}
