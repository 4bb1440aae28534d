/*
 * Lets the user choose a destination address, either from autocomplete suggestions in a text field
 * or by panning a map, and writes the choice into static fields of order_activity before
 * finishing. Choosing a suggestion branches on its type: two types carry a full address with
 * coordinates and close the screen at once, and any other type opens a dialog that asks for the
 * house number. A 2000 ms timer drives get_GPS on the main thread, which registers location
 * updates, picks a GPS or network fix and damps jitter; the locate button centers the map on that
 * fix. dispatchTouchEvent times each gesture, so a drag held longer than 500 ms sends the map
 * center to the server as a nearest-object query. Much state is static (the text field, map
 * controllers, cont_, location_gps), so it is shared with other classes and outlives any one
 * instance.
 */
package com.syrelio.taxicity.autocomplete;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.syrelio.taxicity.MainActivity;
import com.syrelio.taxicity.R;
import com.syrelio.taxicity.RequestTask;
import com.syrelio.taxicity.order_activity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Registers itself as the text field's editor action listener and, in enabled_gps, as the location
 * listener; its LocationListener callbacks are empty.
 */
public class AutoCompleteString2_yandex extends Activity implements OnEditorActionListener, LocationListener {	

	// Объявляем Yandex MAP
	static MapView mapView;
	static Overlay overlay;
	static MapController mMapController;
	static OverlayManager mOverlayManager;

	static OverlayItem kremlin;
	
	/**
	 * Set on any ACTION_MOVE and cleared on every ACTION_UP, so only gestures that moved, not
	 * plain taps, can trigger the nearest-object request.
	 */
	public static boolean send_coord = false;

	public static DelayAutoCompleteTextView bookTitle;
	/**
	 * Epoch milliseconds of the last ACTION_DOWN; ACTION_UP subtracts it to get how long the
	 * gesture lasted.
	 */
	static Long ACTION_DOWN_Date;
	static Resources res;
	public static Boolean activ_klava = false;

	/**
	 * Hides the keyboard of whatever cont_ points to; the cast requires that onCreate has run and
	 * that cont_ is an instance of this activity.
	 */
	public static Handler Message_hide_klava = new Handler() {
		public void handleMessage(Message msg) {
			((AutoCompleteString2_yandex) cont_).hide_klava();
		}
	};

	public LocationManager myManager;
	
	/**
	 * Latest fix chosen by get_GPS, possibly replaced by the last accepted fix when movement stays
	 * under the jitter threshold; null until a provider has a last known location.
	 */
	public static Location location_gps;
	
