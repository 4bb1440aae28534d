package com.syrelio.taxicity.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syrelio.taxicity.MainActivity;
import com.syrelio.taxicity.R;

/**
 * Shows the offer text and records acceptance under "first_aferta".
 */
public class Aferta extends Activity{
	private Button buttonSend;
	
	/** Called when the activity is first created. */	
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aferta);
        buttonSend = (Button) this.findViewById(R.id.buttonAferta);
     // добавляем обработчик для кнопки
       	  
        buttonSend.setOnClickListener(new View.OnClickListener() {

    			public void onClick (View v) {

    					// Saved through MainActivity.activ_ because getPreferences is per
    					// activity, and the flag must be read back from that same activity.
    					tool.saveText(MainActivity.activ_,"first_aferta","true");
    					finish();
    		
    			}
    			});
       
    	
       }
	/**
	 * Returning false lets the system still handle the key after the toast.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK){Toast.makeText(getApplicationContext(), "back press", Toast.LENGTH_LONG).show();}
		   return false;
		  }
}
