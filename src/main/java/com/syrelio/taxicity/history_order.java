/*
 * Lists past orders from seven parallel string lists in the Intent extras "list1" to "list7",
 * drawn by listOrderAdapter at text size 21. Tapping a row asks for confirmation. On yes, the
 * row's order_name text becomes the pickup address in order_activity and is split into street,
 * house and housing; pricing is then reset and the screen closes. activ_ holds this activity as
 * the dialog context.
 */
package com.syrelio.taxicity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class history_order extends Activity{
	
	static Activity activ_;
	int clickedPos;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_dialog); 
		ListView lv = (ListView)findViewById(R.id.report_list);
		lv.setAdapter(new listOrderAdapter(this,getIntent().getStringArrayListExtra("list1"),getIntent().getStringArrayListExtra("list2"),getIntent().getStringArrayListExtra("list3"),getIntent().getStringArrayListExtra("list4")
				,getIntent().getStringArrayListExtra("list5"),getIntent().getStringArrayListExtra("list6"),getIntent().getStringArrayListExtra("list7") ,21));
		Button buttonOK_report = (Button) findViewById(R.id.buttonOK_report);
		buttonOK_report.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();	
			}});
		activ_ = this;
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
		
		// ArrayAdapter ids equal positions, so this reads list1 at the tapped row. Its entries
		// must parse as integers, since this runs outside the try.
		clickedPos = Integer.parseInt(getIntent().getStringArrayListExtra("list1").get((int) id));
		try{
		final TextView t = (TextView)view.findViewById(R.id.order_name);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activ_);			
		builder.setMessage("@").setCancelable(false)
		.setMessage(
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd - "+t.getText().toString()
		)
		.setPositiveButton("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				order_activity.text_from_adres.setText(t.getText().toString());
				// Text is expected as "street, house" optionally followed by "<housing>"; text
				// without a comma is all street, with no house.
				int index = (t.getText().toString() + ",").indexOf(",");
				order_activity.from_street = t.getText().toString().substring(0, index);
				int index_pos = t.getText().toString().indexOf("<");
				// A '<' after the first comma marks a housing. "Lenina, 5 <2>" gives street
				// "Lenina", house "5" and housing "2".
				if(index_pos>index){
					 order_activity.from_house = t.getText().toString().substring(index+1,index_pos).trim();
					 // Takes the text between '<' and the first '>' (or the end) as the housing.
					 order_activity.from_housing = t.getText().toString().substring(index_pos+1,(t.getText().toString() + ">").indexOf(">")).trim();
					}else{
						int index_l = t.getText().toString().length();
						// Math.min keeps the start in range when there is no comma. "Lenina" gives
						// index 6 and an empty house.
						order_activity.from_house = t.getText().toString().substring(Math.min(index+1,index_l),index_l).trim();
						order_activity.from_housing = "";
					}
				// Earlier cost, surcharge and detail text are cleared so none carry over to the
				// new pickup address.
				order_activity.order_cost=0;
				order_activity.doplata_uslug	= 0;
				order_activity.text_details.setText("");
				order_activity.text_cost.setText("");
	  			dialog.cancel();
				finish();
		}})
    	 .setNegativeButton("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",null);
		AlertDialog alert = builder.create();
		alert.show();

		}catch (Exception e1) {e1.printStackTrace(); }	
		 }
	});

}
}
