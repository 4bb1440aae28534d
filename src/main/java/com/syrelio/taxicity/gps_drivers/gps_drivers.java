/*
 * Shows a driver's map screen that reads the device position every two seconds and draws the other
 * cars it receives as JSON. A Timer posts an empty message every 2000 ms to a Handler on the main
 * thread. Each message runs get_GPS, which registers providers through enabled_gps, reads the last
 * known GPS or network fix, filters it by speed and distance, and publishes the result as strings
 * in order_activity's static fields. Car lists arrive through the static Message_gps_car_point
 * handler, which rebuilds the map overlays from static state that onCreate must set first. The
 * my-location toggle centres the map on the latest position, or offers to open the location
 * settings.
 */
package com.syrelio.taxicity.gps_drivers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syrelio.taxicity.R;
import com.syrelio.taxicity.order_activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class gps_drivers extends Activity implements LocationListener
{

	/**
	 * Period in milliseconds between refresh ticks; the first tick runs with no delay.
	 */
	private final int mTimerInterval = 2000;
	
	private Timer mTimer;
	/**
	 * Static, so once the map has centred on a car it stays set for any later instance of this
	 * screen in the same process.
	 */
	static boolean centre_map = false;
	/**
	 * True when the latest accepted fix came from GPS, false when it came from the network
	 * provider.
	 */
	public static boolean gps=false;
	public static boolean find_car=false;
	
	static MapView mapView;
	private static IMapController mapController;	
	static Activity con_;
	
	/**
	 * Created on the main thread together with the activity, so each tick sent from the Timer
	 * thread runs get_GPS on the UI thread.
	 */
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			get_GPS();
		}
	};
	
	private ItemizedIconOverlay<OverlayItem> mapPoint;
	ToggleButton buttonMyLocation;
	boolean followLocation = true;
	
	static ImageView dImage;
	/**
	 * Latest position read in get_GPS. When a stopped car has not moved far, it is reset to the
	 * last accepted position, and setFollowLocation centres the map on it.
	 */
	public static Location location_gps;
	
	 static ResourceProxy resourceProxy;
	 static Drawable marker_red;  //Icon
	 static Drawable marker_yelow;  //Icon
	 static Drawable marker_green;  //Icon
	 
	 static MyItemizedOverlay myItemizedOverlay = null;
	 
	 static List<OverlayItem> pList;
	 
    public Location lastlastLocation;

	public LocationManager myManager;
	/**
	 * Registered only while GPS is enabled and removed in disabled_gps; every status event is
	 * ignored.
	 */
	private final GpsStatus.Listener gpsListener  = new GpsStatus.Listener() {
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
	   * Static handler that redraws the cars. msg.obj must be a JSONArray whose objects carry the
	   * string fields car_lat, car_lon, car_id, car_mark, car_model, car_color, car_number and
	   * car_is_free. It relies on mapView, mapController, con_ and the markers being set in
	   * onCreate.
	   */
	  public static Handler Message_gps_car_point = new Handler(){	
		  	public void handleMessage(android.os.Message msg) {
		  		
		  		JSONArray predsJsonArray = (JSONArray) msg.obj;
		  		
		  		 // Clearing drops every overlay, so the previous cars vanish before the new list
		  		 // is added.
		  		 mapView.getOverlays().clear();
		  		 mapView.getOverlays().remove(myItemizedOverlay);
		  		 
		  		 pList = new ArrayList<OverlayItem>();
		  		 float x=0,y=0;
		  		 
			  		// An entry with a missing field or a number that fails to parse is skipped by
			  		// the catch blocks below, and the remaining entries are still drawn.
			  		for (int i = 0; i < predsJsonArray.length(); i++) {
			  			try {
			  				
			  				// Latitude goes to x and longitude to y, matching the GeoPoint(lat,
			  				// lon) order used below.
			  				x=Float.parseFloat(predsJsonArray.getJSONObject(i).getString("car_lat"));
			  				y=Float.parseFloat(predsJsonArray.getJSONObject(i).getString("car_lon"));
			  				String poziv = predsJsonArray.getJSONObject(i).getString("car_id");
			  				
			  				String discript = predsJsonArray.getJSONObject(i).getString("car_mark") + " " + predsJsonArray.getJSONObject(i).getString("car_model") + 
			  												" " + predsJsonArray.getJSONObject(i).getString("car_color") +" " + predsJsonArray.getJSONObject(i).getString("car_number");
			  				
			  				// car_is_free chooses both a status suffix and the marker: "false"
			  				// gives yellow, "true" gives red, and any other value gives green.
			  				String bool_ = predsJsonArray.getJSONObject(i).getString("car_is_free");
			  				
			  				if (bool_.equals("false")){
			  					discript = discript + " (\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd)";
			  				}
			  				else if (bool_.equals("true")){
			  					discript = discript + " (\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!)";
			  				}
			  				else {
			  					discript = discript + " (\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd)";
			  				}
			  				
			  				OverlayItem myItem = new OverlayItem("\ufffd\ufffd\ufffd\ufffd.-" + poziv, discript, new GeoPoint(x, y));
			  				
			  				if (bool_.equals("false")){
			  				myItem.setMarker(marker_yelow);
			  				}
			  				else if (bool_.equals("true")){
			  					myItem.setMarker(marker_red);
			  				}
			  				else {
			  					myItem.setMarker(marker_green);
			  				}
			  				
			  				pList.add(myItem);
			  				
			  				}catch (NumberFormatException e){e.printStackTrace();}
			  				catch (JSONException e){e.printStackTrace();}
			  			}
			  		
			  		ItemizedIconOverlay.OnItemGestureListener<OverlayItem> pOnItemGestureListener
					= new myItemGestureListener<OverlayItem>();
			  		
			  		// A fresh overlay is built from the new list on every message, so no items
			  		// carry over.
			  		ItemizedIconOverlay<OverlayItem> myOverlay =  new ItemizedIconOverlay<OverlayItem>(con_.getApplicationContext(), pList, pOnItemGestureListener);
			  		
			  		mapView.getOverlays().add(myOverlay);
			  		
			  		// The map centres once, on the last car parsed, and never again; a list with no
			  		// car parsed leaves it for a later one.
			  		if (!centre_map && !pList.isEmpty())
			  		{
			  		 mapController.setCenter(new GeoPoint(x,y));
				        centre_map = true;
			  		}
			  		
			  		// Forces a redraw so the new overlay appears at once.
			  		mapView.invalidate();
			
		  	}};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	       setContentView(R.layout.maps);
	       
	       con_ = this;
	     
	       dImage = (ImageView) findViewById(R.id.order_b_icon_im);
	       // The icon shows only after centring on the own location.
	       dImage.setVisibility(View.INVISIBLE);
	       
	       // Ticks start before the map is looked up, which works because get_GPS touches no map
	       // views. The first message is queued and handled after onCreate returns.
	       this.startTickTimer();
	        
	        mapView = (MapView) findViewById(R.id.mapview);
	        mapView.setBuiltInZoomControls(true);
			mapView.setTileSource(TileSourceFactory.MAPNIK);
	        
			mapView.setBuiltInZoomControls(true);
		
			Resources res = this.getResources();
			marker_red = res.getDrawable(R.drawable.car_red);
			marker_yelow = res.getDrawable(R.drawable.car_yelow);
			marker_green = res.getDrawable(R.drawable.car_green);
			
		       mapController = mapView.getController();
		       // Zoom 13 is the starting view; setFollowLocation switches to 18.
		       mapController.setZoom(13);


		       buttonMyLocation = (ToggleButton) findViewById(R.id.myLoc);
				buttonMyLocation.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setFollowLocation(!followLocation);
					}
				});  
		       
		       mapView.setUseDataConnection(true);

		       mapView.invalidate();
	}
	

	/**
	 * A null manager gives false. Otherwise, a provider that LocationManager reports as disabled
	 * is checked again against the allowed-providers string in system settings.
	 */
	public boolean isGPSEnabled() {
		return myManager == null ? false : myManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? true
				: Settings.System.getString(getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED).contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Same check as isGPSEnabled, for the network provider.
	 */
	public boolean isGSMEnabled() {
		return myManager == null ? false : myManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? true
				: Settings.System.getString(getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED).contains(LocationManager.NETWORK_PROVIDER);
	}
	
	/**
     * Starts the periodical update routine for this view.
     */
    private void startTickTimer() {
    	mTimer = new Timer();
		
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Send an empty message with our refresh handler
				hRefresh.sendEmptyMessage(0);
			}
		}, 0, mTimerInterval);	
    }
	
	@Override
	protected void onDestroy() {
		// The ticks and the location updates end with the screen.
		mTimer.cancel();
		hRefresh.removeMessages(0);
		disabled_gps();
		super.onDestroy();
	}
	
	/**
	 * Called on every tick. lastgpsenabled starts false, so with GPS on the first call switches to
	 * GPS, and with GPS off it goes straight to the network branch.
	 */
	public void enabled_gps() {
	
		if (myManager == null) {
			myManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		boolean gpsenabled = isGPSEnabled();

		// Only a change in GPS state removes all updates and swaps between the GPS and network
		// providers. Each request asks for 0 ms and 5 m.
		if (gpsenabled != lastgpsenabled) {
			myManager.removeUpdates(this);

			if (gpsenabled) {
				myManager.addGpsStatusListener(gpsListener);
				myManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 5, this);	
			} else {
				myManager.removeGpsStatusListener(gpsListener);
				if (isGSMEnabled()) {
					myManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 5, this);
				}
			}
			lastgpsenabled = gpsenabled;
		} else {
			// With no change in GPS state, network updates are requested again on each tick while
			// the network provider is on.
			if (isGSMEnabled()) {
				myManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 5, this);
			}
		}

	}
	
	public void disabled_gps() {
		if (myManager != null) {
			myManager.removeUpdates(this);
			myManager.removeGpsStatusListener(gpsListener);
		}
	}
	
	  /**
	   * Returns -1 while no manager exists yet; otherwise returns how many satellites in the
	   * latest status are used in the fix.
	   */
	  public int getFixedSattelitesCount() {
	        int fixes = 0;
	        if (myManager != null) {
		        GpsStatus gpsStatus = myManager.getGpsStatus(null);
		        for (GpsSatellite sat : gpsStatus.getSatellites()) {
		                if (sat.usedInFix()) {
		                        fixes++;
		                }
		        }
		        return fixes; //number of sattelites
	        } else {
	            return -1;
	        }
	}
	    
	  /**
	   * Speeds in m/s from the two previous valid ticks; lastskor1 is the newer one. Because both
	   * start at 0, the first two ticks at speed cannot count as moving.
	   */
	  double lastskor1 = 0;
	  double lastskor2 = 0;
	  
	  /**
	   * Polls rather than using the listener callbacks, which are empty. GPS is used when at least
	   * two satellites are in the fix; otherwise the network provider's last fix is used. A
	   * position is published only when three consecutive speeds agree on moving or stopped.
	   */
	  public void get_GPS(){
  	
		  boolean validLocation = false;
	  	if (myManager != null){
	  		
	  		// Keeps provider registration in step with the settings before positions are read.
	  		enabled_gps();
	  		
	  		location_gps = myManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	  		// lastlastLocation holds the last accepted position; it is seeded only while empty.
	  		if (lastlastLocation == null) lastlastLocation =  location_gps;
	  		// Needs more than one fixed satellite; a fix from a single satellite falls through to
	  		// the network provider.
	  		if (getFixedSattelitesCount()>1&&location_gps!=null){ 
	  			validLocation = true;
	  			gps=true;
	  		}
	  		else {
				 location_gps = myManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				 if (lastlastLocation == null) lastlastLocation =  location_gps;
			     if (location_gps!=null){  
			    	 gps=false;
			    	 validLocation = true;
			     }
			 }
	  		
	  		if (validLocation) { 
	  		
	  			
	  			double skor = location_gps.getSpeed();
	  			// Example: speeds of 1.0, 1.0, 1.0 over three ticks publish only on the third,
	  			// since the first two are compared with the starting zeros. A mix such as 0.6,
	  			// 0.4, 0.7 publishes nothing and leaves the previous values in order_activity.
	  			if (lastskor2 >= 0.5 && lastskor1 >= 0.5 && skor >= 0.5) {
	  				
	  				order_activity.driver_lat = Double.toString(location_gps.getLatitude());
					order_activity.driver_lon = Double.toString(location_gps.getLongitude());	
					order_activity.fixeds_gps = getFixedSattelitesCount();
					
					lastlastLocation =  location_gps;
	  			}
	  			else if ((lastskor2 < 0.5 && lastskor1 < 0.5 && skor < 0.5)) {
					// Car stopped: only accept a new position if it moved more than 25 m
					if (location_gps.distanceTo(lastlastLocation) > 25) {
						order_activity.driver_lat = Double.toString(location_gps.getLatitude());
						order_activity.driver_lon = Double.toString(location_gps.getLongitude());	
						order_activity.fixeds_gps = getFixedSattelitesCount();
						
						lastlastLocation =  location_gps;
					} else {
						// Moved too little: the old accepted position is published again and also
						// replaces location_gps, so the map centres on it too.
						location_gps = lastlastLocation;
						order_activity.driver_lat = Double.toString(location_gps.getLatitude());
						order_activity.driver_lon = Double.toString(location_gps.getLongitude());	
						order_activity.fixeds_gps = getFixedSattelitesCount();
					}

				}
	  			// The shift happens on every valid tick, mixed cases included, so the window
	  			// always covers the last three speeds.
	  			lastskor2 = lastskor1;
				lastskor1 = skor;
				
	  		}
	  		else{
	  			
	  			// No fix from either provider, so "0" coordinates and zero satellites are
	  			// published.
	  			order_activity.driver_lat = "0";
				order_activity.driver_lon = "0";	
				order_activity.fixeds_gps = 0;
				
	  		}
	  	}
	  	else {
			// The first tick lands here: the manager is created now, and positions are read from
			// the next tick on.
			enabled_gps();
			
			order_activity.driver_lat = "0";
			order_activity.driver_lon = "0";	
			order_activity.fixeds_gps = 0;
		}
	  	
}
	  
  /**
   * Last GPS state seen by enabled_gps; false until GPS is first seen on.
   */
  boolean lastgpsenabled;


	  
	/**
	 * Static so it can be shown from any context. The positive button opens the system location
	 * source settings; the negative button only closes the dialog.
	 */
	public static Dialog createDialog_GPS(final Context context)
		     {
		         LinearLayout confirmView = new LinearLayout(context);

		         return new AlertDialog.Builder(context)
		         .setIcon(android.R.drawable.ic_dialog_info)
		         .setView(confirmView)
		         .setTitle("GPS")
		         .setMessage("\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd, \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?")
		         .setPositiveButton("\ufffd\ufffd", new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface dialog, int whichButton){
		            	context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		            }})
		         .setNegativeButton("\ufffd\ufffd\ufffd", null)
		         .create();
		     }
	
	  public void showToast(String str)
	    {
	        Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
	    }


	/**
	 * Called by the toggle with the inverted follow flag. With GPS off it offers the settings.
	 * Otherwise it centres on location_gps when that is known, shows a toast when it is not, and
	 * sets the toggle checked.
	 */
	void setFollowLocation(boolean value) {
		
		if (mapView!=null)
		{	
			if (!isGPSEnabled()){
				 createDialog_GPS(con_).show();
			}
			else
			{
				if (location_gps == null){
					showToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd, \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
				}
				else {
					// Centring on the own position shows the icon and zooms to 18.
					dImage.setVisibility(View.VISIBLE);
					mapController.setCenter(new GeoPoint(location_gps.getLatitude(), location_gps.getLongitude()));
					mapController.setZoom(18);
				}
				
				buttonMyLocation.setChecked(true);
			}	
		}
	
	  
	    // The flag is stored whichever branch ran, even when mapView is null.
	    followLocation = value;
	}
	

	/**
	 * Replaces all overlays with one overlay holding two green markers at fixed coordinates.
	 */
	void updateMap() {
		if (mapView!=null)
		{	
		  mapView.getOverlays().clear();
		        mapView.getOverlays().remove(myItemizedOverlay);
		        
		        pList = new ArrayList<OverlayItem>();
		        OverlayItem myItem = new OverlayItem("Marker", "Description of my Marker", new GeoPoint(48.21111, 16.378));
		       myItem.setMarker(marker_green);
		        OverlayItem myItem2 = new OverlayItem("Marker2", "Description2 of my Marker", new GeoPoint(48.01111, 16.078));
		        myItem2.setMarker(marker_green);
		        pList.add(myItem);
		        pList.add(myItem2);
		        
		        ItemizedIconOverlay.OnItemGestureListener<OverlayItem> pOnItemGestureListener
		                                                           = new myItemGestureListener<OverlayItem>();

		                                                       ItemizedIconOverlay<OverlayItem> myOverlay =  new ItemizedIconOverlay<OverlayItem>(con_.getApplicationContext(), pList, pOnItemGestureListener);

		                                                       mapView.getOverlays().add(myOverlay);

		}
	    
	}

	
	/**
	 * Empty: positions are read by polling in get_GPS, not from these callbacks.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}
	
	  @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	        switch (ev.getAction()) {
	            case MotionEvent.ACTION_MOVE:
	            	dImage.setVisibility(View.INVISIBLE);
	        }
	        return super.dispatchTouchEvent(ev);
	    }
	    
	    
/**
 * Separate listener that follows each new fix with a toast and a single marker. Its constructor
 * writes the passed controller into the static mapController and the overlay into mapPoint.
 */
