/*
 * Single-choice dialog for the temperature unit. It shows two labels, Celsius at row 0 and
 * Fahrenheit at row 1, with the saved unit checked. OK stores the unit for the checked row. Cancel
 * re-checks the last saved row before closing, so the list again shows the stored choice.
 */
package com.talbetor.beautiful.battery.ui.dialogs.helpers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog.Builder;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

public class TemperatureUnitDialogHelper extends BaseDialogHelper {

	private ListView mListView;
	/**
	 * Array order defines the row indexes that the 0/1 mapping in initContentFrame and
	 * onPositiveClicked relies on.
	 */
	private String[] mUnits;
	private int mOriginalValue;
	
	public TemperatureUnitDialogHelper(Context context, Builder builder) {
		super(context, builder);
		mUnits = new String[] { 
				context.getResources().getString(R.string.celcius), 
				context.getResources().getString(R.string.farenheight)
		};
	}

	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#initContentFrame(android.view.View)
	 */
	@Override
	protected void initContentFrame(View contentFrame) {
		// The root of the inflated layout is itself the ListView, hence the direct cast.
		mListView = (ListView) contentFrame;
		mListView.setAdapter(new MyArrayAdapter(mContext, R.layout.simple_item_selector, mUnits));
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Any stored value other than the Celsius constant maps to row 1.
		mOriginalValue = SettingsProvider.getInstance().getTemperatureUnit().equals(SettingsProvider.VALUE_CELSIUS) ? 0 : 1;
		mListView.setItemChecked(mOriginalValue, true);
	}

	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#getContentFrameLayout()
	 */
	@Override
	protected int getContentFrameLayout() {
		return R.layout.dialog_temperature_unit;
	}
	
	@Override
	protected void onPositiveClicked(AppDialog dialog, Bundle bundle) {
		int checked = mListView.getCheckedItemPosition();
		// Row 0 gives Celsius. Every other position, including the -1 that ListView returns when
		// no row is checked, is stored as Fahrenheit.
		String temperatureUnit = (checked == 0 ? SettingsProvider.VALUE_CELSIUS : SettingsProvider.VALUE_FARENHEIGHT);
		SettingsProvider.getInstance().setTemperatureUnit(temperatureUnit);
		// The saved row becomes the restore point for a later cancel.
		mOriginalValue = checked;
		dialog.dismiss();
	}
	
	@Override
	protected void onNegativeClicked(AppDialog dialog, Bundle bundle) {
		mListView.setItemChecked(mOriginalValue, true);
		super.onNegativeClicked(dialog, bundle);
	}

	/**
	 * Behaves like the stock ArrayAdapter except for the row font. The cast assumes
	 * simple_item_selector has a CheckedTextView as its root.
	 */
	private class MyArrayAdapter extends ArrayAdapter<String> {

		public MyArrayAdapter(Context context, int resource, String[] objects) {			
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
			view.setTypeface(TypefaceCache.get(getContext(), "Roboto-Light.ttf"));
			return view;
		}
	}
}
