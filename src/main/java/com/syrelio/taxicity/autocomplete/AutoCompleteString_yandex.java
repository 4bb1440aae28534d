/*
 * Lets the user pick a pickup or destination point on a map: the map centre is the chosen point,
 * its address is looked up and shown in a panel, and the confirm button writes coordinates and
 * text back into order_activity's static fields. A map drag or a location update stores the
 * coordinate in MainActivity.x_search and y_search. Message_set_timer then debounces for 1750 ms,
 * and mHandler asks RequestTask for the nearest object. An answer delivered to onReceiveResult
 * reaches Message_dialog_adres_set, which parses it and fills the panel. A 5000 ms timer drives
 * get_GPS, which filters readings by speed and distance and centres the map on the first fix.
 * State is shared through static fields, so the static handlers only work after onCreate has set
 * the views and map controller.
 */
package com.syrelio.taxicity.autocomplete;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.taxicity.MainActivity;
import com.syrelio.taxicity.R;
import com.syrelio.taxicity.RequestTask;
import com.syrelio.taxicity.Write_adreses;
import com.syrelio.taxicity.order_activity;
import com.syrelio.taxicity.requester_get_post.HttpFatalError;
import com.syrelio.taxicity.requester_get_post.HttpResultReceiver;
import com.syrelio.taxicity.requester_get_post.HttpService;
import ru.dorvotix.alba.AlbaTemporaryError;
import com.syrelio.taxicity.tools.tool;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * The activity is its own touch, location and HTTP-result listener; onCreate registers it by
 * casting cont_ back to View.OnTouchListener.
 */
