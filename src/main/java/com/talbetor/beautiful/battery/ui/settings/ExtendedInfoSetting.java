/*
 * A settings row that switches extended info: a click flips the checked flag, reports it as a
 * click event and stores it in SettingsProvider, while load reads the stored value back.
 */
package com.talbetor.beautiful.battery.ui.settings;

import com.talbetor.beautiful.battery.utils.Utils;

public class ExtendedInfoSetting extends SingleChoiceSetting {

    public ExtendedInfoSetting(String key) {
        super(key);
    }

    @Override
    public void performAction() {
        mIsChecked = !mIsChecked;
        // The event is named after the flipped flag, so it names the state that is now on or off.
        Utils.trackClickAction(mIsChecked ? "exinfo_on" : "exinfo_off");
        SettingsProvider.getInstance().setExtendedInfo(mIsChecked);
    }

    @Override
    public void load() {
        mIsChecked = SettingsProvider.getInstance().isShowExtendedInfo();
    }

}
