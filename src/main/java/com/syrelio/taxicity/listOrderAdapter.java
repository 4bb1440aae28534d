/*
 * Draws order rows in say_order_btn from seven parallel lists. The count comes from the first
 * list, which is not displayed, and lists two to seven must cover every position. Row height and
 * the name, address and price sizes follow textSize. Optional fields hide with INVISIBLE, so each
 * row keeps its layout space.
 */
package com.syrelio.taxicity;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class listOrderAdapter extends ArrayAdapter<String> {
	private final List<String> values;
	private final List<String> values2;
	private final List<String> values3;
	private final List<String> values4;
	private final List<String> values5;
	private final List<String> values6;
	private final List<String> values7;
	
	Context context;
	private int textSize;
	private final LayoutInflater lInflater;
	public listOrderAdapter(Context context,List<String> objects,List<String> objects2,List<String> objects3,List<String> objects4,List<String> objects5,List<String> objects6,List<String> objects7,int textSize ) {
			super(context,  R.layout.say_order_btn, R.id.order_name, objects);
			this.values = objects;
			this.values2 = objects2;
			this.values3 = objects3;
			this.values4 = objects4;
			this.values5 = objects5;
			this.values6 = objects6;
			this.values7 = objects7;
			this.textSize = textSize;
			this.context = context;
			lInflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	   }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		View view = convertView;
		if (view == null) {
		    view = lInflater.inflate(R.layout.say_order_btn, parent, false); 
		}	
		ViewGroup viewGr_ = (ViewGroup) view.findViewById(R.id.orderLayout);	  
		  ViewGroup.LayoutParams params = viewGr_.getLayoutParams();
            // Height is textSize × 50/7 dp; at size 21 that is 150 dp.
            params.height  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize*(float)(50/(float)7),context.getResources().getDisplayMetrics());
	      viewGr_.setLayoutParams(params);
		// An empty name still overwrites the old text of a recycled row.
		if (values2.get(position).length()>0) ((TextView) view.findViewById(R.id.order_name)).setText(values2.get(position));
		else ((TextView) view.findViewById(R.id.order_name)).setText("");
		// An empty second address hides its view without collapsing the row.
		if (values3.get(position).length()>0){
			((TextView) view.findViewById(R.id.order_where)).setText(values3.get(position));
			((TextView) view.findViewById(R.id.order_where)).setVisibility(view.VISIBLE);
		 }else {
			  ((TextView) view.findViewById(R.id.order_where)).setVisibility(view.INVISIBLE);
		 }
		((TextView) view.findViewById(R.id.order_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		((TextView) view.findViewById(R.id.order_where)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// The tariff label and value are shown or hidden together.
		if (values4.get(position).length()>0){
			 ((TextView) view.findViewById(R.id.order_tariff_label)).setVisibility(view.VISIBLE);
			 ((TextView) view.findViewById(R.id.order_tariff)).setVisibility(view.VISIBLE);
			 ((TextView) view.findViewById(R.id.order_tariff)).setText(values4.get(position));
		 }else {
			 ((TextView) view.findViewById(R.id.order_tariff_label)).setVisibility(view.INVISIBLE);
			 ((TextView) view.findViewById(R.id.order_tariff)).setVisibility(view.INVISIBLE);
		 }
		 ((TextView) view.findViewById(R.id.order_price)).setText(values5.get(position)+" \ufffd\ufffd\ufffd.");
		 ((TextView) view.findViewById(R.id.order_price)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		 // Only the exact string "1" picks the first label; anything else gets the second.
		 if(values6.get(position).equals("1")){
			 ((TextView) view.findViewById(R.id.order_rast)).setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		 }else ((TextView) view.findViewById(R.id.order_rast)).setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		 ((TextView) view.findViewById(R.id.order_class)).setText(values7.get(position)); 
		return view;
		}
	
 	}
