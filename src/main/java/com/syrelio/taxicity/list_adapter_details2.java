/*
 * Draws checkbox rows of extra services: names from objects, surcharge amounts from objects2. A
 * row starts checked when its name exactly matches one of the ';'-separated entries in
 * order_activity.text_details. The state is rebuilt from that text on each call, not kept per row.
 */
package com.syrelio.taxicity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

public class list_adapter_details2 extends ArrayAdapter<String> {
	private final List<String> values;
	private final List<String> values2;
	Context context;
	private final LayoutInflater lInflater;
	public list_adapter_details2(Context context,List<String> objects,List<String> objects2 ) {
			super(context,  R.layout.details_btn, R.id.checkBox_details, objects);
			this.values = objects;
			this.values2 = objects2;
			this.context = context;
			lInflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	   }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View view = convertView;
		if (view == null) {
		    view = lInflater.inflate(R.layout.details_btn, parent, false); 
		}
		((CheckBox) view.findViewById(R.id.checkBox_details)).setText(values.get(position));
		// A surcharge that is empty or "0" hides the amount; any other shows it.
		if (values2.get(position).equals("") || (values2.get(position).equals("0")) ){
			 ((TextView) view.findViewById(R.id.textView_doplata)).setVisibility(view.INVISIBLE);
		}else{
			((TextView) view.findViewById(R.id.textView_doplata)).setVisibility(view.VISIBLE);
			((TextView) view.findViewById(R.id.textView_doplata)).setText("+"+values2.get(position)+" \ufffd\ufffd\ufffd. ");}
		 
		 // The cast needs text_details to hold a plain String.
		 String str = (String) (order_activity.text_details.getText());
		 ((CheckBox) view.findViewById(R.id.checkBox_details)).setChecked(false);
			
			// When the details text equals one fixed string, no row is checked. Entries are not
			// trimmed, so "A; B" does not match a row named "B".
			if (!str.equals("\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")) {
			   String[] s = str.split(";");
			   for (int g=0; g<s.length; g++){
				   if (s[g].equals(values.get(position))) ((CheckBox) view.findViewById(R.id.checkBox_details)).setChecked(true);
			   }
			}
		 
		return view;
		}
	
 	}
