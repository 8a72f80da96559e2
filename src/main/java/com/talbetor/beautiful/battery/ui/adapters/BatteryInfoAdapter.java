/*
 * Shows the current battery readings as a four-row list of caption and value pairs. Rows are
 * rebuilt from the shared BatteryInfo instance at construction and on each update(), which then
 * notifies observers so that visible rows redraw. getView fills a recycled or freshly inflated
 * row, applying the light typeface to both text views.
 */
package com.talbetor.beautiful.battery.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbetor.beautiful.battery.BatteryInfo;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.utils.Utils;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

public class BatteryInfoAdapter extends BaseAdapter {
    /**
     * Rows in display order, cleared and refilled by reload, so positions stay fixed: 0 is level,
     * 1 temperature, 2 voltage and 3 power source.
     */
    List<Item> mItems = new ArrayList<Item>();

    private static class Item {
        public String caption;

        public String value;


        public Item(String cap, String val) {
            this.caption = cap;
            this.value = val;
        }
    }

    private Context mContext;
    private Typeface mTypeFace;

    public BatteryInfoAdapter(Context context) {
        mContext = context;
        mTypeFace = TypefaceCache.get(mContext, "Roboto-Light.ttf");
        // mContext must be assigned before reload runs, because reload reads its caption strings
        // through it.
        reload();
    }

    /**
     * Takes a fresh snapshot of the readings but does not notify observers, so any refresh after
     * construction has to go through update().
     */
    private void reload() {
        mItems.clear();
        BatteryInfo info = BatteryInfo.getInstance();
        String value = Utils.getFormatedLevel(info.getLevel());
        mItems.add(new Item(mContext.getString(R.string.usage_activity_level_label), value));

        value = Utils.getFormatedTemperature(info.getTemperature());
        mItems.add(new Item(mContext.getString(R.string.usage_activity_temp_label), value));

        value = Utils.getFormatedVoltage(info.getVoltage());
        mItems.add(new Item(mContext.getString(R.string.usage_activity_volt_label), value));

        value = Utils.getFormatedStatus(mContext, info.getPlugged());
        mItems.add(new Item(mContext.getString(R.string.usage_activity_power_source), value));
    }

    public void update() {
        reload();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so both TextViews are looked up again on every bind, whether the row
        // was recycled or newly inflated.
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.battery_info_list_item, null);
        }

        TextView txtView = (TextView) view.findViewById(R.id.battery_info_item_caption);
        txtView.setTypeface(mTypeFace);
        txtView.setText(getItem(position).caption);

        txtView = (TextView) view.findViewById(R.id.battery_info_item_value);
        txtView.setTypeface(mTypeFace);
        txtView.setText(getItem(position).value);
        return view;
    }
}
