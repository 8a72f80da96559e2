/*
 * A settings row that starts a stored Intent through a stored Context when clicked. Its row view
 * is built the same way as the dialog row: the settings_item layout is inflated and its two
 * TextViews are kept in a Holder tag. refresh fills those TextViews with the current title and
 * summary.
 */
package com.talbetor.beautiful.battery.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talbetor.beautiful.battery.R;

public class IntentSetting extends BaseSettingsItem {

    private Intent mIntent;
    private Context mContext;
    @SuppressWarnings("unused")
    private static final String TAG = IntentSetting.class.getSimpleName();

    public IntentSetting(String key, Intent intent, Context context) {
        super(key);
        mIntent = intent;
        mContext = context;
    }

    @Override
    public View getView(LayoutInflater inflatter, Typeface typeFace) {
        View v = inflatter.inflate(R.layout.settings_item, null, false);
        Holder holder = new Holder();
        holder.title = (TextView) v.findViewById(R.id.settings_item_title);
        holder.title.setTypeface(typeFace);
        holder.summary = (TextView) v.findViewById(R.id.settings_item_summary);
        holder.summary.setTypeface(typeFace);

        // refresh reads this tag to reach the TextViews when the list hands back a reused row.
        v.setTag(holder);
        return v;
    }

    @Override
    public void performAction() {
        // If either the context or the intent is null, the click does nothing. The intent is
        // started as given, so a context that is not an Activity needs the intent to carry
        // FLAG_ACTIVITY_NEW_TASK.
        if (mContext != null && mIntent != null) {
            mContext.startActivity(mIntent);
        }
    }

    @Override
    public void load() {
    }

    @Override
    public void refresh(View v) {
        Holder holder = (Holder) v.getTag();
        // A row with no tag is skipped instead of being filled.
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
