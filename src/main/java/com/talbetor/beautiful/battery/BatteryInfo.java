/*
 * Holds the latest battery readings in one process-wide instance and notifies registered observers
 * whenever any field is set. Each setter calls notifyUpdate on its own, so updating all eight
 * fields fires eight callbacks, and observers read the values back through the getters.
 */
package com.talbetor.beautiful.battery;

import com.talbetor.beautiful.battery.utils.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class BatteryInfo {
    private final static String TAG = BatteryInfoObserver.class.getSimpleName();

    private static BatteryInfo sInstance;
    /**
     * Copy-on-write lets an observer register or remove itself inside onBatteryInfoUpdated,
     * because the loop keeps walking the snapshot taken when it began.
     */
    private final CopyOnWriteArrayList<BatteryInfoObserver> mObservers = new CopyOnWriteArrayList<BatteryInfo.BatteryInfoObserver>();

    private int mLevel;
    private int mHealth;
    private int mStatus;
    private int mVoltage;
    private int mTemperatur;
    private String mTechnology;
    private boolean mIsBatteryPresent;
    private int mPlugged;

    /**
     * Created lazily on the first call and reused after that.
     */
    public static BatteryInfo getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryInfo();
            Log.d(TAG, "getInstance");
        }
        return sInstance;
    }

    public int getPlugged() {
        return mPlugged;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getHealth() {
        return mHealth;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getVoltage() {
        return mVoltage;
    }

    public int getTemperature() {
        return mTemperatur;
    }

    public String getTechnology() {
        return mTechnology;
    }

    public boolean isBatteryPresent() {
        return mIsBatteryPresent;
    }

    public void setLevel(int level) {
        mLevel = level;
        notifyUpdate();
    }

    public void setHealth(int health) {
        mHealth = health;
        notifyUpdate();
    }

    public void setStatus(int status) {
        mStatus = status;
        notifyUpdate();
    }

    public void setVoltage(int voltage) {
        mVoltage = voltage;
        notifyUpdate();
    }

    public void setTemperature(int temperatur) {
        mTemperatur = temperatur;
        notifyUpdate();
    }

    public void setTechnology(String technology) {
        mTechnology = technology;
        notifyUpdate();
    }

    public void setBatteryPresent(boolean isBatteryPresent) {
        mIsBatteryPresent = isBatteryPresent;
        notifyUpdate();
    }

    public void setPlugged(int plugged) {
        mPlugged = plugged;
        notifyUpdate();
    }

    public void registerObserver(BatteryInfoObserver obs) {
        // addIfAbsent keeps one entry per observer, so registering twice still gives one callback
        // per change.
        mObservers.addIfAbsent(obs);
    }

    public void removeObserver(BatteryInfoObserver obs) {
        mObservers.remove(obs);
    }

    /**
     * Each callback runs synchronously on the setter's thread before the setter returns.
     */
    private void notifyUpdate() {
        for (BatteryInfoObserver obs : mObservers) {
            obs.onBatteryInfoUpdated();
        }
    }

    public interface BatteryInfoObserver {
        public void onBatteryInfoUpdated();
    }
}
