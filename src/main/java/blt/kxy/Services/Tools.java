/*
 * Reads and writes single string settings in the app-private SharedPreferences file named by
 * Config.CONFIGS, through the Activity passed to the constructor.
 */
package blt.kxy.Services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import blt.kxy.Model.Config;

public class Tools {

	public Activity activity=null;
	public Tools(Activity act) {
		activity=act;
	}
	
	public void SaveConfigData(String key,String val){
		SharedPreferences setting=activity.getSharedPreferences(Config.CONFIGS, Context.MODE_PRIVATE);
		Editor sharedata = setting.edit();
		sharedata.putString(key, val);
		// commit writes synchronously, so the value is stored before the method returns.
		sharedata.commit(); 	
	}
	
	public String GetConfig(String key){
		SharedPreferences setting=activity.getSharedPreferences(Config.CONFIGS, Context.MODE_PRIVATE);
		// Returns null for a key that has never been saved.
		return  setting.getString(key,null);
	}
}
