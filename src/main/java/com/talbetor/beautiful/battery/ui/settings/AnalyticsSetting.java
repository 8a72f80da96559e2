/*
 * A settings row that switches analytics: each click flips the checked flag, reports the new state
 * as a click event and stores it in SettingsProvider, while load reads the stored flag back.
 */
package com.talbetor.beautiful.battery.ui.settings;

import com.talbetor.beautiful.battery.utils.Utils;

public class AnalyticsSetting extends SingleChoiceSetting {

    public AnalyticsSetting(String key) {
        super(key);
    }

    @Override
    public void performAction() {
        mIsChecked = !mIsChecked;
        // The event name is chosen from the flag after it is flipped, so it names the state the
        // user just turned on or off.
        Utils.trackClickAction(mIsChecked ? "analytics_on" : "analytics_off");
        SettingsProvider.getInstance().setAnalyticsEnabled(mIsChecked);
    }

    @Override
    public void load() {
        mIsChecked = SettingsProvider.getInstance().isAnalyticsEnabled();
    }

}
