/*
 * Stores the app's settings in one private SharedPreferences file. Getters read the preferences
 * directly on the calling thread. Most setters only queue a message to a single background
 * HandlerThread, which commits the value and then tells the registered listeners on that thread,
 * so a getter called right after a setter may still return the old value. create() must run before
 * getInstance(). getAsList builds the rows of the settings screen, and each row is keyed by the
 * same preference key that its value is stored under.
 */
package com.talbetor.beautiful.battery.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog;
import com.talbetor.beautiful.battery.ui.dialogs.TwoButtonDialogBuilder;
import com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper;
import com.talbetor.beautiful.battery.ui.dialogs.helpers.HistoryLimitDialogHelper;
import com.talbetor.beautiful.battery.ui.dialogs.helpers.TemperatureUnitDialogHelper;
import com.talbetor.beautiful.battery.ui.dialogs.helpers.WidgetActionDialogHelper;
import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SettingsProvider {

	/**
	 * Values stored under KEY_APP_MODE: setPremiumEnabled(true) stores EXPERT and false stores
	 * NORMAL, and isPremium is true only for EXPERT.
	 */
	public static final int APP_MODE_NORMAL = 0;
	public static final int APP_MODE_EXPERT = 1;

	/**
	 * Values stored under KEY_WIDGET_ACTION; getWidgetAction returns THEMES when nothing is
	 * stored.
	 */
	public static final int WIDGET_ACTION_THEMES = 0;
	public static final int WIDGET_ACTION_USAGE = 1;
	public static final int WIDGET_ACTION_CONSUMERS = 2;
	public static final int WIDGET_ACTION_POWER_USAGE = 3;

	/**
	 * Returned by getHistorySize until a size has been saved.
	 */
	public static final int DEFAULT_HISTORY_SIZE = 7;

	/**
	 * These key strings are what is persisted, so changing one leaves any value already stored
	 * under the old string unread.
	 */
	public static final String KEY_IS_ANALYTICS_ENABLED = "key_analitycs";
	public static final String KEY_IS_RATE_APP_ENABLED = "key_rate_app";
	public static final String KEY_APP_LAUNCH_COUNT = "key_app_lauch_count";
	public static final String KEY_APP_MODE = "key_app_mode";

	public static final String KEY_EXTENDED_INFO = "key_extended_info";
	public static final String KEY_STATUSBAR_INDICATOR = "key_status_bar";
	public static final String KEY_WIDGET_ACTION = "widget_action";
	public static final String KEY_WIDGET_CHARGING_ANIM = "key_widget_cha_anim";

	public static final String KEY_TEMPERATURE_UNIT = "key_temperature_unit";
	/**
	 * The temperature unit is stored as one of these exact strings, and getTemperatureUnit falls
	 * back to VALUE_CELSIUS.
	 */
	public static final String VALUE_CELSIUS = "Celcius";
	public static final String VALUE_FARENHEIGHT = "Farenheight";

	/**
	 * Launch interval for the rate prompt: with 10, isNeedToShowRateDialog is true at counts 10,
	 * 20, 30 and false at 0 or 15.
	 */
	private static final int APP_LAUNCH_TO_RATE = 10;

	public static final String KEY_THEME_ID = "key_skin_id";
	/**
	 * Read only by the deprecated getCurrentThemeLayoutId, and set back to -1 by
	 * updateToLayoutName.
	 */
	@Deprecated
	public static final String KEY_THEME_LAYOUT_ID = "key_layout_id";
	public static final String KEY_THEME_LAYOUT_NAME = "key_layout_name";
	
	public static final String DEFAULT_THEME_PACK = "com.talbetor.beautiful.battery";

	/**
	 * Stays false until an updateStatus() message has been handled.
	 */
	public static final String KEY_STATUS = "key_status";

	/**
	 * Reads as true until a firstRun() message has been handled and has stored false.
	 */
	public static final String KEY_FIRST_RUN = "first_tun";

	public static final String KEY_HISTORY_SIZE = "key_history_size";

	private static SettingsProvider sInstance;

	private static final String PREFS_NAME = "APP_PREFS";
	/**
	 * Message codes that WorkerHandler switches on; the switch has no default, so a new code needs
	 * its own case or its message is dropped.
	 */
	private static final int MSG_SAVE_EXTENDED_INFO = 0;
	private static final int MSG_SAVE_TEMPERATURE_UNIT = 1;
	private static final int MSG_SAVE_THEME = 2;
	private static final int MSG_SAVE_HISTORY_SIZE = 3;
	private static final int MSG_SAVE_LAUNCH_COUNT = 4;
	private static final int MSG_DISABLE_RATE_DIALOG = 5;
	private static final int MSG_UPDATE_STATUS = 6;
	private static final int MSG_FISRT_RUN = 7;
	private static final int MSG_UPDATE_VERSION = 8;
	private static final int MSG_SAVE_WIDGET_ACTION = 9;
	private static final int MSG_SAVE_ANALYTICS = 10;
	private static final int MSG_UPDATE_APP_MODE = 11;
	private static final int MSG_STATUSBAR_INDICATOR = 12;
	private static final int MSG_WIDGET_CHARGING_ANIM = 13;

	/**
	 * Holds the app's code version as of the last updateVersion(), and isNewVersion compares
	 * against it.
	 */
	public static final String KEY_LAST_VERSION = "last_version";

	private static final String TAG = SettingsProvider.class.getSimpleName();

	private Context mContext;
	private HandlerThread mWorkerhread;
	private WorkerHandler mWorkerHandler;
	private SharedPreferences mPrefs;
	/**
	 * One Editor shared by every write: the worker thread uses it, and updateToLayoutName also
	 * commits through it on the caller's thread.
	 */
	private SharedPreferences.Editor mPrefsEditor;

	/**
	 * Copy-on-write, so listeners can be added or removed from any thread while the worker thread
	 * iterates over a snapshot.
	 */
	private CopyOnWriteArrayList<SettingsListener> mListener = new CopyOnWriteArrayList<SettingsListener>();

	/**
	 * Called on the settings worker thread with the key that changed, so UI work has to be posted
	 * to the main thread.
	 */
	public static interface SettingsListener {
		public void onSettingChanged(String key);
	}

	/**
	 * start() must come before getLooper(), which waits until the thread has prepared its looper.
	 */
	private SettingsProvider(Context context) {
		mContext = context;
		mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mPrefsEditor = mPrefs.edit();
		mWorkerhread = new HandlerThread(SettingsProvider.class.getSimpleName() + ".Thread");
		mWorkerhread.start();
		mWorkerHandler = new WorkerHandler(mWorkerhread.getLooper());
	}

	/**
	 * Each call builds a new instance with its own worker thread and replaces the stored one.
	 */
	public static synchronized void create(Context context) {
		sInstance = new SettingsProvider(context);
	}

	/**
	 * Throws IllegalStateException until create() has been called.
	 */
	public static synchronized SettingsProvider getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("call create() first");
		}
		return sInstance;
	}

	/**
	 * addIfAbsent stops a listener registered twice from being notified twice.
	 */
	public void addListener(SettingsListener listener) {
		mListener.addIfAbsent(listener);
	}

	public void removeListener(SettingsListener listener) {
		mListener.remove(listener);
	}

	/**
	 * Status, first run and version writes commit without notifying any listener.
	 */
	public void updateStatus() {
		mWorkerHandler.obtainMessage(MSG_UPDATE_STATUS).sendToTarget();
	}

	public boolean isStatusUpdated() {
		return mPrefs.getBoolean(KEY_STATUS, false);
	}

	public void firstRun() {
		mWorkerHandler.obtainMessage(MSG_FISRT_RUN).sendToTarget();
	}

	public boolean isFirstRun() {
		return mPrefs.getBoolean(KEY_FIRST_RUN, true);
	}
	
	/**
	 * The -1 default makes an install that has never run updateVersion() count as new; for
	 * example, stored 5 with current 6 gives true, and after updateVersion() stores 6 it gives
	 * false.
	 */
	public boolean isNewVersion() {
		int currentVersion = Utils.getCodeVersion(mContext);
		int lastversion = mPrefs.getInt(KEY_LAST_VERSION, -1);
		return lastversion != currentVersion;
	}
	
	public void updateVersion(){
		mWorkerHandler.obtainMessage(MSG_UPDATE_VERSION).sendToTarget();
	}

	/**
	 * The flag travels boxed in msg.obj, and the handler casts it back to Boolean.
	 */
	public void setStatusbarIndicatorEnabled(boolean enabled) {
		mWorkerHandler.obtainMessage(MSG_STATUSBAR_INDICATOR, Boolean.valueOf(enabled)).sendToTarget();

	}

	public boolean isStatusbarEnabled() {
		return mPrefs.getBoolean(KEY_STATUSBAR_INDICATOR, false);
	}
	
	public void setWidgetChargingAnimEnabled(boolean enabled) {
		mWorkerHandler.obtainMessage(MSG_WIDGET_CHARGING_ANIM, Boolean.valueOf(enabled)).sendToTarget();

	}
	
	public boolean isWidgetChargingAnimEnabled() {
		return mPrefs.getBoolean(KEY_WIDGET_CHARGING_ANIM, false);
	}

	public void setExtendedInfo(boolean isShow) {
		mWorkerHandler.obtainMessage(MSG_SAVE_EXTENDED_INFO, Boolean.valueOf(isShow)).sendToTarget();
	}

	public boolean isShowExtendedInfo() {
		return mPrefs.getBoolean(KEY_EXTENDED_INFO, true);
	}

	public void setAnalyticsEnabled(boolean enabled) {
		mWorkerHandler.obtainMessage(MSG_SAVE_ANALYTICS, Boolean.valueOf(enabled)).sendToTarget();
	}

	public boolean isAnalyticsEnabled() {
		return mPrefs.getBoolean(KEY_IS_ANALYTICS_ENABLED, true);
	}

	public void setTemperatureUnit(String temp) {
		mWorkerHandler.obtainMessage(MSG_SAVE_TEMPERATURE_UNIT, temp).sendToTarget();
	}

	public String getTemperatureUnit() {
		return mPrefs.getString(KEY_TEMPERATURE_UNIT, VALUE_CELSIUS);
	}

	/**
	 * The action id travels in arg1 and is stored as given.
	 */
	public void setWidgetClickAction(int id) {
		mWorkerHandler.obtainMessage(MSG_SAVE_WIDGET_ACTION, id, 0).sendToTarget();
	}

	public int getWidgetAction() {
		return mPrefs.getInt(KEY_WIDGET_ACTION, WIDGET_ACTION_THEMES);
	}

	public String getCurrentThemePackage() {
		return mPrefs.getString(KEY_THEME_ID, DEFAULT_THEME_PACK);
	}

	/**
	 * @see #getCurrentThemeLayoutName
	 */
	@Deprecated
	public int getCurrentThemeLayoutId() {
		return mPrefs.getInt(KEY_THEME_LAYOUT_ID, -1);
	}

	/**
	 * Returns null when no layout name has been stored.
	 */
	public String getCurrentThemeLayoutName() {
		return mPrefs.getString(KEY_THEME_LAYOUT_NAME, null);
	}

	/**
	 * The handler calls getThemePackage() and getLayoutName() on the worker thread when the
	 * message is handled, not at the time of this call.
	 */
	public void setCurrentTheme(BaseTheme theme) {
		mWorkerHandler.obtainMessage(MSG_SAVE_THEME, theme).sendToTarget();
	}
	
	/**
	 * Migrates the saved theme to id-less themes: stores the layout name and resets the layout id.
	 */
	@Deprecated
	public void updateToLayoutName(String layoutName){
		// Unlike the setters, this commits synchronously on the calling thread and notifies no
		// listeners.
		mPrefsEditor.putString(KEY_THEME_LAYOUT_NAME, layoutName);
		mPrefsEditor.putInt(KEY_THEME_LAYOUT_ID, -1);
		mPrefsEditor.commit();
	}

	public int getHistorySize() {
		return mPrefs.getInt(KEY_HISTORY_SIZE, DEFAULT_HISTORY_SIZE);
	}

	public void setHistorySize(int size) {
		mWorkerHandler.obtainMessage(MSG_SAVE_HISTORY_SIZE, size, 0).sendToTarget();

	}

	public boolean isNeedToShowRateDialog() {
		int launchCount = mPrefs.getInt(KEY_APP_LAUNCH_COUNT, 0);
		Log.d(TAG, "isNeedToShowRateDialog launch count: " + launchCount + ", lauch_to_rate = "
				+ APP_LAUNCH_TO_RATE);
		return launchCount > 0 && (launchCount % APP_LAUNCH_TO_RATE == 0);
	}

	/**
	 * Queues the stored count plus one: a stored 9 queues 10, and once that is committed
	 * isNeedToShowRateDialog returns true.
	 */
	public void increaseAppLaunchCount() {
		int launchCount = mPrefs.getInt(KEY_APP_LAUNCH_COUNT, 0) + 1;
		Log.d(TAG, "increaseAppLaunchCount launch count: " + launchCount);
		mWorkerHandler.obtainMessage(MSG_SAVE_LAUNCH_COUNT, launchCount, 0).sendToTarget();

	}

	public void setPremiumEnabled(boolean mode) {
		mWorkerHandler.obtainMessage(MSG_UPDATE_APP_MODE, mode ? APP_MODE_EXPERT : APP_MODE_NORMAL, 0)
				.sendToTarget();
	}

	public boolean isPremium() {
		int val = mPrefs.getInt(KEY_APP_MODE, APP_MODE_NORMAL);
		return val == APP_MODE_EXPERT;
	}

	/**
	 * Stores false for good; nothing shown here sets the flag back to true.
	 */
	public void disableAppRateDialog() {
		Log.d(TAG, "disableAppRateDialog");
		mWorkerHandler.obtainMessage(MSG_DISABLE_RATE_DIALOG).sendToTarget();
	}

	public boolean isAppRateDialogEnabled() {
		return mPrefs.getBoolean(KEY_IS_RATE_APP_ENABLED, true);
	}

	/**
	 * Only handleMessage calls this, so listeners run on the worker thread after the commit.
	 */
	private void notifySettingValueChanged(String name) {
		for (SettingsListener listener : mListener) {
			listener.onSettingChanged(name);
		}
	}

	/**
	 * Builds seven rows in a fixed order: four checkbox rows, then three dialog rows for
	 * temperature unit, history size and widget action. Text comes from the provider's own
	 * context, while the dialogs are built with the given Activity.
	 */
	public List<BaseSettingsItem> getAsList(Activity context) {
		ArrayList<BaseSettingsItem> list = new ArrayList<BaseSettingsItem>();
		Resources res = mContext.getResources();

		BaseSettingsItem settingsItem = new ExtendedInfoSetting(KEY_EXTENDED_INFO);
		settingsItem.setTitle(res.getString(R.string.settings_ext_info_caption));
		settingsItem.setSummary(res.getString(R.string.settings_ext_info_summary));
		list.add(settingsItem);

		settingsItem = new StatusbarSetting(KEY_STATUSBAR_INDICATOR);
		settingsItem.setTitle(res.getString(R.string.settings_indicator_caption));
		settingsItem.setSummary(res.getString(R.string.settings_indicator_summary));
		list.add(settingsItem);
		
		settingsItem = new WidgetChargingAnimSetting(KEY_WIDGET_CHARGING_ANIM);
		settingsItem.setTitle(res.getString(R.string.settings_charging_anim_caption));
		settingsItem.setSummary(res.getString(R.string.settings_charging_anim_summary));
		list.add(settingsItem);

		settingsItem = new AnalyticsSetting(KEY_IS_ANALYTICS_ENABLED);
		settingsItem.setTitle(res.getString(R.string.settings_analytics_caption));
		settingsItem.setSummary(res.getString(R.string.settings_analytics_summary));
		list.add(settingsItem);

		// Each dialog row gets its own builder and helper; prepare() runs with the caption before
		// getDialog() is taken, and the same caption is reused as the row title.
		AppDialog.Builder builder = new AppDialog.Builder(new TwoButtonDialogBuilder(context), 0);
		BaseDialogHelper helper = new TemperatureUnitDialogHelper(context, builder);
		helper.prepare(res.getString(R.string.settings_temp_unit_caption), null);

		settingsItem = new DialogSetting(KEY_TEMPERATURE_UNIT, helper.getDialog());
		settingsItem.setTitle(res.getString(R.string.settings_temp_unit_caption));
		settingsItem.setSummary(res.getString(R.string.settings_temp_unit_summary));
		list.add(settingsItem);

		builder = new AppDialog.Builder(new TwoButtonDialogBuilder(context), 0);
		helper = new HistoryLimitDialogHelper(context, builder);
		helper.prepare(res.getString(R.string.settings_history_size_caption), null);

		settingsItem = new DialogSetting(KEY_HISTORY_SIZE, helper.getDialog());
		settingsItem.setTitle(res.getString(R.string.settings_history_size_caption));
		settingsItem.setSummary(res.getString(R.string.settings_history_size_summary));
		list.add(settingsItem);

		builder = new AppDialog.Builder(new TwoButtonDialogBuilder(context), 0);
		helper = new WidgetActionDialogHelper(context, builder);
		helper.prepare(res.getString(R.string.settings_widget_action_caption), null);

		settingsItem = new DialogSetting(KEY_WIDGET_ACTION, helper.getDialog());
		settingsItem.setTitle(res.getString(R.string.settings_widget_action_caption));
		settingsItem.setSummary(res.getString(R.string.settings_widget_action_summary));
		list.add(settingsItem);

		return list;
	}

	/**
	 * Runs on the worker looper, one message at a time and in the order sent. Each saving case
	 * puts the value, commits synchronously and only then notifies, so a listener that reads the
	 * preferences sees the new value.
	 */
	protected final class WorkerHandler extends Handler {

		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SAVE_EXTENDED_INFO: {
				mPrefsEditor.putBoolean(KEY_EXTENDED_INFO, (Boolean) msg.obj);
				mPrefsEditor.commit();
				notifySettingValueChanged(KEY_EXTENDED_INFO);
			}
				break;
			case MSG_STATUSBAR_INDICATOR:
				Boolean val = (Boolean) msg.obj;
				mPrefsEditor.putBoolean(KEY_STATUSBAR_INDICATOR, val);
				mPrefsEditor.commit();
				notifySettingValueChanged(KEY_STATUSBAR_INDICATOR);
				break;
			case MSG_WIDGET_CHARGING_ANIM:
				Boolean isAnime = (Boolean) msg.obj;
				mPrefsEditor.putBoolean(KEY_WIDGET_CHARGING_ANIM, isAnime);
				mPrefsEditor.commit();
				notifySettingValueChanged(KEY_WIDGET_CHARGING_ANIM);
				break;
			case MSG_SAVE_ANALYTICS: {
				mPrefsEditor.putBoolean(KEY_IS_ANALYTICS_ENABLED, (Boolean) msg.obj);
				mPrefsEditor.commit();
				notifySettingValueChanged(KEY_IS_ANALYTICS_ENABLED);
			}
				break;
			case MSG_SAVE_TEMPERATURE_UNIT:
				mPrefsEditor.putString(KEY_TEMPERATURE_UNIT, (String) msg.obj);
				mPrefsEditor.commit();
				notifySettingValueChanged(KEY_TEMPERATURE_UNIT);
				break;
			case MSG_SAVE_HISTORY_SIZE:
				mPrefsEditor.putInt(KEY_HISTORY_SIZE, msg.arg1);
				mPrefsEditor.commit();
				notifySettingValueChanged(KEY_HISTORY_SIZE);
				break;
			case MSG_SAVE_LAUNCH_COUNT:
				mPrefsEditor.putInt(KEY_APP_LAUNCH_COUNT, msg.arg1);
				mPrefsEditor.commit();
				notifySettingValueChanged(KEY_APP_LAUNCH_COUNT);
				break;
			case MSG_UPDATE_APP_MODE:
				mPrefsEditor.putInt(KEY_APP_MODE, msg.arg1);
				mPrefsEditor.commit();
				notifySettingValueChanged(KEY_APP_MODE);
				break;
			case MSG_DISABLE_RATE_DIALOG:
				mPrefsEditor.putBoolean(KEY_IS_RATE_APP_ENABLED, false);
				mPrefsEditor.commit();
				notifySettingValueChanged(KEY_IS_RATE_APP_ENABLED);
				break;
			case MSG_SAVE_WIDGET_ACTION:
				mPrefsEditor.putInt(KEY_WIDGET_ACTION, msg.arg1);
				mPrefsEditor.commit();
				notifySettingValueChanged(KEY_WIDGET_ACTION);
				break;
			case MSG_SAVE_THEME:
				BaseTheme theme = (BaseTheme) msg.obj;
				// Two keys are written in one commit, but only KEY_THEME_ID is announced, so a
				// layout change also arrives as KEY_THEME_ID.
				mPrefsEditor.putString(KEY_THEME_ID, theme.getThemePackage());
				mPrefsEditor.putString(KEY_THEME_LAYOUT_NAME, theme.getLayoutName());
				mPrefsEditor.commit();
				notifySettingValueChanged(KEY_THEME_ID);
				break;
			case MSG_UPDATE_STATUS:
				mPrefsEditor.putBoolean(KEY_STATUS, true);
				mPrefsEditor.commit();
				break;
			case MSG_FISRT_RUN:
				mPrefsEditor.putBoolean(KEY_FIRST_RUN, false);
				mPrefsEditor.commit();
				break;
			case MSG_UPDATE_VERSION:
				// The version is read when the message is handled, not when updateVersion() was
				// called.
				mPrefsEditor.putInt(KEY_LAST_VERSION, Utils.getCodeVersion(mContext));
				mPrefsEditor.commit();
				break;
			}
		}

	}

}
