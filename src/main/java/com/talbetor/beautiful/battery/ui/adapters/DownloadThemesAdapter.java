package com.talbetor.beautiful.battery.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.features.themes.downloader.ThemeInfo;
import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists themes that can be downloaded and marks those whose package is already installed.
 */
public class DownloadThemesAdapter extends BaseAdapter {

    private ArrayList<ThemeInfo> mThemesList;
    private Context mContext;
    Typeface mTypeFace;
    Typeface mTypeFaceInstalled;
    /**
     * Installed themes from ThemeEngine, keyed by package name; read once in the constructor, so
     * later installs are not reflected here.
     */
    private Map<String, TreeMap<String, BaseTheme>> mThemes;

    private static class  ViewHolder {
        ImageView themeThumb;
        TextView themeName;
        TextView installed;
    }

    /**
     * The list must really be an ArrayList, or the cast throws ClassCastException. The adapter
     * keeps the caller's list, not a copy.
     */
    public DownloadThemesAdapter(final Context ctx, final List<ThemeInfo> skinList) {
        mContext = ctx;
        this.mThemesList = (ArrayList<ThemeInfo>) skinList;
        mTypeFace = TypefaceCache.get(ctx, "Roboto-Light.ttf");
        mTypeFaceInstalled = TypefaceCache.get(ctx, "Roboto-Regular.ttf");
        mThemes = ThemeEngine.getInstance().getThemesAsMap();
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
    public Object getItem(int position) {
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
     * Reloads the label typeface and redraws the rows. The installed-themes map is not re-read.
     */
    public void installedThemesListUpdated(){
        mTypeFaceInstalled = TypefaceCache.get(mContext, "Roboto-Regular.ttf");
        this.notifyDataSetChanged();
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
        View root = convertView;
        ViewHolder holder;
        // The holder and its typefaces are set up only when a row is first inflated; recycled rows
        // reuse them through the tag.
        if (root == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            root = vi.inflate(R.layout.themes_download_list_item, null);
            holder = new ViewHolder();
            holder.themeThumb = (ImageView) root.findViewById(R.id.theme_preview_icon);
            holder.themeName = (TextView) root.findViewById(R.id.theme_name);
            holder.themeName.setTypeface(mTypeFace);
            holder.installed = (TextView) root.findViewById(R.id.theme_installed_label);
            holder.installed.setTypeface(mTypeFaceInstalled);
            root.setTag(holder);
        } else {
            holder = (ViewHolder) root.getTag();
        }

        String url = mThemesList.get(position).getThumbUrl();

        // The thumbnail is fetched asynchronously by ImageLoader; a recycled row is pointed at the
        // new URL so it shows the new theme's image.
        ImageLoader.getInstance().displayImage(url, holder.themeThumb);

        holder.themeName.setText(mThemesList.get(position).getThemeName());

        // A theme counts as installed when its package name is a key in the installed map.
        final boolean isInsytalled = mThemes.containsKey(mThemesList.get(position).getThemePackage());
        if(isInsytalled) {
            holder.installed = (TextView) root.findViewById(R.id.theme_installed_label);
            holder.installed.setTypeface(mTypeFaceInstalled);
        }

        // The label is hidden with GONE on rows that are not installed, so a recycled row does not
        // keep an old "installed" mark.
        holder.installed.setVisibility((isInsytalled ? View.VISIBLE : View.GONE));
        return root;
    }
}
