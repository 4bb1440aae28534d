/*
 * Runs phone registration: it reads an optional referrer phone from the launching intent and hides
 * the referral fields when that value is empty. It keeps the SendCode button visible only while
 * the phone field holds exactly 11 characters and the name more than 2. SendCode sends a
 * "send_sms" request and swaps itself for the Login button, which sends "accept_sms". Widgets and
 * the activity are kept in static fields reassigned on every onCreate, and the static
 * Message_dialog_ handler builds its alert on activ_, so onCreate must have run before it receives
 * a message.
 */
package com.syrelio.taxicity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class register_activity extends Activity implements View.OnClickListener 
{	
  static Button Login;
  static EditText text_phone;
  static EditText text_date;
  static EditText text_mail;
  static EditText text_name_phone;
  static EditText text_pas;
  static EditText text_referal_phone;
  public static Button SendCode;
  /**
   * Set in onCreate; used as the context for the toasts and for the alert built in
   * Message_dialog_.
   */
  static Activity activ_;
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.register);
	 activ_ = this;
	 
	 Intent i=getIntent();
	 // The caller must always supply this extra, passing an empty string when there is no
	 // referrer, because equals below is called on it directly.
	 String msg_referal_phone= i.getStringExtra("referal_phone");
	 LinearLayout NameContainerRef = (LinearLayout) findViewById(R.id.NameContainerRef);
	 TextView LabelReferal = (TextView) findViewById(R.id.LabelReferal);
	 text_referal_phone = (EditText) findViewById(R.id.referal_phone);
	 // An empty value hides both the container and its label; otherwise the field is prefilled
	 // with the referrer phone.
	 if(msg_referal_phone.equals("")){
		 NameContainerRef.setVisibility(View.GONE);
		 LabelReferal.setVisibility(View.GONE);
	 }else{
		 text_referal_phone.setText(msg_referal_phone);
	 }
	 
	 SendCode = (Button) findViewById(R.id.SendCode_);
	 Login = (Button) findViewById(R.id.Login);
	 text_phone = (EditText)findViewById(R.id.Phone);
	 text_date = (EditText)findViewById(R.id.editText_date);
	 text_mail = (EditText)findViewById(R.id.emai);
	 text_name_phone = (EditText)findViewById(R.id.Name_phone);
	 
	 // Both buttons start hidden; INVISIBLE keeps their space in the layout, while the later GONE
	 // calls remove it.
	 SendCode.setVisibility(View.INVISIBLE); 
	 Login.setVisibility(View.INVISIBLE);     
	 
	 text_pas = (EditText) findViewById(R.id.Pas_sword_);
	 
	 TextWatcherP inputTextWatcher = new TextWatcherP(text_phone);
	 text_phone.addTextChangedListener(inputTextWatcher);
	 
	 TextWatcher inputTW = new TextWatcher() {
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {      
	    }
	    @Override
	    public void afterTextChanged(Editable s) {
	        // Example: phone "79001234567" (11 characters) with name "Ann" (3) shows SendCode; the
	        // name "An" or a 10-character phone hides it.
	        if (text_phone.getText().length()==11 && text_name_phone.getText().length()>2)
		    {
		    	SendCode.setVisibility(View.VISIBLE); 	
		    }
		    else
		    {
		    	SendCode.setVisibility(View.GONE); 	
		    }
	    }
	}; // end TextWatcher
	((EditText) findViewById(R.id.Name_phone)).addTextChangedListener(inputTW);   
	 
	 text_phone.setOnKeyListener(new View.OnKeyListener() 
	  {
		   public boolean onKey(View v, int keyCode, KeyEvent event) 
		   {
			   // Enter press is consumed
			   if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER) ) 
			   {
				   return true;
			   }
			   else
			   {
				    // A key listener runs before the view applies the key, so on ACTION_DOWN the
				    // length is the one before the keystroke; the ACTION_UP event that follows
				    // re-checks after the character is in. Returning false lets the key reach the
				    // field.
				    if (text_phone.getText().length()==11 && text_name_phone.getText().length()>2)
				    {
				    	SendCode.setVisibility(View.VISIBLE); 	
				    	// Makes the password field focusable once the same condition that shows
				    	// SendCode holds.
				    	text_pas.setFocusable(true);
				    }
				    else
				    {
				    	SendCode.setVisibility(View.GONE); 	
				    }
				    return false;
			   }
		   }
	   });
	 
	 SendCode.setOnClickListener(this);
	 Login.setOnClickListener(this);
	 
	 // Same check as the phone key listener, so editing either field updates the button.
	 text_name_phone.setOnKeyListener(new View.OnKeyListener() 
	  {
		   public boolean onKey(View v, int keyCode, KeyEvent event) 
		   {
			   // Enter press is consumed
			   if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER) ) 
			   {
				   return true;
			   }
			   else
			   {
				    if (text_phone.getText().length()==11 && text_name_phone.getText().length()>2)
				    {
				    	SendCode.setVisibility(View.VISIBLE); 	
				    	text_pas.setFocusable(true);
				    }
				    else
				    {
				    	SendCode.setVisibility(View.GONE); 	
				    }
				    return false;
			   }
		   }
	   });
	 
  }
 
   /**
    * Shows the String carried in msg.obj in a dialog that cannot be dismissed by back or an
    * outside tap, only by its OK button. msg.obj must be a String; any exception while building or
    * showing the dialog, including a cast failure, is printed and swallowed.
    */
   static Handler Message_dialog_ = new Handler(){
	  public void handleMessage(Message msg) {
		  try{
			  AlertDialog.Builder builder = new AlertDialog.Builder(activ_);
		 	  builder.setMessage((String)msg.obj)
		 	        .setCancelable(false)
		 	        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		 	            public void onClick(final DialogInterface dialog, final int id) {
		 	                dialog.cancel();
		 	            }
		 	        });
		 	  final AlertDialog alert = builder.create();
		 	  alert.show();
		   }
		   catch(Exception e){e.printStackTrace();}
       }
   };
 
  @Override
  public void onBackPressed() {
	// Closes this screen and the activity held in MainActivity.activ_ together, without calling
	// the superclass handler.
	activ_.finish();
    MainActivity.activ_.finish();
  }

  public void onClick(final View v) 
  {
	  switch (v.getId())
	  {
	    case R.id.SendCode_:
	    	    // Repeats the visibility rule at click time; the single toast text is used
	    	    // whichever of the two checks fails.
	    	    if (text_phone.getText().length()==11 && text_name_phone.getText().length()>2)
	    	    {
	    	    	// After the "send_sms" request the flow moves to the code step: SendCode is
	    	    	// removed and Login shown.
	    	    	RequestTask_Post.send_POST_2("","","send_sms");
	    	    	SendCode.setVisibility(View.GONE); 
	    	    	Login.setVisibility(View.VISIBLE); 
	    	    }
	    		else
	    		{
	    			Toast toas = Toast.makeText(activ_, "Введите ваше имя", Toast.LENGTH_LONG);
	    			toas.setGravity(Gravity.CENTER, 0, 0);
	    			toas.show();
	    		}
	    	break;
	    case R.id.Login:
	    	// Login uses a looser rule than SendCode: any non-empty name, then a phone of exactly
	    	// 11 characters, so a 2-letter name passes here.
	    	if (text_name_phone.getText().toString().length()>0)
	    	{
	    	    	   if (text_phone.getText().toString().length()==11)
	    	    	   {
	    	    		   RequestTask_Post.send_POST_2("","","accept_sms");
	    	    	   }
	    	    	   else
	    	    	   {
	    	    		   Toast toas = Toast.makeText(activ_, "Введите корректный телефон", Toast.LENGTH_LONG);
	    	   	   	       toas.setGravity(Gravity.CENTER, 0, 0);
	    	   	   	       toas.show();
	    	    	   }
	    	}
	    	else
	    	{
	    		Toast toas = Toast.makeText(activ_, "Введите ваше имя", Toast.LENGTH_LONG);
   	   	        toas.setGravity(Gravity.CENTER, 0, 0);
   	   	        toas.show();
	    	}
	    	break;
	  }
  }


}
