package com.talbetor.beautiful.battery.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists installed themes and checks the one that is currently active.
 */
public class InstalledThemesAdapter extends BaseAdapter {

    private List<BaseTheme> mThemesList;
    private Context mContext;

    private Typeface mFont;


    /**
     * Copies the given list, so later changes to the caller's list do not affect the adapter.
     */
    public InstalledThemesAdapter(final Context ctx, final List<BaseTheme> skinList) {
        mContext = ctx;
        mThemesList = new ArrayList<BaseTheme>(skinList);
        mFont = TypefaceCache.get(mContext, "Roboto-Light.ttf");
    }

    /**
     * Replaces the list with a new copy from ThemeEngine, then redraws.
     */
    public void reload() {
        mThemesList = new ArrayList<BaseTheme>(ThemeEngine.getInstance().getThemesAsList());
        this.notifyDataSetChanged();
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return mThemesList.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public BaseTheme getItem(int position) {
        return mThemesList.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the layout drawable
     * resource id.
     *
     * @param position
     *            The position of the item within the adapter's data set of the item whose view we
     *            want.
     * @param convertView
     *            The old view to reuse, if possible. Note: You should check that this view is
     *            non-null and of an appropriate type before using. If it is not possible to convert
     *            this view to display the correct data, this method can create a new view.
     * @param parent
     *            The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.themes_gallery_item, null);
        }

        BaseTheme theme = mThemesList.get(position);
        ImageView img = (ImageView) view.findViewById(R.id.theme_preview_icon);
        img.setImageBitmap(theme.getPreview());

        // The current theme is read on each call, so a redraw updates the check mark after the
        // theme changes.
        final BaseTheme curThem = ThemeEngine.getInstance().getCurrentTheme();
        CheckedTextView txtView = (CheckedTextView) view.findViewById(R.id.theme_name);
        txtView.setTypeface(mFont);
        txtView.setText(theme.getThemeName());
        // Only the theme that equals the current theme is checked. Every row sets the state, so
        // recycled rows do not keep a stale check.
        txtView.setChecked(theme.equals(curThem));
        return view;
    }
}
