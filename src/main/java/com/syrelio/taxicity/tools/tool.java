/*
 * Saves and loads strings in the calling activity's private preferences through getPreferences,
 * whose store is tied to that activity, so a load only sees values saved through the same
 * activity.
 */
package com.syrelio.taxicity.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class tool {
	 static SharedPreferences sPref;

	 public static void saveText(Activity act_,String name_var,String str) {
		 SharedPreferences.Editor e = act_.getPreferences(Context.MODE_PRIVATE).edit();
	       e.putString(name_var,str);
	       e.commit();

	    
	}
	 public static String loadText(Activity act_,String name_var) {
	       SharedPreferences prefs = act_.getPreferences(Context.MODE_PRIVATE);
	       // A key that was never saved reads as the empty string.
	       String savedText = prefs.getString(name_var,"");
	       return savedText;
	    
	}

}
