/*
 * Shows the live state of the current taxi order as a fragment. It has a Yandex map centred on the
 * pickup point from order_activity, a pulse animation while a car is sought, and price, driver and
 * button views. Views and map objects are kept in static fields so the static setTextView and the
 * Message_set_Car_Coordinate handler can update them; both depend on onCreateView having run
 * first. setTextView maps each order state code to the buttons shown and clears the saved order id
 * once the order ends. The handler redraws the car marker, and the buttons send a rating, call the
 * driver or cancel the order through RequestTask_Post.
 */
package com.syrelio.taxicity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gigamole.library.PulseView;
import com.syrelio.taxicity.gps_drivers.gps_drivers;
import com.syrelio.taxicity.tools.tool;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class status_activity extends Fragment  implements View.OnClickListener 
{
  public static TextView text_state_view;
  public static TextView text_car_description_view;
  public static TextView text_car_time_view;
  public static TextView text_car_fio_view;
  public static TextView text_cena_order_view;
  public static TextView text_discount_view;
  public static LinearLayout call_delete_status;
  public static RelativeLayout status_rating;
  public static ImageButton Call_diver;
  public static ImageButton CancelOrder;
  public static Button Zakaz_ocenka;
  /**
   * Set on every setTextView call and used to build the tel: URI in the call dialog.
   */
  public static String driver_tel;
  /**
   * Filled from the poziv argument and reset to null on the "0", "rejected" and "completed"
   * states.
   */
  public static String driver_id;
  static OverlayManager mOverlayManager;
  static MapView mapView;
  static MapController mMapController;
  static OverlayItem car_item;
  /**
   * Read by the marker handler; car_point_x goes in the first GeoPoint argument, the position
   * onCreateView fills from from_lat.
   */
  public static float car_point_x=0;
  public static float car_point_y=0;
  static Overlay overlay;
  static Resources res; 
  static PulseView pulseView;
  /**
   * The only view held per instance; the rating click reads it.
   */
  RatingBar ratingBar;
  /**
   * Last state code passed to setTextView; null until the first call.
   */
  public static String code_sound;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
  {
    View v = inflater.inflate(R.layout.order_status, null);
    
    ratingBar=(RatingBar)v.findViewById(R.id.ratingBar);
    // A RatingBar's progress drawable is a layer list: layer 2 draws the filled stars and layer 1
    // the secondary progress, so the two get different colours.
    LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
    setRatingStarColor(stars.getDrawable(2), Color.parseColor("#FFA200"));
    setRatingStarColor(stars.getDrawable(1), ContextCompat.getColor(MainActivity.activ_, R.color.AccentYellow));
    
    
    text_state_view = (TextView)v.findViewById(R.id.text_status_);
    text_car_time_view = (TextView)v.findViewById(R.id.text_status_time_);
    text_car_description_view =(TextView)v.findViewById(R.id.text_descript_car_);
    text_car_fio_view= (TextView)v.findViewById(R.id.text_fio_car_);
    text_cena_order_view = (TextView)v.findViewById(R.id.text_cena_order_);
    text_discount_view = (TextView)v.findViewById(R.id.text_cena_discount_);
    call_delete_status = (LinearLayout)v.findViewById(R.id.layout_call_delete_status_);
    status_rating = (RelativeLayout)v.findViewById(R.id.layout_status_rating);
    
    Call_diver= (ImageButton)v.findViewById(R.id.CallCallCenter);
    Call_diver.setOnClickListener(this);

    CancelOrder = (ImageButton)v.findViewById(R.id.CancelOrder);
    CancelOrder.setOnClickListener(this);
    Zakaz_ocenka = (Button)v.findViewById(R.id.zakaz_ocenka);
    Zakaz_ocenka.setOnClickListener(this);
     
    mapView = (MapView) v.findViewById(R.id.mapview_status_ya);		
    mapView.showBuiltInScreenButtons(true);
	  
	mMapController	= mapView.getMapController();
    mOverlayManager = mMapController.getOverlayManager();
    // The map does not show the device's own location; only the pickup point and car marker matter
    // here.
    mOverlayManager.getMyLocation().setEnabled(false); 
    overlay = new Overlay(mMapController);
    
    mapView.showJamsButton(false);
    mMapController.setZoomCurrent(13);
    
    float x_= 0; 
    float y_= 0;
    // An empty coordinate leaves 0; a non-empty one must parse as a float, e.g. "37.6" gives
    // 37.6f, or parseFloat throws NumberFormatException.
    if (!order_activity.from_lon.equals(""))
    	x_ = Float.parseFloat(order_activity.from_lon);
    
    if (!order_activity.from_lat.equals(""))
    	y_ = Float.parseFloat(order_activity.from_lat);
	  
    
    // Latitude goes first and longitude second in GeoPoint.
    mMapController.setPositionAnimationTo(new GeoPoint(y_,x_));
    mMapController.setEnabled(false);
    
    gps_drivers.find_car=true;

    pulseView = (PulseView)v.findViewById(R.id.pv);
    pulseView.setVisibility(View.VISIBLE);
    // The pulse runs from creation until a state other than "new" stops it.
    pulseView.startPulse();
    
    // Kept statically so the marker handler can load the car drawable.
    res = getResources();
    
    return v;
  }
  
  private void setRatingStarColor(Drawable drawable, @ColorInt int color)
  {
      // From API 21 the drawable is tinted; older versions use SRC_IN, which paints the colour
      // over the drawable's shape and keeps its alpha.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
          DrawableCompat.setTint(drawable, color);
      }else{
          drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
   }
  
   @SuppressLint("HandlerLeak")
   public static Handler Message_set_Car_Coordinate = new Handler(){
     public void handleMessage(Message msg) 
     {
  	   overlay.clearOverlayItems();        
         //add icon to overlays
         car_item = new OverlayItem(new GeoPoint(car_point_x, car_point_y), res.getDrawable(R.drawable.car_point));    
         overlay.addOverlayItem(car_item);		
         mOverlayManager.addOverlay(overlay);
         mMapController.notifyRepaint();
     }
   };
  
  
  /**
   * All string arguments except driver_fio and car_tel must be non-null, because equals is called
   * on them; the static views must already exist.
   */
  public static void setTextView(String state_name, String car_time, String car_description,String driver_fio,String car_tel, String code_
		                               ,String cena,String discount,String poziv)
  {
	  text_state_view.setText(state_name);
	  
	  
	  driver_id=poziv;
	  if (code_sound != "")
	  {
		  if (code_sound != code_)
		  {
		  }
	  }
	  code_sound=code_;
	  
	  
	  // States: "new" shows cancel and the pulse; "car_assigned" and "car_at_place" show call and
	  // cancel; "executing" hides both; "completed" shows the rating panel; "0" and "rejected"
	  // hide everything. "0", "rejected" and "completed" also clear the saved "id_order" and
	  // driver_id. Any other code leaves visibility unchanged.
	  if (code_.equals("0"))
	   {
	    	call_delete_status.setVisibility(View.GONE);
	    	status_rating.setVisibility(View.GONE);
	    	Call_diver.setVisibility(View.GONE);
	    	CancelOrder.setVisibility(View.GONE);	
	    	tool.saveText(MainActivity.activ_, "id_order", "");
    	    driver_id=null;
	    } 
	  else if (code_.equals("new"))
	  {
		  call_delete_status.setVisibility(View.VISIBLE);
		  status_rating.setVisibility(View.GONE);
		  Call_diver.setVisibility(View.GONE);
		  CancelOrder.setVisibility(View.VISIBLE);
		  // For "new" the passed description is replaced by the searching text before it is shown
		  // below.
		  car_description = "Поиск такси";
		  
		  pulseView.startPulse();
	  }
	  else if (code_.equals("rejected"))
	  {
		  call_delete_status.setVisibility(View.GONE);
		  status_rating.setVisibility(View.GONE);
		  Call_diver.setVisibility(View.GONE);
		  CancelOrder.setVisibility(View.GONE);	
		  tool.saveText(MainActivity.activ_, "id_order", "");
    	  driver_id=null;
    	  pulseView.finishPulse();
	  }
	  else if (code_.equals("car_assigned"))
	  {
		  status_rating.setVisibility(View.GONE);
		  pulseView.finishPulse();
    	  call_delete_status.setVisibility(View.VISIBLE);
		  Call_diver.setVisibility(View.VISIBLE);
		  CancelOrder.setVisibility(View.VISIBLE);
	  }
	  else if (code_.equals("car_at_place"))
	  {
		  call_delete_status.setVisibility(View.VISIBLE);
		  status_rating.setVisibility(View.GONE);
		  Call_diver.setVisibility(View.VISIBLE);
		  CancelOrder.setVisibility(View.VISIBLE);
		  pulseView.finishPulse();
	  }
	  else if (code_.equals("executing"))
	  {
		  call_delete_status.setVisibility(View.GONE);
		  status_rating.setVisibility(View.GONE);
		  Call_diver.setVisibility(View.GONE);
		  CancelOrder.setVisibility(View.GONE);
		  pulseView.finishPulse();
	  }
	  else if (code_.equals("completed"))
	  {
		  status_rating.setVisibility(View.VISIBLE);
		  tool.saveText(MainActivity.activ_, "id_order", "");
    	  driver_id=null;
		  call_delete_status.setVisibility(View.GONE);
		  Call_diver.setVisibility(View.GONE);
		  CancelOrder.setVisibility(View.GONE);	
		  pulseView.finishPulse();
	  }
	  	  
	  // An empty time clears the label; otherwise, e.g. "5", it becomes the prefix, 5 and the
	  // minutes suffix.
	  if (car_time.equals(""))
	  {
		  text_car_time_view.setText("");	  
	  }
	  else
	  {
		  text_car_time_view.setText("будет через:" + car_time + " мин.");
	  }
	  text_car_description_view.setText(car_description);
	  text_car_fio_view.setText(driver_fio);
	  
	  // Empty price or discount keeps the text already shown instead of clearing it.
	  if (!cena.equals(""))
	  {
	    text_cena_order_view.setText(cena);
	  }
	  if (!discount.equals(""))
	  {
	    text_discount_view.setText(discount);
	  }
	  
	  driver_tel= car_tel;
  }
  
  public void onClick(final View v) 
  {
	  switch (v.getId())
	  {
	    case R.id.zakaz_ocenka:	    	
	    	// Casting drops the fraction, so a 3.5-star rating is sent as "3".
	    	int y = (int)(ratingBar.getRating());
	    	RequestTask_Post.send_POST_2(order_activity.id_order, Integer.toString(y), "set_order_rating");
	    	break;
	    case R.id.CallCallCenter:	
	    	   AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.activ_);
		       builder.setMessage("Позвонить к водителю?")
		       .setCancelable(false)
		       .setPositiveButton("ДА",new DialogInterface.OnClickListener() {
		       public void onClick(final DialogInterface dialog, final int id) {
		       // ACTION_CALL places the call straight away and needs the CALL_PHONE permission.
		       Intent callIntent = new Intent(Intent.ACTION_CALL);
		       callIntent.setData(Uri.parse("tel:"+ driver_tel));
		       startActivity(callIntent);
		       }
		       }).setNegativeButton("Нет", new DialogInterface.OnClickListener() {
		       public void onClick(final DialogInterface dialog, final int id) {
		       dialog.cancel();
		       }
		       });
		       final AlertDialog alert = builder.create();
		       alert.show(); 
	    	break;
	    	
	    case R.id.CancelOrder:	    	

	       AlertDialog.Builder builder2 = new AlertDialog.Builder(MainActivity.activ_);
	       builder2.setMessage("Отменить Заказ?")
	       .setCancelable(false)
	       .setPositiveButton("ДА",new DialogInterface.OnClickListener() 
	       {
	         public void onClick(final DialogInterface dialog, final int id) 
	         {
	        	 // The pulse stops as soon as cancellation is confirmed, before the "reject_order"
	        	 // request is sent.
	        	 pulseView.finishPulse();
	        	 RequestTask_Post.send_POST_2(order_activity.id_order,"","reject_order");
	         }
	       }).setNegativeButton("Нет", new DialogInterface.OnClickListener() {
	       public void onClick(final DialogInterface dialog, final int id) {
	       dialog.cancel();
	       }
	       });
	       final AlertDialog alert2 = builder2.create();
	       alert2.show();
	    	
	    	break;
	    	
	  }
  }

   

}
