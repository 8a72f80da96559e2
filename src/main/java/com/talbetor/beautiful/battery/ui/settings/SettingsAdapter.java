/*
 * Supplies settings items to a ListView and leaves it to each item to build and refresh its own
 * row. Rows are recycled by view type, so a reused row always comes from an item of the same kind.
 * A click runs through performAction, which does the item's action and then redraws the list so
 * the new state shows.
 */
package com.talbetor.beautiful.battery.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    Context mContext;
    List<BaseSettingsItem> mSettings;
    private Typeface mTypeface;

    private static final String TAG = SettingsAdapter.class.getSimpleName();

    public SettingsAdapter(Context context, List<BaseSettingsItem> settings) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSettings = settings;

        // One typeface is loaded here and passed to every row the items create.
        mTypeface = TypefaceCache.get(mContext, "Roboto-Light.ttf");
    }

    @Override
    public int getCount() {
        return mSettings.size();
    }

    public void performAction(int pos) {
        getItem(pos).performAction();
        // Every visible row is redrawn, so a toggled flag shows without rebuilding the adapter.
        notifyDataSetChanged();
    }

    @Override
    public BaseSettingsItem getItem(int position) {
        return mSettings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // For the items [AnalyticsSetting, DialogSetting] the types are 0 and 1. Each type must
        // stay below getViewTypeCount, which is 2.
        return mSettings.get(position) instanceof SingleChoiceSetting ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Log.d(TAG, "getView : " + position + ", " + v);
        // A row is built only when there is none to recycle. In both cases refresh then writes
        // this item's current text into it.
        if (v == null) {
            v = getItem(position).getView(mInflater, mTypeface);
        }
        getItem(position).refresh(v);
        return v;
    }

}
