/*
 * Shows an OpenStreetMap view with a location overlay and a small marker list, and lets a toggle
 * button switch the map between following the device position and a fixed view. onCreate wires the
 * view, builds the overlays and hands a MyLocationProvider to the location overlay;
 * setFollowLocation and updateMap then keep the follow flag, the button and the map's overlay list
 * in step. The static con_ field is how the nested static provider reaches the system location
 * service, so onCreate must set it before that provider is used. A separate LocationListener class
 * reads each fix but only clears the static latitude and longitude strings.
 */
package com.syrelio.taxicity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.SimpleLocationOverlay;
import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class map_activity extends Activity {
	
	// =========================================================== mapping
    boolean followLocation = true;
    boolean hasCoord = false;
    boolean hasPath = false;
	ToggleButton buttonMyLocation;
	/**
	 * Set to the running activity in onCreate; MyLocationProvider is static and reads it to get
	 * the LocationManager.
	 */
	static Activity con_;
	static Drawable drawable; 
	private MapView mapView;
    private SimpleLocationOverlay mMyLocationOverlay;
    MyLocationNewOverlay myLocationoverlay; 
    
    ItemizedOverlay<OverlayItem> mapCustomOverlays;
    /**
     * Backing list for mapCustomOverlays; setFollowLocation empties it and refills it with one
     * marker.
     */
    ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>(); 
    private ScaleBarOverlay mScaleBarOverlay;
    private IMapController mapController = null;
    ResourceProxy mapResourceProxy;
    MyLocationProvider myLocationProvider;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maps);
        
        drawable = getResources().getDrawable(R.drawable.calculator); 

        // Must be assigned before enableMyLocation below, because the provider handed to the
        // overlay reads con_ when it is started.
        con_ = this;
        buttonMyLocation = (ToggleButton) findViewById(R.id.myLoc);
        buttonMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setFollowLocation(!followLocation);
			}
		});

        mapView = (MapView) findViewById( R.id.mapview);
        	mapView.setTileSource(TileSourceFactory.MAPNIK);
        	mapView.setBuiltInZoomControls(true);
            mapView.setMultiTouchControls(true);
            
        mapController = mapView.getController();
        myLocationProvider = new MyLocationProvider();
        // Initial centre, the same fixed point that every marker in this class uses.
        mapController.setCenter(new GeoPoint(52.221 , 6.893 ));
            myLocationoverlay = new MyLocationNewOverlay(con_, myLocationProvider, mapView);
        myLocationoverlay.enableMyLocation();
        // Runs before mapCustomOverlays is built. Because followLocation is true here, the call
        // only zooms and enables following, so it needs nothing built further down.
        setFollowLocation(followLocation);
        myLocationoverlay.setDrawAccuracyEnabled(true);
      
        myLocationoverlay.setOptionsMenuEnabled(true);
        mapResourceProxy = new DefaultResourceProxyImpl(con_.getApplicationContext());
        // Both branches add one marker at the fixed point. hasCoord only decides whether the view
        // is re-centred there when not following.
        if ( hasCoord ){
            mapOverlays.add(new OverlayItem("fsdf", "fsdfsd", new GeoPoint(52.221,6.893)));
            if ( !followLocation ){
                mapController.setCenter( new GeoPoint(52.221 , 6.893 ));
            }
        }else{
                mapOverlays.add(new OverlayItem("dsfs1", "fsdf", new GeoPoint(52.221,6.893)));
        }
        // Built only after the marker list is filled, and before updateMap adds it to the map.
        mapCustomOverlays= new ItemizedIconOverlay<OverlayItem>(
                mapOverlays, null,
                mapResourceProxy);
        updateMap();

    }
    
    
    /**
     * With f true, the method zooms to 18 and lets the overlay track the position. With f false,
     * it stops tracking, resets the markers to the single fixed point and rebuilds the overlay
     * list. The button is synced only once the map exists, but the flag is stored either way.
     */
    void setFollowLocation(boolean f){
        if ( mapView != null ){
            if ( f ){
                mapController.setZoom(18);
                myLocationoverlay.enableFollowLocation();
            }else{
                myLocationoverlay.disableFollowLocation();
                mapOverlays.clear();
                mapOverlays.add(new OverlayItem("asfas", "443", new GeoPoint(52.221,6.893)));
                updateMap();
            }
        buttonMyLocation.setChecked(f);
        }
        followLocation=f;
    }
    

    
    void updateMap(){
        if ( mapView != null ){
            // Clears everything first, so repeated calls leave exactly these two overlays, with
            // the location overlay added before the markers.
            mapView.getOverlays().clear();
            mapView.getOverlays().add(myLocationoverlay);
            mapView.getOverlays().add(mapCustomOverlays);
        }
    }
    
    //================================================================ GPS

    public static  class myLocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
          if (location != null) {
                double longi = location.getLongitude();
                double lati = location.getLatitude();

                // The coordinates read above stay in locals; the shared static fields are reset to
                // empty strings.
                longitude = "";
                latitude = "";

          }

    }

    @Override
    public void onProviderDisabled(String provider) {

          // Builds an Intent for the system location settings screen.
          Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    }

    public static String latitude;
    public static String longitude;
    
    static class MyLocationProvider implements
            IMyLocationProvider {

        public MyLocationProvider(
                ) {

        }
        @Override
        public boolean startLocationProvider(IMyLocationConsumer myLocationConsumer) {
            // Keeps the consumer for updateLocation. The method then returns true only when GPS is
            // among the enabled providers; any other enabled provider alone gives false.
            this.mMyLocationConsumer = myLocationConsumer;

            // enabled providers only
            LocationManager mLocationManager;

            mLocationManager = (LocationManager)con_.getSystemService(Context.LOCATION_SERVICE);
            List<String> list = mLocationManager.getProviders(true);

            boolean result = false;
            for (String provider : list){

                if (provider.equals(LocationManager.GPS_PROVIDER)){
                    result= true;
                    break;
                }
            }
            return result;
        }
        @Override
        public void stopLocationProvider() {
        }
        IMyLocationConsumer mMyLocationConsumer;

        /**
         * Passes getLastKnownLocation's result to the stored consumer, and does nothing until
         * startLocationProvider has stored one.
         */
        public void updateLocation(){
            if (mMyLocationConsumer != null)
                mMyLocationConsumer.onLocationChanged(getLastKnownLocation(), this);
        };
        @Override
        public Location getLastKnownLocation() {
            return null;
        }
    }
   
    
}
