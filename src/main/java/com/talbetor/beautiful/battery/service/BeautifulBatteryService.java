/*
 * Long-running service that keeps the battery and package receivers registered for its lifetime
 * and drives a charging animation on the widget. Start commands with ENABLE_CHARGING_ANIM or
 * DISABLE_CHARGING_ANIM start or cancel the animation. Every start command also schedules a
 * one-shot restart alarm on Jelly Bean and later. The animation lives entirely in
 * ChargingAnimHandler's message queue: an init message queues one step per remaining frame, and
 * the last step queues the next round. The loop therefore runs until its messages are removed.
 */
package com.talbetor.beautiful.battery.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.talbetor.beautiful.battery.BatteryInfo;
import com.talbetor.beautiful.battery.recievers.BatteryUpdateReciever;
import com.talbetor.beautiful.battery.recievers.PackageUpdateReciever;
import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.theme.FrameTheme;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.utils.AppIntents;
import com.talbetor.beautiful.battery.utils.Log;

public class BeautifulBatteryService extends Service {

    private static final String TAG = BeautifulBatteryService.class.getSimpleName();
    private static final String PACKAGE_FILTER_SCHEME = "package";

    private BatteryUpdateReciever mBatteryReciever;
    private PackageUpdateReciever mPackageReciever;

    private ChargingAnimHandler mChargingHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        mChargingHandler = new ChargingAnimHandler();

        mBatteryReciever = new BatteryUpdateReciever();
        IntentFilter batteryIntentFilt = new IntentFilter();
        batteryIntentFilt.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Battery-changed broadcasts can only be received by a receiver registered at runtime,
        // which is why this registration lives in the service.
        registerReceiver(mBatteryReciever, batteryIntentFilt);

        mPackageReciever = new PackageUpdateReciever();
        IntentFilter apkIntentFilt = new IntentFilter();
        apkIntentFilt.addAction(Intent.ACTION_PACKAGE_ADDED);
        apkIntentFilt.addAction(Intent.ACTION_PACKAGE_REMOVED);
        apkIntentFilt.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, and without this scheme the filter would
        // match none of them.
        apkIntentFilt.addDataScheme(PACKAGE_FILTER_SCHEME);
        registerReceiver(mPackageReciever, apkIntentFilt);

        IntentFilter externalIntentFilt = new IntentFilter();
        externalIntentFilt.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        externalIntentFilt.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        // A second filter without a data scheme, because these broadcasts carry no package URI;
        // the same receiver takes both kinds.
        registerReceiver(mPackageReciever, externalIntentFilt);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand" + intent);
        if (intent != null) {            
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(AppIntents.ENABLE_CHARGING_ANIM)) {
                	startChargingAnim();
                } else if (action.equals(AppIntents.DISABLE_CHARGING_ANIM)) {
                	stopChargingAnim();
                }
            }
        }
        
        ensureServiceStaysRunning();
        
        // START_STICKY has the system recreate the service after it is killed, with a null intent,
        // which the null check above tolerates.
        return START_STICKY;
    }
    
    private void startChargingAnim() {
        // Starting is skipped while init or step messages are queued, so a repeated enable command
        // does not run two animation loops at once.
        if (!mChargingHandler.hasMessages(ChargingAnimHandler.MSG_INIT) &&
                !mChargingHandler.hasMessages(ChargingAnimHandler.MSG_STEP)) {
        	mChargingHandler.obtainMessage(ChargingAnimHandler.MSG_INIT).sendToTarget();
		}
    }
    
    private void stopChargingAnim() {
    	// Passing null removes every pending init and step message; the widget is then asked to
    	// update once more.
    	mChargingHandler.removeCallbacksAndMessages(null);
    	ThemeEngine.getInstance().updateWidget();
    }

    private void ensureServiceStaysRunning() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Log.d(TAG, "Enable KitKat service killer workaround");
            // 60000 ms, so the restart alarm is set one minute after each start command.
            scheduleRestartAlarm(60000);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Uses a shorter five-second delay when the app's task is removed by the user.
        scheduleRestartAlarm(5000);
    }

    private void scheduleRestartAlarm(int delay) {
        Context context = getApplication();
        Intent restartService = new Intent(context, BeautifulBatteryService.class);
        restartService.setPackage(getPackageName());

        PendingIntent restartServicePI = PendingIntent.getService(
            context, 1, restartService,
            PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot including deep sleep but does not wake the device, so
        // the restart may wait until the device is awake.
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + delay, restartServicePI);
    }

    @Override
    public void onDestroy() {
        // A running charging animation would re-queue itself and keep updating the widget.
        mChargingHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mBatteryReciever);
        unregisterReceiver(mPackageReciever);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {return null;}
    
    /**
     * Created in onCreate with the default constructor, so it handles messages on the main thread
     * where onCreate runs.
     */
    private static class ChargingAnimHandler extends Handler {

    	// Messages
    	
    	public static final int MSG_STEP = 0;
    	public static final int MSG_INIT = 1;
    	
    	/**
    	 * Fetched once when the handler is built, while initStep reads the current theme afresh
    	 * each round.
    	 */
    	private ThemeEngine mThemeEngine = ThemeEngine.getInstance();
    	
    	public ChargingAnimHandler () {
    		
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MSG_STEP:
    			int val = msg.arg1;
    			mThemeEngine.updateWidgetImageDirectly(val);
    			
    			// obj is the last-frame flag set in initStep; the last step of a round starts the
    			// next round.
    			boolean isLast = (Boolean)msg.obj;
    			if (isLast) {
    				initStep();
    			}
    			break;
    		case MSG_INIT:
    			initStep();
    			break;
    		}
    	}
    	
    	private void initStep() {
    		int defaultDelay = 400;
    		// Themes of other types queue no steps, so the animation stops after the current step.
    		BaseTheme theme = ThemeEngine.getInstance().getCurrentTheme();
    		// type 0 is a frame based theme
    		if (theme.getType() == FrameTheme.THEME_TYPE_FRAME) {
    			int level = BatteryInfo.getInstance().getLevel();
        		int barsNumber = ((FrameTheme)theme).getFrameCount();
        		int lastFrame = barsNumber - 1;
        		int barNumber = ((FrameTheme)theme).getFrameNumber(level);
        		// When the level already maps to the last frame, the round starts one frame
        		// earlier at a slower 1000 ms pace, so two frames still alternate.
        		if (barNumber == lastFrame) {
        			barNumber--;
        			defaultDelay = 1000;
        		}
        		
        		int delay = defaultDelay;
        		// Example with 5 frames, the level on frame 2 and a 400 ms delay: steps for frames
        		// 2, 3 and 4 are queued at 400, 800 and 1200 ms, and only frame 4 carries the last
        		// flag.
        		for (int i=barNumber; i <= lastFrame; i++) {
        			
        			Message msg = obtainMessage(MSG_STEP, i, 0, (i == lastFrame));
        			
        			sendMessageDelayed(msg, delay);
        			delay += defaultDelay;
        		}
    		}
    	}
    }
}
