/*
 * Base for one row of the settings list. Each item holds a key, title and summary, builds its own
 * row view, fills that view on refresh, and reacts to a click in performAction.
 */
package com.talbetor.beautiful.battery.ui.settings;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseSettingsItem {

    protected String mKey;
    protected String mTitle;
    protected String mSummary;

    public BaseSettingsItem(String key) {
        this.mKey = key;
        // This call runs before any subclass constructor body, so an override cannot rely on
        // fields that constructor sets.
        load();
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    public abstract View getView(LayoutInflater inflatter, Typeface typeFace);

    public abstract void performAction();

    public abstract void load();

    public abstract void refresh(View v);

}
