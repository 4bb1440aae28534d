/*
 * Turns a list of select_citys into one button per row. Tapping a button saves that city's name,
 * id, x and y to storage through tool.saveText and into MainActivity's static fields. It then
 * refreshes MainActivity's title and finishes Activity_select_city.
 */
package com.syrelio.taxicity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.syrelio.taxicity.tools.tool;

import java.util.ArrayList;

public class Box_adapter_city extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    /**
     * objects is static, so each new adapter replaces the list seen by every instance and by
     * getBox.
     */
    static ArrayList<select_citys> objects;

    public Box_adapter_city(Context context, ArrayList<select_citys> citys_) {
        ctx = context;
        objects = citys_;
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
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;
        if (view == null) {
            // A view is inflated only when there is no recycled view to reuse.
            view = lInflater.inflate(R.layout.select_state_btn, parent, false);
        }

        select_citys p = getProduct(position);

        // заполняем кнопку названием города, позиция хранится в теге
        Button cbBuy = (Button) view.findViewById(R.id.btn_staet_city);
        cbBuy.setText(""+p.name);
        // One listener serves every row, and the tag tells it which city was tapped.
        cbBuy.setOnClickListener(myCheckChangList);
        // The tag is set on every bind because a recycled view still carries the position of its
        // previous row.
        cbBuy.setTag(position);


        return view;
    }

    // город по позиции
    select_citys getProduct(int position) {
        return ((select_citys) getItem(position));
    }

    // города с заполненным id
    static ArrayList<select_citys> getBox() {
        ArrayList<select_citys> box = new ArrayList<select_citys>();
        for (select_citys p : objects) {
            // Only cities with a non-empty id go into the returned list.
            if (!p.id.equals(""))
                box.add(p);
        }
        return box;
    }

    // обработчик нажатия на кнопку города
    View.OnClickListener myCheckChangList = new View.OnClickListener() {
        @Override
        public void onClick(View buttonView) {
            // сохраняем выбранный город

            tool.saveText(MainActivity.activ_, "city_name", getProduct((Integer) buttonView.getTag()).name);
            tool.saveText(MainActivity.activ_, "city_id", getProduct((Integer) buttonView.getTag()).id);
            tool.saveText(MainActivity.activ_, "city_x", getProduct((Integer) buttonView.getTag()).x);
            tool.saveText(MainActivity.activ_, "city_y", getProduct((Integer) buttonView.getTag()).y);

            MainActivity.name_city=getProduct((Integer) buttonView.getTag()).name;
            MainActivity.id_city=getProduct((Integer) buttonView.getTag()).id;
            MainActivity.x_city=getProduct((Integer) buttonView.getTag()).x;
            MainActivity.y_city=getProduct((Integer) buttonView.getTag()).y;

            // The title is refreshed only after all four static fields hold the new city.
            MainActivity.setTitleText_();

            // This relies on Activity_select_city.th_ being the screen that is showing.
            Activity_select_city.th_.finish();
        }
    };
}
