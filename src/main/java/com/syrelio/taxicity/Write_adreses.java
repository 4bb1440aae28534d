/*
 * Lets the user type an address with delayed autocomplete suggestions, then either pick a ready
 * place or submit street and house for geocoding. onCreate wires the DelayAutoCompleteTextView to
 * a BookAutoCompleteAdapter kept in static fields, so the static handlers can refill the list,
 * stop the spinner, show a message dialog or close the screen from other classes. Picking a
 * "public_place" or "gps_adres" suggestion stores its coordinates in MainActivity, builds
 * full_adress and finishes. onDestroy then forwards full_adress to AutoCompleteString_yandex only
 * when MainActivity.setobjaect was set. The order button instead URL-encodes the typed text and
 * calls RequestTask.sendGet_2, with a reply key chosen by order_activity.metoda.
 */
package com.syrelio.taxicity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.taxicity.autocomplete.AutoCompleteString_yandex;
import com.syrelio.taxicity.autocomplete.Book;
import com.syrelio.taxicity.autocomplete.BookAutoCompleteAdapter;
import com.syrelio.taxicity.autocomplete.DelayAutoCompleteTextView;

import java.net.URLEncoder;

public class Write_adreses extends Activity{
		
		/**
		 * Set in onCreate and read by show, task and Message_dialog_mes, so those must not run
		 * before the first onCreate.
		 */
		public static Context cont_;
		public static DelayAutoCompleteTextView bookTitle;
		public static BookAutoCompleteAdapter adapter;
		public static TextView textView_im_write;
		Button Button_zakaz;
		public static String region ; 
		public static String city ;
		public static String tip_label ;
		/**
		 * Built when a place or GPS suggestion is picked and sent out from onDestroy; it keeps its
		 * last value between screens.
		 */
		public static String full_adress ="";
		
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_adres); 	
				
		cont_ = this;
		  // Cleared on every open so onDestroy sends nothing unless a place or GPS suggestion is
		  // chosen during this visit.
		  MainActivity.setobjaect=false;
		    region = "";
		    city = "";
		   
		textView_im_write = (TextView)findViewById(R.id.textView_im_write);		
	      
		adapter = new BookAutoCompleteAdapter(this);
        bookTitle = (DelayAutoCompleteTextView) findViewById(R.id.book_title_from_wr);     
        // Suggestions start only after two characters are typed.
        bookTitle.setThreshold(2);                    
        Button_zakaz = (Button)findViewById(R.id.zakaz_adres);
        Button_zakaz.setOnClickListener(new Button_Clicker());
        bookTitle.setAdapter(adapter);
        bookTitle.setLoadingIndicator((ProgressBar) findViewById(R.id.ProgressLoading_from_adres));
        bookTitle.setInputType(InputType.TYPE_CLASS_TEXT);
        bookTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
        // metoda 2 gives the destination prompt ("Where are you heading?"); any other value gives
        // the pickup prompt.
        if (order_activity.metoda==2) textView_im_write.setText("Куда направляетесь?"); else textView_im_write.setText("Откуда Вас забрать?");
        bookTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Book book = (Book) parent.getItemAtPosition(position);

                // The picked suggestion always lands in the from_* fields, whatever metoda is.
                order_activity.from_region = book.getRegion_label();
                order_activity.from_city = book.getCity_label();
                order_activity.from_street = book.getLabel();
                region  = book.getRegion_label();
                city  = book.getCity_label();
                tip_label = book.getTip_label();
                // A street label without a comma gets ", " appended so the house number can be
                // typed next; the cursor is then moved to the end.
                if (tip_label.equals("street")) {            
                   if (order_activity.from_street.indexOf(",")==-1){
                     bookTitle.setText(book.getLabel() +", ");
                   }else bookTitle.setText(book.getLabel());                                           
                }   
                else bookTitle.setText(book.getLabel());
                bookTitle.setSelection(bookTitle.getText().length());                                                   
               // Hides the keyboard when the label already has text after its first comma.
               // "Lenina, 5" gives y=6, x=8, so it hides. "Lenina, " trims to length 7, giving x=6
               // and y=6, so it stays open. "Lenina" gives y=-1, so it stays open.
               int y = order_activity.from_street.indexOf(",");
               int x = order_activity.from_street.trim().length()-1;
               if ((x>y)&&(y>1)&&(!tip_label.equals("gps_adres"))){                                                      
                   hide_klava();
               }
               else if (tip_label.equals("public_place")) {
            	      hide_klava();  
                      MainActivity.setobjaect=true;
            	      MainActivity.x_search = book.getObj_lon();
                      MainActivity.y_search = book.getObj_lat();
                      String str = book.getCity_label(); 
                      if (str.length()>0) str =str+", ";
                      full_adress = "<"+book.getLabel()+"> \n"+str+book.getStreet_label()+", "+book.getDom_label();
                      finish(); 
                      
                    }
                     else if (tip_label.equals("gps_adres")) {
                    	 hide_klava();  
                         MainActivity.setobjaect=true;                    	   
                    	 MainActivity.x_search = book.getObj_lon();
                         MainActivity.y_search = book.getObj_lat();
                         String str = book.getCity_label(); 
                         if (str.length()>0) str =str+", ";
                         String str_label= book.getLabel();
                         if (str_label.length()>0) str_label= " \n<"+str_label+">" ;
                         full_adress = str+book.getStreet_label()+", "+book.getDom_label()+str_label;
                         finish(); 
                        
                       }
            }
        });
        // The icon reopens the dropdown with the current suggestions.
        ImageView imgView = (ImageView) findViewById(R.id.order_b_icon);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					bookTitle.showDropDown(); 					
					
				}catch (Exception e) {e.printStackTrace();}
			}
		});
        
		// Raises the soft keyboard for the field after a short delay.
		Write_adreses.show() ;			
	}
   
		 // ------------------------ Обработчики нажатия клавиш ----------------
 	public class Button_Clicker implements View.OnClickListener {
 		@Override
 		public void onClick(View v) {
 			switch (v.getId()){
 			case R.id.zakaz_adres: {
 				String str ="";
 				if (order_activity.from_city.length()>0) str = order_activity.from_city+", ";
 				try{
 	   
 			    String full_adres = bookTitle.getText().toString();
 			     
 			    // With no comma, or a comma only at index 0, nothing is sent. For "Lenina, 5" rr=6
 			    // and dom becomes "5".
 			    int rr = full_adres.lastIndexOf(",");
 			    if (rr>0){
 			    String house = full_adres.substring(0,rr).trim();
 			    String dom   = full_adres.substring(rr+1).trim();
 			    String region_ = "";
                if (order_activity.from_region.trim().length() > 0) region_ = order_activity.from_region.trim() +", ";
                // The street parameter is region, city and the whole field text, including the
                // house. For example, region "R", city "C" and text "Lenina, 5" encode "R, C,
                // Lenina, 5".
                String street = URLEncoder.encode(region_+str+bookTitle.getText(),"utf8");
 			    dom =  URLEncoder.encode(dom,"utf8");
 			    // The reply key tells the result apart: coordinate_adres2 for a destination,
 			    // coordinate_adres1 otherwise.
 			    if( order_activity.metoda == 2){
 	               RequestTask.sendGet_2("get_coordinate_adres?","street="+street+"&house="+dom,"coordinate_adres2",true);              	                           
 	            }else {
 	              RequestTask.sendGet_2("get_coordinate_adres?","street="+street+"&house="+dom,"coordinate_adres1",true);              	                             	          	
            }
 			}} catch (Exception e) {e.printStackTrace(); }					

 			}}
 		}
 	}
 	
	@Override
    public void onBackPressed(){ finish();}
 	@Override
 	protected void onResume(){   
 		super.onResume();
 		
 	}
 	@Override
 	protected void onDestroy(){   
 		super.onDestroy();
 	   // Runs only after a place or GPS pick, handing full_adress as the message object.
 	   if (MainActivity.setobjaect){
 		   Message mess_dialog = AutoCompleteString_yandex.Message_set_coordinate_dont_zapros.obtainMessage();
 		     mess_dialog.obj =full_adress ;
 		   AutoCompleteString_yandex.Message_set_coordinate_dont_zapros.sendMessage(mess_dialog);   		
 	   }
 	}
 	 @SuppressLint("HandlerLeak")
 	 public static Handler Message_clouse;

 	 /**
 	  * Each new instance replaces the static Message_clouse, so it always closes the latest
 	  * screen. It first writes "region, field text" into AutoCompleteString_yandex's label.
 	  */
 	 public Write_adreses() {
 		 Message_clouse = new Handler() {
		    public void handleMessage(Message msg) {
	          AutoCompleteString_yandex.TextView_im_where_.setText(order_activity.from_region+", "+bookTitle.getText().toString());
	          Write_adreses.this.finish();
		    }
		};
 	 }
	/**
	 * Shows msg.obj, which must be a String, in a dialog built on cont_. The OK button cancels it.
	 */
	public static Handler Message_dialog_mes = new Handler() {
	    @SuppressLint("HandlerLeak") 
	    public void handleMessage(Message msg) {
	    	final Dialog dialog = new Dialog(Write_adreses.cont_);
	        dialog.setContentView(R.layout.view_dialog_box);
	        TextView txtDiaMsg_ = (TextView) dialog.findViewById(R.id.txtDiaMsg);
	        txtDiaMsg_.setText((String)msg.obj);
	        Button Button_1 = (Button) dialog.findViewById(R.id.btnOk_1);
	        Button_1.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {dialog.cancel();};
	        });
	        dialog.show();
		    }
		};
		
		/**
		 * Stops the field's loading indicator.
		 */
		public static Handler Message_close_progresbar = new Handler() {
		    public void handleMessage(Message msg) {
		      bookTitle.setClouse_progres();
		     }
		}; 
		/**
		 * Loads the JSON in msg.obj into the suggestion list through
		 * BookAutoCompleteAdapter.list_add_adres, then re-attaches the adapter. It opens the
		 * dropdown only when at least one item results; errors are printed and the list is left as
		 * it was.
		 */
		public static Handler Message_get_http = new Handler() {
			public void handleMessage(Message msg) {	           
		         try{
		        	 bookTitle.setAdapter(null);  
					    String json = (String) msg.obj;					     
						BookAutoCompleteAdapter.list_add_adres(json);
						int oo  = adapter.getCount();						
			            bookTitle.setAdapter(adapter);
		            if (oo>0) bookTitle.showDropDown();  					    
		            }  catch (Exception e) {e.printStackTrace(); }	
		        } 
		};

	
	 /**
	  * Plain substring test, true for an empty word.
	  */
	 boolean checkForWord(String line, String word) {
	      return line.contains(word);
     } 
	 /**
	  * Uses the field's window token, so bookTitle must already be set.
	  */
	 public void hide_klava () {
    	 InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(bookTitle.getWindowToken(), 0);      
     } 
    
     /**
      * Posts to a Handler made on the calling thread, which therefore needs a Looper. It waits 100
      * ms before asking for the keyboard on bookTitle, and prints any failure.
      */
     public static void show () {    	 
        Runnable showingSoftKeyboard  = new Runnable() {
             public void run() {
               try{
               InputMethodManager inputMethodManager = (InputMethodManager) cont_.getSystemService(Context.INPUT_METHOD_SERVICE);
               inputMethodManager.showSoftInput(bookTitle, 0);
               } catch (Exception e) {e.printStackTrace(); }
                }
            };
          new Handler().postDelayed(showingSoftKeyboard, 100); 
    } 
     
    /**
     * Shows a long, centred toast on cont_.
     */
    public static void task(String mes){
  	      Toast toas = Toast.makeText(cont_, mes, Toast.LENGTH_LONG);
           toas.setGravity(Gravity.CENTER, 0, 0);
           toas.show();  
  }   
}
