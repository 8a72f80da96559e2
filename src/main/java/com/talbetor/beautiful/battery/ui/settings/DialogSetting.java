/*
 * A settings row that shows a supplied Dialog when clicked. getView inflates the settings_item
 * layout and keeps its title and summary TextViews in a Holder set as the view's tag. refresh
 * later writes mTitle and mSummary into them. performAction reports the key as a click before
 * showing the dialog.
 */
package com.talbetor.beautiful.battery.ui.settings;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.utils.Utils;

public class DialogSetting extends BaseSettingsItem {

    private Dialog mDialog;

    private static final String TAG = DialogSetting.class.getSimpleName();

    public DialogSetting(String key, Dialog dialog) {
        super(key);
        mDialog = dialog;
    }

    @Override
    public View getView(LayoutInflater inflatter, Typeface typeFace) {
        // The layout is inflated with no parent, and the list view adds the row itself. The
        // typeface is set once here, not on every refresh.
        View v = inflatter.inflate(R.layout.settings_item, null, false);
        Holder holder = new Holder();
        holder.title = (TextView) v.findViewById(R.id.settings_item_title);
        holder.title.setTypeface(typeFace);
        holder.summary = (TextView) v.findViewById(R.id.settings_item_summary);
        holder.summary.setTypeface(typeFace);

        // The tag lets refresh reach both TextViews again without another lookup when the list
        // reuses this row.
        v.setTag(holder);
        return v;
    }

    @Override
    public void performAction() {
        Utils.trackClickAction(mKey);
        mDialog.show();

    }

    @Override
    public void load() {
    }

    @Override
    public void refresh(View v) {
        Holder holder = (Holder) v.getTag();
        // A view with no tag is left as it is.
        if (holder != null) {
            holder.title.setText(mTitle);
            holder.summary.setText(mSummary);
        }
    }

    private static class Holder {
        TextView title;
        TextView summary;
    }

}
