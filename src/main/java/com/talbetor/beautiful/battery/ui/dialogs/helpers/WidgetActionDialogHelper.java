/*
 * Single-choice dialog for what a widget click does. The list holds themes, usage and consumers,
 * plus power usage only when Utils finds a system battery intent, so it has three or four rows.
 * The INDX_ constants are row positions, and the code maps them to and from the SettingsProvider
 * WIDGET_ACTION_ values. OK stores the action for the checked row; Cancel re-checks the saved row
 * and closes the dialog.
 */
package com.talbetor.beautiful.battery.ui.dialogs.helpers;

import android.content.Context;
import android.content.res.Resources;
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
import com.talbetor.beautiful.battery.utils.Utils;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

public class WidgetActionDialogHelper extends BaseDialogHelper {

	/**
	 * Row positions that must match the order in which the constructor adds entries to mActions.
	 */
	private static final int INDX_THEMS = 0;
	private static final int INDX_USAGE = 1;
	private static final int INDX_CONSUMERS = 2;
	private static final int INDX_POWER_USAGE = 3;
	
	private List<String> mActions;
	private ListView mListView;
	private int mOriginalValue;
	
	public WidgetActionDialogHelper(Context context, Builder builder) {
		super(context, builder);
		mActions = new ArrayList<String>();
		Resources res = context.getResources();
		mActions.add(res.getString(R.string.menu_themes));
		mActions.add(res.getString(R.string.menu_usage));
		mActions.add(res.getString(R.string.menu_consumers));
		// The fourth row, index INDX_POWER_USAGE, exists only when this intent is found.
		if (Utils.getSystemBatteryIntent(context) != null)
			mActions.add(res.getString(R.string.widget_action_power_usage));
	}

	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#initContentFrame(android.view.View)
	 */
	@Override
	protected void initContentFrame(View contentFrame) {
		mListView = (ListView) contentFrame;
		mListView.setAdapter(new MyArrayAdapter(mContext, R.layout.simple_item_selector, mActions));
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Every stored action other than themes, usage and consumers selects row 3, the
		// power-usage entry.
		int action = SettingsProvider.getInstance().getWidgetAction();
		if (action == SettingsProvider.WIDGET_ACTION_THEMES)
			mOriginalValue = INDX_THEMS;
		else if (action == SettingsProvider.WIDGET_ACTION_USAGE)
			mOriginalValue = INDX_USAGE;
		else if (action == SettingsProvider.WIDGET_ACTION_CONSUMERS)
			mOriginalValue = INDX_CONSUMERS;
		else
			mOriginalValue = INDX_POWER_USAGE;
		
		mListView.setItemChecked(mOriginalValue, true);
	}

	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#getContentFrameLayout()
	 */
	@Override
	protected int getContentFrameLayout() {
		// Reuses the temperature-unit layout, whose root is the ListView that initContentFrame
		// casts to.
		return R.layout.dialog_temperature_unit;
	}
	
	@Override
	protected void onPositiveClicked(AppDialog dialog, Bundle bundle) {
		// Rows 0 to 2 map to their own actions. Any other position, including the -1 returned when
		// no row is checked, becomes the power-usage action.
		int checked = mListView.getCheckedItemPosition();
		int action;
		if (checked == INDX_THEMS)
			action = SettingsProvider.WIDGET_ACTION_THEMES;
		else if (checked == INDX_USAGE)
			action = SettingsProvider.WIDGET_ACTION_USAGE;
		else if (checked == INDX_CONSUMERS)
			action = SettingsProvider.WIDGET_ACTION_CONSUMERS;
		else
			action = SettingsProvider.WIDGET_ACTION_POWER_USAGE;
		
		SettingsProvider.getInstance().setWidgetClickAction(action);
		// The saved row becomes the restore point for a later cancel.
		mOriginalValue = checked;
		dialog.dismiss();
	}
	
	@Override
	protected void onNegativeClicked(AppDialog dialog, Bundle bundle) {
		// Re-checking the saved row before dismissal drops the unsaved pick, so the list again
		// shows the stored action.
		mListView.setItemChecked(mOriginalValue, true);
		super.onNegativeClicked(dialog, bundle);
	}

	/**
	 * Behaves like the stock adapter except for the row font. The cast needs a CheckedTextView as
	 * the root of simple_item_selector.
	 */
	private class MyArrayAdapter extends ArrayAdapter<String> {

		public MyArrayAdapter(Context context, int resource, List<String> objects) {			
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
