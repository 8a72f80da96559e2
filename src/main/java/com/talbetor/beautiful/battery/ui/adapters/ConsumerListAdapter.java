/*
 * Lists per-app battery consumption entries produced by ConsumtionLoader, sorted so that the
 * largest usage share comes first. Both the constructor and update() load the entries and then
 * sort them. update() swaps in the new list without notifying observers, while clear() empties the
 * list and does notify. Each row shows the entry's icon, its name and its usage as a percentage
 * with two decimals.
 */
package com.talbetor.beautiful.battery.ui.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.features.usagestats.ConsumtionLoader;
import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConsumerListAdapter extends BaseAdapter {
    private static final String TAG = ConsumerListAdapter.class.getSimpleName();
    Context mContext;
    List<ConsumtionLoader.ConmsumtionInfo> mData;
    ConsumtionLoader mLoader;
    Drawable mDefaultIcon;
    private PackageManager mPkgManager;
    Typeface mTypeFace;

    private static final double MIN_USAGE = 0.1;

    class ItemComporator implements Comparator<ConsumtionLoader.ConmsumtionInfo> {

        @Override
        public int compare(ConsumtionLoader.ConmsumtionInfo object1,
                           ConsumtionLoader.ConmsumtionInfo object2) {
            // Orders entries by usage, largest first. For usages 3.5 and 1.2 it returns -1, so 3.5
            // sorts ahead. Equal values return 0 and keep their relative order, because
            // Collections.sort is stable.
            return (object1.usage == object2.usage ? 0 : (object1.usage < object2.usage ? 1 : -1));
        }
    }

    public ConsumerListAdapter(Context context) {
        mContext = context;
        mLoader = new ConsumtionLoader(context);
        mData = mLoader.load();
        mTypeFace = TypefaceCache.get(context, "Roboto-Light.ttf");
        mPkgManager = mContext.getPackageManager();
        mDefaultIcon = mPkgManager.getDefaultActivityIcon();
        // The sort reorders the loaded list in place, so the loader must return a modifiable list.
        Collections.sort(mData, new ItemComporator());
    }

    /**
     * Reloads and re-sorts the entries but leaves notifyDataSetChanged to the caller, so a bound
     * list shows the new data only after the caller notifies.
     */
    public void update() {
        Log.d(TAG, "Update Started");
        mData.clear();
        mData = mLoader.load();
        Collections.sort(mData, new ItemComporator());
        Log.d(TAG, "Update Finished");
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ConsumtionLoader.ConmsumtionInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clear() {
        // A null list is skipped. After clearing, getCount returns 0 until the next update.
        if(mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.consumers_list_item, null);
        }

        ImageView img = (ImageView) view.findViewById(R.id.package_icon);
        img.setImageDrawable(mData.get(position).icon);

        TextView uid = (TextView) view.findViewById(R.id.package_name);
        uid.setText(String.valueOf(mData.get(position).name));
        uid.setTypeface(mTypeFace);

        TextView time = (TextView) view.findViewById(R.id.usage_time);
        // Usage is printed as a percentage with two decimals, so 7.5 becomes "7.50%" in a locale
        // that uses a dot. The %% produces the literal percent sign.
        time.setText(String.format("%.2f%%", mData.get(position).usage));
        time.setTypeface(mTypeFace);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
