/*
 * Hosts the taxi client's main screen. onCreate restores the saved phone, name, referral phone and
 * address, builds the server base URL and puts the order fragment in the container. It then opens
 * address search (plus the offer screen when none was saved) or switches to order status. The
 * static handlers turn message payloads into launches of other screens or fragment swaps, and they
 * and the static helpers all go through activ_, so onCreate must run first. While the status
 * fragment is shown, a Timer requests order info every ten seconds; switching back to the order
 * fragment or destroying the activity stops it.
 */
package com.syrelio.taxicity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syrelio.taxicity.autocomplete.AutoCompleteString_yandex;
import com.syrelio.taxicity.paypost.CardActivity;
import com.syrelio.taxicity.tools.Aferta;
import com.syrelio.taxicity.tools.tool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Fragments are static so the static handlers can swap them; onCreate recreates them on each
	 * run.
	 */
	static Fragment2 frag2;
	static order_activity frag_order_activity;
	static status_activity frag_status_activity;
	Fragment1 frag1;
	static FragmentTransaction fTrans;
	/**
	 * Set in onCreate and used as the context by every static helper and handler, so it stays null
	 * until then.
	 */
	public static Activity activ_;
	public static String client_phone = "";
	public static String client_name = "";
	public static String referal_phone = "";
	public static String email_order_recur = "";
	public static String for_save_pay_id_order_recur = "";
	public static String im_mail = "sender@mail.example";
	public static String im_password = "YOUR_MAIL_PASSWORD";
	public static String where_mail = "support@mail.example";
	public static String full_from_adres;
	public static String name_city = "";
	public static String id_city = "";
	public static String y_city = "59.894444";// "lat": "59.894444",
	public static String x_city = "30.264168";// "lon": "30.264168",
	public static String y_search = "";
	public static String x_search = "";
	public static String ip_adres = "203.0.113.10";
	public static String port_adres = "1096";
	public static String md5_code = "YOUR_MD5_CODE";
	public static boolean setobjaect = false;
	public static String PLACES_API_BASE;

	/**
	 * Opens card registration with a COST extra of "1"; the message contents are not read.
	 */
	static public Handler Message_open_pay_register = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent(activ_, CardActivity.class);
			intent.putExtra("NAME", "Регистрация карты");
			intent.putExtra("COST", "1");
			activ_.startActivity(intent);
		}
	};

	/**
	 * msg.obj must be the referral count as a String, or the cast throws ClassCastException.
	 */
	static Handler Message_referal = new Handler() {

		public void handleMessage(Message msg) {
			Intent intent = new Intent(activ_, referal_activity.class);
			intent.putExtra("referal_count", (String) msg.obj);
			activ_.startActivity(intent);
		}

	};
	/**
	 * Needs a JSONObject with bonus_tel and bonus_text; if either key is missing, the
	 * JSONException is printed and no screen opens.
	 */
	static Handler Message_bonus = new Handler() {

		public void handleMessage(Message msg) {
			try {
				String bonus_count = ((JSONObject) msg.obj)
						.getString("bonus_tel");
				String bonus_text = ((JSONObject) msg.obj)
						.getString("bonus_text");

				Intent intent = new Intent(activ_, bonus_activity.class);
				intent.putExtra("bonus_count", bonus_count);
				intent.putExtra("bonus_text", bonus_text);
				activ_.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	/**
	 * Splits a JSONArray of past orders into seven parallel lists for history_order: list1 holds
	 * the row index as text and lists 2 to 7 hold one field each.
	 */
	static Handler Message_history_orders = new Handler() {

		public void handleMessage(Message msg) {
			JSONArray jArrayBuffer = (JSONArray) msg.obj;
			ArrayList<String> listBuffer1 = new ArrayList<String>();
			ArrayList<String> listBuffer2 = new ArrayList<String>();
			ArrayList<String> listBuffer3 = new ArrayList<String>();
			ArrayList<String> listBuffer4 = new ArrayList<String>();
			ArrayList<String> listBuffer5 = new ArrayList<String>();
			ArrayList<String> listBuffer6 = new ArrayList<String>();
			ArrayList<String> listBuffer7 = new ArrayList<String>();

			for (int i = 0; i < jArrayBuffer.length(); i++) {
				listBuffer1.add(String.valueOf(i));
				// A missing key throws mid-row, so lists filled before that key get the row and
				// later ones don't, and the lists can differ in length; for example, a row without
				// payment is added to lists 1 to 4 only.
				try {
					listBuffer2.add(jArrayBuffer.getJSONObject(i).getString(
							"adress"));
					listBuffer3.add(jArrayBuffer.getJSONObject(i).getString(
							"adress_kuda"));
					listBuffer4.add(jArrayBuffer.getJSONObject(i).getString(
							"name_tarif"));
					listBuffer5.add(jArrayBuffer.getJSONObject(i).getString(
							"payment"));
					listBuffer6.add(jArrayBuffer.getJSONObject(i).getString(
							"tip_sum"));
					listBuffer7.add(jArrayBuffer.getJSONObject(i).getString(
							"time_order"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			Intent intent3 = new Intent(activ_, history_order.class);
			intent3.putStringArrayListExtra("list1", listBuffer1);
			intent3.putStringArrayListExtra("list2", listBuffer2);
			intent3.putStringArrayListExtra("list3", listBuffer3);
			intent3.putStringArrayListExtra("list4", listBuffer4);
			intent3.putStringArrayListExtra("list5", listBuffer5);
			intent3.putStringArrayListExtra("list6", listBuffer6);
			intent3.putStringArrayListExtra("list7", listBuffer7);
			activ_.startActivity(intent3);

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activ_ = MainActivity.this;

		String af = tool.loadText(activ_, "first_aferta");
		// Must be set before any request goes out, since it joins ip_adres and port_adres.
		PLACES_API_BASE = "http://" + ip_adres + ":" + port_adres
				+ "/api_client/";
		client_phone = tool.loadText(activ_, "client_phone");
		client_name = tool.loadText(activ_, "client_name");
		referal_phone = tool.loadText(activ_, "referal_phone");
		full_from_adres = tool.loadText(activ_, "full_from_adres");
		frag1 = new Fragment1();
		frag2 = new Fragment2();

		frag_order_activity = new order_activity();
		
		frag_status_activity = new status_activity();
		
		// The order fragment is always added first; the status branch below replaces it through
		// the handler.
		fTrans = getFragmentManager().beginTransaction();
		fTrans.add(R.id.frgmCont, frag_order_activity);
		fTrans.commit();

		// Loaded before the branch below, and later sent by the status poller as order_id.
		order_activity.id_order = tool.loadText(activ_, "id_order");
		activ_ = MainActivity.this;
		// Нет сохранённого заказа - выбор адреса (и оферта при первом запуске), иначе - статус заказа
		if (order_activity.id_order.equals("")) {
			Intent intent2 = new Intent(this, AutoCompleteString_yandex.class);
			startActivity(intent2);

			// The offer screen opens on top of address search only while first_aferta has nothing
			// saved.
			if ("".equals(af)) {
				Intent Aferta_ = new Intent(activ_, Aferta.class);
				activ_.startActivity(Aferta_);
			}
		} else {
			// Goes through the handler with obj 2, which shows the status fragment and starts
			// polling.
			Message mess_dialog2 = Message_order_status.obtainMessage();
			mess_dialog2.obj = 2;
			Message_order_status.sendMessage(mess_dialog2);
		}

	}

	@Override
	protected void onDestroy() {
		// The status polling starts again in onCreate when an order is saved.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * The title becomes the app name, a dash, then name_city, so it ends in a dash while the city
	 * is empty.
	 */
	public static void setTitleText_() {
		
		String application_name = activ_.getString( R.string.app_name);
		activ_.setTitle(application_name + "-" + name_city);
	}

	/**
	 * Returns the application context, so it must not be called before onCreate sets activ_.
	 */
	public static Context getContext() {
		return activ_.getApplicationContext();
	}

	public static void showPopupMenu(View v,int id_view) {
		
		PopupMenu popup = new PopupMenu(activ_,v);
		
		// Принудительно показываем иконки пунктов меню через скрытый помощник mPopup
		try {
			// If the field is absent or any reflective call fails, the exception is printed and
			// the menu still shows, just without forced icons.
			Field[] fields = popup.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = Class
							.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		popup.getMenuInflater().inflate(R.menu.start_activity_m, popup.getMenu());
		popup.setOnMenuItemClickListener(
				new PopupMenu.OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Ids not handled below return false, so the click is not reported as
						// consumed.
						boolean flag_dia_h = true;
						switch (item.getItemId()) {
						
						case R.id.send_mail:
							Intent intent12 = new Intent(activ_, Mail_send.class);
							activ_.startActivity(intent12);
						
							break;
						case R.id.send_pay:
							// A phone of ten or more characters counts as registered; shorter ones
							// get a toast and the registration dialog instead.
							if (MainActivity.client_phone.length() > 9) {
								// The service id comes from an integer resource and is sent as a
								// query parameter.
								String s_ = "service_id="
										+ String
												.valueOf(activ_
														.getResources()
														.getInteger(
																R.integer.alba_service_id));
								try {
									RequestTask.sendGet_2("get_check_pay_order?", s_,
											"get_check_pay_order",true);
								} catch (Exception e) {
									e.printStackTrace();
								}
	
							} else {
								task("Для регистрации карты, необходима регистрация первичных данных");
								frag_order_activity.Dialog_register_Message();

							}
							break;
						case R.id.zapros_bonus:
							 
							RequestTask.sendGet_2("get_bonus_info?", "telefon="
									+ MainActivity.client_phone, "bonus_info", true);

							break;
						case R.id.history_order:
									
							dialog_history_order(activ_);

							break;

						case R.id.ref_seti:
							RequestTask.sendGet_2("get_referal_info?", "telefon="
									+ MainActivity.client_phone, "referal_info", true);

							break;
						default:
							flag_dia_h = false;

						}

						return flag_dia_h;
					}

				}
		);

		popup.show();// показать всплывающее меню

	}

	/**
	 * Returns true only when fine location permission is granted.
	 */
	private boolean checkPermission() {
	    int result = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
	    if (result == PackageManager.PERMISSION_GRANTED){
	     		
	            return true;

	    } else {

	        return false;

	    }

	}	 

	/**
	 * Shows a long toast centred on screen through activ_.
	 */
	public static void task(String mes){
		Toast toas = Toast.makeText(activ_, mes,
				Toast.LENGTH_LONG);
		toas.setGravity(Gravity.CENTER, 0, 0);
		toas.show();
		
	}
	/**
	 * Picks a history period; the clicked row's position 0 to 3 is sent as zapros_id, so "За
	 * текущую неделю" sends 2.
	 */
	public static void dialog_history_order(Context context){
    	String [] list_status = {"За сегодня","За вчера","За текущую неделю","За текущий месяц"};
    			

		ArrayAdapter<Object> array_status = new ArrayAdapter<Object>(context,
				android.R.layout.select_dialog_item, list_status);
		
	    LinearLayout confirmView = new LinearLayout(context);

	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// Back and outside touches don't close it, so only a list pick or Отмена dismisses it.
		builder.setIcon(android.R.drawable.ic_dialog_info)
		.setView(confirmView)
	    .setTitle("Выбрать запрос")
	    .setCancelable(false)
	    .setAdapter(array_status, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				RequestTask.sendGet_2("get_history_order?", "telefon="
						+ MainActivity.client_phone + "&zapros_id="
						+ String.valueOf(whichButton), "history_order", true);
				 
				dialog.cancel();

			}

		})
	    .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
		});

	    AlertDialog alert = builder.create();
	    alert.show();						

}
	/**
	 * obj must be an Integer: 1 shows the order fragment and stops polling, 2 shows status and
	 * restarts polling, and other values do nothing.
	 */
	@SuppressLint("HandlerLeak")
	static Handler Message_order_status = new Handler() {
		public void handleMessage(Message msg) {

			int r = (Integer) msg.obj;

			if (r == 1) {
				fTrans = MainActivity.activ_.getFragmentManager()
						.beginTransaction();
				fTrans.replace(R.id.frgmCont, frag_order_activity);

				fTrans.commit();
				
				if(timer!=null){
					timer.cancel();
					timer = null;
				}
			}
			if (r == 2) {// Грузим диалог ожидания машины
				fTrans = MainActivity.activ_.getFragmentManager()
						.beginTransaction();
				fTrans.replace(R.id.frgmCont, frag_status_activity);
				fTrans.commit();

				// A running timer is cancelled first, because a cancelled Timer cannot be
				// rescheduled and leaving it would make two timers poll.
				if(timer!=null){
					timer.cancel();
					timer = new Timer();
					// A delay of 0 sends the first request at once, then one every 10,000 ms.
					timer.schedule(new UpdateTimeTask(), 0, 10 * 1000);
				}else{
	
					timer = new Timer();
					timer.schedule(new UpdateTimeTask(), 0, 10 * 1000);
				}	

			}

		}

	};
	/**
	 * Shared by the handler and onDestroy; it is non-null only while status polling runs.
	 */
	static Timer timer;
	
	/**
	 * Runs on the Timer's background thread and hands each tick to the UI thread through activ_.
	 */
	static class UpdateTimeTask extends TimerTask {
		public void run() {
			activ_.runOnUiThread(new Runnable() {
				public void run() {
					// Sends the saved order id, leaving both photo parameters empty.
					RequestTask.sendGet_2("get_order_info?",
							"order_id=" + order_activity.id_order
									+ "&need_car_photo=&need_driver_photo=",
							"order_info",false);

				}
			});
		}
	}

}
