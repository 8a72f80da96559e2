/*
 * Receives battery broadcasts and, off the main thread, copies each battery extra found in the
 * intent into the shared BatteryInfo singleton. onReceive only wraps the context and intent in an
 * UpdateTask and posts it to the application's shared non-UI handler. The task then reads the
 * extras one by one. Changes of level, voltage and temperature are also appended to
 * HistoryManager. Level changes and every status extra refresh the charging animation state. Each
 * non-null intent ends with a forced update message to ThemeEngineController.
 */
package com.talbetor.beautiful.battery.recievers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.talbetor.beautiful.battery.BatteryApplication;
import com.talbetor.beautiful.battery.BatteryInfo;
import com.talbetor.beautiful.battery.features.history.HistoryManager;
import com.talbetor.beautiful.battery.theme.ThemeEngineController;
import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.Utils;

public class BatteryUpdateReciever extends BroadcastReceiver {

	private static final String TAG = BatteryUpdateReciever.class.getSimpleName();
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onReceive(Context context, Intent intent) {
		// The task keeps the intent, and the work runs later on the shared handler's thread, so
		// onReceive only posts and returns.
		UpdateTask task = new UpdateTask(context, intent);
		Handler sharedHander = BatteryApplication.getInstance().getSharedNonUIHandler();
		sharedHander.post(task);
	}
	
	/**
	 * Holds the context and intent from one broadcast until the shared handler runs it.
	 */
	private class UpdateTask implements Runnable {
		
		private Context mContext;
		private Intent mIntent;
		
		public UpdateTask(Context context, Intent intent) {
			mContext = context;
			mIntent = intent;
		}
		
		@Override
		public void run() {
			Intent intent = mIntent;
		    if(intent != null) {
		    	BatteryInfo batteryInfo = BatteryInfo.getInstance();
		    	if(intent.hasExtra("health")) {
		    	    Log.d(TAG, "Battery health : "+intent.getIntExtra("health", 0));
		    	    batteryInfo.setHealth(intent.getIntExtra("health", 0));
		    	}
		    	if(intent.hasExtra("scale")) {
		    		Log.d(TAG, "Battery Level Scale : "+intent.getIntExtra("scale", 0));
		    	}
		    	if(intent.hasExtra("level")) {
		    		int level = intent.getIntExtra("level", 0);
		    		// History gets an entry only when the level differs from the stored one, so
		    		// two broadcasts reporting 57 in a row add a single entry.
		    		if (level != batteryInfo.getLevel()) {
		    			batteryInfo.setLevel(level);
		    		    HistoryManager.getInstance(mContext).addLevel(batteryInfo.getLevel());
			    		BatteryApplication.getInstance().updateChargingAnimStatus();
		    		}
		    	    Log.d(TAG, "Battery Level : "+intent.getIntExtra("level", 0));
		    	}
		    	if(intent.hasExtra("voltage")) {
		    		int volt = intent.getIntExtra("voltage", 0);
		    		// Readings under 100 are replaced by Utils.htcVoltageHack() before the change
		    		// check, so a raw value such as 4 is never stored as the voltage.
		    		if(volt<100) {
		    			//HTC Quirk
		    			volt = Utils.htcVoltageHack();
		    		}
		    		if (volt != batteryInfo.getVoltage()) {
		    			batteryInfo.setVoltage(volt);
		    		    HistoryManager.getInstance(mContext).addVoltage(batteryInfo.getVoltage());
		    		}
		    	}
		    	if(intent.hasExtra("temperature")) {
		    		int temperature = intent.getIntExtra("temperature", 0);
		    		// As with level and voltage, an unchanged temperature adds no history entry.
		    		if (temperature != batteryInfo.getTemperature()) {
		    			batteryInfo.setTemperature(temperature);
		    		    HistoryManager.getInstance(mContext).addTemperature(batteryInfo.getTemperature());
		    		}
		    	}
		    	if(intent.hasExtra("technology")) {
		    		batteryInfo.setTechnology(intent.getStringExtra("technology"));
		    	}
		    	if(intent.hasExtra("present")) {
		    		batteryInfo.setBatteryPresent(intent.getBooleanExtra("present", true));
		    	}
		    	if(intent.hasExtra("plugged")) {
		    		batteryInfo.setPlugged(intent.getIntExtra("plugged", 0));
		    		
		    	}
		    	// Unlike level, status refreshes the charging animation even when the value is
		    	// unchanged.
		    	if(intent.hasExtra("status")) {
		    		batteryInfo.setStatus(intent.getIntExtra("status", 0));
    				BatteryApplication.getInstance().updateChargingAnimStatus();
		    	}
		    	
		    	// Sent for every non-null intent, whether or not any stored value changed.
		    	ThemeEngineController.getInstance().sendMessage(ThemeEngineController.MSG_FORSE_UPDATE);
		    }
		}
	}
}