	/**
	 * True when the current fix came from the GPS provider with at least two satellites in the
	 * fix, false when it came from the network provider.
	 */
	public static boolean gps = false;
	
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.list_item_adress2_ya);
		cont_ = this;

		bookTitle = (DelayAutoCompleteTextView) findViewById(R.id.book_title_to);
		// Suggestions are requested only once at least two characters have been typed.
		bookTitle.setThreshold(2);
		setTitle("????");

		// The adapter's items are Book objects; the click listener below casts each item to Book.
		bookTitle.setAdapter(new BookAutoCompleteAdapter(this)); // 'this' is Activity instance

		bookTitle.setLoadingIndicator((ProgressBar) findViewById(R.id.ProgressLoading));
		bookTitle.setInputType(InputType.TYPE_CLASS_TEXT);
		bookTitle.setOnEditorActionListener(this);

		// Posts a delayed task that opens the soft keyboard on the focused field and moves the
		// cursor to the end.
		show(this);

		bookTitle.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Book book = (Book) parent.getItemAtPosition(position);
				bookTitle.setText(book.getLabel());
 
				// This type carries street, house and coordinates. The label becomes the housing
				// and appears in angle brackets only if non-empty: street "Main", house "5" and an
				// empty label give "Main, 5", while label "A" gives "Main, 5 <A>".
				if (book.getTip_label().equals("GPS") == true) {

					order_activity.to_street = book.getStreet_label().trim();
					order_activity.to_house = book.getDom_label().trim();
					order_activity.to_housing = book.getLabel().trim();
					order_activity.to_porch = "";
					order_activity.to_lat = book.getObj_lat();
					order_activity.to_lon = book.getObj_lon();

					if (order_activity.to_housing.equals("") == true) {
						order_activity.text_to_adres.setText(book.getStreet_label()+ ", " + book.getDom_label());
					} else {
						order_activity.text_to_adres.setText(book.getStreet_label()+ ", " + book.getDom_label() + " <" + book.getLabel() + ">");
					}

					finish();
				}
				else 
				if (book.getTip_label().equals("??????") == true) {

					// This type also carries coordinates, but the label is appended after a space
					// without brackets, even when it is empty.
					order_activity.to_street = book.getStreet_label().trim();
					order_activity.to_house = book.getDom_label().trim();
					order_activity.to_housing = book.getLabel().trim();
					order_activity.to_porch = "";
					order_activity.to_lat = book.getObj_lat();
					order_activity.to_lon = book.getObj_lon();
					order_activity.text_to_adres.setText(book.getStreet_label() + ", " + book.getDom_label() + " " + book.getLabel());
					finish();
				} else {

					// Any other type counts as a bare street: coordinates are cleared, and the
					// house dialog fills in the house and finishes the activity on success.
					order_activity.to_street = book.getLabel().trim();
					order_activity.to_housing = "";
					order_activity.to_lat = "";
					order_activity.to_lon = "";

					showInputDialog(book.getLabel(), cont_);
				}
			}
		});
		
		// The first tick is queued on the main thread's handler, so get_GPS runs only after
		// onCreate returns.
		startTickTimer();
		
        // Получаем и настраиваем компонент отображения карт
        mapView = (MapView) findViewById(R.id.mapview_adres2_ya);
        mapView.showBuiltInScreenButtons(true);

        //Доступ к управлению картой
        mMapController = mapView.getMapController();

        //Доступ к функциями отображения нужных меток на карте.
        mOverlayManager = mMapController.getOverlayManager();

        mOverlayManager.getMyLocation().setEnabled(true);

        //Добавляем на карту слой.
        overlay = new Overlay(mMapController);

        //Отключить заторы
        mapView.showJamsButton(false);

        // City-level zoom; the locate button switches to 17.
        mMapController.setZoomCurrent(13f);
        
        RelativeLayout button = (RelativeLayout) findViewById(R.id.map_relativ_tor_ya);
		button.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				hide_klava();
				// Order of checks: if the GPS provider is off, offer the settings dialog; if there
				// is no fix yet, show a toast; otherwise zoom in and animate to the fix.
				if (isGPSEnabled() == false) {
					Dialog dia = createDialog_GPS(cont_);
					dia.show();
				}
				else
				if (location_gps == null) {
					showToast("?????????, ??????? ????????? ???? ??????????????!");
				}
				else {

					mMapController.setZoomCurrent(17f);
					mMapController.setPositionAnimationTo(new GeoPoint(location_gps.getLatitude(), location_gps.getLongitude()));
					mMapController.setZoomCurrent(17f);
				}
				
        }
        });		
        
        // The city center comes from MainActivity as strings, with x the longitude and y the
        // latitude, hence GeoPoint(y_, x_). An empty string leaves 0 on that axis, and other
        // non-numeric text makes Float.parseFloat throw.
        float x_ = 0.0f;
        float y_ = 0.0f;
        if (MainActivity.x_city.equals("") == false) x_ = Float.parseFloat(MainActivity.x_city);
        if (MainActivity.y_city.equals("") == false) y_ = Float.parseFloat(MainActivity.y_city);
        mMapController.setPositionAnimationTo(new GeoPoint(y_, x_)); 
        
		
		// Seeds the MainActivity search coordinates with the map center, so a search has a
		// position before any drag.
		GeoPoint geoPoint = mMapController.getMapCenter();
		
		Double lat = geoPoint.getLat(), lon = geoPoint.getLon();
		String y = Double.toString(lat);
		String x = Double.toString(lon); 
		MainActivity.y_search = y;
		MainActivity.x_search = x;
				
		res = getResources();
		// Gives ACTION_UP a value to subtract even if no ACTION_DOWN has been seen yet.
		ACTION_DOWN_Date = new Date().getTime();
	}

	/**
	 * Static reference to the latest instance, set in onCreate; the static handler and the
	 * anonymous listeners use it as the context for dialogs.
	 */
	public static Context cont_;

	/**
	 * Long, centered toast; the house dialog uses it for its empty-input warning.
	 */
	public void task_(String mes) {
		Toast toas = Toast.makeText(this, mes, Toast.LENGTH_LONG);
		toas.setGravity(Gravity.CENTER, 0, 0);
		toas.show();
	}

	/**
	 * ul_ is the street label shown before the house number; the dialog asks for house and
	 * building, and the porch field is hidden.
	 */
	protected void showInputDialog(String ul_, Context context) {

		// get address_ view
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View promptView = layoutInflater.inflate(R.layout.address_, null);
		final AlertDialog alertD = new AlertDialog.Builder(this).create();

		alertD.setView(promptView);

		final EditText editText_house = (EditText) promptView.findViewById(R.id.order_num_house);
		final EditText editText_korp_house = (EditText) promptView.findViewById(R.id.order_korpus_house);

		final AutoCompleteTextView editText_porch = (AutoCompleteTextView) promptView.findViewById(R.id.order_num_porch);

		editText_porch.setVisibility(View.INVISIBLE);

		Button dialogButton = (Button) promptView.findViewById(R.id.btn_AutoComplete2_ok);

		// устанавливаем действие на кнопку
		dialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				// With an empty house number, a toast is shown and a new dialog is opened. The
				// current dialog is dismissed first, so only the new one stays on screen.
				if (editText_house.getText().toString().trim().length() == 0) {
					task_("??????? ???!");
					alertD.dismiss();
					showInputDialog(ul_, context);
				} else {

					order_activity.to_house = editText_house.getText().toString();
					// A building that parses as an integer is joined with a slash ("12" and "3"
					// give "12/3"); otherwise it is appended directly ("12" and "A" give "12A").
					// isDigit gets the untrimmed text, so " 3" fails to parse and gives "12 3".
					if (editText_korp_house.getText().toString().trim().length() > 0) {

						if (isDigit(editText_korp_house.getText().toString()) == true) {
							order_activity.to_house += "/"+ editText_korp_house.getText().toString();
						} else {
							order_activity.to_house += editText_korp_house.getText().toString();
						}
					}

					order_activity.to_porch = "";
					order_activity.additional_options = "";
					// to_lat and to_lon stay empty, as the click listener cleared them before
					// opening the dialog.
					order_activity.text_to_adres.setText(ul_.trim() + ", " + order_activity.to_house);
					finish();
				}
			}
		});

		Button dialogButton2 = (Button) promptView.findViewById(R.id.btn_AutoComplete2_cancel);
		// устанавливаем действие на кнопку
		dialogButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel only closes the dialog; the activity stays open for another pick, and
				// to_street, already overwritten by the click listener, keeps that value.
				bookTitle.clearComposingText();
				alertD.cancel();
			}
		});

		alertD.show();
	}
	
    /**
     * True only if the whole string parses as an int: "-3" gives true, while "3a" or digits beyond
     * the int range give false. The exception is caught inside, so the method does not throw it.
     */
    private static boolean isDigit(String s) throws NumberFormatException {
      boolean o;
      try {
      Integer.parseInt(s);
      o= true;
      } catch (NumberFormatException e) {
      o= false;
      }
      return o;
    }

	@Override
	public void onBackPressed() {
		
		// Finishes without touching order_activity; fields already written by an earlier selection
		// keep their values.
		finish();
	}

	/**
	 * Runs 100 ms later on a handler of the calling thread. The current focus is cast to
	 * DelayAutoCompleteTextView, and any exception, such as when no field has focus, is caught and
	 * printed.
	 */
	public static void show(final Activity activity) {
		Runnable showingSoftKeyboard = new Runnable() {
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
		new Handler().postDelayed(showingSoftKeyboard, 100);
	}

	public void hide_klava() {

		// Looks the field up by id in this instance rather than using the static bookTitle.
		DelayAutoCompleteTextView bookTitle = (DelayAutoCompleteTextView) findViewById(R.id.book_title_to);

		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(bookTitle.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Order matters: cancelling stops new ticks, and removing queued messages drops a pending
		// tick that would otherwise call enabled_gps and register for updates again before
		// disabled_gps unregisters.
		mTimer.cancel();
		hRefresh.removeMessages(0);
		disabled_gps();
	}

	public static Boolean setZoom = false;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		Long now_old;

		// Sees every touch in the window, including those on the map, before the child views; the
		// event is always passed on through super.
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:

			ACTION_DOWN_Date = new Date().getTime();

			activ_klava = true;

			break;

		case MotionEvent.ACTION_UP:

			if (send_coord == true) {
				// For example, a drag from t to t+800 ms gives 800 > 500 and sends the query,
				// while a 300 ms flick sends nothing.
				now_old = new Date().getTime() - ACTION_DOWN_Date;

				{
					
					if (now_old > 500) // не показываем карту при зуме
					{
							GeoPoint geoPoint = mMapController.getMapCenter();
							
							Double lat = geoPoint.getLat(), lon = geoPoint.getLon();
							
							try {

								String y = Double.toString(lat);
								String x = Double.toString(lon);
								
								MainActivity.y_search = y;
								MainActivity.x_search = x;
								
								// The query string carries x as the longitude and y as the
								// latitude of the map center.
								RequestTask.sendGet_2("get_nearest_object?", "x="+x+"&y="+y, "nearest_object", true);
	
							} catch (Exception e) {
								e.printStackTrace();
							}
					}

				}
			}
			// Reset on every up, so the next gesture starts out counted as a tap.
			send_coord = false;

			break;

		case MotionEvent.ACTION_MOVE:


			send_coord = true;
			
			break;
		}

		return super.dispatchTouchEvent(ev);
	}
	
	
    ///////////////////////////////////////////
	private Timer mTimer;


	private final int mTimerInterval = 2000; // интервал
	// работы таймера

	// Завод таймера
	private void startTickTimer() {
		// Each onCreate creates its own timer, which onDestroy cancels.
		mTimer = new Timer();
		// The first tick fires at once, then every 2000 ms on a background thread. The handler
		// moves the work to the main thread. onDestroy cancels the timer.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				hRefresh.sendEmptyMessage(0);
			}
		}, 0, mTimerInterval);
	}

	/**
	 * Created while the instance's fields are initialized on the main thread, so timer ticks are
	 * handled there.
	 */
	Handler hRefresh = new Handler() {
		public void handleMessage(Message msg) {

			get_GPS();
			
		}
	};
	
	private final GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		
		public void onGpsStatusChanged(int event) {
			// события статуса GPS не обрабатываются
		}
		
	};
	
	
	/**
	 * Returns -1 when there is no manager yet, otherwise the number of satellites used in the
	 * current fix.
	 */
	public int getFixedSattelitesCount() {
		int res = -1;
	    if ( myManager != null ) {
	        res = 0;
	        GpsStatus gpsStatus = myManager.getGpsStatus(null);
	        Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
	        for (GpsSatellite sat : satellites) {
	            if ( sat.usedInFix() )
	                res ++;
	        }
	    }
	    return res;
	}
	
	
	/**
	 * Speeds of the two previous valid fixes, in meters per second as Location.getSpeed reports
	 * them; with the current speed they form a three-sample window.
	 */
	double lastskor1 = 0.0;
	double lastskor2 = 0.0;
	
	public Location lastlastLocation;
	
	public void get_GPS() {
		if (myManager != null) {
			
			enabled_gps();

			boolean validLocation = false;

			// GPS is tried first but accepted only with at least two satellites in the fix;
			// otherwise the network provider's last known location is used.
			location_gps = myManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastlastLocation == null) lastlastLocation = location_gps;
			
			if ((getFixedSattelitesCount() > 1) && (location_gps != null)) {
				validLocation = true;
				gps = true;
			}
			else {
				
				location_gps = myManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (lastlastLocation == null) lastlastLocation = location_gps;
				if (location_gps != null) {
					validLocation = true;
					gps = false;
				}
			}
			
			if (validLocation == true) {

				// устраняем дерганье маркера с точки на точку
				double skor = location_gps.getSpeed();
				// If all three speeds are at least 0.5 m/s, the fix is accepted. If all are below
				// 0.5, it is accepted only more than 25 m from the last accepted fix, otherwise
				// that fix is reused: speeds 0.2, 0.1 and 0.3 with a 10 m shift keep the marker
				// still. Mixed speeds keep the fix as read but update neither lastlastLocation nor
				// fixeds_gps.
				if ((lastskor2 >= 0.5) && (lastskor1 >= 0.5) && (skor >= 0.5)) {
					
					order_activity.fixeds_gps = getFixedSattelitesCount() ;
					lastlastLocation = location_gps;
					
				} else if ((lastskor2 < 0.5) && (lastskor1 < 0.5) && (skor < 0.5)) {
					
					// lastlastLocation holds the last accepted fix; it was seeded from this one above
					// only when nothing was accepted before.
					float distance = location_gps.distanceTo(lastlastLocation);
					if (distance > 25) {
						
						order_activity.fixeds_gps = getFixedSattelitesCount() ;
						lastlastLocation = location_gps;
						
					} else {
						
						location_gps = lastlastLocation;
						
						order_activity.fixeds_gps = getFixedSattelitesCount() ;
					}
				}

				// The speed window shifts on every valid fix, accepted or not.
				lastskor2 = lastskor1;
				lastskor1 = skor;
			} else {

				// With no fix from either provider, the satellite count is reported as 0.
				order_activity.fixeds_gps = 0;
			}
		} else {
			// On the first tick the manager is null; enabled_gps creates it, so the first reading
			// comes 2000 ms later.
			enabled_gps();
			
			order_activity.fixeds_gps = 0;
		}

	}
	
	public boolean isGPSEnabled() {
        if (myManager == null) {
            return false;
        } else if (myManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            // Falls back to the legacy allowed-providers setting. A null value from that setting
            // (setting absent) counts as off.
            String enabledProviders = Settings.System.getString(getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);
            if (enabledProviders != null && enabledProviders.contains(LocationManager.GPS_PROVIDER)) {
                return true;
            }
            return false; 
        }
    }
	
	public boolean isGSMEnabled() {
        if (myManager == null) {
            return false;
        } else if (myManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            String enabledProviders = Settings.System.getString(getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);
            if (enabledProviders != null && enabledProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                return true;
            }
            return false; 
        }
    }
	
	boolean lastgpsenabled;
	
	/**
	 * lastgpsenabled starts false. When the GPS state changes, all updates are removed and
	 * re-registered for the active provider; when it is unchanged, network updates are requested
	 * on every call while that provider is enabled.
	 */
	public void enabled_gps() {
		if (myManager == null) {
			myManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		boolean gpsenabled = isGPSEnabled();
		if (gpsenabled != lastgpsenabled) {
			myManager.removeUpdates(this);
			if (gpsenabled) {
				myManager.addGpsStatusListener(gpsListener);
				myManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0L, 5F, this);
			}
			else {
				myManager.removeGpsStatusListener(gpsListener);
				if (isGSMEnabled()) {
					myManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0L, 5F, this);
				}
			}
			lastgpsenabled = gpsenabled;
		} else if (isGSMEnabled()) {
			myManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0L, 5F, this);
		}
	}
	
	/**
	 * Does nothing when the manager was never created.
	 */
	public void disabled_gps() {
		if (myManager != null) {
			myManager.removeUpdates(this);
			myManager.removeGpsStatusListener(gpsListener);
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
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
	
	
	
	   ////////////////////////////////////////
    public static Dialog createDialog_GPS(Context context) {
  	  
        // Static so the click listener can call it with cont_. "Yes" opens the system location
        // settings, and "No" only closes the dialog.
        LinearLayout confirmView = new LinearLayout(context);

        return new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(confirmView)
                .setTitle("GPS")
                .setMessage("Для определенитя адреса требуется включение геолокации?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {        
                    	
                    	context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    	
                    }
                })
                .setNegativeButton("Нет", null)
                .create();
    }
    
    
    
	/**
	 * Short, centered toast using the application context.
	 */
	public void showToast(String str) {
		Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	
    //////////////
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	
        // Search and Done both just hide the keyboard and consume the action; any other action
        // returns false, so default handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        	hide_klava();
        	return true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
        							
        			hide_klava();
        	return true;
        }
        return false;
    }	
}
