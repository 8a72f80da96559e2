/*
 * A checkbox row for the status bar indicator: load copies the stored flag, and performAction
 * flips it, records a click and queues the save.
 */
package com.talbetor.beautiful.battery.ui.settings;

import com.talbetor.beautiful.battery.utils.Utils;

public class StatusbarSetting extends SingleChoiceSetting {

	public StatusbarSetting(String key) {
		super(key);
	}

	@Override
	public void performAction() {
		mIsChecked = !mIsChecked;
		Utils.trackClickAction(mIsChecked ? "statusbar_on" : "statusbar_off");
		SettingsProvider.getInstance().setStatusbarIndicatorEnabled(mIsChecked);
	}

	@Override
	public void load() {
		mIsChecked = SettingsProvider.getInstance().isStatusbarEnabled();
	}

}
