/*
 * Shows a checklist of extra order options built from two parallel string lists passed in the
 * launching intent, one holding names and one holding prices. Options whose names already appear
 * in order_activity's details text start checked. Pressing the button collects the checked items,
 * sums their prices and writes the result back into order_activity's static fields and text views,
 * then closes the screen. All exchange with the order screen goes through those static members, so
 * order_activity must be set up before this screen opens.
 */
package com.syrelio.taxicity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class Activity_details extends Activity implements View.OnClickListener {

    BoxAdapter boxAdapter;
    static String str = "";
    static Activity th_;
    ArrayList<String> listBuffer1_ = new ArrayList<String>();
    ArrayList<String> listBuffer2_ = new ArrayList<String>();


    ArrayList<Product> products = new ArrayList<Product>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dop_details);
        th_ = this;
        Button btn_true = (Button) findViewById(R.id.btn_details);
        btn_true.setOnClickListener(this);


        // list1 and list2 are parallel: entry i of list2 is the price of entry i of list1, so
        // fillData needs list2 to be at least as long as list1.
        listBuffer1_= getIntent().getStringArrayListExtra("list1");
        listBuffer2_= getIntent().getStringArrayListExtra("list2");

        fillData();

        boxAdapter = new BoxAdapter(this, products);

        // настраиваем список
        ListView lvMain = (ListView) findViewById(R.id.detail_list);
        lvMain.setAdapter(boxAdapter);
    }

    // генерируем данные для адаптера
    void fillData() {
        String[] s = null;
        String str=(String) order_activity.text_details.getText();
        // The placeholder "не выбрано" means nothing is chosen yet, so s stays null and no item
        // starts checked.
        if  (!str.equals("не выбрано")){
             // Example: "Кондиционер;Багаж" splits into two names, and list items with exactly
             // those names start checked.
             s=str.split(";");
        }


        for (int i=0; i<=listBuffer1_.size()-1; i++) {
            boolean bool_=false;
            if (s!=null) {
                for (int g=0; g<s.length; g++){
                    if (s[g].equals(listBuffer1_.get(i))) {
                        bool_=true;
                    }
                }
            }

            // An empty or "0" price becomes 0. Any other text goes through Integer.parseInt, which
            // throws NumberFormatException on values such as "12.5".
            if (listBuffer2_.get(i).equals("") || listBuffer2_.get(i).equals("0")) {
                products.add(new Product(listBuffer1_.get(i), 0, bool_));
            }else {

                products.add(new Product(listBuffer1_.get(i), Integer.parseInt(listBuffer2_.get(i)), bool_));
            }
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returning true consumes every key, not only back, so other keys do nothing here.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_details: {
                // str is static, so it is cleared first; otherwise names from an earlier press
                // would pile up.
                str="";
                order_activity.doplata_uslug=0;
                double sum=0;
                for (Product p : boxAdapter.getBox()) {
                    if (p.box) {
                        str=str+p.name+";";
                        sum += p.price;
                        // doplata_uslug is zeroed above, so it stays 0 when no box is checked.
                        order_activity.doplata_uslug=sum;
                    }
                }

                String str_buf="Цена:";

                // The distance wording is used only when both cost and distance are positive;
                // otherwise the label stays "Цена:".
                if (order_activity.order_cost>0 && order_activity.order_dist>0) {
                    String dist1=""+order_activity.order_dist;
                    Float dist_=0F;

                    dist_=Float.parseFloat(dist1);

                    str_buf="Примерное расстояние "+dist_+" км. Цена без учета заездов:";
                }

                // Example: a cost of 300 with checked extras of 50 and 20 adds a double sum of
                // 70.0, giving "…370.0  руб.".
                order_activity.text_cost.setText(str_buf+(order_activity.order_cost+order_activity.doplata_uslug)+"  руб.");

                if (str.length()>0){
                    // Drops the trailing separator, so "A;B;" becomes "A;B".
                    str=str.substring(0,str.length()-1);
                }
                if (str.length()>0){
                    order_activity.text_details.setText(str);
                    order_activity.dop_order_options=str;
                }else {
                    order_activity.text_details.setText("не выбрано");
                    order_activity.dop_order_options="";
                }
                finish();
                break;
            }
        }
    }
}
