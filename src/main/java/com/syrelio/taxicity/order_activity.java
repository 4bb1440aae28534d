/*
 * Drives the taxi order form: it lets the user pick pickup and destination addresses, a time, a
 * tariff, extra options and a payment type, then sends an order or a call-back request.
 * onCreateView wires the form rows to this fragment's onClick and the two main buttons to
 * Button_Clicker. It also assigns the static TextViews that the static Handlers later read and
 * write. Those Handlers each take a payload in msg.obj, mostly a String or JSONArray, and show
 * dialogs, notifications or new screens on MainActivity.activ_. Several of them, and some click
 * branches, do nothing while boolean_check_http_open is true. Form state lives in public static
 * fields, so it is shared across every instance of the fragment.
 */
package com.syrelio.taxicity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.taxicity.autocomplete.AutoCompleteString_yandex;
import com.syrelio.taxicity.datetime.dialog_picker;
import com.syrelio.taxicity.tarif.tarif_activity;
import com.syrelio.taxicity.tools.tool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class order_activity extends Fragment implements OnClickListener{
    public static Activity resultActiv;
    /**
     * Holds the progress dialog from the latest order or call request; each send replaces the
     * reference with a new dialog.
     */
    public static Dialog dialog_progres;
	public static String id_order;
	public static TextView text_tarif, text_clock, text_details, text_from_adres, text_to_adres, text_cost;
    /**
     * Pickup address parts and coordinates; from_lat and from_lon are restored from saved text in
     * onCreateView and feed both the map centre and the tariff query.
     */
    public static String real_lat = "" , real_lon = "" , from_city = "" , from_street = "", from_house = "", from_housing = "", from_porch = "", from_lat = "", from_lon = "", from_region = "", driver_lat = "", driver_lon = "";
    public static Integer fixeds_gps = 0;
    public static String additional_options = "", dop_order_options = "";
	public static double doplata_uslug = 0;
	/**
	 * Destination parts; an empty to_lat means no destination has been chosen yet, which onClick
	 * uses to seed it from the pickup point.
	 */
	public static String to_city = "", to_street = "", to_house = "", to_housing = "", to_porch = "", to_lat = "", to_lon = "";
	private static Context mContext;
    public static double order_cost = 0, order_dist = 0;
    public static String req_lat = "", req_lon = "";
    /**
     * Reset to "0" before every create_order request sent from this class.
     */
    public static String get_poziv_gps = "0";
    public static String tarif_id = "";
    /**
     * Linked card id, restored from the saved "pay_order_id" text; a length above 2 is treated as
     * a linked card.
     */
    public static String pay_order_id;
    /**
     * Index into the payment list shown by Message_state_tip_pay, with 0 for "Наличные" (cash) and
     * 1 for bank card.
     */
    public static int tip_oplaty = 0;
    /**
     * While true, the clock, tariff and details handlers and the details and payment rows skip
     * their work.
     */
    public static boolean boolean_check_http_open = false;
    /**
     * Which address is being edited: 1 for pickup (also the default set in onCreateView), 2 for
     * destination.
     */
    public static int metoda = 0;
    public static Activity activ_card;

    /**
     * Static so the static payment handlers can reach it; it is only assigned in onCreateView, so
     * those handlers need the view to have been created first.
     */
    static TextView label_text_pay_id;
    LinearLayout view;
  	Button Button_call;
    public ImageButton Button_location;
    Button Button_zakaz;

    /**
     * Expects a String in msg.obj and passes it to dialog_sh, which asks the user to confirm
     * before the order is created.
     */
    public static Handler Message_dialog_bonus_order = new Handler() {
        public void handleMessage(Message msg) {
            dialog_sh(MainActivity.activ_, (String)msg.obj);
        }
    };
    /**
     * msg.obj must be a String: "false" opens the date and time picker, and any other value shows
     * the "Доступ Ограничен!" (access restricted) alert instead.
     */
    static Handler Message_clock = new Handler() {
        public void handleMessage(Message msg) {
            if(boolean_check_http_open == false) {
                if (((String) msg.obj).equals("false")) {
                    dialog_picker.dialog_create(MainActivity.activ_);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.activ_);
                    builder.setMessage("Доступ Ограничен!")
                            .setCancelable(false)
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    };
    /**
     * Expects a JSONArray of tariffs in msg.obj and hands it to the tariff selection dialog.
     */
    static Handler Message_tarifs = new Handler() {
        public void handleMessage(Message msg) {
            if(boolean_check_http_open == false) {
                tarif_activity.dialogs_group(MainActivity.activ_, (JSONArray) msg.obj);
            }
        }
    };

    /**
     * Generic one-button message box; the other handlers post their error and confirmation texts
     * here rather than building their own dialogs.
     */
    public static Handler Message_dialog_order_mes = new Handler() {
        public void handleMessage(Message msg) {
            final Dialog dialog = new Dialog(MainActivity.activ_);
            dialog.setContentView(R.layout.view_dialog_box);
            TextView txtDiaMsg_ = (TextView) dialog.findViewById(R.id.txtDiaMsg);
            txtDiaMsg_.setText((String)msg.obj);
            Button Button_1 = (Button) dialog.findViewById(R.id.btnOk_1);
            Button_1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    };

    /**
     * Posts a system notification with sound whose text is msg.obj and whose tap opens
     * MainActivity. Because the id is fixed at 1, each new message replaces the previous
     * notification instead of adding another.
     */
    public static Handler Message_sound_mes = new Handler() {
        public void handleMessage(Message msg) {
            PackageManager pm = MainActivity.activ_.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = pm.getApplicationInfo(MainActivity.activ_.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            NotificationManager notificationManager = (NotificationManager) MainActivity.activ_.getSystemService(Context.NOTIFICATION_SERVICE);
            final android.content.Intent resultIntent = new android.content.Intent(MainActivity.activ_, MainActivity.class);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String str1 = MainActivity.activ_.getString(R.string.app_name);
            android.support.v4.app.NotificationCompat.Builder mBuilder =
                    new android.support.v4.app.NotificationCompat.Builder(MainActivity.activ_)
                            .setSmallIcon(applicationInfo.icon)
                            .setContentTitle(str1)
                            .setContentText((String)msg.obj)
                            .setSound(soundUri)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(PendingIntent.getActivity(MainActivity.activ_, 0, resultIntent, Intent.FLAG_ACTIVITY_NEW_TASK))
                            .setAutoCancel(true);
            int mNotificationId = 1;
            notificationManager.notify(mNotificationId, mBuilder.build());
        }
    };
    /**
     * Unlinks the card in memory and in saved storage, sets the label and tip_oplaty back to cash,
     * then reports success through Message_dialog_order_mes.
     */
    static Handler Message_state_cancel_pay = new Handler() {
        public void handleMessage(Message msg) {
            pay_order_id = "";
            tool.saveText(MainActivity.activ_, "pay_order_id", "");
            label_text_pay_id.setText("Наличные");
            tip_oplaty = 0;
            Message mess_dialog = Message_dialog_order_mes.obtainMessage();
            mess_dialog.obj = "Ваша карта успешно отвязанна!";
            Message_dialog_order_mes.sendMessage(mess_dialog);
        }
    };

  	/**
  	 * Sends the same clock-time request as tapping the time row.
  	 */
  	Handler hRefresh = new Handler(){
  	    public void handleMessage(Message msg) {
  	    	RequestTask.sendGet_2("get_clock_time","","clock", true);            
  	    }
  	};
         
    /**
     * Turns a JSONArray of extra options into two parallel lists, texts and surcharges, and opens
     * Activity_details with them.
     */
    static Handler Message_details = new Handler() {
        public void handleMessage(Message msg) {
            if(boolean_check_http_open == false) {
                JSONArray jArrayBuffer = (JSONArray) msg.obj;
                ArrayList<String> listBuffer1 = new ArrayList<String>();
                ArrayList<String> listBuffer2 = new ArrayList<String>();
                for (int i = 0; i < jArrayBuffer.length(); i++) {
                    JSONObject jObjectBuffer = null;
                    try {
                        jObjectBuffer = jArrayBuffer.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A missing "doplata" counts as no surcharge, so both lists keep the same length.
                    try {
                        // If "text_details" is missing, getString throws before either add runs,
                        // so that entry is skipped in both lists and index i in list1 still pairs
                        // with index i in list2.
                        listBuffer1.add(jObjectBuffer.getString("text_details"));
                        listBuffer2.add(jObjectBuffer.optString("doplata"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The lists travel as "list1" (texts) and "list2" (surcharges) extras.
                Intent intent3 = new Intent(MainActivity.activ_, Activity_details.class);
                intent3.putStringArrayListExtra("list1", listBuffer1);
                intent3.putStringArrayListExtra("list2", listBuffer2);
                MainActivity.activ_.startActivity(intent3);
            }
        }
    };

    /**
     * Requests the trip cost only when both addresses are set. For example, a filled pickup with
     * the destination still showing "не выбрано" (not chosen) sends nothing.
     */
    public static Handler Message_getCost = new Handler() {
        public void handleMessage(Message msg) {
if((text_to_adres.getText().toString().length() > 0)&&(!text_to_adres.getText().toString().equals("не выбрано"))&&(text_from_adres.getText().toString().length() > 0)&&(!text_from_adres.getText().toString().equals("не выбрано"))){
            RequestTask_Post.send_POST_2("","","call_cost");
}
        }
    };
    /**
     * Shows a picker with the payment choices; the tapped row index becomes tip_oplaty.
     */
    static Handler Message_state_tip_pay = new Handler() {
        public void handleMessage(Message msg) {
            final String[] list_pay = new String[]{"Наличные", "Банковской картой"};
            ArrayAdapter<Object> array_pay = new ArrayAdapter<Object>(MainActivity.activ_, android.R.layout.select_dialog_item, list_pay);
            LinearLayout confirmView = new LinearLayout(MainActivity.activ_);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.activ_);
            builder.setIcon(android.R.drawable.ic_dialog_info).setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                }

            }).setView(confirmView).setTitle("Выбрать оплату").setAdapter(array_pay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // tip_oplaty takes the chosen index before the card check, so it changes even
                    // when the label below does not.
                    tip_oplaty = whichButton;
                    // A pay_order_id of 2 characters or fewer, including "", counts as no linked
                    // card, so the user is prompted to link one and the label stays unchanged.
                    if ((pay_order_id.length() > 2)) {
                        label_text_pay_id.setText(list_pay[whichButton]);
                    } else {
                        Message mess_dialog = Message_dialog_order_mes.obtainMessage();
                        mess_dialog.obj = "Необходимо привязать карту!";
                        Message_dialog_order_mes.sendMessage(mess_dialog);
                    }
                    dialog.dismiss();
                }

            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

  	/**
  	 * Inflates the order form, sets the pickup as the default address being edited, attaches the
  	 * listeners and fills the static view fields.
  	 */
  	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order, null);
        metoda = 1;
		RelativeLayout rt_from = (RelativeLayout)v.findViewById(R.id.lay_address_from);
        rt_from.setOnClickListener(this);
        RelativeLayout rt_to = (RelativeLayout)v.findViewById(R.id.lay_address_to);
        rt_to.setOnClickListener(this);
        RelativeLayout rt_clock = (RelativeLayout)v.findViewById(R.id.lay_address_clock);
        rt_clock.setOnClickListener(this);
        RelativeLayout rt_tarif = (RelativeLayout)v.findViewById(R.id.lay_tarif);
        rt_tarif.setOnClickListener(this);
        RelativeLayout rt_detaly = (RelativeLayout)v.findViewById(R.id.detaly);
        rt_detaly.setOnClickListener(this);
        RelativeLayout rt_tip_pay = (RelativeLayout)v.findViewById(R.id.lay_tip_pay);
        rt_tip_pay.setOnClickListener(this);

        text_from_adres = (TextView)v.findViewById(R.id.value_from);
        text_to_adres = (TextView)v.findViewById(R.id.value_to);
        text_tarif = (TextView)v.findViewById(R.id.order_tarif_label);
        text_clock = (TextView)v.findViewById(R.id.order_clock_label);
        text_cost = (TextView)v.findViewById(R.id.set_cost);
        text_details  = (TextView)v.findViewById(R.id.order_details_label);
        Button_zakaz = (Button)v.findViewById(R.id.zakaz_taxi);
        Button_zakaz.setOnClickListener((new Button_Clicker()));
        Button_call = (Button)v.findViewById(R.id.zakaz_call);
        Button_call.setOnClickListener((new Button_Clicker()));

        label_text_pay_id = (TextView)v.findViewById(R.id.order_tip_pay_label);

        // Restored here so the card check in Message_state_tip_pay reflects a card linked in an
        // earlier session.
        pay_order_id = tool.loadText(MainActivity.activ_, "pay_order_id");

        // The pickup text and coordinates come back from saved storage, so the form reopens with
        // the last pickup point.
        MainActivity.full_from_adres = tool.loadText(MainActivity.activ_, "full_from_adres");
        text_from_adres.setText(MainActivity.full_from_adres);
        from_lon = tool.loadText(MainActivity.activ_, "from_lon");
        from_lat = tool.loadText(MainActivity.activ_, "from_lat");

        Button button = (Button) v.findViewById(R.id.button_tools);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MainActivity.showPopupMenu(v, v.getId());
            }
        });

        return v;
    }

  /**
   * Confirmation dialog for order creation. Both buttons reset get_poziv_gps, send create_order
   * and show a progress dialog; the confirm button passes "1" as the second argument, while the
   * skip button passes "".
   */
  public static void dialog_sh(Context context, String Str) {
      final Dialog dialog = new Dialog(context);//Set the screen content from a layout resource.
      dialog.setContentView(R.layout.dialog_two_button_box);
      TextView view = (TextView) dialog.findViewById(R.id.txtDiaTitle_ip);
      TextView text_message = (TextView) dialog.findViewById(R.id.txtDiaMsg_ip);
      text_message.setText(Str);
      Button dialogButton = (Button) dialog.findViewById(R.id.btn_zapros_ip);// if button is clicked, close the custom dialog
      dialogButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
              get_poziv_gps="0";
              RequestTask_Post.send_POST_2("","1","create_order");
              dialog_progres = createProgressDialog(MainActivity.activ_, "Создание заказа");
              dialog_progres.show();
              dialog.dismiss();
          }
      });
      Button dialogButton_cancel = (Button) dialog.findViewById(R.id.btn_propustit);// if button is clicked, close the custom dialog
      dialogButton_cancel.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
              get_poziv_gps="0";
              RequestTask_Post.send_POST_2("","","create_order");
              dialog_progres = createProgressDialog(MainActivity.activ_, "Создание заказа");
              dialog_progres.show();
              dialog.dismiss();
          }
      });
      dialog.show();
  }

    /**
     * Shows msg as a long toast centred on screen.
     */
    public static void task(String mes) {
        Toast toas = Toast.makeText(MainActivity.activ_, mes,
                Toast.LENGTH_LONG);
        toas.setGravity(Gravity.CENTER, 0, 0);
        toas.show();
    }

    /**
     * Returns the dialog without showing it; every caller calls show itself.
     */
    public static Dialog createProgressDialog(Context ourContext, String str_message){
        ProgressDialog  cDialog = new ProgressDialog(ourContext);
        cDialog.setMessage(str_message);
        return cDialog;
    }

    static final String USER_AGENT = "Mozilla/5.0";

    /**
     * Dispatches taps on the form rows by view id.
     */
    @Override
    public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lay_address_from:

                    metoda = 1;
                    // Centres the address search on the saved pickup point before it opens.
                    MainActivity.x_city = from_lat;
                    MainActivity.y_city = from_lon;

                    // Only a ">" after the first character counts. "A > B" gives index 2 and sets
                    // the flag, while a leading ">" gives 0 and does not; the flag is never
                    // cleared here.
                    if((text_from_adres.getText().toString().indexOf(">") > 0)){
                        MainActivity.setobjaect = true;
                    }

                    final Intent intent2 = new Intent(MainActivity.activ_, AutoCompleteString_yandex.class);
                    startActivity(intent2);
                    break;

                case R.id.lay_address_to:
                    metoda = 2;
                    // With no destination yet, the pickup coordinates are copied into to_lat and
                    // to_lon so the search starts at the pickup point; otherwise it starts at the
                    // current destination.
                    if (to_lat.equals("")) {
                        to_lat = from_lat;
                        to_lon=  from_lon;
                        MainActivity.x_city = from_lat;
                        MainActivity.y_city = from_lon;
                    }else{
                        MainActivity.x_city =to_lat;
                        MainActivity.y_city =to_lon;
                    };

                    final Intent intent3 = new Intent(MainActivity.activ_, AutoCompleteString_yandex.class);
                    startActivity(intent3);
                    break;
                case R.id.lay_address_clock:
                    RequestTask.sendGet_2("get_clock_time","","clock", true);
                    break;
                case R.id.lay_tarif:
                    // The tariff list depends on the pickup point; empty coordinates are still
                    // sent, as "from_lon=&from_lat=".
                    RequestTask.sendGet_2("get_tariffs_list?","from_lon="+from_lon+"&from_lat="+from_lat,"tariffs", true);
                    break;
                case R.id.detaly:
                    try {
                        if(boolean_check_http_open == false) {
                            // Sent only while no HTTP request is marked open; the reply is
                            // expected to reach Message_details.
                            RequestTask.sendGet_2("get_list_details","","dop_details", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.lay_tip_pay:
                    try {
                        if(boolean_check_http_open == false) {
                            // This row shows a cash-only toast and does not open the payment
                            // picker.
                            task("Оплата возможна только наличными");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;

            }
}

    /**
     * Handles the order and call buttons.
     */
    public class Button_Clicker implements OnClickListener {
        @Override
        public void onClick(View view) {

            // Both buttons send their request and show a progress dialog that stays on screen
            // until something else dismisses it.
            switch (view.getId()) {
                case R.id.zakaz_taxi:
                    get_poziv_gps="0";
                    // A client phone shorter than 10 characters is treated as unregistered, so the
                    // register dialog is shown instead of creating the order.
                    if (MainActivity.client_phone.length() < 10) {
                        Dialog_register_Message();
                    }else{
                        // The displayed texts overwrite from_street and to_street before
                        // validation, so those fields hold whatever the form shows, including the
                        // placeholder.
                        from_street = text_from_adres.getText().toString();
                        to_street = text_to_adres.getText().toString();
                        // Only the pickup is required; an empty or placeholder destination still
                        // lets the order through.
                        if (from_street.equals("не выбрано") || from_street.equals("")) {
                            Message mess_dialog = Message_dialog_order_mes.obtainMessage();
                            mess_dialog.obj = "Выберите адрес подачи!";
                            Message_dialog_order_mes.sendMessage(mess_dialog);
                        }else{
RequestTask_Post.send_POST_2("","","create_order");
                        dialog_progres = createProgressDialog(MainActivity.activ_, "Создание заказа");
                        dialog_progres.show();
                    }
                }
                        break;
                case R.id.zakaz_call:
                    // The call-back request is sent without the phone or address checks used for
                    // orders.
                    RequestTask_Post.send_POST_2("","","create_call");
                    dialog_progres = createProgressDialog(MainActivity.activ_, "Заказ звонка");
                    dialog_progres.show();
                    break;
                }
        }
    }

    /**
     * Offers registration: the button opens register_activity with an empty "referal_phone" extra
     * and closes the dialog.
     */
    public void Dialog_register_Message(){
        final Dialog dialog = new Dialog(MainActivity.activ_);
        dialog.setContentView(R.layout.view_dialog_register);
        Button Button_1 = (Button) dialog.findViewById(R.id.btnOk_register);
        Button_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.activ_, register_activity.class);
                intent.putExtra("referal_phone", "");
                startActivity(intent);
                dialog.cancel();
            }
        });
        dialog.show();
    }

}
