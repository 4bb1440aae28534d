/*
 * ArrayAdapter over three parallel string lists drawn in line_two_param rows. objects goes in
 * Text_1 at textSize sp, objects2 in Text_2 at 16 sp, and objects0 in text_num. The item count
 * comes from objects, so the other two lists must be at least as long. Recycled rows are reused,
 * and every field is rewritten on each call.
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

public class listAutoAdapter extends ArrayAdapter<String> {
	private final List<String> values;
	private final List<String> values2;
	private final List<String> values0;
	
	Context context;
	private int textSize;
	private final LayoutInflater lInflater;
		public listAutoAdapter(Context context,List<String> objects0,List<String> objects,List<String> objects2,int textSize) {
			super(context, R.layout.line_two_param, R.id.Text_1, objects);
			this.values = objects;
			this.values2 = objects2;
			this.values0 = objects0;
			this.textSize = textSize;
			this.context = context;
			lInflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	   }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
	    view = lInflater.inflate(R.layout.line_two_param, parent, false); }
		((TextView) view.findViewById(R.id.Text_1)).setText(values.get(position));
		((TextView) view.findViewById(R.id.Text_1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		((TextView) view.findViewById(R.id.Text_2)).setText(values2.get(position));
		((TextView) view.findViewById(R.id.text_num)).setText(values0.get(position));
		((TextView) view.findViewById(R.id.Text_2)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);	
		return view;
		}
	
 	}
