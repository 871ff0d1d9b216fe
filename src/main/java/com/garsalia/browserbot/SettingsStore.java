/*
 * Keeps the app's settings in a static field, loading them from JSON in private SharedPreferences
 * on init and writing them back on save, and also formats string resources with one inserted
 * value. init must run first, because prefs and context are only set there.
 */
package com.garsalia.browserbot;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.garsalia.browserbot.data.AppSettings;

public class SettingsStore {
	
	private static AppSettings settings = new AppSettings();
	static SharedPreferences prefs;
	static Context context;
	
	public static AppSettings getSettings() {
		return settings;
	}

	public static String getString(int resourceID) {
		return getFormattedString(resourceID, null);
	}
	
	public static String getFormattedString(int resourceID, Object param1){
		try{
			String formatString = "90987654321 seconds";
			String temp = context.getResources().getString(resourceID);
			if(param1 != null){
				try{
					// The split removes the literal, word included: "Next in 90987654321 seconds
					// left" with param 5 splits into "Next in " and " left", giving "Next in 5
					// left"; with no match, param is appended to the end.
					String[] frags = temp.split(formatString);
					if(frags.length > 1)
						temp = frags[0] + param1 + frags[1];
					else
						temp = frags[0] + param1;
				}catch(Exception ex){
					temp = getString(resourceID);
				}
			}
			return temp;
		}catch(Exception ex){
			return "";
		}
	}
	
	public static void init(Context ctx){
		context = ctx;
		prefs = context.getSharedPreferences("browserBotSavedPrefs", Context.MODE_PRIVATE);
		
		Gson gson = new Gson();
    String json = prefs.getString("userPrefs", null);
    if(json == null)
    	settings = new AppSettings();
    else
    	settings = gson.fromJson(json, AppSettings.class);
	}
	
	public static void saveSettings(AppSettings appSettings){
		if(appSettings == null) return;
		try{
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		editor.putString("userPrefs", gson.toJson(appSettings));
		editor.commit();
		// The in-memory copy is replaced only after commit returns without throwing.
		SettingsStore.settings = appSettings;
		}catch(Exception ex){}
	}

}
