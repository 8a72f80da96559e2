/*
 * Lets the user pick how many days of history to keep using a seek bar. The saved setting is
 * turned into a bar position, and each change of the bar recomputes the day count and its label.
 * OK stores the count; Cancel closes the dialog and moves the bar back to the last saved position.
 * Days and progress map linearly: 20 steps per day, starting at 2 days.
 */
package com.talbetor.beautiful.battery.ui.dialogs.helpers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog.Builder;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

public class HistoryLimitDialogHelper extends BaseDialogHelper  implements OnSeekBarChangeListener {

	private SeekBar mSeekBar;
	private TextView mDaysView;
	private int mDays;
	/**
	 * Bar position of the last saved day count, restored when the user cancels.
	 */
	private int mOriginalValue;
	private String mDaysString;
	
	public HistoryLimitDialogHelper(Context context, Builder builder) {
		super(context, builder);
		mDaysString =  context.getString(R.string.settings_history_size_dialog_days);
	}

	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#initContentFrame(android.view.View)
	 */
	@Override
	protected void initContentFrame(View contentFrame) {
		mSeekBar = (SeekBar) contentFrame.findViewById(R.id.dialog_history_limit_progress);
		// Set before the listener is attached, so this call does not reach onProgressChanged.
		mSeekBar.setProgress(50);
		mSeekBar.setOnSeekBarChangeListener(this);
		
		mDaysView = (TextView) contentFrame.findViewById(R.id.dialog_history_limit_days);
		mDaysView.setTypeface(TypefaceCache.get(mContext, "Roboto-Light.ttf"));
		mDays = SettingsProvider.getInstance().getHistorySize();
		mDaysView.setText(mDays + " " + mDaysString);
		// (days - 2) * 20 is always a multiple of 20, never 50, so the next setProgress changes
		// the bar and fires onProgressChanged. That callback writes mDaysView, which is why the
		// view is looked up first. Example: 5 saved days give 60, read back as 60 / 20 + 2 = 5.
		mOriginalValue = (mDays - 2) * 20;
		mSeekBar.setProgress(mOriginalValue);
	}

	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#getContentFrameLayout()
	 */
	@Override
	protected int getContentFrameLayout() {
		return R.layout.dialog_history_limit;
	}
	
	@Override
	public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
		// every 20 progress steps add one day, starting at 2 days
		mDays = (progress / 20) + 2;
		mDaysView.setText(mDays + " " + mDaysString);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
	
	@Override
	protected void onPositiveClicked(AppDialog dialog, Bundle bundle) {
		SettingsProvider.getInstance().setHistorySize(mDays);
		// Keeps the restore point in step with the stored value, so a later cancel returns the bar
		// here.
		mOriginalValue = (mDays - 2) * 20;
		dialog.dismiss();
	}
	
	@Override
	protected void onNegativeClicked(AppDialog dialog, Bundle bundle) {
		super.onNegativeClicked(dialog, bundle);
		// Moving the bar fires onProgressChanged, so mDays and the label also return to the saved
		// count.
		mSeekBar.setProgress(mOriginalValue);
	}

}
