/*
 * A settings row with a title, a summary and a checkbox. getView inflates the row, adds a checkbox
 * into its widget frame and caches the views in a Holder tag, and refresh copies mIsChecked, the
 * title, the summary and the typeface into them. Subclasses fill mIsChecked in load and flip it in
 * performAction; here both do nothing.
 */
package com.talbetor.beautiful.battery.ui.settings;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbetor.beautiful.battery.R;

public class SingleChoiceSetting extends BaseSettingsItem {

	private Typeface mTypeface;

	protected boolean mIsChecked;

	private static class Holder {
		TextView title;
		TextView summary;
		CheckBox checkBox;
	}

	public SingleChoiceSetting(String key) {
		super(key);
	}

	@Override
	public View getView(LayoutInflater inflatter, Typeface typeFace) {
		View v = inflatter.inflate(R.layout.settings_item, null);
		// Keeps the typeface from the latest getView so that refresh can apply it.
		mTypeface = typeFace;

		Holder holder = new Holder();
		holder.title = (TextView) v.findViewById(R.id.settings_item_title);
		holder.summary = (TextView) v.findViewById(R.id.settings_item_summary);
		CheckBox cb = (CheckBox) inflatter.inflate(R.layout.settings_item_widget_checkbox, null);
		LinearLayout frame = (LinearLayout) v.findViewById(R.id.settings_item_widget_frame);
		frame.addView(cb);
		holder.checkBox = cb;
		v.setTag(holder);
		return v;
	}

	@Override
	public void performAction() {
	}

	@Override
	public void load() {
	}

	@Override
	public void refresh(View view) {
		// A view that carries no Holder tag is left unchanged.
		Holder holder = (Holder) view.getTag();
		if (holder != null) {
			holder.checkBox.setChecked(mIsChecked);
			holder.title.setTypeface(mTypeface);
			holder.title.setText(mTitle);
			holder.summary.setTypeface(mTypeface);
			holder.summary.setText(mSummary);
		}
	}

}