public class MyLocationListener implements LocationListener
{

	public MyLocationListener(MapController mapController ,
            ItemizedIconOverlay<OverlayItem> myLocationOverlay) {

		gps_drivers.mapController = mapController;
		mapPoint = myLocationOverlay;
	}

	@Override
	public void onLocationChanged(Location loc)
	{
		    String Text = "My current location is: " +
		    "Latitud = " + loc.getLatitude() +
		    "Longitud = " + loc.getLongitude();
		    Toast.makeText( getApplicationContext(),Text,Toast.LENGTH_SHORT).show();
		    
		    mapController.setCenter(new GeoPoint(loc.getLatitude(),loc.getLongitude()));
		    // Item 0 is removed before the new one is added, so the overlay is expected to hold
		    // one marker that is swapped on each fix.
		    mapPoint.removeItem(0);
		    
		    Drawable marker= getResources().getDrawable(R.drawable.calculator);
		    OverlayItem overlayitem_point;

		    overlayitem_point=new OverlayItem("Marker", "Description of my Marker",new   GeoPoint(loc.getLatitude(),loc.getLongitude()));
		    overlayitem_point.setMarker(marker); 
		    	 mapPoint.addItem(overlayitem_point);
	 }

	 @Override
	 public void onProviderDisabled(String provider)  
	 {
		 Toast.makeText( getApplicationContext(),"Gps Disabled",Toast.LENGTH_SHORT ).show();
	 }


	 @Override
	 public void onProviderEnabled(String provider)
	 {
		 Toast.makeText( getApplicationContext(), "Gps Enabled",Toast.LENGTH_SHORT).show();
	 }

	 @Override
	 public void onStatusChanged(String provider, int status, Bundle extras)
	 {

	 }
}

}
