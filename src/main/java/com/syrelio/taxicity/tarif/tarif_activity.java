/*
 * Builds tariff-choosing dialogs from a JSON array and writes the chosen tariff back into static
 * fields of order_activity. Both entry points copy each entry's tariff_name, tariff_id and
 * tariff_info into three parallel static arrays, so one list position picks the matching id, name
 * and info. dialogs shows a plain list that applies a choice on tap. dialogs_group shows radio
 * items with an info line and a confirm button, and posts a message to
 * order_activity.Message_getCost on confirm or cancel. All state is static, so a new call replaces
 * the arrays that an open dialog still reads.
 */
package com.syrelio.taxicity.tarif;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.taxicity.R;
import com.syrelio.taxicity.order_activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class tarif_activity {
	static ListView List_;
    static Button Button_;
    static Dialog dialog;

    /**
     * Parallel arrays: index i in each holds a field of JSON entry i, and each dialog call
     * rebuilds them.
     */
    static String[] list_tarif_name = null;
    static String[] list_tarif_id = null;
	static String[] list_tarif_info = null;
	static ArrayList<item_list_tarif> tarif_Array;


    /**
     * Shows a single-tap list of tariff names; tapping a row stores that row's id and name in
     * order_activity and closes the list.
     */
    public static void dialogs(final Activity con, JSONArray predsJsonArray) {

        list_tarif_name = null;
        list_tarif_id = null;
        list_tarif_info = null;

        // Arrays are sized before parsing; a key that an entry lacks reads as empty, so no slot
        // stays null.
        list_tarif_name = new String[predsJsonArray.length()];
        list_tarif_id = new String[predsJsonArray.length()];
        list_tarif_info = new String[predsJsonArray.length()];
        // If an entry is not a JSON object, getJSONObject throws, the loop stops there and the
        // slots after it keep null.
        try {
            for (int i = 0; i < predsJsonArray.length(); i++) {
                list_tarif_name[i] = predsJsonArray.getJSONObject(i).optString("tariff_name");
                list_tarif_id[i] = predsJsonArray.getJSONObject(i).optString("tariff_id");
                list_tarif_info[i] = predsJsonArray.getJSONObject(i).optString("tariff_info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }





        // The adapter is built on list_tarif_name, so the row position given to the click listener
        // indexes all three arrays alike.
        ArrayAdapter<String> array_tarif = new ArrayAdapter<String>(con,
                android.R.layout.select_dialog_item,list_tarif_name);

        LinearLayout confirmView = new LinearLayout(con);
        AlertDialog.Builder builder = new AlertDialog.Builder(con);

        builder.setIcon(android.R.drawable.ic_dialog_info)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    // The dialog is closed by a tap as well as by back or outside touch, so this
                    // clears the flag on every way it closes.
                    public void onDismiss(DialogInterface dialog) {

                        order_activity.boolean_check_http_open=false;


                        dialog.dismiss();
                    }
                })
                .setView(confirmView)
                .setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd")
                .setAdapter(array_tarif,
                        new DialogInterface.OnClickListener() {
                            // whichButton is the tapped row's position; tapping the third row
                            // gives 2 and selects list_tarif_id[2] and list_tarif_name[2].
                            public void onClick (DialogInterface dialog,
                                                 int whichButton) {

                                order_activity.tarif_id=list_tarif_id[whichButton];
                                order_activity.text_tarif.setText(list_tarif_name[whichButton]);
                                order_activity.boolean_check_http_open=false;
                                dialog.dismiss();
                            }
                        });


        AlertDialog alert = builder.create();
        alert.show();



    }



    /**
     * Shows the tariffs as radio items; picking one reveals its info text and a confirm button,
     * which applies the choice.
     */
    public static void dialogs_group(final Activity con,  JSONArray predsJsonArray) {

        list_tarif_name = null;
        list_tarif_id = null;
        list_tarif_info = null;

        list_tarif_name = new String[predsJsonArray.length()];
        list_tarif_id = new String[predsJsonArray.length()];
        list_tarif_info = new String[predsJsonArray.length()];
        try {
            for (int i = 0; i < predsJsonArray.length(); i++) {
                list_tarif_name[i] = predsJsonArray.getJSONObject(i).optString("tariff_name");
                list_tarif_id[i] = predsJsonArray.getJSONObject(i).optString("tariff_id");
                list_tarif_info[i] = predsJsonArray.getJSONObject(i).optString("tariff_info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // инфлейтим layout
        View promptsView = LayoutInflater.from(con).inflate(
                R.layout.radio_group_tarif, null);
        // и строим всплывающее окно
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
        builder.setView(promptsView);
             final TextView text_info = (TextView) promptsView.findViewById(
                R.id.textView_inf_tarif);
            // The info text and the button stay hidden until a radio item is picked, so confirm
            // cannot be pressed before any choice in this dialog.
            text_info.setVisibility(View.GONE);

        final Button Button_inf = (Button) promptsView.findViewById(
                R.id.button_inf);
        Button_inf.setVisibility(View.GONE);
        Button_inf.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // checked_item is static and is never reset here, so a later dialog can start
                        // with the index left from an earlier one. The -1 branch covers only the
                        // very first use.
                        if (checked_item!=-1) {

                            // Confirm copies the chosen id and name into order_activity, then
                            // sends a fresh message obtained from Message_getCost to that same
                            // handler.
                            order_activity.tarif_id=list_tarif_id[checked_item];
                            order_activity.text_tarif.setText(list_tarif_name[checked_item]);
                            order_activity.boolean_check_http_open=false;
                            Message mess_get_cost = order_activity.Message_getCost.obtainMessage();  // сообщение в основной поток
                            order_activity.Message_getCost.sendMessage(mess_get_cost);




                        }
                        else {
                            Toast.makeText(con, "\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                        }

                        // This is the static dialog field set after create, as a View listener
                        // gets no dialog parameter; it closes the dialog on both branches.
                        dialog.dismiss();
                    }
                }
        );
        // Back or outside touch lands here; it clears the flag and posts the same message as
        // confirm, but leaves tarif_id unchanged.
        builder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        order_activity.boolean_check_http_open = false;
                        Message mess_get_cost = order_activity.Message_getCost.obtainMessage();  // сообщение в основной поток
                        order_activity.Message_getCost.sendMessage(mess_get_cost);
                        dialog.dismiss();
                    }
                }
        );



        // Задаем массив пунктов выбора с радио-кнопками
        builder.setSingleChoiceItems(list_tarif_name, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog, int item){

                        text_info.setVisibility(View.VISIBLE);
                        text_info .setText(list_tarif_info[item]);
                        checked_item = item;
                        Button_inf .setVisibility(View.VISIBLE);

                    }
                });

        // показываем AlertDialog
        dialog = builder.create();
        dialog.show();

    }
    /**
     * Shared by every dialogs_group call; it holds the last picked index, which only the radio
     * listener writes.
     */
    static int checked_item=-1;




    /**
     * Uses the application context and centres the toast on screen.
     */
    public static void showToast(String str, Activity con) {
        Toast toast = Toast.makeText(con.getApplicationContext(),
                str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Dismisses the static dialog only when the clicked view is the very object held in Button_,
     * compared by reference.
     */
    public static class Button_Clicker implements View.OnClickListener {
        public void onClick (View v){

            if (v == Button_) {

                order_activity.boolean_check_http_open=false;
                dialog.dismiss();

            }


        }
    }


}
