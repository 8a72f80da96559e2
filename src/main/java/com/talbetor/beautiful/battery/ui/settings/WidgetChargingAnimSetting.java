/*
 * A checkbox row for the widget charging animation: load copies the stored flag into mIsChecked,
 * and each performAction flips it, records a click and queues the save.
 */
package com.talbetor.beautiful.battery.ui.settings;

import com.talbetor.beautiful.battery.utils.Utils;

public class WidgetChargingAnimSetting extends SingleChoiceSetting {

	public WidgetChargingAnimSetting(String key) {
		super(key);
	}

	@Override
	public void performAction() {
		// mIsChecked changes at once, while the stored value is committed later on the settings
		// worker thread.
		mIsChecked = !mIsChecked;
		Utils.trackClickAction(mIsChecked ? "widget_charging_anim_on" : "widget_charging_anim_off");
		SettingsProvider.getInstance().setWidgetChargingAnimEnabled(mIsChecked);
	}

	@Override
	public void load() {
		mIsChecked = SettingsProvider.getInstance().isWidgetChargingAnimEnabled();
	}

}
