package com.syrelio.taxicity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter that shows one checkbox per extra service with its surcharge; a tick sets the
 * product's box.
 */
public class BoxAdapter extends BaseAdapter {
    /**
     * The adapter reads and writes the products in this list, so ticks show up in the caller's own
     * Product objects.
     */
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Product> objects;

    public BoxAdapter(Context context, ArrayList<Product> products) {
        ctx = context;
        objects = products;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The id is the row position, not a property of the product.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.details_btn, parent, false);
        }

        Product p = getProduct(position);

        ((TextView) view.findViewById(R.id.textView_doplata)).setText(p.price > 0 ? "+" + p.price + " руб." : "");
        CheckBox cbBuy = (CheckBox) view.findViewById(R.id.checkBox_details);
        cbBuy.setText(p.name);
        // setChecked below fires this listener too; it only writes back the product's current box
        // value.
        cbBuy.setOnCheckedChangeListener(myCheckChangList);
        // The tag is set before the tick, so a recycled row's listener marks the right product.
        cbBuy.setTag(position);
        cbBuy.setChecked(p.box);
        return view;
    }

    // услуга по позиции
    Product getProduct(int position) {
        return ((Product) getItem(position));
    }

    // отмеченные услуги
    ArrayList<Product> getBox() {
        // Returns a new list of the ticked products in list order; it is empty when none is
        // ticked.
        ArrayList<Product> box = new ArrayList<Product>();
        for (Product p : objects) {
            if (p.box)
                box.add(p);
        }
        return box;
    }

    // обработчик для чекбоксов
    CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is the row position that getView set last on this checkbox.
            getProduct((Integer) buttonView.getTag()).box = isChecked;
        }
    };
}
