/*
 * An Android map screen for picking an address, combining polled device location with map drags. A
 * Timer ticks every 2000 ms and posts to a Handler, so get_GPS runs on the main thread,
 * registering location providers on demand and choosing a GPS or network fix. dispatchTouchEvent
 * watches each gesture: a drag released more than 500 ms after touch-down sends the map centre to
 * a server request. Static fields share the map, controller and latest fix with static callers
 * such as setLocation_Client, which needs onCreate to have run first. onDestroy stops the timer
 * and location updates.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syrelio.taxicity.R;
import com.syrelio.taxicity.RequestTask;
import com.syrelio.taxicity.order_activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * The static fields point at the most recently created instance, so static methods reach the map
 * and fix without a reference to the activity.
 */
public class AutoCompleteString extends Activity  implements LocationListener, View.OnClickListener {
	public LocationManager myManager;
	InputMethodManager imm;
	public ImageView Order_a_icon;
	public static DelayAutoCompleteTextView bookTitle;
	/**
	 * Set by any ACTION_MOVE and cleared on every ACTION_UP, so at release it tells whether the
	 * gesture was a drag.
	 */
	public static boolean send_coord=false;
	static Long ACTION_DOWN_Date;
	private static ItemizedIconOverlay<OverlayItem> mapPoint;
	static MapView mapView;
	public static IMapController mapController;
	public static Location location_gps;
	static Drawable marker_im;
	public  Location lastlastLocation;
	public static Boolean setZoom = false;
	public static Context cont_;
	public static boolean gps=false;
	public static Boolean activ_klava = false;//показывает активно поле ввода адреса
	static String dopol_="";//допольнительное описание адреса 
	AutoCompleteTextView  myAutoComplete;
	/**
	 * Last GPS-enabled state seen by enabled_gps; it starts false, so the first call with GPS on
	 * registers GPS updates.
	 */
	boolean lastgpsenabled; 
    private Timer  mTimer;
    private final int mTimerInterval = 2000;
    /**
     * Created on the UI thread, so the Timer thread only queues message 0 and get_GPS always runs
     * on the main thread.
     */
    Handler hRefresh = new Handler() {
    	public void handleMessage(Message msg) 
    	{
    		get_GPS();	
     	};
    }; 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_item_adress);
        cont_ = this;
        Order_a_icon = (ImageView) findViewById(R.id.order_a_icon);
        RelativeLayout map_relativ = (RelativeLayout) findViewById(R.id.map_relativ);
        map_relativ.setOnClickListener(this);
        // The first tick fires at once, but its message waits in the main queue until onCreate has
        // returned.
        startTickTimer();
        mapView = (MapView) findViewById(R.id.mapview_adres);

        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setBuiltInZoomControls(true);       
        marker_im = getResources().getDrawable(R.drawable.person_);
        // The overlay starts empty and is not attached; setLocation_Client adds it to the map with
        // its first marker.
        mapPoint  = new ItemizedIconOverlay<OverlayItem>(cont_.getApplicationContext(), new ArrayList<OverlayItem>(), null);
        mapController = mapView.getController();
        
        mapView.setUseDataConnection(true);
    	mapView.invalidate();
    	mapController.setZoom(15);
    	mapController.setCenter(new GeoPoint(54.227234,49.575376));
    }
    
    @Override 
    public boolean dispatchTouchEvent(MotionEvent ev) { 
        switch (ev.getAction()) { 
        case MotionEvent.ACTION_DOWN:
            // Press time, read at ACTION_UP to measure how long the gesture lasted.
            ACTION_DOWN_Date= new Date().getTime();
        	activ_klava = true;
            break; 
        case MotionEvent.ACTION_UP:
        	  if (send_coord) {
              	  Long  now_old= new Date().getTime() - ACTION_DOWN_Date;
              	  // Example: down at t, up at t+800 ms after a move gives 800 > 500, so a request
              	  // is sent; a 300 ms flick sends nothing.
              	  if (now_old > 500) {

              	   GeoPoint p = (GeoPoint) mapView.getProjection().fromPixels((int)ev.getX(), (int)ev.getY());
              	  Toast.makeText(getBaseContext(), (p.getLatitudeE6() / 1E6) + "," + (p.getLongitudeE6() / 1E6), Toast.LENGTH_SHORT).show();
                  // The toast shows the touched point, but the request uses the pixel at the
                  // centre of the map view.
                  GeoPoint mapCenter = (GeoPoint) mapView.getProjection().fromPixels(mapView.getWidth()/2, mapView.getHeight()/2);
                  Double lat = mapCenter.getLatitude();
                  Double lon = mapCenter.getLongitude();
		          	try {
		                	   String y = Double.toString(lat);
							   String x = Double.toString(lon);
		         			 // Longitude goes in x and latitude in y.
		         			 RequestTask.sendGet_2("get_nearest_object?","x="+x+"&y="+y,"nearest_object",true);
		         		    } catch (Exception e1) {e1.printStackTrace();}	
              	  }
                  }   
        	// Reset after every release so the next gesture needs its own move.
        	send_coord = false; 
            break; 
        case MotionEvent.ACTION_MOVE:
        	send_coord = true;
            break; 
        }
        // Events always go on to super, so the map still pans and zooms normally.
        return super.dispatchTouchEvent(ev); 
        } 
    private void startTickTimer()  {
		  mTimer = new Timer();
		  // Fixed-rate schedule: no initial delay, then every mTimerInterval ms.
		  mTimer.scheduleAtFixedRate(new TimerTask() {
		        @Override
		        public void run() {
		        	hRefresh.sendEmptyMessage(0);
		         }
		        },  0 , mTimerInterval);
	    }  
    private static boolean isDigit(String s) throws
    NumberFormatException {
        try {Integer.parseInt(s); return true;} 
        catch (NumberFormatException e)
        {return false;}
    }
	@Override
	public void onBackPressed() {
	         finish();
	 }
	 @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancel the timer and drop queued ticks before unregistering, so a late get_GPS does not
		// register updates again.
		mTimer.cancel();
		hRefresh.removeMessages(0);
		disabled_gps();
	}
	 public void showToast(String message) {

			Toast toast = Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}
	 public static Dialog createDialog_GPS(Context context) {
		    LinearLayout confirmView=new LinearLayout(context);
		    
		   // "Yes" opens the system location settings; "No" only closes the dialog.
		   return new AlertDialog.Builder(context)
		                              .setIcon(android.R.drawable.ic_dialog_info)
		                              .setView(confirmView)
		                              .setTitle("GPS")
		                              .setMessage("Для определенитя адреса требуется включение геолокации?")
		                              .setPositiveButton("Да", new DialogInterface.OnClickListener()
		                              {
		                                public void onClick(DialogInterface dialog, int whichButton)
		                                {
		                                	context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		                                }
		                              } )
		                              .setNegativeButton("Нет", null)
		                              .create();
		   
		   
		  }
	 /**
	  * Returns -1 when no LocationManager exists yet, otherwise the number of satellites used in
	  * the current fix.
	  */
	 public int getFixedSattelitesCount() {
	        if (myManager == null) {
	            return -1;
	        }
	        GpsStatus gpsStatus = myManager.getGpsStatus(null);
	        int satsUsed = 0;
	        for (GpsSatellite sat : gpsStatus.getSatellites()) {
	            if (sat.usedInFix()) {
	                ++satsUsed;
	            }
	        }
	        return satsUsed;
	    }
	 double lastskor1 = 0;
	 double lastskor2 = 0;
		/**
		 * Polled every tick: get a provider fix, then smooth it using the last three speed
		 * readings and the held position lastlastLocation.
		 */
		public void get_GPS() {
			boolean valid_gps = false;
			boolean valid_gsm = false;
				if (myManager != null) {
					 enabled_gps();
					location_gps = myManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					// Seeds the held position with the first fix seen, which may still be null.
					if (lastlastLocation == null) lastlastLocation = location_gps;
					// GPS wins only with at least two satellites in the fix; otherwise the last
					// network fix is used.
					if ((getFixedSattelitesCount() > 1)&&(location_gps != null)) {
						valid_gps = true;
						gps = true;
					}
					else {
						location_gps = (myManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
						if (lastlastLocation == null) lastlastLocation = location_gps;
						if (location_gps != null) {
							valid_gsm = true;
							gps = false;
						}
					}
					if (valid_gps||valid_gsm) {
					   // Speeds are in m/s. Three readings all at or above 0.5 mean moving, so the
					   // new fix is kept; all below 0.5 mean standing, so the held position is
					   // replaced only after a jump over 25 m. Example: speeds 0.2, 0.3, 0.1 and a
					   // fix 10 m away returns the held position. Mixed readings keep the new fix
					   // without updating the held one.
					   double skor = location_gps.getSpeed();
						if ((lastskor2>=0.5) && (lastskor1>=0.5) && (skor >=0.5)) {// ехали по GPS	
							order_activity.fixeds_gps = getFixedSattelitesCount();
							lastlastLocation = location_gps;
						}	
						else if ((lastskor2<0.5) && (lastskor1<0.5) && (skor <0.5)) {// стоял
							if (location_gps.distanceTo(lastlastLocation)>25.0f) {					
								order_activity.fixeds_gps = getFixedSattelitesCount();
								lastlastLocation = location_gps;
							}
							else {
								location_gps = lastlastLocation;
								order_activity.fixeds_gps = getFixedSattelitesCount();
							}
						}
					  // Shift the speed history so the next tick compares three consecutive
					  // readings.
					  lastskor2 = lastskor1;
					  lastskor1 = skor;
					}
					else order_activity.fixeds_gps = 0;
				}
			else  {
				// Creates the manager and registers providers; the next tick can read fixes.
				enabled_gps();
				order_activity.fixeds_gps = 0;
			}
		}	 
	/**
	 * True when the GPS provider is enabled or listed in the legacy allowed-providers setting;
	 * false before a manager exists.
	 */
	public boolean isGPSEnabled()  
	{ 
    if (myManager == null) return false;
    if (myManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return true;
    String allowedProviders =
    android.provider.Settings.System.getString(
   	    getContentResolver(),
   	    android.provider.Settings.System.LOCATION_PROVIDERS_ALLOWED);
    return allowedProviders != null && allowedProviders.contains(LocationManager.GPS_PROVIDER);  
	} 
	public boolean isGSMEnabled()  
	{ 
    if (myManager == null) return false;
    if (myManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return true;
    String allowedProviders =
    android.provider.Settings.System.getString(
   	    getContentResolver(),
   	    android.provider.Settings.System.LOCATION_PROVIDERS_ALLOWED);
    return allowedProviders != null && allowedProviders.contains(LocationManager.NETWORK_PROVIDER);  
	} 
	/**
	 * Registers location updates, reworking the GPS registration only when the GPS-enabled state
	 * has changed since the last call.
	 */
	public void enabled_gps(){
		 if (myManager == null) 
		 myManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	   boolean gpsenabled = isGPSEnabled();

	    if (gpsenabled!=lastgpsenabled)
	    {
	    	// Removing updates first stops the provider that matched the old state from staying
	    	// registered on this listener.
	    	myManager.removeUpdates(this);
	    	if (gpsenabled)
	    	{
	        	myManager.addGpsStatusListener(gpsListener);
	            // Minimum time 0 and minimum distance 5 m; results reach the listener methods
	            // below, but get_GPS reads fixes through getLastKnownLocation.
	            myManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, (float) 5.0, this);      	
	        }
	    	else
	    	{
	    		myManager.removeGpsStatusListener(gpsListener);
	    		if (isGSMEnabled())
	    		{
	    			        myManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, (float) 5.0, this);
	    		}
	    	}
	    	lastgpsenabled = gpsenabled;
	    }
	    else
	    {
            // With no change in GPS state, the network request is repeated on every call while
            // that provider is enabled.
            if (isGSMEnabled())
            {
            	myManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 5, this);
            }
	    }		
	}
		
	public void disabled_gps() 
	{  
		if (myManager == null) return ;
		 myManager.removeUpdates(this);
		 myManager.removeGpsStatusListener(gpsListener);
	} 
	/**
	 * The listener callbacks do nothing; registering the listener just keeps the providers active
	 * while get_GPS polls the last known fixes.
	 */
	public void onLocationChanged(Location location) {}
	public void onProviderDisabled(String provider){}
	public void onProviderEnabled(String provider){}
	public void onStatusChanged(String provider, int status, Bundle extras){}
	/**
	 * Tapping the map area asks to enable GPS when it is off, shows a message when there is no fix
	 * yet, and otherwise centres on the fix at zoom 18.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.map_relativ) {
			if (!isGPSEnabled()) {
				createDialog_GPS(cont_).show();
			} else if (location_gps == null) {
				showToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd, \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
			} else {
				mapController.setCenter(new GeoPoint(location_gps.getLatitude(), location_gps.getLongitude()));
				mapController.setZoom(18);
			}
		}
	}
	/**
	 * Added and removed together with the GPS update registration in enabled_gps; every event case
	 * is left empty.
	 */
	private final GpsStatus.Listener gpsListener = new GpsStatus.Listener()
	{
         @Override
         public void onGpsStatusChanged(int event)
         {
				switch (event) {
				case GpsStatus.GPS_EVENT_FIRST_FIX:

					break;
				case GpsStatus.GPS_EVENT_STARTED:
					;

					break;
				case GpsStatus.GPS_EVENT_STOPPED:

					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

					break;
				}
         }
	};
	
	
	/**
	 * Shows one client marker at the given point and centres the map on it; relies on onCreate
	 * having set mapPoint, mapView and cont_.
	 */
	public static void setLocation_Client(double lat_, double lon_) {
  		    // Clears the previous marker so only one is ever shown.
  		    if 	(mapPoint.size()>0) mapPoint.removeAllItems();
  		    Drawable marker = cont_.getResources().getDrawable(R.drawable.person_);
  		  OverlayItem myItem = new OverlayItem("", "", new GeoPoint(lat_, lon_)); 
  		myItem.setMarker(marker);
  		mapPoint.addItem(myItem);
  		if (!mapView.getOverlays().contains(mapPoint)) mapView.getOverlays().add(mapPoint);
  		mapController.setCenter(new GeoPoint(lat_, lon_));
  		// Zooms to 18 only on the first call; later calls recentre but keep the user's zoom.
  		if (!setZoom)
       		mapController.setZoom(18);
  		
  		setZoom = true; 
	}

}
