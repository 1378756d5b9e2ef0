/*
 * Decides whether a version code read from JSON is newer than the installed one. On the first
 * newer result it also records the installed code in private shared preferences. It can separately
 * post a store notification through a NotificationMaker built on the same context.
 */
package com.android.inputmethod.latin.updateVersion;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellaria.simplekeyboard.utils.VersionUtils;

import java.util.Timer;

import org.json.JSONObject;

public class ImeUpdateCheck {
	private boolean shown;
	private final String prefsName = "com.android.inputmethod.latin.prefs";
	private Context context;
	private SharedPreferences prefs;
	private NotificationMaker notificationMaker;
	private Thread updateThread;
	
	private Timer checkTimer;
	private Timer retryTimer;
	private Timer notifyTimer;
	
	private boolean notified = false;
	private int latestVersionCode = -1;
	
	public ImeUpdateCheck(Context context) {
		this.context = context;
		this.shown = false;
		this.prefs = context.getSharedPreferences(prefsName, 
				Context.MODE_PRIVATE);
		this.checkTimer = new Timer();
		this.retryTimer = new Timer();
		this.notifyTimer = new Timer();
		this.notificationMaker = new NotificationMaker(context);
	}

	public void reset() {
		return;
	}
	
	public boolean checkForNewVersion(JSONObject keyboardJson) {
		// Drops the last digit of the installed version code, so 1234 becomes 123 for the
		// comparison.
		int currentVC = VersionUtils.getVersionCode()/10;
		int newVC = 0;
		
		try {
			// Removing dots turns "1.2.4" into 124, which beats 123 and makes the method return
			// true.
			newVC = Integer.valueOf(keyboardJson.getString("versionCode").replace(".", ""));
			// This is stored whenever parsing succeeds, even if the remote code is not newer. It
			// stays -1 if no parse has succeeded yet.
			this.latestVersionCode = newVC;
			
			if(newVC > currentVC) {
				if(prefs.getString("keyboard_current_version", "") == "") {
					// Saves the truncated installed code as a string, for example "123".
					prefs.edit().putString("keyboard_current_version", ""+currentVC).apply();
				}
				
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public String getUpdateMessage() {
		return "There are new updates in Keyboard!";
	}

	public void showNotification(String icon, String title, String msg, String url) {
		// This always opens the store listing, whatever url is passed, with the default sound.
		notificationMaker.showStoreNotification(icon, title, msg, null);	
	}
}
