/*
 * Sends signed GET requests to the taxi backend and hands each JSON reply to a message handler in
 * another activity, chosen by a command name. There are two paths to the server. One is blocking:
 * doInBackground calls sendGet_0 through Apache HttpClient, and onPostExecute then passes the text
 * to get_JSOn. The other is queued: sendGet_2 builds a Volley StringRequest on a lazily created
 * shared queue, and its listener trims and re-decodes the reply before calling get_JSOn. Both
 * paths sign the query part with an MD5 Signature header. The static command_ decides how get_JSOn
 * reads a reply, and send_bool lets sendGet_2 keep at most one of its requests pending.
 */
package com.syrelio.taxicity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import android.widget.ProgressBar;

import com.syrelio.taxicity.autocomplete.AutoCompleteString_yandex;
import com.syrelio.taxicity.gps_drivers.gps_drivers;
import com.syrelio.taxicity.tools.tool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask {
    /**
     * Command name that get_JSOn dispatches on. doInBackground and sendGet_2 set it before a
     * request goes out and get_JSOn reads it when the reply arrives, so a newer request replaces
     * it for any reply still pending.
     */
    public static  String command_;
    /**
     * True while a Volley request from sendGet_2 is pending. sendGet_2 drops calls while it is
     * true, and both Volley listeners reset it.
     */
    public static  Boolean  send_bool = false;
    /**
     * Created on first use by getRequestQueue with MainActivity.activ_ and reused for later
     * requests.
     */
    private static RequestQueue requestQueue;
    /**
     * Spinner dialog that sendGet_2 shows when progres_ is true; whichever Volley listener runs
     * dismisses it.
     */
    static ProgressDialog loading=null;
    ProgressBar progressBar1;
    /**
     * Sent as the User-Agent header by both request paths.
     */
    final static String USER_AGENT = "Mozilla/5.0";
    ProgressDialog progressDialog;

    protected void onPreExecute() {
    }

    // uri: request path, query parameters, command name
    protected String doInBackground(String... uri) {
        // Stays null if any step throws, and get_JSOn treats null as nothing to handle.
        String str_res = null;
        try {
            // Marks a blocking request as open; onPostExecute clears it.
            order_activity.boolean_check_http_open = true;

            // uri[0] is the path, uri[1] the signed query and uri[2] the command. Fewer than three
            // elements throws, which is caught below, so the method returns null.
            command_ = uri[2];
            str_res = sendGet_0(uri[0], uri[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str_res;
    }

    protected void onPostExecute(String result) {
        order_activity.boolean_check_http_open = false;

        // Closes the address-list progress bar before parsing, so it closes even when the result
        // is null or not valid JSON.
        if (command_.equals("get_ya_geoobjects_list")) {
            Write_adreses.Message_close_progresbar.sendMessage(Write_adreses.Message_close_progresbar.obtainMessage());
        }

        get_JSOn(result);
    }

    /**
     * Expects an object with an "info" status and a "result" field whose string value is itself
     * JSON and gets parsed a second time. With info "OK" the command picks the handler and
     * payload. Any other status is handled for a few commands only. JSON errors are only logged.
     */
    public static void get_JSOn(String json) {

        if (json == null || json.equals(""))
            return;

        try {
            JSONObject jObj = new JSONObject(json);

            // A missing "info" key throws JSONException, which ends up in the log below.
            String status = jObj.getString("info");

            if (status.equals("OK")) {
                // Parsed before dispatch, so a missing or non-object result aborts every OK
                // command, including those that forward the raw json.
                JSONObject jObj2 = new JSONObject(jObj.getString("result"));
                if (command_.equals("get_ya_geoobjects_list")) {
                    // Forwards the whole reply text, not the parsed result.
                    Message mess_dialog = Write_adreses.Message_get_http.obtainMessage();
                    mess_dialog.obj = json;
                    Write_adreses.Message_get_http.sendMessage(mess_dialog);
                } else if (command_.equals("get_car_nearest")) {
                    JSONArray predsJsonArray = jObj2.getJSONArray("car_nearest");
                } else if (command_.equals("get_car_order")) {
                    JSONArray predsJsonArray = jObj2.getJSONArray("car_order");
                    // The car_order array becomes the message object. get_cars below sends its
                    // "cars" array to the same gps_drivers handler.
                    Message mess_text_json = gps_drivers.Message_gps_car_point.obtainMessage();
                    mess_text_json.obj = predsJsonArray;
                    gps_drivers.Message_gps_car_point.sendMessage(mess_text_json);
                }else if (command_.equals("get_cars")) {
                    JSONArray predsJsonArray = jObj2.getJSONArray("cars");
                    Message mess_text_json = gps_drivers.Message_gps_car_point.obtainMessage();
                    mess_text_json.obj = predsJsonArray;
                    gps_drivers.Message_gps_car_point.sendMessage(mess_text_json);
                } else if (command_.equals("coordinate_adres1")) {
                    // Pickup point. Values become strings through toString. MainActivity.x_search
                    // takes the longitude and y_search the latitude, and then the autocomplete
                    // view is told to use them.
                    order_activity.from_lat = jObj2.get("adres_lat").toString();
                    order_activity.from_lon = jObj2.get("adres_lon").toString();
                    Write_adreses.Message_clouse.sendMessage(Write_adreses.Message_clouse.obtainMessage());
                    MainActivity.x_search = order_activity.from_lon;
                    MainActivity.y_search = order_activity.from_lat;
                    AutoCompleteString_yandex.Message_set_coordinate.sendMessage(AutoCompleteString_yandex.Message_set_coordinate.obtainMessage());

                } else if (command_.equals("coordinate_adres2")) {
                    // Destination point, stored the same way as the pickup in the branch above.
                    order_activity.to_lat = jObj2.get("adres_lat").toString();
                    order_activity.to_lon = jObj2.get("adres_lon").toString();
                    Write_adreses.Message_clouse.sendMessage(Write_adreses.Message_clouse.obtainMessage());
                    MainActivity.x_search = order_activity.to_lon;
                    MainActivity.y_search = order_activity.to_lat;
                    AutoCompleteString_yandex.Message_set_coordinate.sendMessage(AutoCompleteString_yandex.Message_set_coordinate.obtainMessage());

                } else if (command_.equals("nearest_object")) {
                    // Passes the raw reply to the address-selection dialog handler.
                    Message mess_dialog = AutoCompleteString_yandex.Message_dialog_adres_set.obtainMessage();
                    mess_dialog.obj = json;
                    AutoCompleteString_yandex.Message_dialog_adres_set.sendMessage(mess_dialog);
                } else if (command_.equals("get_sender_order")) {
                    Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                    // The "information" text becomes the message for the order dialog.
                    mess_dialog.obj = jObj2.get("information").toString();
                    order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                }else if (command_.equals("info_tarif")) {
                    Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                    mess_dialog.obj = jObj2.get("info_tarif").toString();
                    order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                } else if (command_.equals("tariffs")) {
                    // The tariffs array is sent to order_activity's tariff handler.
                    JSONArray predsJsonArray = jObj2.getJSONArray("tariffs");
                    Message mess_tariffs = order_activity.Message_tarifs.obtainMessage();
                    mess_tariffs.obj = predsJsonArray;
                    order_activity.Message_tarifs.sendMessage(mess_tariffs);
                } else if (command_.equals("dop_details")) {
                    // Extra order options come from the "list_details" key.
                    JSONArray predsJsonArray = jObj2.getJSONArray("list_details");
                    Message mess_detal = order_activity.Message_details.obtainMessage();
                    mess_detal.obj = predsJsonArray;
                    order_activity.Message_details.sendMessage(mess_detal);
                } else if (command_.equals("city_list")) {
                    JSONArray predsJsonArray = jObj2.getJSONArray("list_city");
                } else if (command_.equals("clock")) {
                    // block_time is passed on as text whatever its JSON type.
                    String bool_ = jObj2.get("block_time").toString();
                    Message mess_clock = order_activity.Message_clock.obtainMessage();
                    mess_clock.obj = bool_;
                    order_activity.Message_clock.sendMessage(mess_clock);
                } else if (command_.equals("order_info")) {

                    //Если код 6 заказ был удален
                    JSONObject jObj3 = new JSONObject(json);
                    // The code is read from the top-level reply, which jObj3 parses again, not
                    // from result. Code "6" means the order was removed.
                    String info_code=jObj3.getString("code");
                    if(info_code.equals("6")){

                        // Acts only while an order id is stored, and clearing it makes later
                        // replies with code 6 silent. Example: id_order "42" triggers the dialog
                        // and is set to "", and the next poll with code 6 then skips this block.
                        if(!tool.loadText(MainActivity.activ_,"id_order").equals("")) {
                            tool.saveText(MainActivity.activ_,"id_order","");
                            status_activity.driver_id="";

                            Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                            mess_dialog.obj = "Заказ отменен!";
                            order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);

                            Message mess_dialog2 = MainActivity.Message_order_status.obtainMessage();
                            mess_dialog2.obj = 1;
                            MainActivity.Message_order_status.sendMessage(mess_dialog2);
                        }

                    }else {
                        //Если автомобиль ожидает на месте
                        if(jObj2.getString("state_code").equals("car_at_place")) {
                            // state_id_ring holds the order id that already triggered the
                            // car-waiting sound, so it plays once per order. Example: id_order
                            // "42" with state_id_ring "" plays and saves "42", and later polls
                            // where both are "42" stay silent.
                            String id_order = tool.loadText(MainActivity.activ_, "id_order");
                            String state_id_ring = tool.loadText(MainActivity.activ_, "state_id_ring");
                            if(!state_id_ring.equals(id_order)){
                                Message mess_dialog = order_activity.Message_sound_mes.obtainMessage();
                                mess_dialog.obj = "ВАС ОЖИДАЕТ - "+jObj2.getString("car_description");
                                order_activity.Message_sound_mes.sendMessage(mess_dialog);

                                tool.saveText(MainActivity.activ_,"state_id_ring",id_order);
                            }
                        }

                        // Clears the stored order and sends status 1 like the code-6 branch, but
                        // without checking for a stored id, so every rejected reply shows the
                        // dialog.
                        if(jObj2.getString("state_code").equals("rejected")) {
                            Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                            mess_dialog.obj = "Заказ отменен";
                            order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                            tool.saveText(MainActivity.activ_,"id_order","");

                            Message mess_dialog2 = MainActivity.Message_order_status.obtainMessage();
                            mess_dialog2.obj = 1;
                            MainActivity.Message_order_status.sendMessage(mess_dialog2);

                        }else {
                            // Each getString throws if its key is missing, which skips the status
                            // update and logs a parse error.
                            String state_name = jObj2.getString("state_name");
                            String car_time = jObj2.getString("car_time");
                            String car_description = jObj2.getString("car_description");
                            String car_tel = jObj2.getString("driver_tel");
                            String driver_fio = jObj2.getString("driver_fio");
                            String code_ = jObj2.getString("state_code");
                            String poziv = jObj2.getString("driver_id");

                            try {
                                // Taken from the first driver entry. Any failure, such as a
                                // missing or empty array or a non-numeric value, is swallowed, so
                                // the car marker keeps its old position while the text below is
                                // still updated. Here car_lat goes to car_point_x, so x is
                                // latitude, unlike x_search above.
                                String x_ = jObj2.getJSONArray("detail_drivers_info").getJSONObject(0).getString("car_lat");
                                String y_ = jObj2.getJSONArray("detail_drivers_info").getJSONObject(0).getString("car_lon");

                                status_activity.car_point_x = Float.parseFloat(x_);
                                status_activity.car_point_y = Float.parseFloat(y_);
                                status_activity.Message_set_Car_Coordinate.sendMessage(status_activity.Message_set_Car_Coordinate.obtainMessage());
                            } catch (Exception e) {

                            }

                            // predv_cost and predv_discount are required as well; if either is
                            // missing, the status text is not set.
                            status_activity.setTextView(state_name, car_time, car_description, driver_fio, car_tel, code_, jObj2.getString("predv_cost"), jObj2.getString("predv_discount"), poziv);
                        }
                    }

                } else if (command_.equals("bonus_info")) {
                    Message mess_bonus = MainActivity.Message_bonus.obtainMessage();
                    // The whole parsed result object goes to the bonus handler.
                    mess_bonus.obj = jObj2;
                    MainActivity.Message_bonus.sendMessage(mess_bonus);
                } else if (command_.equals("history_order")) {
                    JSONArray predsJsonArray = jObj2.getJSONArray("LIST_REPORT_ORDER");
                    Message mess_history_order = MainActivity.Message_history_orders.obtainMessage();
                    mess_history_order.obj = predsJsonArray;
                    MainActivity.Message_history_orders.sendMessage(mess_history_order);
                } else if (command_.equals("referal_info")) {
                    // The referal_tel value is what gets passed on as the referral count.
                    String count_referal = jObj2.get("referal_tel").toString();
                    Message mess_referal = MainActivity.Message_referal.obtainMessage();
                    mess_referal.obj = count_referal;
                    MainActivity.Message_referal.sendMessage(mess_referal);
                }  else if (command_.equals("get_3dautoriz")) {

                    // Card linking succeeded: the pending payment id is saved both in storage and
                    // in order_activity, then the result screen is closed if it is open.
                    tool.saveText(MainActivity.activ_,"pay_order_id",MainActivity.for_save_pay_id_order_recur);
                    order_activity.pay_order_id=MainActivity.for_save_pay_id_order_recur;

                    Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                    mess_dialog.obj = "Карта Успешно Привязана!";
                    order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);

                    if(order_activity.resultActiv!=null) {
                        order_activity.resultActiv.finish();
                    }


                } else if (command_.equals("get_list_pay")) {

                    // The message carries no payload; the handler reacts to its arrival alone.
                    Message mess_detal = order_activity.Message_state_tip_pay.obtainMessage();
                    order_activity.Message_state_tip_pay.sendMessage(mess_detal);


                } else if (command_.equals("get_cancel_3dautoriz")) {
                    // The cancel was confirmed: the handler is notified and the card screen closes
                    // if it is open.
                    Message mess_detal = order_activity.Message_state_cancel_pay.obtainMessage();
                    order_activity.Message_state_cancel_pay.sendMessage(mess_detal);

                    if(order_activity.activ_card!=null) {
                        order_activity.activ_card.finish();
                    }

                } else if (command_.equals("get_check_pay_order")) {
                    // A positive check opens the card registration flow in MainActivity.
                    MainActivity.Message_open_pay_register.sendMessage(MainActivity.Message_open_pay_register.obtainMessage());
                }
            } else {
                // Non-OK replies: only the tariffs branch parses result, to show the server's
                // explanation text.
                if (command_.equals("coordinate_adres1") || command_.equals("coordinate_adres2")) {
                    Message mess_dialog = Write_adreses.Message_dialog_mes.obtainMessage();
                    mess_dialog.obj = "Адрес не найден.";
                    Write_adreses.Message_dialog_mes.sendMessage(mess_dialog);
                } else if (command_.equals("tariffs")) {
                    // A missing result throws here, and the error is only logged.
                    JSONObject jObj2 = new JSONObject(jObj.getString("result"));

                    Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                    String info_tarif = jObj2.get("info_tarif").toString();
                    mess_dialog.obj = info_tarif;
                    order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                } else if (command_.equals("get_3dautoriz")) {
                    // The pending id is cleared so a failed link cannot be saved later.
                    MainActivity.for_save_pay_id_order_recur="";
                    Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                    mess_dialog.obj = "Произошло отклонение по привязке карты";
                    order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                    if(order_activity.resultActiv!=null) {
                        order_activity.resultActiv.finish();
                    }

                }else if (command_.equals("get_list_pay")) {
                    Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                    mess_dialog.obj = "Оплата возможна только наличными.";
                    order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);

                }else if (command_.equals("get_cancel_3dautoriz")) {
                    // A failed cancel clears the stored payment id locally and closes the card
                    // screen.
                    tool.saveText(MainActivity.activ_,"pay_order_id","");

                    if(order_activity.activ_card!=null) {
                        order_activity.activ_card.finish();
                    }

                }else if (command_.equals("get_check_pay_order")) {
                    Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                    mess_dialog.obj = "Регистрация карт временно приостановлена";
                    order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                }
            }
        } catch (JSONException e2) {

            Log.e("JSON Parser", "Error parsing data " + e2.toString());
        }

    }

    /**
     * Hashes the input's bytes in the platform default charset. BigInteger with signum 1 reads the
     * digest as positive, and its hex form drops leading zeros, which the loop restores to 32
     * characters. Example: a digest whose first byte is 0x0a gives 31 hex digits, so one "0" is
     * added. Returns null if MD5 is unavailable.
     */
    public static String getMd5Hash(String input) {
        String res = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);
            while (md5.length() < 32)
                md5 = "0" + md5;
            res = md5;
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e.getLocalizedMessage());
        }
        return res;
    }

    /**
     * Blocking request. Returns "" when zapros is null or when any exception occurs, timeouts
     * included, and otherwise the body with its lines joined.
     */
    public String sendGet_0(String zapros,String cp) throws Exception {
        String res ="";
        if(zapros!=null) {

        // Path and query are joined directly, so any separator must already be part of zapros or
        // cp.
        String url = MainActivity.PLACES_API_BASE+zapros+cp;

        // Set timeout
        int timeoutSocket = 3000;
        // Read timeout 3 s and connect timeout 2 s; the 2 s also bounds the wait for a pooled
        // connection.
        int timeoutConnection = 2000;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            try {
                HttpClient client = new DefaultHttpClient(httpParameters);
                client.getParams().setParameter("http.connection-manager.timeout", new Integer(timeoutConnection));

                HttpGet request = new HttpGet(url);
                // add request header
                request.addHeader("User-Agent", USER_AGENT);

           // Only the query string cp, followed by MainActivity.md5_code, is hashed; the path is
           // not part of the signature.
           request.addHeader("Signature", getMd5Hash(cp + MainActivity.md5_code));

           final HttpResponse response = client.execute(request);

                System.out.println("\n Sending 'GET' request to URL : " + url);
                System.out.println("Response Code : "
                        + response.getStatusLine().getStatusCode());

                // Wait 500 ms before reading the response
                long endTime = System.currentTimeMillis() + 500;
                // Pauses 500 ms before reading the body. The loop waits again if woken early, and
                // wait needs the monitor, hence synchronized.
                while (System.currentTimeMillis() < endTime) {
                    synchronized (this) {
                        try {
                            wait(Math.max(1, endTime - System.currentTimeMillis()));
                        } catch (Exception e) {
                        }
                    }
                }

           // readLine strips line breaks, so a multi-line body comes back as one line.
           BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

          StringBuffer result = new StringBuffer();
           String line = "";
            while ((line = rd.readLine()) != null) {
                 result.append(line);
            }

                res=result.toString();

            } catch (ConnectTimeoutException e) {

            } catch (SocketTimeoutException e) {

            } catch (final Exception e) {

            }

        }
        return res;
    }

    /**
     * Asynchronous version that returns at once. While a previous call is pending, send_bool makes
     * this call do nothing, with no queueing or retry. The reply goes to get_JSOn using com_ as
     * the command.
     */
    public static void sendGet_2(String zapros, final String cp, final String com_, final Boolean progres_) {
        if(send_bool.equals(false)) {
            Log.e("sendGet_2", com_);
            command_ = com_;
            String url = MainActivity.PLACES_API_BASE + zapros + cp;

            if (progres_.equals(true)) {
                // A cancelable spinner-only dialog with a transparent background, attached to
                // MainActivity.activ_.
                loading = ProgressDialog.show(MainActivity.activ_, null, null);
                loading.setCancelable(true);
                ProgressBar p = new ProgressBar(MainActivity.activ_);
                loading.setContentView(p);
                loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            }

            // prepare the Request
            StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Reset before parsing so that a handler reacting to this reply can start the
                    // next request.
                    send_bool = false;
                    Log.e("sendGet_2_onResponse", com_);
                    if (progres_.equals(true)) {
                        loading.dismiss();
                    }

                    // Skip anything before the JSON body and re-decode it as UTF-8
                    int ii=response.indexOf("{");
                    if(ii!=-1){
                        String ss=response.substring(ii);
                        try {
                            String out = new String(ss.getBytes("ISO-8859-1"), "UTF-8");
                           RequestTask.get_JSOn(out);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                        @Override
                        @SuppressLint("LongLogTag")
                        public void onErrorResponse(VolleyError error) {
                            // On failure the flag is reset, a retry hint is shown and the spinner
                            // is closed, so the next call can go out.
                            send_bool = false;
                            Log.e("sendGet_2_onErrorResponse", com_);

                            order_activity.task("Произошла ошибка запроса, попробуйте снова!");

                            if (progres_.equals(true)) {
                                loading.dismiss();
                            }
                            error.printStackTrace();
                            if (com_.equals("nearest_object")) {
                            }
                        }
                    }
            ) {
                // Request headers with signature
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Same User-Agent and Signature as sendGet_0, hashed from the query alone.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("User-Agent", USER_AGENT);
                    headers.put("Signature", getMd5Hash(cp + MainActivity.md5_code));
                    return headers;
                }
            };

            // Set only after the request is built and just before queueing.
            send_bool = true;

            if (Build.VERSION.SDK_INT > 9) {
                // Lifts all StrictMode thread checks for the calling thread; the version check
                // applies this only above SDK 9.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // One retry with backoff multiplier 1, so the timeout grows by itself: the first try
            // waits 10000 ms and the retry 10000 + 10000×1 = 20000 ms.
            int TIMEOUT_MS = 10000;
            int NUM_OF_ATTEMPTS=1;
            float BACKOFF=1f;

            RetryPolicy policy = new DefaultRetryPolicy(TIMEOUT_MS, NUM_OF_ATTEMPTS, BACKOFF);

            jsonObjReq.setRetryPolicy(policy);
            // Together with the cache clearing in getRequestQueue, replies always come from the
            // server.
            jsonObjReq.setShouldCache(false);

            addToRequestQueue(jsonObjReq, "getRequest");

        }
    }


    public static void addToRequestQueue(Request req, String tag) {
        // Every request from sendGet_2 gets the tag "getRequest", so all of them can be cancelled
        // together by that tag.
        req.setTag(tag);

        getRequestQueue().add(req);
    }

    /**
     * Lazily creates the single shared queue on first use.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MainActivity.activ_);
        }

        // To Disable Volley Caching
        requestQueue.getCache().clear();

        return requestQueue;
    }

}
