/*
 * Sends the taxi app's commands to the server as POST requests and applies the replies to the
 * registration, order and main screens. Each command name (send_sms, accept_sms, call_cost,
 * create_order, reject_order and others) is appended to MainActivity.PLACES_API_BASE to form the
 * URL. The body is built from static fields of register_activity, order_activity and MainActivity,
 * either as key=value pairs or as a JSON object assembled by hand, and it is signed in a Signature
 * header holding the MD5 of the body plus MainActivity.md5_code. send_POST_2 sends through a
 * shared Volley queue, and the AsyncTask declared in sendPostRequest2 sends through Apache
 * HttpClient. Both paths record the command in the static command_ and pass the reply text to
 * Post_, which switches on command_ and posts Messages to the screens' Handlers. While a
 * send_POST_2 request is pending, send_bool makes further send_POST_2 calls return without
 * sending.
 */
package com.syrelio.taxicity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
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

import com.syrelio.taxicity.tools.tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask_Post
{

    /**
     * Created on first use by getRequestQueue and reused for every send_POST_2 request after that.
     */
    private static RequestQueue requestQueue;
    /**
     * True from queueing until either Volley listener runs. It is a boxed Boolean, so it is
     * compared with equals(true) rather than ==.
     */
    public static Boolean send_bool = false;

    /**
     * Declares a local AsyncTask that runs the same commands over Apache HttpClient. check_bonus
     * and apply_bonus are captured from this method for the create_order body. The task's own
     * execute arguments supply param1, param2 and the command name.
     */
    public void sendPostRequest2(String check_bonus, String apply_bonus, String zapros) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            static final String USER_AGENT = "Mozilla/5.0";

            @Override
            protected String doInBackground(String... params) {
                // Expects at least three execute arguments, in this order: first value, second
                // value, command name. Fewer than three throws ArrayIndexOutOfBoundsException.
                String param1 = params[0];
                String param2 = params[1];
                String zapros = params[2];
                // Stored in the shared static so that Post_, called later from onPostExecute,
                // knows which kind of reply it is parsing.
                command_ = zapros;

                HttpParams httpParameters = new BasicHttpParams();
                // These params bound only the connection setup, to 2000 ms.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 2000);
                // The command name is also the last part of the URL, for example PLACES_API_BASE
                // followed by call_cost.
                String url = MainActivity.PLACES_API_BASE + zapros;
                HttpPost httpPost = new HttpPost(url);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                httpPost.addHeader("User-Agent", USER_AGENT);
                httpPost.setHeader("Content-Type", "application/json; charset=utf-8");

                // The body starts empty, so a command that no branch below matches is sent with an
                // empty body. The command names are distinct, so at most one branch assigns the
                // body; create_order and send_order share a branch.
                String json_str = "";
                if (zapros.equals("set_order_rating"))
                {
                    // Key=value body. For example, param1 57 and param2 5 give
                    // id_order=57&rating=5.
                    json_str = "id_order=" + param1 + "&" + "rating=" + param2;
                }
                if (zapros.equals("send_sms"))
                {
                    // Reads the phone number from the registration screen's static text field, so
                    // that view must already be set.
                    json_str = "phone=" + register_activity.text_phone.getText().toString();
                }
                if (zapros.equals("accept_sms"))
                {
                    // Joins five registration fields into one key=value body. The SMS code typed
                    // by the user goes out as sms_code, together with the referral, email and date
                    // fields.
                    json_str = "phone=" + register_activity.text_phone.getText().toString()
                            + "&sms_code=" + register_activity.text_pas.getText().toString()
                            + "&referal_code=" + register_activity.text_referal_phone.getText().toString()
                            + "&email_name=" + register_activity.text_mail.getText().toString()
                            + "&date_year=" + register_activity.text_date.getText().toString();
                }
                if (zapros.equals("call_cost")) {

                    // When the tariff label shows the placeholder text or is empty, tarif_id is
                    // cleared and the quote is requested without a tariff. The call_cost branch of
                    // Post_ may then fill in the server's default tariff.
                    String text_name_tar = order_activity.text_tarif.getText().toString();
                    if (text_name_tar.equals("не выбрано") || text_name_tar.equals("")){
                        order_activity.tarif_id = "";
                    }

                    // Free-text fields go through json_text, so quotes, backslashes and control
                    // characters are escaped. Street newlines are turned into spaces first. This
                    // quote request sends car_id, route_distace, route_time and order_cost as "0";
                    // the server's figure comes back in summary_cost.
                    json_str = "{\"from\":{\"from_city\":\"" + order_activity.from_city +
                            "\",\"from_street\":\"" + json_text(order_activity.from_street.replace('\n', ' ')) +
                            "\",\"from_house\":\"" + json_text(order_activity.from_house) +
                            "\",\"from_housing\":\"" + json_text(order_activity.from_housing) + "\",\"from_porch\":\"" +
                            json_text(order_activity.from_porch) + "\",\"from_lat\":\"" + order_activity.from_lat + "\",\"from_lon\":\"" + order_activity.from_lon +
                            "\"},\"to\":{\"to_city\":\"" + order_activity.to_city +
                            "\",\"to_street\":\"" + json_text(order_activity.to_street.replace('\n', ' ')) +
                            "\",\"to_house\":\"" + json_text(order_activity.to_house) + "\",\"to_housing\":\"" + json_text(order_activity.to_housing) +
                            "\",\"to_porch\":\"\",\"to_lat\":\"" + order_activity.to_lat + "\",\"to_lon\":\"" + order_activity.to_lon +
                            "\"},\"client_phone\":\"" + MainActivity.client_phone + "\",\"client_name\":\"" + json_text(MainActivity.client_name) +
                            "\",\"order_time\":\"" + order_activity.text_clock.getText().toString() + "\",\"tariff_id\":\"" + order_activity.tarif_id + "\",\"car_id\":\"0\""  +
                            ",\"additional_options\":\"" + json_text(order_activity.additional_options) +
                            "\",\"route_distace\":\"0\",\"route_time\":\"0\",\"city_id\":\"" + MainActivity.id_city + "\",\"order_cost\":\"0\"}";
                }
                if (zapros.equals("reject_order"))
                {
                    // The order is rejected with an empty comment.
                    json_str = "order_id=" + param1 + "&comment=" ;
                }


                if (zapros.equals("create_call"))
                {
                    // Only the client's phone is sent; the server's reply text is shown by the
                    // create_call branch of Post_.
                    json_str = "client_phone=" + MainActivity.client_phone;
                }

                if (zapros.equals("create_order") || zapros.equals("send_order")) {

                    // Unlike the call_cost body, this one adds real_lat/real_lon, car_id taken
                    // from get_poziv_gps, dop_order_options, and recured_order_id loaded from the
                    // saved "pay_order_id". It also adds the payment type, the two bonus flags,
                    // the referral code, and order_cost written as the sum order_cost +
                    // doplata_uslug.
                    json_str = "{\"from\":{\"from_city\":\"" + order_activity.from_city +
                            "\",\"from_street\":\"" + json_text(order_activity.from_street.replace('\n', ' ')) +
                            "\",\"from_house\":\"" + json_text(order_activity.from_house) +
                            "\",\"from_housing\":\"" + json_text(order_activity.from_housing) + "\",\"from_porch\":\"" +
                            json_text(order_activity.from_porch) + "\",\"from_lat\":\"" + order_activity.from_lat + "\",\"from_lon\":\"" + order_activity.from_lon +
                            "\"},\"to\":{\"to_city\":\"" + order_activity.to_city +
                            "\",\"to_street\":\"" + json_text(order_activity.to_street.replace('\n', ' ')) +
                            "\",\"to_house\":\"" + json_text(order_activity.to_house) + "\",\"to_housing\":\"" + json_text(order_activity.to_housing) +
                            "\",\"to_porch\":\"\",\"to_lat\":\"" + order_activity.to_lat + "\",\"to_lon\":\"" + order_activity.to_lon + "\"},\"real_lat\":\"" + order_activity.real_lat + "\",\"real_lon\":\"" + order_activity.real_lon +
                            "\",\"client_phone\":\"" + MainActivity.client_phone + "\",\"client_name\":\"" + json_text(MainActivity.client_name) +
                            "\",\"order_time\":\"" + order_activity.text_clock.getText().toString() +
                            "\",\"tariff_id\":\"" + order_activity.tarif_id +
                            "\",\"car_id\":\"" + order_activity.get_poziv_gps + "\""  +
                            ",\"additional_options\":\"" + json_text(order_activity.additional_options) +
                            "\",\"dop_order_options\":\"" + order_activity.dop_order_options +
                            "\",\"route_distace\":\"0\",\"route_time\":\"0\",\"recured_order_id\":\"" + tool.loadText(MainActivity.activ_, "pay_order_id") +
                            "\",\"tip_order_pay\":\"" + order_activity.tip_oplaty +
                            "\",\"city_id\":\"" + MainActivity.id_city + "\",\"check_bonus\":\"" + check_bonus + "\",\"apply_bonus\":\"" + apply_bonus +
                            "\",\"order_cost\":\"" + (order_activity.order_cost + order_activity.doplata_uslug) +
                            "\", \"referal_code\":\"" + MainActivity.referal_phone +
                            "\"}";
                }

                // the body is signed with the MD5 of body + shared code
                httpPost.addHeader("Signature", getMd5Hash(json_str + MainActivity.md5_code));

                try {
                    // StringEntity encodes the same string that was hashed for the Signature
                    // header as UTF-8, so the signature and the body come from one value.
                    StringEntity stringEntity = new StringEntity(json_str, "utf-8");
                    httpPost.setEntity(stringEntity);

                    // On API levels above 9, this replaces the current thread's StrictMode policy
                    // with one that permits everything.
                    if (android.os.Build.VERSION.SDK_INT > 9)
                    {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    }
                    try
                    {
                        //get response from server
                        HttpResponse httpResponse = httpclient.execute(httpPost);
                        // wait one second before reading the response
                        long endTime = System.currentTimeMillis()+1*1000;
                        // Loops until the one-second deadline has passed, so early wake-ups wait
                        // again. Math.max keeps the timeout at 1 ms or more, because wait(0) would
                        // block until notified. Holding the task's monitor is required by wait.
                        while (System.currentTimeMillis() < endTime) {
                            synchronized (this) {
                                try {
                                    wait(Math.max(1, endTime - System.currentTimeMillis()));
                                } catch (Exception e) {
                                }
                            }
                        }
                        // Reads the whole reply line by line. Line separators are dropped, so a
                        // reply spread over several lines reaches Post_ as one line.
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String bufferedStrChunk = null;

                        while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                            stringBuilder.append(bufferedStrChunk);
                        }
                        // This text goes to onPostExecute, which passes it on to Post_.
                        return stringBuilder.toString();
                    }
                    catch (ClientProtocolException cpe) {
                        System.out.println("First Exception caz of HttpResponese :" + cpe);
                        cpe.printStackTrace();
                    }
                    catch (IOException ioe) {
                        System.out.println("Second Exception caz of HttpResponse :" + ioe);
                        ioe.printStackTrace();
                    }
                }
                catch (UnsupportedEncodingException uee) {
                    System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
                    uee.printStackTrace();
                }

                // Reached after any caught exception. Post_ reports a null result as the server
                // being unreachable.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the UI thread, which Post_ needs because it sets text on
                // views.
                Post_(result);
            }

        }
    }

   /**
    * User-Agent used in the Volley headers of send_POST_2.
    */
   static final String USER_AGENT = "Mozilla/5.0";
    /**
     * Name of the command whose reply Post_ will parse. send_POST_2 sets it when it sends, and the
     * AsyncTask sets it in doInBackground.
     */
    private static String command_;

    /**
     * Dispatches a reply by the stored command name. Each branch parses result as JSON and reads
     * "code" or "info". Where it parses the nested "result", that value is re-parsed from
     * getString, which works whether the server sends an object or an encoded string. A missing
     * key or bad JSON throws JSONException, which is only printed, so that command's UI step is
     * skipped.
     */
    private static void Post_(String result) {

        // Only the AsyncTask path can pass null here; send_POST_2 calls this only with text that
        // contains '{'.
        if (result == null)
        {
            Message mess_dialog = register_activity.Message_dialog_.obtainMessage();
            mess_dialog.obj = "Сервер не доступен";
            register_activity.Message_dialog_.sendMessage(mess_dialog);
        }
        else
        {
            // Acts only when info is "OK"; any other info value leaves the registration screen
            // open with no message.
            if (command_.equals("accept_sms"))
            {
                JSONObject jObj5 = null;
                try {
                    jObj5 = new JSONObject(result);
                    String status = jObj5.getString("info");
                    if (status.equals("OK")) {
                        JSONObject jObj51 = new JSONObject(jObj5.getString("result"));
                        String sms_result = jObj51.getString("accept_result");
                        // Any accept_result other than the text "false" is treated as success.
                        if (sms_result.equals("false"))
                        {
                            Message mess_dialog = register_activity.Message_dialog_.obtainMessage();
                            mess_dialog.obj = "Не верный пин код!";
                            register_activity.Message_dialog_.sendMessage(mess_dialog);
                        }
                        else
                        {
                            // On success, the phone and name are stored in MainActivity's statics
                            // and all three values are persisted through tool.saveText. The
                            // registration screen is then closed, and the confirmation goes to
                            // order_activity's handler rather than register_activity's.
                            MainActivity.client_phone = register_activity.text_phone.getText().toString();
                            MainActivity.client_name = register_activity.text_name_phone.getText().toString();
                            tool.saveText(MainActivity.activ_, "client_phone" , register_activity.text_phone.getText().toString());
                            tool.saveText(MainActivity.activ_, "client_name" , register_activity.text_name_phone.getText().toString());
                            tool.saveText(MainActivity.activ_, "referal_phone" , register_activity.text_referal_phone.getText().toString());
                            register_activity.activ_.finish();

                            Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                            mess_dialog.obj = "Вы зарегистрированы!";
                            order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);

                        }
                    }
                }

                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (command_.equals("set_order_rating"))
            {
                JSONObject jObj4 = null;
                try {
                    jObj4 = new JSONObject(result);
                    String status_code1 = jObj4.getString("code");
                    // Code "0" posts the integer 1 to MainActivity's status handler, the same
                    // value reject_order posts after an order ends. Other codes are ignored.
                    if (status_code1.equals("0"))
                    {
                        Message mess_dialog2 = MainActivity.Message_order_status.obtainMessage();
                        mess_dialog2.obj = 1;
                        MainActivity.Message_order_status.sendMessage(mess_dialog2);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (command_.equals("send_sms"))
            {
                JSONObject jObj4 = null;
                try {
                    jObj4 = new JSONObject(result);
                    String status_code1 = jObj4.getString("code");
                    if (status_code1.equals("6"))
                    {
                        Message mess_dialog = register_activity.Message_dialog_.obtainMessage();
                        mess_dialog.obj = "Не верные параметры ввода";
                        register_activity.Message_dialog_.sendMessage(mess_dialog);
                    }
                    else
                    {
                        // info is read for every code except 6, so a reply without "info" throws
                        // JSONException here even when the code is not "0".
                        String status = jObj4.getString("info");
                        if (status_code1.equals("0")){
                            JSONObject jObj41 = new JSONObject(jObj4.getString("result"));
                            String sms_result = jObj41.getString("sms_result");
                            if (register_activity.activ_ != null) {

                                // A 4-character info value is copied into the PIN field, but only
                                // while the registration screen exists. For example, info "1234"
                                // fills text_pas.
                                if (status.length() == 4)
                                {
                                    register_activity.text_pas.setText(status);
                                }
                            }
                            // Both sms_result outcomes show the server's info text.
                            Message mess_dialog = register_activity.Message_dialog_.obtainMessage();
                            if (sms_result.equals("true")){
                                mess_dialog.obj = status;
                            }
                            else
                            {
                                mess_dialog.obj = status;
                            }
                            register_activity.Message_dialog_.sendMessage(mess_dialog);
                        }

                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            if (command_.equals("create_call"))
            {
                JSONObject jObj4 = null;
                try {
                    // The progress dialog is dismissed before parsing, so it closes even when the
                    // reply is malformed.
                    order_activity.dialog_progres.dismiss();
                    jObj4 = new JSONObject(result);
                    String status_code1 = jObj4.getString("code");
                    // Code 6 shows a fixed message, code 0 shows the server's msg_result, and
                    // other codes show nothing.
                    if (status_code1.equals("6")){
                        Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                        mess_dialog.obj = "Параметры ввода некорректны";
                        order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                    }
                    else if (status_code1.equals("0"))
                    {
                        JSONObject jObj41 = new JSONObject(jObj4.getString("result"));
                        String msg_result = jObj41.getString("msg_result");
                        Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                        mess_dialog.obj = msg_result;
                        order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (command_.equals("call_cost"))
            {
                JSONObject jObj3 = null;
                try {
                    jObj3 = new JSONObject(result);
                    String status = jObj3.getString("info");
                    if (status.equals("OK"))
                    {
                        JSONObject jObj31 = new JSONObject(jObj3.getString("result"));
                        // The default tariff is optional: a missing key is caught here, so the
                        // cost below is still shown. A value of "" or "0" keeps the user's tariff.
                        try
                        {
                            String id_tarif = jObj31.getString("tarif_id_default");
                            if (!id_tarif.equals("") && !id_tarif.equals("0"))
                            {
                                order_activity.text_tarif.setText(jObj31.getString("tarif_name_default"));
                                order_activity.tarif_id = jObj31.getString("tarif_id_default");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // An empty summary_cost shows "..." and leaves order_cost unchanged.
                        String summary_cost = jObj31.getString("summary_cost");
                        if (summary_cost.equals(""))
                        {
                            order_activity.text_cost.setText("...");
                        }
                        else
                        {
                            // A non-empty summary_time is put on its own line after the price, for
                            // example "25 min" becomes a newline followed by "25 min".
                            String time_hour = jObj31.getString("summary_time");
                            if (!time_hour.equals(""))
                            {
                                time_hour = "\n" + time_hour;

                            }
                            // The parsed server cost is stored in order_cost first, because the
                            // label shows order_cost + doplata_uslug. is_fix "1" selects the
                            // fixed-price label; any other value selects the approximate-price
                            // label.
                            order_activity.order_cost = Float.parseFloat(summary_cost);
                            String is_fix = jObj31.getString("is_fix");
                            if (is_fix.equals("1")) {
                                order_activity.text_cost.setText("Цена:" + (order_activity.order_cost + order_activity.doplata_uslug) + " руб. " + time_hour);
                            }
                            else
                            {
                                order_activity.text_cost.setText("Примерная цена:" + (order_activity.order_cost + order_activity.doplata_uslug) + " руб. " + time_hour);
                            }

                            // A non-numeric summary_distance is caught and leaves 0, so the label
                            // set above stays. Only a positive distance rewrites the label with
                            // the km figure appended.
                            String string = jObj31.getString("summary_distance");
                            float float_summary_distance = 0;
                            try {
                                float_summary_distance = Float.parseFloat(string);
                            }  catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            if (float_summary_distance > 0)
                            {
                                if (is_fix.equals("1")) {
                                    order_activity.text_cost.setText("Цена:" + (order_activity.order_cost + order_activity.doplata_uslug) + " руб. \u0420\u0430c\u0441\u0442\u043e\u044f\u043d\u0438\u0435:" + float_summary_distance + " км. " + time_hour);
                                }
                                else
                                {
                                    order_activity.text_cost.setText("Примерная цена:" + (order_activity.order_cost + order_activity.doplata_uslug) + " руб. \u0420\u0430c\u0441\u0442\u043e\u044f\u043d\u0438\u0435:" + float_summary_distance + " км. " + time_hour);
                                }
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (command_.equals("reject_order"))
            {
                JSONObject jObj1 = null;
                try {
                    jObj1 = new JSONObject(result);
                    // Only codes 3, 6, 200 and 201 are handled; any other code does nothing.
                    String status_code1 = jObj1.getString("code");
                    if (status_code1.equals("3")){
                        Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                        mess_dialog.obj = "НЕИЗВЕСТНЫЙ ЗАПРОС";
                        order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                    }
                    else if (status_code1.equals("6"))
                    {
                        Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                        mess_dialog.obj = "Параметры ввода некорректны";
                        order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                    }
                    else if (status_code1.equals("200"))
                    {
                        Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                        mess_dialog.obj = "Заказ  завершился";
                        order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                        tool.saveText(MainActivity.activ_, "id_order" , "");
                        status_activity.driver_id = null;
                        Message mess_dialog2 = MainActivity.Message_order_status.obtainMessage();
                        mess_dialog2.obj = 1;
                        MainActivity.Message_order_status.sendMessage(mess_dialog2);
                    }
                    else if (status_code1.equals("201"))
                    {
                        Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                        mess_dialog.obj = "Заказ отменен!";
                        order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                        tool.saveText(MainActivity.activ_, "id_order" , "");
                        status_activity.driver_id = null;
                        Message mess_dialog2 = MainActivity.Message_order_status.obtainMessage();
                        mess_dialog2.obj = 1;
                        MainActivity.Message_order_status.sendMessage(mess_dialog2);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (command_.equals("create_order") || command_.equals("send_order"))
            {
                JSONObject jObj4 = null;
                try {

                    order_activity.dialog_progres.dismiss();
                    jObj4 = new JSONObject(result);
                    String status_code1 = jObj4.getString("code");
                    // Code 88 goes to a separate bonus handler with the server's info text, while
                    // codes 6 and 100 show fixed messages.
                    if (status_code1.equals("88")){

                        Message mess_dialog = order_activity.Message_dialog_bonus_order.obtainMessage();
                        mess_dialog.obj = jObj4.getString("info");
                        order_activity.Message_dialog_bonus_order.sendMessage(mess_dialog);
                    }
                    else if (status_code1.equals("6"))
                    {
                        Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                        mess_dialog.obj = "Ошибка параметров ввода!";
                        order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                    }
                    else if (status_code1.equals("100"))
                    {
                        Message mess_dialog = order_activity.Message_dialog_order_mes.obtainMessage();
                        mess_dialog.obj = "Повторный заказ не возможен!";
                        order_activity.Message_dialog_order_mes.sendMessage(mess_dialog);
                    }
                    else
                    {
                        // Any other code counts as success only when info is "OK". The new
                        // order_id is then kept in order_activity, persisted as "id_order", and 2
                        // is posted to MainActivity's status handler.
                        String status = jObj4.getString("info");
                        if (status.equals("OK"))
                        {
                            JSONObject jObj41 = new JSONObject(jObj4.getString("result"));
                            String id_order = jObj41.getString("order_id");
                            order_activity.id_order = id_order;
                            tool.saveText(MainActivity.activ_, "id_order" , order_activity.id_order);
                            Message mess_dialog = MainActivity.Message_order_status.obtainMessage();
                            mess_dialog.obj = 2;
                            MainActivity.Message_order_status.sendMessage(mess_dialog);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /** The text with the escapes that a JSON string needs; this class's JSON bodies put the quotes around it. */
    static String json_text(String s) {
        // For the input Say "hi", quote() returns the escaped text wrapped in quotes. The
        // substring drops the first and last characters, leaving Say \"hi\".
        String quoted = JSONObject.quote(s);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Returns 32 lowercase hex digits, or null if MD5 is unavailable. input.getBytes() uses the
     * platform default charset.
     */
    public static String getMd5Hash(String input) {
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Signum 1 reads the digest as an unsigned number, so toString never produces a minus
            // sign.
            BigInteger bigInt = new BigInteger(1, digest.digest(input.getBytes()));
            md5 = bigInt.toString(16);
            // toString(16) drops leading zero digits. For example, a digest starting with byte
            // 0x0a yields 31 digits, and one "0" is prepended.
            while ( md5.length() < 32 ) {
                md5 = "0" + md5;
            }
        } catch (NoSuchAlgorithmException e) {
            android.util.Log.e("MD5", e.getLocalizedMessage());
        }
        return md5;
    }

    /**
     * Volley version of the send. param1 and param2 are the order id and rating for
     * set_order_rating, the order id for reject_order, and check_bonus/apply_bonus for
     * create_order and send_order; other commands read screen fields. MainActivity.activ_ must be
     * set, because the queue is created from it.
     */
    static public void send_POST_2(final String param1, final String param2, String zapros) {

        // Returns silently while an earlier request is pending; the call is dropped, not kept for
        // later.
        if (send_bool.equals(true))
        {
            return;
        }
        Log.e("sendPOST_zapros", zapros);
        // Set before sending, so Post_ reads this command name when the reply arrives.
        command_ = zapros;
        String url = MainActivity.PLACES_API_BASE + zapros;
        // The body building below mirrors doInBackground in sendPostRequest2, so a change to one
        // command's fields has to be made in both places.
        String json_str = "";

        if (zapros.equals("set_order_rating")) {
            json_str = "id_order=" + param1 + "&" + "rating=" + param2;
        }

        if (zapros.equals("send_sms")) {
            json_str = "phone=" + register_activity.text_phone.getText().toString();
        }

        if (zapros.equals("accept_sms")) {
            json_str = "phone=" + register_activity.text_phone.getText().toString() +
                    "&sms_code=" + register_activity.text_pas.getText().toString() +
                    "&referal_code=" + register_activity.text_referal_phone.getText().toString() +
                    "&email_name=" + register_activity.text_mail.getText().toString() +
                    "&date_year=" + register_activity.text_date.getText().toString();
        }

        if (zapros.equals("call_cost")) {

            String text_name_tar = order_activity.text_tarif.getText().toString();
            if (text_name_tar.equals("не выбрано") || text_name_tar.equals("")){
                order_activity.tarif_id = "";
            }

            json_str = "{\"from\":{\"from_city\":\"" + order_activity.from_city +
                    "\",\"from_street\":\"" + json_text(order_activity.from_street.replace('\n', ' ')) +
                    "\",\"from_house\":\"" + json_text(order_activity.from_house) +
                    "\",\"from_housing\":\"" + json_text(order_activity.from_housing) + "\",\"from_porch\":\"" +
                    json_text(order_activity.from_porch) + "\",\"from_lat\":\"" + order_activity.from_lat + "\",\"from_lon\":\"" + order_activity.from_lon +
                    "\"},\"to\":{\"to_city\":\"" + order_activity.to_city +
                    "\",\"to_street\":\"" + json_text(order_activity.to_street.replace('\n', ' ')) +
                    "\",\"to_house\":\"" + json_text(order_activity.to_house) + "\",\"to_housing\":\"" + json_text(order_activity.to_housing) +
                    "\",\"to_porch\":\"\",\"to_lat\":\"" + order_activity.to_lat + "\",\"to_lon\":\"" + order_activity.to_lon +
                    "\"},\"client_phone\":\"" + MainActivity.client_phone + "\",\"client_name\":\"" + json_text(MainActivity.client_name) +
                    "\",\"order_time\":\"" + order_activity.text_clock.getText().toString() + "\",\"tariff_id\":\"" + order_activity.tarif_id + "\",\"car_id\":\"0\""  +
                    ",\"additional_options\":\"" + json_text(order_activity.additional_options) +
                    "\",\"route_distace\":\"0\",\"route_time\":\"0\",\"city_id\":\"" + MainActivity.id_city + "\",\"order_cost\":\"0\"}";

        }

        if (zapros.equals("reject_order")) {
            json_str = "order_id=" + param1 + "&comment=";
        }

        if (zapros.equals("create_call"))
        {
            json_str = "client_phone=" + MainActivity.client_phone;
        }

        if (zapros.equals("create_order") || zapros.equals("send_order")) {

            // Here the bonus flags come from param1 and param2.
            json_str = "{\"from\":{\"from_city\":\"" + order_activity.from_city +
                    "\",\"from_street\":\"" + json_text(order_activity.from_street.replace('\n', ' ')) +
                    "\",\"from_house\":\"" + json_text(order_activity.from_house) +
                    "\",\"from_housing\":\"" + json_text(order_activity.from_housing) + "\",\"from_porch\":\"" +
                    json_text(order_activity.from_porch) + "\",\"from_lat\":\"" + order_activity.from_lat + "\",\"from_lon\":\"" + order_activity.from_lon +
                "\"},\"to\":{\"to_city\":\"" + order_activity.to_city +
                "\",\"to_street\":\"" + json_text(order_activity.to_street.replace('\n', ' ')) +
                        "\",\"to_house\":\"" + json_text(order_activity.to_house) + "\",\"to_housing\":\"" + json_text(order_activity.to_housing) +
                    "\",\"to_porch\":\"\",\"to_lat\":\"" + order_activity.to_lat + "\",\"to_lon\":\"" + order_activity.to_lon + "\"},\"real_lat\":\"" + order_activity.real_lat + "\",\"real_lon\":\"" + order_activity.real_lon +
                    "\",\"client_phone\":\"" + MainActivity.client_phone + "\",\"client_name\":\"" + json_text(MainActivity.client_name) +
                    "\",\"order_time\":\"" + order_activity.text_clock.getText().toString() +
                    "\",\"tariff_id\":\"" + order_activity.tarif_id +
                    "\",\"car_id\":\"" + order_activity.get_poziv_gps + "\""  +
                    ",\"additional_options\":\"" + json_text(order_activity.additional_options) +
                    "\",\"dop_order_options\":\"" + order_activity.dop_order_options +
                    "\",\"route_distace\":\"0\",\"route_time\":\"0\",\"recured_order_id\":\"" + tool.loadText(MainActivity.activ_, "pay_order_id") +
                    "\",\"tip_order_pay\":\"" + order_activity.tip_oplaty +
                    "\",\"city_id\":\"" + MainActivity.id_city + "\",\"check_bonus\":\"" + param1 + "\",\"apply_bonus\":\"" + param2 +
                    "\",\"order_cost\":\"" + (order_activity.order_cost + order_activity.doplata_uslug) +
                    "\", \"referal_code\":\"" + MainActivity.referal_phone +
                    "\"}";
        }

        // Captured as final for the anonymous request, whose getBody and getHeaders both read it,
        // so the signed string is exactly the string that is sent.
        final String finalJson_str = json_str;
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared first, so a later send is possible even if the code below throws.
                send_bool = false;
                // Text before the first '{' is cut, so ok{"code":"0"} becomes {"code":"0"}. A
                // reply with no '{' is dropped without any message.
                int ii = response.indexOf("{");
                if (ii != -1)
                {
                    // Volley's StringRequest decodes the reply with the charset named in the
                    // response headers, falling back to ISO-8859-1. Encoding back to ISO-8859-1
                    // recovers the raw bytes in that fallback case, and they are then read as
                    // UTF-8.
                    String ss = response.substring(ii);

                    String out = null;
                    try {
                        // re-decode the body as UTF-8
                        out = new String(ss.getBytes("ISO-8859-1"), "UTF-8");
                        Post_(out);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared on failure too, otherwise every later send_POST_2 call would return
                // early.
                send_bool = false;

                // Any Volley error, including a timeout after the retry, goes to
                // order_activity.task with a retry prompt. Post_ is not called, so this path never
                // produces the server-unreachable message.
                order_activity.task("Произошла ошибка запроса, попробуйте снова!");
                error.printStackTrace();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends the UTF-8 bytes of the same string that the Signature header hashes.
                byte[] body = null;
                try {
                    body = finalJson_str == null ? null :
                            finalJson_str.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                }
                return body;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Volley asks for the headers on each attempt, so the signature is recomputed from
                // finalJson_str on the retry as well.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", USER_AGENT);
                headers.put("Signature", getMd5Hash(finalJson_str + MainActivity.md5_code));
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;

            }
        };

        // Set just before queueing. The two listeners are the only places in this class that reset
        // it to false.
        send_bool = true;
        if (android.os.Build.VERSION.SDK_INT > 9 ) {
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        int socketTimeout = 5000;
        // The first attempt times out after 5000 ms. With one retry and multiplier 1.0, Volley
        // adds 5000 × 1.0, so the retry waits up to 10000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(retryPolicy);
        // The response to this request is not written to Volley's cache.
        jsonObjReq.setShouldCache(false);
        addToRequestQueue(jsonObjReq, "getRequest");
    }

    /**
     * Creates the queue once, using MainActivity.activ_ as context, and clears its cache on every
     * call.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MainActivity.activ_);
        }
        requestQueue.getCache().clear();
        return requestQueue;
    }
    /**
     * A tag lets RequestQueue.cancelAll(tag) find the request. The only call in this class passes
     * the tag "getRequest".
     */
    public static void addToRequestQueue(Request req, String tag)
    {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

}
