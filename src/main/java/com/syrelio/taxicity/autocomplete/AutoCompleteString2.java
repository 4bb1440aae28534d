/*
 * Lets the user pick a destination address, writes the choice into static fields of
 * order_activity, sets its address text and closes. Typed text feeds an autocomplete adapter; a
 * picked suggestion either completes the address or, when only a street is known, opens a dialog
 * asking for the house. A map starts at a fixed default centre, and a long press-and-drag anywhere
 * on screen sends the map centre to a nearest-object request. A Timer posts a message every two
 * seconds to a main-thread handler that polls the last known GPS or network location and stores a
 * smoothed result in location_gps, which the map tap then uses. Static fields hold this instance,
 * the field and the map so static methods and handlers can reach them, so onCreate must run before
 * any of those are used.
 */
package com.syrelio.taxicity.autocomplete;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.taxicity.R;
import com.syrelio.taxicity.RequestTask;
import com.syrelio.taxicity.order_activity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class AutoCompleteString2 extends Activity implements TextView.OnEditorActionListener, View.OnClickListener, LocationListener {

    /**
     * Set to the newest instance in onCreate; the static handler below casts it to this class and
     * setLocation_Client reads resources through it, so both fail before onCreate has run.
     */
    public static Context cont_;
    public static DelayAutoCompleteTextView bookTitle;
    /**
     * Set to true on every touch down in dispatchTouchEvent; nothing in this class sets it back to
     * false.
     */
    public static Boolean activ_klava = false;
    /**
     * Any message sent here, whatever its content, hides the keyboard of the instance held in
     * cont_.
     */
    public static Handler Message_hide_klava = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ((AutoCompleteString2) AutoCompleteString2.cont_).hide_klava();
        }
    };

    /**
     * Holds at most one marker, because setLocation_Client empties it before adding a new one.
     */
    private static ItemizedIconOverlay<OverlayItem> mapPoint;
    static MapView mapView;
    public static IMapController mapController;

    static Drawable marker_im;

    /**
     * Epoch milliseconds of the latest touch down, used to time a press in dispatchTouchEvent;
     * onCreate seeds it so it is never null when read.
     */
    static Long ACTION_DOWN_Date;
    /**
     * Set by any move event and cleared on every touch up, so it marks a gesture that moved
     * between down and up.
     */
    public static boolean send_coord = false;


    /**
     * Created lazily by enabled_gps, so it is null until the first timer tick.
     */
    public LocationManager myManager;
    /**
     * Position chosen by the latest get_GPS tick; while the device is still it can be put back to
     * lastlastLocation, and onClick centres the map on it.
     */
    public static Location location_gps;
    public Location lastlastLocation;

    /**
     * True when the accepted position came from the GPS provider, false when it came from the
     * network provider.
     */
    public static boolean gps = false;

    /**
     * Period of the ticks that end up calling get_GPS.
     */
    private final int mTimerInterval = 2000;  // 2 seconds
    private Timer mTimer;

    /**
     * Becomes true after the first setLocation_Client call, so only that call forces zoom 18 and
     * later calls keep the user's zoom.
     */
    public static Boolean setZoom = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_item_adress2);

        cont_ = this;

        bookTitle = (DelayAutoCompleteTextView) this.findViewById(R.id.book_title_to);
        // With a threshold of 2, suggestions start at the second typed character.
        bookTitle.setThreshold(2);
        bookTitle.setAdapter(new BookAutoCompleteAdapter(this));
        bookTitle.setLoadingIndicator(
                (ProgressBar) findViewById(R.id.ProgressLoading));
        bookTitle.setInputType(InputType.TYPE_CLASS_TEXT);
        bookTitle.setOnEditorActionListener(this);


        //если обрезаем ключбоард
        show(this);

        // Suggestions with tip label "GPS", or with the other fixed label, carry a full address
        // with coordinates and close the screen; any other type gives only a street, so the dialog
        // asks for the house.
        bookTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            //autocomplete адреса
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Book book = (Book) adapterView.getItemAtPosition(position);
                bookTitle.setText(book.getLabel());

                //gps
                if (book.getTip_label().equals("GPS")) {

                    // The label is stored as to_housing; when it is empty the text is "street,
                    // house", otherwise it is added in angle brackets, e.g. "Oak St, 5 <A>".
                    order_activity.to_street = book.getStreet_label();
                    order_activity.to_house = book.getDom_label();
                    order_activity.to_housing = book.getLabel();
                    order_activity.to_porch = "";
                    order_activity.to_lat = book.getObj_lat();
                    order_activity.to_lon = book.getObj_lon();

                    if (order_activity.to_housing.equals("")) {
                        order_activity.text_to_adres.setText(book.getStreet_label() + ", " + book.getDom_label());
                    } else {
                        order_activity.text_to_adres.setText(book.getStreet_label() + ", " + book.getDom_label() +
                                " <" + book.getLabel() + ">");
                    }
                    finish();
                } else if (book.getTip_label().equals("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")) {
                    // Same fields as the GPS branch, but the label always follows the house after
                    // a space, with no brackets and no empty check.
                    order_activity.to_street = book.getStreet_label();
                    order_activity.to_house = book.getDom_label();
                    order_activity.to_housing = book.getLabel();
                    order_activity.to_porch = "";
                    order_activity.to_lat = book.getObj_lat();
                    order_activity.to_lon = book.getObj_lon();

                    order_activity.text_to_adres.setText(book.getStreet_label() + ", " + book.getDom_label() + " " +
                            book.getLabel());
                    finish();
                } else {
                    // only the street is known, ask for the house
                    order_activity.to_street = book.getLabel();
                    // Coordinates are cleared because a street alone has no point; to_house is
                    // filled later by the dialog.
                    order_activity.to_housing = "";
                    order_activity.to_lat = "";
                    order_activity.to_lon = "";
                    showInputDialog(book.getLabel(), cont_);
                }
            }
        });


        //MAP
        RelativeLayout map_relativ = (RelativeLayout) findViewById(R.id.map_relativ_tor);
        // A tap on the map container reaches onClick, which centres on the current location.
        map_relativ.setOnClickListener(this);

        // The first tick fires at once on the Timer thread, but get_GPS runs on the main thread
        // through hRefresh, so it only runs after onCreate has returned.
        startTickTimer();

        mapView = (MapView) findViewById(R.id.mapview_adres_to);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setBuiltInZoomControls(true);
        marker_im = getResources().getDrawable(R.drawable.person_);
        // The overlay starts empty and is attached to the map only when setLocation_Client first
        // runs.
        mapPoint = new ItemizedIconOverlay<OverlayItem>(cont_.getApplicationContext(),
                new ArrayList<OverlayItem>(), null);
        mapController = mapView.getController();

        // Allows tiles to be downloaded over the network instead of only read from cache.
        mapView.setUseDataConnection(true);
        mapView.invalidate();

        //default
        mapController.setZoom(15);
        // Default view until setLocation_Client or a map tap moves it.
        mapController.setCenter(new GeoPoint(54.227234, 49.575376));


        // Seeds the press time so the first touch up has a value to subtract from.
        ACTION_DOWN_Date = new java.util.Date().getTime();

    }


    //часто нужно
    public void task_(String mes) {
        // Long toast centred on screen; the house dialog uses it for its empty-house warning.
        final Toast toas;
        toas = Toast.makeText(this, mes, Toast.LENGTH_LONG);
        toas.setGravity(Gravity.CENTER, 0, 0);
        toas.show();
    }

    /**
     * The caller has already set to_street; cancelling leaves to_house as it was and keeps this
     * screen open.
     */
    protected void showInputDialog(final String street, final Context context) {
        // get address_ view
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.address_, null);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        final EditText editText_house = (EditText) promptView.findViewById(R.id.order_num_house);
        final EditText editText_korp_house = (EditText) promptView.findViewById(R.id.order_korpus_house);
        final AutoCompleteTextView editText_num_porch = (AutoCompleteTextView) promptView.findViewById(R.id.order_num_porch);
        // The porch field stays hidden and to_porch is always set to "" on confirm.
        editText_num_porch.setVisibility(View.INVISIBLE);

        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A house of only spaces counts as empty, though a non-empty value is
                        // stored untrimmed; a blank house shows a warning and opens a fresh
                        // dialog, so the prompt repeats until a house is entered or it is
                        // cancelled.
                        if (editText_house.getText().toString().trim().length() == 0) {
                            task_("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd!");
                            showInputDialog(street, context);
                        } else {

                            // House and korpus are joined with nothing between them: "12" and "A"
                            // give "12A", and the text becomes "street,12A".
                            order_activity.to_house = editText_house.getText().toString() + editText_korp_house.getText().toString();
                            order_activity.to_porch = "";
                            order_activity.additional_options = "";

                            order_activity.text_to_adres.setText(street + "," + editText_house.getText() +
                                    editText_korp_house.getText().toString());

                            finish();

                        }
                    }
                })
                .setNegativeButton("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes only the dialog; the activity stays open for another choice.
                        dialog.cancel();
                    }
                });

        // create an alert dialog
        android.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    // BackPressed
    @Override
    public void onBackPressed() {
        finish();
    }

    //если обрезался ключбоард
    public static void show(final Activity activity) {

        // Posted 100 ms later so focus has settled; it casts the focused view to
        // DelayAutoCompleteTextView and moves the cursor to the end, and any exception, such as no
        // focused view or another view type, is printed and ignored.
        Runnable showingSoftKeyboard = new Runnable() {
            @Override
            public void run() {
                try {
                    DelayAutoCompleteTextView edtText = (DelayAutoCompleteTextView) activity.getCurrentFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(activity.getCurrentFocus(), 0);
                    edtText.setSelection(edtText.getText().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // A Handler built with no looper binds to the calling thread's looper, so show must be
        // called on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(showingSoftKeyboard, 100);

    }

    //KLAVA
    public void hide_klava() {
        // Looks the field up again by id instead of using the static bookTitle; the window token
        // of that view is what the keyboard is hidden from.
        final DelayAutoCompleteTextView bookTitle = (DelayAutoCompleteTextView) this.findViewById(R.id.book_title_to);
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bookTitle.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled first so no new tick is queued, then pending ticks are dropped
        // and location updates removed, so get_GPS cannot run after destroy.
        mTimer.cancel();
        hRefresh.removeMessages(0);
        disabled_gps();
    }

    @Override
    //клавиатура
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search and Go hide the keyboard and consume the action; any other action returns false
        // so the default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
            hide_klava();
            return true;
        }
        return false;
    }

    // get event screen touch coordinates of p
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sees every touch before child views, the map included. A down, at least one move, and an
        // up more than 500 ms after the down trigger the request: down at 1000 ms, a move, up at
        // 1600 ms gives 600 > 500 and sends it, while a plain tap with no move never does.
        switch (ev.getAction()) {
            //press
            case MotionEvent.ACTION_DOWN:
                ACTION_DOWN_Date = new java.util.Date().getTime();
                AutoCompleteString2.activ_klava = true;
                break;
            //move
            case MotionEvent.ACTION_MOVE:
                AutoCompleteString2.send_coord = true;
                break;
            //unpress
            case MotionEvent.ACTION_UP:

                if (AutoCompleteString2.send_coord) {
                    //если точка активна и время зажатия больше 0,5
                    Long now_old = (new java.util.Date().getTime() - ACTION_DOWN_Date);

                    if (now_old > 500) {
                        // The toast shows the point under the finger, while the request below uses
                        // the centre of the map, which can be a different point.
                        GeoPoint p = (GeoPoint) mapView.getProjection().fromPixels((int) ev.getX(), (int) ev.getY());
                        Toast.makeText(getBaseContext(), p.getLatitudeE6() / 1E6 + "," + p.getLongitudeE6() / 1E6,
                                Toast.LENGTH_SHORT).show();

                        //get_coord
                        GeoPoint mapCenter = (GeoPoint) mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
                        Double lat = mapCenter.getLatitude();
                        Double lon = mapCenter.getLongitude();
                        try {
                            // Sent as x = longitude and y = latitude.
                            String y = Double.toString(lat);
                            String x = Double.toString(lon);
                            RequestTask.sendGet_2("get_nearest_object?", "x=" + x + "&y=" + y, "nearest_object", true);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Cleared on every up so each gesture must move again to count.
                AutoCompleteString2.send_coord = false;
                break;
        }
        // The event is still passed on, so the map can pan and the field still gets input.
        return super.dispatchTouchEvent(ev);
    }


    private void startTickTimer() {
        // The Timer thread only sends an empty message; all location work runs on the main thread
        // in hRefresh.
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                hRefresh.sendEmptyMessage(0);
            }
        }, 0, mTimerInterval);
    }

    /**
     * Created with the activity on the main thread, so handleMessage and get_GPS run there.
     */
    Handler hRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            get_GPS();
        }
    };

    public int getFixedSattelitesCount() {
        // Returns -1 without a manager, else the number of satellites used in the current fix, 0
        // if none.
        int iFixedSatellites = -1;
        if (myManager != null) {
            GpsStatus gpsStatus = myManager.getGpsStatus(null);
            iFixedSatellites = 0;
            for (GpsSatellite sat : gpsStatus.getSatellites()) {
                if (sat.usedInFix()) {
                    iFixedSatellites++;
                }
            }
        }
        return iFixedSatellites;
    }

    /**
     * Speeds of the two previous accepted readings, lastskor1 being the newer.
     */
    double lastskor1 = 0;
    double lastskor2 = 0;

    public void get_GPS() {
        // Each tick re-checks provider registration, then reads the last known GPS location.
        if (myManager != null) {
            enabled_gps();
            location_gps = myManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // lastlastLocation keeps the last accepted position for the 25 m check below; only the
            // first reading seeds it.
            if (lastlastLocation == null) lastlastLocation = location_gps;

            boolean validLocation = false;
            // GPS counts only with at least two satellites in the fix and a non-null location;
            // otherwise the last known network location is used instead.
            if (getFixedSattelitesCount() > 1 && location_gps != null) {
                validLocation = true;
                gps = true;
            } else {
                location_gps = myManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // Seeds the reference position from the network when GPS gave nothing on the first
                // read.
                if (lastlastLocation == null) lastlastLocation = location_gps;

                if (location_gps != null) {
                    validLocation = true;
                    gps = false;
                }
            }
            // Speeds are in metres per second. Three readings in a row at 0.5 or more accept the
            // new position. Three below 0.5 accept it only when it is over 25 metres from the last
            // accepted one, else the old position is kept: speeds 0.2, 0.1, 0.3 with a fix 10 m
            // away keep the previous point. Mixed speeds keep the new reading without moving the
            // reference or updating fixeds_gps.
            if (validLocation) {
                double skor = location_gps.getSpeed();
                if ((lastskor2 >= 0.5) && (lastskor1 >= 0.5) && (skor >= 0.5)) {
                    order_activity.fixeds_gps = getFixedSattelitesCount();
                    lastlastLocation = location_gps;
                } else if ((lastskor2 < 0.5) && (lastskor1 < 0.5) && skor < 0.5) {
                    if (location_gps.distanceTo(lastlastLocation) > 25) {
                        order_activity.fixeds_gps = getFixedSattelitesCount();
                        lastlastLocation = location_gps;
                    } else {
                        location_gps = lastlastLocation;
                        order_activity.fixeds_gps = getFixedSattelitesCount();
                    }
                }
                // Shifts the speed history by one for the next tick.
                lastskor2 = lastskor1;
                lastskor1 = skor;
            } else {
                // No usable location from either provider, so zero satellites are reported.
                order_activity.fixeds_gps = 0;
            }
        } else {
            // First tick: this creates the manager, so locations are read from the next tick on.
            enabled_gps();
            order_activity.fixeds_gps = 0;
        }
    }

    //проверка на вкл/выкл гпс
    public boolean isGPSEnabled() {
        // Before enabled_gps has created the manager, GPS counts as off.
        if (myManager == null) {
            return false;
        }

        // A provider that is off in LocationManager is checked again against the system setting
        // list; getString returns null when the setting is absent, which counts as off.
        if (myManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }

        String locationProviders = Settings.System.getString(getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);
        boolean enabled = locationProviders != null && locationProviders.contains(LocationManager.GPS_PROVIDER);
        return enabled;
    }

    //проверка на вкл/выкл сети
    public boolean isGSMEnabled() {
        // Same test as isGPSEnabled, for the network provider.
        if (myManager == null) {
            return false;
        }
        if (myManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }

        String locationProviders = Settings.System.getString(getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);
        boolean enabled = locationProviders != null && locationProviders.contains(LocationManager.NETWORK_PROVIDER);
        return enabled;
    }


    /**
     * Provider state seen by the previous enabled_gps call; it starts false, so the first call
     * with GPS on registers GPS updates.
     */
    boolean lastgpsenabled;
    private final GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    break;

            }
        }
    };


    //включение GPS
    public void enabled_gps() {
        // The manager is created on the first call, before either enabled check uses it.
        if (myManager == null) {
            myManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        boolean gpsenabled = isGPSEnabled();
        // Only a change in GPS state removes all updates and registers again: GPS with a 5 metre
        // minimum distance, or the network provider when GPS is off. With no change, network
        // updates are requested again on every call, that is on each two-second tick.
        if (gpsenabled != lastgpsenabled) {
            myManager.removeUpdates(this);
            if (gpsenabled) {
                myManager.addGpsStatusListener(gpsListener);
                myManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 5.0f, this);
            } else {
                myManager.removeGpsStatusListener(gpsListener);
                if (isGSMEnabled()) {
                    myManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 5.0f, this);
                }
            }
            lastgpsenabled = gpsenabled;
        } else {
            if (isGSMEnabled()) {
                myManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 5.0f, this);
            }
        }
    }

    //отключение Gps
    public void disabled_gps() {
        // The manager may never have been created if no tick ran.
        if (myManager != null) {
            myManager.removeUpdates(this);
            myManager.removeGpsStatusListener(gpsListener);
        }
    }


    @Override
    //если изменятся координаты
    public void onLocationChanged(Location location) {

    }

    @Override
    //если gps выкл
    public void onProviderDisabled(String provider) {

    }

    @Override
    //если gps вкл
    public void onProviderEnabled(String provider) {

    }

    @Override
    //если состояние изменили
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onClick(View v) {
        // For the map container: hide the keyboard, offer location settings if GPS is off, warn if
        // no location is known yet, else centre on location_gps at zoom 18.
        switch (v.getId()) {
            case R.id.map_relativ_tor:

                hide_klava();

                // Only the GPS setting is checked, though location_gps may have come from the
                // network provider.
                if (!isGPSEnabled()) {
                    Dialog adb = createDialog_GPS(cont_);
                    adb.show();
                } else {
                    if (location_gps == null) {
                        showToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd, \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
                    } else {
                        mapController.setCenter(new GeoPoint(location_gps.getLatitude(), location_gps.getLongitude()));
                        mapController.setZoom(18);
                    }
                }
                break;

            default:

                break;
        }

    }

    //окошко gps
    public static Dialog createDialog_GPS(final Context context) {
        // Static so it can be built with any context; the positive button opens the system
        // location settings, and the negative button has no listener, so it only closes the
        // dialog.
        final LinearLayout confirmView = new LinearLayout(context);
        final Dialog confirmDialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info)
                .setView(confirmView).setTitle("GPS").setMessage("\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?")
                .setPositiveButton("\ufffd\ufffd", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton("\ufffd\ufffd\ufffd", null).create();
        return (confirmDialog);
    }


    //всплывающие окно
    public void showToast(String message) {
        // Short centred toast built with the application context; the map tap uses it for its
        // no-location warning.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    //установка гпс клиента
    public static void setLocation_Client(double lat_, double lon_) {

        // Uses statics set in onCreate. The marker is replaced, and only the first call zooms: the
        // first call zooms to 18, and if the user then zooms out to 14, a second call recentres at
        // 14.
        if (mapPoint.size() > 0) {
            mapPoint.removeAllItems();
        }

        // The marker image is loaded through cont_ on each call.
        Drawable marker = cont_.getResources().getDrawable(R.drawable.person_);
        OverlayItem myItem = new OverlayItem("", "", new GeoPoint(lat_, lon_));
        myItem.setMarker(marker);
        mapPoint.addItem(myItem);
        // The overlay is added to the map list only once, so it is drawn once however often this
        // is called.
        if (!mapView.getOverlays().contains(mapPoint)) {
            mapView.getOverlays().add(mapPoint);
        }

        mapController.setCenter(new GeoPoint(lat_, lon_));

        if (!setZoom) {
            mapController.setZoom(18);
        }
        setZoom = true;
    }
}
