/*
 * Shows a list of cities built from four parallel string lists passed in the launching intent. The
 * back key is blocked, so the screen closes only when Box_adapter_city's click handler finishes it
 * through the static th_.
 */
package com.syrelio.taxicity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.ArrayList;

public class Activity_select_city extends Activity {

    Box_adapter_city boxAdapter;
    static String str = "";
    static Activity th_;

    ArrayList<String> listBuffer1_ = new ArrayList<String>();
    ArrayList<String> listBuffer2_ = new ArrayList<String>();
    ArrayList<String> listBuffer3_ = new ArrayList<String>();
    ArrayList<String> listBuffer4_ = new ArrayList<String>();

    ArrayList<select_citys> cityss = new ArrayList<select_citys>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_select_state_city);
        // th_ is static so the adapter's click handler can finish this screen.
        th_ = this;
        th_.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd.");


        // All four lists are indexed by list1's positions, so each must be at least as long as
        // list1.
        listBuffer1_= getIntent().getStringArrayListExtra("list1");
        listBuffer2_= getIntent().getStringArrayListExtra("list2");
        listBuffer3_= getIntent().getStringArrayListExtra("list3");
        listBuffer4_= getIntent().getStringArrayListExtra("list4");

        fillData();

        boxAdapter = new Box_adapter_city(this, cityss);

        // настраиваем список
        ListView lvMain = (ListView) findViewById(R.id.select_city_list);
        lvMain.setAdapter(boxAdapter);
    }


    // генерируем данные для адаптера, пропуская города без id
    void fillData() {


        for (int i=0; i<=listBuffer1_.size()-1; i++) {
            // Example: if entry 2 of list2 is "", city 2 is left out, and the rest keep their
            // relative order.
            if (!listBuffer2_.get(i).toString().equals("")) {

                // The list2 value goes first into select_citys, followed by the list1, list3 and
                // list4 values.
                cityss.add(new select_citys(listBuffer2_.get(i).toString(), listBuffer1_.get(i).toString(), listBuffer3_.get(i).toString(), listBuffer4_.get(i).toString()));

            }
        }
    }



    // выход по кнопке "назад" запрещен, город нужно выбрать
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, is consumed.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


}
