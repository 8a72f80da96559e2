/*
 * Asks the user to rate the app. prepare() adds the rating message after the base has set the
 * title, the content frame and the buttons. OK turns the prompt off in settings and opens the
 * rating through Utils. The "later" button turns the prompt off only when the don't-show-again box
 * is ticked, and it closes the dialog in both cases.
 */
package com.talbetor.beautiful.battery.ui.dialogs.helpers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog.Builder;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.talbetor.beautiful.battery.utils.Utils;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

public class RateAppDialogHelper extends BaseDialogHelper {

	/**
	 * Assigned in initContentFrame, which prepare() reaches because this helper returns a layout
	 * id. onNegativeClicked reads it, so prepare() must have run first.
	 */
	private CheckBox mCheckBox;
	
	public RateAppDialogHelper(Context context, Builder builder) {
		super(context, builder);
	}

	
	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#initContentFrame(android.view.View)
	 */
	@Override
	protected void initContentFrame(View contentFrame) {
		mCheckBox = (CheckBox) contentFrame.findViewById(R.id.dialog_rate_checkbox);

		TextView tv = (TextView) contentFrame.findViewById(R.id.dialog_rate_dont_show_again);
		tv.setTypeface(TypefaceCache.get(mContext, "Roboto-Light.ttf"));
	}
	
	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#prepare(java.lang.String, android.os.Bundle)
	 */
	@Override
	public void prepare(String title, Bundle bundle) {
		super.prepare(title, bundle);
		// Runs after super.prepare(), so the message goes onto the same builder that already holds
		// the title and the content frame.
		mBuilder.setMessage(mContext.getString(R.string.dialog_rate_message));
	}


	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#onPositiveClicked(com.talbetor.beautiful.battery.ui.dialogs.AppDialog, android.os.Bundle)
	 */
	@Override
	protected void onPositiveClicked(AppDialog dialog, Bundle bundle) {
		// The prompt is disabled before the rating opens, so a single acceptance stops any later
		// prompts.
		SettingsProvider.getInstance().disableAppRateDialog();
		Utils.rateApp(mContext);
		super.onPositiveClicked(dialog, bundle);
	}


	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#onNegativeClicked(com.talbetor.beautiful.battery.ui.dialogs.AppDialog, android.os.Bundle)
	 */
	@Override
	protected void onNegativeClicked(AppDialog dialog, Bundle bundle) {
		// Only the ticked box makes "later" permanent. Otherwise the setting is left as it was.
		if (mCheckBox.isChecked()) {
			SettingsProvider.getInstance().disableAppRateDialog();
		}
		super.onNegativeClicked(dialog, bundle);
	}


	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#getNegativeButtonText()
	 */
	@Override
	protected String getNegativeButtonText() {
		// Replaces the base cancel label; the base positive label is kept.
		return mContext.getString(R.string.dialog_rate_later_btn);
	}


	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#getContentFrameLayout()
	 */
	@Override
	protected int getContentFrameLayout() {
		return R.layout.dialog_rate_app;
	}
}