public class AutoCompleteString_yandex extends Activity  implements View.OnTouchListener, LocationListener,
        HttpResultReceiver.Receiver {


    /**
     * Result codes sent through resultReceiver by handleNearestObject and dispatched in
     * onReceiveResult; DATA_NEAREST_OBJECT is the bundle key that carries the raw JSON answer.
     */
    public static final int STATUS_NEAREST_OBJECT_ERROR = 1004;
    public static final int STATUS_NEAREST_OBJECT_FOUND = 1005;
    public static final int STATUS_NEAREST_OBJECT_EMPTY = 1006;
    public static final String DATA_NEAREST_OBJECT = "taxi_best.taxi_order.requester_get_post.data.token";

    /**
     * Set to this activity in onCreate so the touch listeners can be registered through a static
     * reference.
     */
    public static Context cont_;
    public static HttpResultReceiver resultReceiver;
    /**
     * Set true on every touch down in dispatchTouchEvent; nothing in this class sets it back to
     * false.
     */
    public static Boolean activ_klava = false;

    static Overlay overlay;
    static Resources res;


    /**
     * False until get_GPS has centred the map on a fix; onLocationChanged, map drags and
     * Message_set_coordinate reset it so the next fix or lookup starts over.
     */
    public static Boolean first_gps_run = false;
    public static ImageView Order_a_icon;
    public static TextView TextView_comment;
    public static TextView TextView_im_where_;
    public static TextView TextView_im_write;

    public static ProgressBar ProgressBar_im_where_;
    /**
     * Set by onTouch when a label is pressed, so the matching ACTION_UP in dispatchTouchEvent does
     * not start an address lookup.
     */
    static boolean bool_pres_label = false;
    /**
     * True only while a map drag is in progress, between ACTION_MOVE and ACTION_UP.
     */
    public static boolean send_coord = false;
    public static DelayAutoCompleteTextView bookTitle;


    private static HttpService http_service = null;
    public static Button Button_zakaz_point;
    public static LocationManager myManager;
    public static Location location_gps;
    public static boolean gps = false;

    InputMethodManager imm;

    /**
     * Time in milliseconds of the latest touch down.
     */
    static Long ACTION_DOWN_Date;
    /**
     * The single message code used by mHandler, so removeMessages can cancel a pending lookup.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;

    static MapView mapView;
    static MapController mMapController;
    static OverlayManager mOverlayManager;
    private Timer mTimer;
    /**
     * Period in milliseconds of the tick timer that drives get_GPS.
     */
    private final int mTimerInterval = 5000;
    /**
     * Receives the tick timer's messages on the main thread, so get_GPS can touch views and the
     * map.
     */
    Handler hRefresh = new Handler() {
        // сообщения от таймера
        public void handleMessage(Message msg) {
            get_GPS();
        }
    };

    /**
     * Debounces lookups: each message cancels any pending MESSAGE_TEXT_CHANGED and schedules a new
     * one 1750 ms later. For example, triggers at 0 ms and 1000 ms produce one lookup, at 2750 ms.
     */
    @SuppressLint("HandlerLeak")
    public static Handler Message_set_timer = new Handler() {
        public void handleMessage(Message msg) {

            mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, ""), 1750);

        }

        ;
    };

    /**
     * Runs the delayed lookup. It takes the current map centre as the search point and either
     * requests the nearest object or just shows the panel controls.
     */
    @SuppressLint("HandlerLeak")
    private static final Handler mHandler = new Handler() {

        // Обработчик таймера
        public void handleMessage(Message msg) {

            // The map centre, not the last GPS reading, is the point that gets looked up.
            GeoPoint mapCenter = mMapController.getMapCenter();
            Double latitude = mapCenter.getLat();
            Double longitude = mapCenter.getLon();
            String y_deg = Double.toString(latitude);
            String x_deg = Double.toString(longitude);
            MainActivity.x_search = x_deg;
            MainActivity.y_search = y_deg;

            try {


                // When MainActivity.setobjaect is true, no request is sent and the ready state is
                // shown instead; dispatchTouchEvent clears the flag on any drag.
                if (MainActivity.setobjaect == false) {
                    // Coordinates are sent as x = longitude and y = latitude.
                    RequestTask.sendGet_2("get_nearest_object?", "x=" + MainActivity.x_search + "&y=" + MainActivity.y_search, "nearest_object", false);
                } else {
                    ProgressBar_im_where_.setVisibility(android.view.View.GONE);
                    Button_zakaz_point.setVisibility(android.view.View.VISIBLE);
                    Order_a_icon.setVisibility(android.view.View.VISIBLE);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    //Хандлер "показывать панельку места where wait_im_where ON"
    @SuppressLint("HandlerLeak")
    public static Handler Message_set_coordinate = new Handler() {
        // Обработчик таймера
        public void handleMessage(Message msg) {


            // Copies the search point into the city point, shows the progress bar, and restarts
            // the one-shot timer that re-centres the map and then triggers a lookup.
            first_gps_run = false;
            ProgressBar_im_where_.setVisibility(android.view.View.VISIBLE);
            MainActivity.y_city = MainActivity.y_search;
            MainActivity.x_city = MainActivity.x_search;

            // Cancelling the previous timer keeps at most one pending MyTimerTask2, so a quick
            // second message replaces the first.
            if (mTimer2 != null) mTimer2.cancel();
            mTimer2 = new Timer();
            mMyTimerTask2 = new MyTimerTask2();
            mTimer2.schedule(mMyTimerTask2, 2000);


        }

        ;
    };


    //Хандлер "показывать панельку места where wait_im_where ON"
    @SuppressLint("HandlerLeak")
    public static Handler Message_set_coordinate_dont_zapros = new Handler() {
        // Обработчик таймера
        public void handleMessage(Message msg) {


            // Like Message_set_coordinate, but no lookup is made: the address arrives in msg.obj,
            // which must be a String, and the map moves immediately.
            first_gps_run = false;
            ProgressBar_im_where_.setVisibility(android.view.View.VISIBLE);
            MainActivity.y_city = MainActivity.y_search;
            MainActivity.x_city = MainActivity.x_search;
            float x_float, y_float;
            // An empty coordinate string maps to 0, so a missing city point centres the map at
            // latitude 0, longitude 0.
            if (!MainActivity.x_city.equals("")) x_float = Float.parseFloat(MainActivity.x_city);
            else x_float = 0;
            if (!MainActivity.y_city.equals("")) y_float = Float.parseFloat(MainActivity.y_city);
            else y_float = 0;

            String adres = (String) msg.obj;

            TextView_im_where_.setText(adres);
            ProgressBar_im_where_.setVisibility(android.view.View.GONE);
            Button_zakaz_point.setVisibility(android.view.View.VISIBLE);
            Order_a_icon.setVisibility(android.view.View.VISIBLE);
            // GeoPoint takes latitude first, so y (latitude) comes before x (longitude).
            mMapController.setPositionNoAnimationTo(new GeoPoint(y_float, x_float));


        }
    };


    //Хандлер "показывать панельку места where wait_im_where ON"
    @SuppressLint("HandlerLeak")
    public static Handler Message_dialog_adres_set = new Handler() {
        // Обработчик таймера
        public void handleMessage(Message msg) {


            // Turns a nearest-object JSON answer into the address panel. It also disables the
            // my-location overlay so it no longer competes with the chosen point.
            mOverlayManager.getMyLocation().setEnabled(false);
            String strStatus, strGeoObject_city;


            String result_str = (String) msg.obj;

            try {
                JSONObject jObj = new JSONObject(result_str);
                // Only an answer whose "info" is "OK" is used; any other status leaves the panel
                // as it was.
                strStatus = jObj.getString("info"); //get "info" of object

                //check if status is ok
                if (strStatus.equals("OK")) {
                    // "result" holds JSON encoded as a string, so it is parsed a second time.
                    JSONObject jarray_autocomplete_obj = new JSONObject(jObj.getString("result")); //get object autocomplete

                    //get array that have maine adres - object
                    JSONArray city_address_array = jarray_autocomplete_obj.getJSONArray("geobjects");

                    for (int i = 0; i < city_address_array.length(); i++) {
                        strGeoObject_city = city_address_array.getJSONObject(i).getString("type");
                        // Entries of type "street" are skipped and never shown.
                        if (strGeoObject_city.equals("street")) {
                            continue;
                        } else if (strGeoObject_city.equals("gps_select")) {
                            String city_name = city_address_array.getJSONObject(i).optJSONObject("address").getString("city");
                            String street_name = city_address_array.getJSONObject(i).optJSONObject("address").getString("street");
                            String house = city_address_array.getJSONObject(i).optJSONObject("address").getString("house");
                            // The city is followed by a comma only when present. For example, city
                            // "" with street "Lenina" and house "5" gives "Lenina, 5"; city "X"
                            // gives "X, Lenina, 5".
                            if (city_name.length() > 0) city_name = city_name + ", ";
                            String Pick_address = city_name + street_name + ", " + house;


                            TextView_im_where_.setVisibility(android.view.View.VISIBLE);
                            TextView_im_write.setVisibility(android.view.View.VISIBLE);
                            TextView_im_where_.setText(Pick_address);
                            ProgressBar_im_where_.setVisibility(android.view.View.GONE);
                            Button_zakaz_point.setVisibility(android.view.View.VISIBLE);
                            // Method 2 is the destination choice, where the comment label stays
                            // hidden.
                            if (order_activity.metoda != 2)   TextView_comment.setVisibility(android.view.View.VISIBLE);



                            //SetCity
                            MainActivity.x_city = city_address_array.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon");
                            MainActivity.y_city = city_address_array.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat");
                            float x_float, y_float;
                            if (!MainActivity.x_city.equals(""))
                                x_float = Float.parseFloat(MainActivity.x_city);
                            else x_float = 0;
                            if (!MainActivity.y_city.equals(""))
                                y_float = Float.parseFloat(MainActivity.y_city);
                            else y_float = 0;
                            // Only a "gps_select" entry moves the map and overwrites the city
                            // point.
                            mMapController.setPositionNoAnimationTo(new GeoPoint(y_float, x_float));


                        } else {

                            // Any other entry type is shown by its "addressline".
                            String city_name = city_address_array.getJSONObject(i).getString("label");
                            String street_name = city_address_array.getJSONObject(i).optJSONObject("address").getString("street");
                            String house = city_address_array.getJSONObject(i).optJSONObject("address").getString("house");
                            String addressline = city_address_array.getJSONObject(i).optJSONObject("address").getString("addressline");
                            String lat = "";
                            String lon = "";
                            try {
                                lat = city_address_array.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lat");
                            } catch (Exception e) {
                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }
                            try {
                                lon = city_address_array.getJSONObject(i).optJSONObject("address").optJSONObject("location").getString("lon");
                            } catch (Exception e) {
                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }


                            // Each non-street entry overwrites the label, so the last such entry
                            // in the array is the one left shown.
                            String Pick_address = addressline;


                            TextView_im_where_.setVisibility(android.view.View.VISIBLE);
                            TextView_im_write.setVisibility(android.view.View.VISIBLE);
                            TextView_im_where_.setText(Pick_address);
                            ProgressBar_im_where_.setVisibility(android.view.View.GONE);
                            Button_zakaz_point.setVisibility(android.view.View.VISIBLE);
                            if (order_activity.metoda != 2)
                                TextView_comment.setVisibility(android.view.View.VISIBLE);


                        }

                    }

                }

            } catch (JSONException e) {
                // A malformed answer is only logged; the views keep their previous state.
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }


        }
    };

    public static Boolean setZoom = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Builds the map screen and chooses a start point. A previously confirmed pickup is reused
        // only if it was saved recently enough; otherwise location detection starts.
        setContentView(R.layout.list_item_adress_ya);

        cont_ = AutoCompleteString_yandex.this;

        // A placeholder receiver; onResume replaces it with one bound to a main-thread Handler.
        resultReceiver = new HttpResultReceiver(null);

        TextView_im_write = (TextView) findViewById(R.id.textView_im_write);
        // Both labels react to touch down: the write label opens Write_adreses and the comment
        // label opens the comment dialog.
        TextView_im_write.setOnTouchListener((View.OnTouchListener) cont_);
        TextView_im_write.setVisibility(View.GONE);

        TextView_comment = (TextView) findViewById(R.id.textView_comment);
        TextView_comment.setOnTouchListener((View.OnTouchListener) cont_);
        TextView_comment.setVisibility(View.GONE);
        // An empty options string keeps the layout's default comment text.
        if (order_activity.additional_options.length() > 0) {
            TextView_comment.setText(order_activity.additional_options);
        }




        TextView_im_where_ = (TextView) findViewById(R.id.textView_im_where);
        ProgressBar_im_where_ = (ProgressBar) findViewById(R.id.progressBar_im_where);
        Order_a_icon = (ImageView) findViewById(R.id.order_a_icon);
        Order_a_icon.setVisibility(View.GONE);

        mapView = (MapView) findViewById(R.id.mapview_adres_ya);
        mapView.showBuiltInScreenButtons(true);

        mMapController = mapView.getMapController();
        mOverlayManager = mMapController.getOverlayManager();

        // Shows the user's own position until an address answer arrives.
        mOverlayManager.getMyLocation().setEnabled(true);
        overlay = new Overlay(mMapController);
        mapView.showFindMeButton(true);
        mapView.showZoomButtons(true);
        mapView.showJamsButton(false);
        mMapController.setZoomCurrent(13);

        Button_zakaz_point = (Button) findViewById(R.id.zakaz_point);
        Button_zakaz_point.setVisibility(View.GONE);


        // Milliseconds timestamp written by the confirm button; missing or unparseable text leaves
        // old_Date at 0.
        String date_time = tool.loadText(MainActivity.activ_, "Old_Date_Time");
        Long old_Date = 0L;
        try {
            old_Date = (long) Double.parseDouble(date_time);
        } catch (Exception e) {
        }
        // Elapsed milliseconds since the last confirmed pickup.
        Long now_Date = new Date().getTime() - old_Date;

        int value = Long.valueOf(old_Date).intValue();


        // The saved pickup expires when there is none or it is older than 350000 ms. For example,
        // one saved 400000 ms ago expires, while one saved 100000 ms ago is kept.
        if (value == 0 || now_Date > 350000L) {


            mMapController.setZoomCurrent(16);
            // The old pickup is still used to centre the map before the from fields are cleared.
            MainActivity.x_city = order_activity.from_lon;
            MainActivity.y_city = order_activity.from_lat;


            // Clearing from_lat makes the check below start the GPS tick timer.
            order_activity.from_lat = "";
            order_activity.from_lon = "";

            TextView_im_where_.setText("Определяем ваше местоположение");
            first_gps_run = false;


        }
        Order_a_icon.setVisibility(View.VISIBLE);

        // A non-empty from_lat means a kept pickup. Method 1 edits the pickup and every other
        // method edits the destination, and the search point is preset so confirming without
        // moving keeps it.
        if (order_activity.from_lat.length() > 0) {
            if (order_activity.metoda == 1) {
                MainActivity.x_city = order_activity.from_lon;
                MainActivity.y_city = order_activity.from_lat;
                TextView_im_where_.setText(order_activity.text_from_adres.getText());
            } else {


                MainActivity.x_city = order_activity.to_lon;
                MainActivity.y_city = order_activity.to_lat;
                TextView_im_where_.setText(order_activity.text_to_adres.getText());
            }


            Order_a_icon.setVisibility(View.VISIBLE);
            MainActivity.x_search = MainActivity.x_city;
            MainActivity.y_search = MainActivity.y_city;

            mMapController.setZoomCurrent(16);
        } else {
            // No known point, so the periodic get_GPS timer starts.
            startTickTimer();
        }




        float x_float, y_float;
        // Empty coordinates become 0 before the map is centred.
        if (!MainActivity.x_city.equals("")) x_float = Float.parseFloat(MainActivity.x_city);
        else x_float = 0;
        if (!MainActivity.y_city.equals("")) y_float = Float.parseFloat(MainActivity.y_city);
        else y_float = 0;
        mMapController.setPositionNoAnimationTo(new GeoPoint(y_float, x_float));


        res = getResources();

        // Confirm writes the chosen search point and label text into order_activity. For a pickup
        // it also persists them with a timestamp, so the next onCreate can reuse them within the
        // expiry window.
        View.OnClickListener oclBtnOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Method 2 sets the destination; only the pickup path records the real GPS
                // position and persists data.
                if (order_activity.metoda == 2) {

                    order_activity.to_lon = MainActivity.x_search;
                    order_activity.to_lat = MainActivity.y_search;
                    order_activity.text_to_adres.setText(TextView_im_where_.getText());
                } else {
                    // The real position is recorded only when get_GPS has produced one.
                    if (location_gps != null) {

                        order_activity.real_lat = Double.toString(location_gps.getLatitude());
                        order_activity.real_lon = Double.toString(location_gps.getLongitude());
                    }

                    order_activity.from_lon = MainActivity.x_search;
                    order_activity.from_lat = MainActivity.y_search;
                    order_activity.text_from_adres.setText(TextView_im_where_.getText());

                    MainActivity.full_from_adres = TextView_im_where_.getText().toString();
                    tool.saveText(MainActivity.activ_, "full_from_adres", MainActivity.full_from_adres);
                    tool.saveText(MainActivity.activ_, "from_lon", order_activity.from_lon);
                    tool.saveText(MainActivity.activ_, "from_lat", order_activity.from_lat);




                    // Read back as "Old_Date_Time" in onCreate to decide whether this pickup has
                    // expired.
                    Long Old_Date_Time = new Date().getTime();
                    tool.saveText(MainActivity.activ_, "Old_Date_Time", Old_Date_Time.toString());
                }
                // Asks order_activity to recalculate the cost before this screen closes.
                Message mess_get_cost = order_activity.Message_getCost.obtainMessage();
                order_activity.Message_getCost.sendMessage(mess_get_cost);
                AutoCompleteString_yandex.this.finish();




            }
        };
        Button_zakaz_point.setOnClickListener(oclBtnOk);

    }

    /**
     * GPS enabled state seen by the previous enabled_gps call; it starts false, so the first call
     * with GPS on registers GPS updates.
     */
    boolean lastgpsenabled;
    // события GPS не обрабатываются
    private final GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
        // Every event is ignored; the listener is only added and removed together with GPS
        // updates.
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    break;
            }
        }
    };

    /**
     * Counts satellites used in the current fix, or returns -1 when no LocationManager exists yet.
     */
    public int getFixedSattelitesCount() {
        int fixes = 0;
        if (myManager != null) {
            GpsStatus gpsStatus = myManager.getGpsStatus(null);
            for (GpsSatellite sat : gpsStatus.getSatellites()) {
                if (sat.usedInFix())
                    fixes++;
            }
        } else {
            fixes = -1;
        }

        return fixes;
    }

    /**
     * Last accepted position; get_GPS falls back to it when the fresh reading is missing or
     * rejected.
     */
    public Location lastlastLocation;

    /**
     * Runs every tick. It picks a position from GPS, the last accepted one, or the network
     * provider, and on the first fix centres the map there. It then smooths jitter using the last
     * three speeds and sets order_activity.fixeds_gps.
     */
    @SuppressLint("MissingPermission")
    public void get_GPS() {

        if (myManager != null) {
            enabled_gps();
            // Each tick calls enabled_gps first, so location updates are re-registered when
            // provider settings change.
            location_gps = myManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A missing GPS reading falls back to the last accepted position; the very first
            // reading seeds lastlastLocation.
            if (lastlastLocation != null) {
                if (location_gps == null) {
                    location_gps = lastlastLocation;
                }
            } else {
                lastlastLocation = location_gps;
            }
            boolean calc_lat_lng = false;
            if (location_gps == null) {
                // Network positions are used only when no GPS-based one exists, and they set gps
                // to false.
                location_gps = myManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                lastlastLocation = location_gps;
                if (location_gps != null) {
                    calc_lat_lng = true;
                    gps = false;
                }

            } else {
                calc_lat_lng = true;
                gps = true;
                // While the label still shows the placeholder text set in onCreate, the first fix
                // is reapplied on every tick; once an address is shown, the tick timer is stopped.
                if (TextView_im_where_.getText().toString().equals(
                        "Определяем ваше местоположение")) {
                    first_gps_run = false;
                }else{
                    if (mTimer!=null) mTimer.cancel();
                }


                // The first fix becomes the pickup and search point at zoom 17, and the map is
                // centred there.
                if (first_gps_run.equals(false)) {

                    // Uses lastlastLocation, not the fresh reading. This branch is reached
                    // only with a position, fresh or the last accepted one.
                    location_gps = lastlastLocation;
                    order_activity.from_lat = Double.toString(location_gps.getLatitude());
                    order_activity.from_lon = Double.toString(location_gps.getLongitude());
                    first_gps_run = true;
                    mMapController.setZoomCurrent(17);
                    mMapController.setPositionNoAnimationTo(new GeoPoint(location_gps.getLatitude(), location_gps.getLongitude()));
                    String y_deg = order_activity.from_lat;
                    String x_deg = order_activity.from_lon;
                    MainActivity.x_search = x_deg;
                    MainActivity.y_search = y_deg;
                    ProgressBar_im_where_.setVisibility(android.view.View.GONE);
                    Order_a_icon.setVisibility(android.view.View.VISIBLE);
                }


            }
            if (calc_lat_lng) {
                // The decision uses three speeds in metres per second: the current one and the two
                // before it, held in lastskor1 and lastskor2.
                double skor = location_gps.getSpeed();

                // Moving steadily (all three speeds 0.5 or more) accepts the new reading as
                // lastlastLocation.
                if (lastskor2 >= 0.5 && lastskor1 >= 0.5 && skor >= 0.5) {


                    order_activity.fixeds_gps = getFixedSattelitesCount();
                    lastlastLocation = location_gps;

                } else {
                    if (lastskor2 < 0.5 && lastskor1 < 0.5 && skor < 0.5) {
                        // When standing still (all speeds below 0.5), a reading is accepted only
                        // if it lies more than 25 m from the last accepted one. Otherwise the old
                        // position is kept; for example, a 10 m jump at speeds 0.1, 0.2 and 0.3 is
                        // discarded. Mixed speeds leave lastlastLocation unchanged.
                        if (location_gps.distanceTo(lastlastLocation) > 25) {

                            order_activity.fixeds_gps = getFixedSattelitesCount();

                            lastlastLocation = location_gps;

                        } else {

                            location_gps = lastlastLocation;
                            order_activity.fixeds_gps = getFixedSattelitesCount();

                        }

                    }

                }
                // Shifts the speed history by one reading.
                lastskor2 = lastskor1;
                lastskor1 = skor;
            }else
            {
                // No position from either provider reports zero fixed satellites.
                order_activity.fixeds_gps = 0;
            }
        } else {
            enabled_gps();
            order_activity.fixeds_gps = 0;
        }

    }

    /**
     * Speed history for get_GPS: lastskor1 is the previous reading and lastskor2 the one before
     * it; both start at 0.
     */
    double lastskor1 = 0, lastskor2 = 0;

    /**
     * True when the GPS provider is enabled, falling back to checking the allowed-providers
     * setting for "gps"; false while no LocationManager exists.
     */
    public boolean isGPSEnabled() {
        if (myManager == null)
            return false;
        if (myManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return true;

        // Fallback for when isProviderEnabled reports false; a null setting counts as disabled.
        String provider = Settings.System.getString(getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return provider != null && provider.contains("gps");
    }

    /**
     * Same check as isGPSEnabled, for the network provider.
     */
    public boolean isGSMEnabled() {
        if (myManager == null)
            return false;
        if (myManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return true;

        String provider = Settings.System.getString(getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return provider != null && provider.contains("network");
    }

    /**
     * Ensures location updates are registered with this activity. On Android 6.0 (API 23) and
     * newer without fine location permission, it only requests the permission (request code 0) and
     * registers nothing.
     */
    @SuppressLint("MissingPermission")
    public void enabled_gps() {


        if (Build.VERSION.SDK_INT >= 23 &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    0);
        } else {

            // The LocationManager is created lazily here, so getFixedSattelitesCount and get_GPS
            // see null until this branch runs.
            if (myManager == null)
                this.myManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean gpsenabled = isGPSEnabled();
            // On a change of GPS state, all updates are removed and re-registered for the provider
            // now available; unchanged state only adds the network request again.
            if (gpsenabled != lastgpsenabled) {
                myManager.removeUpdates(this);
                if (gpsenabled) {
                    myManager.addGpsStatusListener(gpsListener);
                    // Updates are requested with no minimum time and a minimum distance of 5 m.
                    myManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 5, this);
                } else {
                    myManager.removeGpsStatusListener(gpsListener);
                    if (isGSMEnabled())
                        myManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 5, this);
                }
                lastgpsenabled = gpsenabled;
            } else
                if (isGSMEnabled())
                    myManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 5, this);

        }


    }

    /**
     * Stops all location updates and the GPS status listener; called from onDestroy.
     */
    public void disabled_gps() {
        if (myManager != null) {
            myManager.removeUpdates(this);
            myManager.removeGpsStatusListener(gpsListener);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        int k = TextView_im_where_.getVisibility();
        // After the first fix, a location update triggers a new address lookup only when the
        // panel is shown and RequestTask reports no request in flight.
        if (first_gps_run.equals(true) && k == View.VISIBLE) { // панелька должна быть видима

            if (mTimer!=null) mTimer.cancel();
            if (RequestTask.send_bool.equals(false)) {
                first_gps_run = false;
                ProgressBar_im_where_.setVisibility(android.view.View.GONE);

                // The search point comes from from_lat and from_lon, which get_GPS set on the
                // first fix, not from the location passed to this method.
                String y_deg = order_activity.from_lat;
                String x_deg = order_activity.from_lon;
                MainActivity.x_search = x_deg;
                MainActivity.y_search = y_deg;
                Message mess_set_timer = Message_set_timer.obtainMessage();
                Message_set_timer.sendMessage(mess_set_timer);
            }
        }

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Shows a long toast centred on the screen.
     */
    public void task_(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    /**
     * True only when the whole string parses as an int: "12" is true, while "1.5" and "" are
     * false.
     */
    private static boolean isDigit(String s) throws NumberFormatException {
        boolean resualt = true;
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            resualt = false;
        }
        return resualt;
    }


    /**
     * Called on the main thread through the Handler given to resultReceiver in onResume.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        switch (resultCode) {
            case STATUS_NEAREST_OBJECT_FOUND:
                Message mess_dialog = Message_dialog_adres_set.obtainMessage();
                // The raw JSON string is handed on to Message_dialog_adres_set for parsing.
                mess_dialog.obj = resultData.getString(DATA_NEAREST_OBJECT);

                Message_dialog_adres_set.sendMessage(mess_dialog);
                break;
            case STATUS_NEAREST_OBJECT_EMPTY:
                showToast("2");
                break;
            case STATUS_NEAREST_OBJECT_ERROR:


                showToast("Произошла ошибка");
                // On error the same coordinates are requested again.
                RequestTask.sendGet_2("get_nearest_object?", "x=" + MainActivity.x_search + "&y=" + MainActivity.y_search, "nearest_object", false);

                break;

            default:
                break;
        }

    }


    /**
     * Button back
     */
    @Override
    public void onBackPressed() {

        // Back only closes the screen once a pickup address is set: text equal to the unset
        // marker, or shorter than 5 characters, keeps the screen open. For example, "abcd" blocks
        // it and "abcde" allows it.
        String f_adres = order_activity.text_from_adres.getText().toString();
        Boolean result = false;
        if (f_adres.equals("не выбрано")) {
            result = true;
        } else {
            if (f_adres.length() < 5) result = true;
        }

        if (result.equals(false))
            finish();


    }


    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver bound to the main thread replaces the one from onCreate and routes
        // results to this instance.
        resultReceiver = new HttpResultReceiver(new Handler());
        resultReceiver.setReceiver(this);

        // Without a running tick timer, a lookup for the current search point is started through
        // the debounce.
        if (mTimer == null) {
            Message mess_get_cost = Message_set_timer.obtainMessage();
            Message_set_timer.sendMessage(mess_get_cost);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Results arriving while paused are not delivered to this activity.
        resultReceiver.setReceiver(null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick timer, drops queued ticks and unregisters location updates, so get_GPS
        // does not run after destruction.
        if (mTimer != null) mTimer.cancel();
        hRefresh.removeMessages(0);
        disabled_gps();
    }

    /**
     * Uses MainActivity.activ_ as the context so static code can show toasts.
     */
    public static void showToast(String str) {
        Toast toast = Toast.makeText(MainActivity.activ_, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Only touch down is handled; bool_pres_label tells dispatchTouchEvent that this gesture
     * belongs to a label.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bool_pres_label = true;

                    if (v.equals(TextView_im_write)) {
                        Intent intent = new Intent(this, Write_adreses.class);
                        startActivity(intent);
                    }
                    if (v.equals(TextView_comment)) {
                        showInputDialog();
                    }

                break;
        }
        // Returning false lets the event continue to the view's own handling.
        return false;
    }

    /**
     * Sees every touch before the views do. A touch down cancels a pending lookup, a drag marks
     * the point as changed, and lifting the finger looks up the new map centre unless a label was
     * pressed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Order_a_icon.setImageResource(R.drawable.point_7);
                // Touching the map cancels a lookup that is still waiting in the debounce.
                mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                ACTION_DOWN_Date = new Date().getTime();
                activ_klava = true;

                ProgressBar_im_where_.setVisibility(android.view.View.GONE);


                break;
            case MotionEvent.ACTION_MOVE:   // двигаем карту по телефону
                // Dragging clears MainActivity.setobjaect, so the next mHandler run sends a
                // request.
                MainActivity.setobjaect = false;
                send_coord = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                Order_a_icon.setImageResource(R.drawable.point_6);

                // bool_pres_label is set by onTouch during super.dispatchTouchEvent on
                // ACTION_DOWN, which runs after this switch. By ACTION_UP it therefore reflects
                // whether a label was pressed.
                if (bool_pres_label == false) {

                    if (mTimer != null) mTimer.cancel();


                    GeoPoint mapCenter = mMapController.getMapCenter();
                    Double latitude = mapCenter.getLat();
                    Double longitude = mapCenter.getLon();

                    try {

                        String y_deg = Double.toString(latitude);
                        String x_deg = Double.toString(longitude);
                        MainActivity.x_search = x_deg;
                        MainActivity.y_search = y_deg;

                        first_gps_run = false;

                        ProgressBar_im_where_.setVisibility(android.view.View.VISIBLE);
                        Message mess_set_timer = Message_set_timer.obtainMessage();
                        Message_set_timer.sendMessage(mess_set_timer);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both flags are cleared at the end of each gesture, so the next one starts fresh.
                bool_pres_label = false;
                send_coord = false;
                break;
        }


        // The event still goes to the views, including the map, so it can pan.
        return super.dispatchTouchEvent(ev);
    }


    //Подбираем адрес спросив его по координатам
    private static void handleNearestObject(String x, String y) throws JSONException {
        // Performs the nearest-object request itself and reports the outcome through
        // resultReceiver with one of the three status codes.
        Log.d("HttpService", "get_nearest_object");
        // One HttpService is created on first use and then reused.
        if (http_service == null) {
            http_service = new HttpService();
        }
        try {
            // Lifts StrictMode network checks on this thread because getNearestObject runs
            // synchronously on the calling thread.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            String answer = http_service.getNearestObject(x, y);


            Bundle resultData = new Bundle();
            // An empty answer is reported as a failure. Any other answer is passed on under
            // DATA_NEAREST_OBJECT for Message_dialog_adres_set to parse.
            if ("".equals(answer)) {
                resultReceiver.send(STATUS_NEAREST_OBJECT_EMPTY, resultData);
            } else {
                resultData.putString(DATA_NEAREST_OBJECT, answer);
                resultReceiver.send(STATUS_NEAREST_OBJECT_FOUND, resultData);
            }
        } catch (AlbaTemporaryError | HttpFatalError e) {
            e.printStackTrace();
            // Temporary and fatal errors are reported the same way, as STATUS_NEAREST_OBJECT_ERROR
            // with an empty bundle.
            resultReceiver.send(STATUS_NEAREST_OBJECT_ERROR, new Bundle());
        }

    }


    /**
     * Starts ticking only when MainActivity.setobjaect is false; the first tick fires immediately
     * and then every mTimerInterval ms.
     */
    private void startTickTimer() {
        if (MainActivity.setobjaect == false) {
            mTimer = new Timer();
            // The timer thread only posts to hRefresh, so get_GPS runs on the main thread.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                                           @Override
                                           public void run() {
                                               hRefresh.sendEmptyMessage(0);
                                           }
                                       },
                    0, mTimerInterval);
        }
    }


    /**
     * Builds a dialog whose positive button opens the system location settings; the negative
     * button just closes it.
     */
    public static Dialog createDialog_GPS(final Context context) {
        LinearLayout confirmView = new LinearLayout(context);
        return new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(confirmView)
                .setTitle("GPS")
                .setMessage("Для определенитя адреса требуется включение геолокации?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Uses the passed context to start the settings screen.
                        context.startActivity(new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                    }
                })
                .setNegativeButton("Нет", null)
                .create();
    }

    /**
     * After 1000 ms, shows the keyboard for the focused view and moves the cursor to the end of
     * its text.
     */
    public static void show_kl(final Activity activity) {
        Runnable showingSoftKeyboard = new Runnable() {
            public void run() {
                try {
                    // A focused view that is not a DelayAutoCompleteTextView, or no focus at all,
                    // throws here; the exception is caught and printed.
                    DelayAutoCompleteTextView edtText = (DelayAutoCompleteTextView) activity.getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(activity.getCurrentFocus(), 0);
                    edtText.setSelection(edtText.getText().length());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The Handler is created on the calling thread, so the Runnable runs there.
        new android.os.Handler().postDelayed(showingSoftKeyboard, 1000);

    }


    /**
     * One-shot task scheduled by Message_set_coordinate. It centres the map on the city point and
     * then starts a debounced lookup.
     */
    static class MyTimerTask2 extends java.util.TimerTask {

        public void run() {

            float x_float, y_float;
            if (!MainActivity.x_city.equals("")) x_float = Float.parseFloat(MainActivity.x_city);
            else x_float = 0;
            if (!MainActivity.y_city.equals("")) y_float = Float.parseFloat(MainActivity.y_city);
            else y_float = 0;
            final GeoPoint centre = new GeoPoint(y_float, x_float);
            // The map is moved on the main thread; this task runs on the Timer's thread.
            Message_set_timer.post(new Runnable() {
                public void run() {
                    mMapController.setPositionNoAnimationTo(centre);
                }
            });

            // Runs after the map move is queued, so the lookup reads the new centre once the 1750
            // ms delay has passed.
            Message_set_timer.sendMessage(Message_set_timer.obtainMessage());
        }
    }

    /**
     * Shared by all instances through static fields; Message_set_coordinate cancels and replaces
     * them.
     */
    private static MyTimerTask2 mMyTimerTask2;
    private static Timer mTimer2;


    /**
     * Dialog for editing the order comment, prefilled from order_activity.additional_options with
     * the cursor at the end.
     */
    protected void showInputDialog() {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View promptView = layoutInflaterAndroid.inflate(R.layout.layout_comment, null);
        final AlertDialog alertD = new AlertDialog.Builder(this).create();
        alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertD.setView(promptView);
        final AutoCompleteTextView porch = (AutoCompleteTextView) promptView.findViewById(R.id.comment_text);
        porch.setText(order_activity.additional_options);
        porch.setSelection(porch.getText().length());
        // setup the dialog buttons
        Button dialogButton = (Button) promptView.findViewById(R.id.btn_comment_ok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // OK always stores the text, even when empty, but updates the label only for
                // non-empty text, so clearing it leaves the old label shown.
                order_activity.additional_options=porch.getText().toString();
                if (porch.length()>0){
                    TextView_comment.setText(porch.getText().toString());
                }
                alertD.cancel();
            }
        });
        Button dialogButton2 = (Button) promptView.findViewById(R.id.btn_comment_cancel);
        dialogButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Cancel clears the stored comment but leaves the label text as it was.
                order_activity.additional_options= "";
                alertD.cancel();
            }
        });

        alertD.show();

    }


}
