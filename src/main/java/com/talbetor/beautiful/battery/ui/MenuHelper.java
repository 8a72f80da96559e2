/*
 * Builds the navigation drawer's list and turns taps on it into actions for AppNavigationActivity.
 * configure must be called with the ListView before any tap. It fills a MenuAdapter with seven
 * entries from createMenuList and registers this object as the click listener. Each entry's string
 * resource id is both its title source and the key that onItemClick switches on. Most taps create
 * a fragment that is passed to switchContent, while the rate and feedback entries act directly and
 * return.
 */
package com.talbetor.beautiful.battery.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.fragments.BaseFragment;
import com.talbetor.beautiful.battery.ui.fragments.BatteryHistoryFragment;
import com.talbetor.beautiful.battery.ui.fragments.ChangelogFragment;
import com.talbetor.beautiful.battery.ui.fragments.ConsumersListFragment;
import com.talbetor.beautiful.battery.ui.fragments.ThemesFragment;
import com.talbetor.beautiful.battery.ui.settings.SettingsFrament;
import com.talbetor.beautiful.battery.utils.AppIntents;
import com.talbetor.beautiful.battery.utils.Utils;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

public class MenuHelper implements AdapterView.OnItemClickListener {

	private ListView mMenu;
	private AppNavigationActivity mActivity;
	
	public MenuHelper(AppNavigationActivity activity){
		mActivity = activity;
	}
	
	public void configure(ListView lv) {
		mMenu = lv;
		MenuAdapter adapter = new MenuAdapter(mActivity, R.layout.menu_item, createMenuList());
		mMenu.setAdapter(adapter);
		mMenu.setOnItemClickListener(this);
	}

	/**
	 * List order is the row order. The string id also serves as the entry's id, so a new entry
	 * needs a matching case in onItemClick.
	 */
	private List<MenuItem> createMenuList() {
		Resources res = mActivity.getResources();
		List<MenuItem> list = new ArrayList<MenuItem>();
		list.add(new MenuItem(R.string.menu_themes, R.drawable.ic_menu_themes, res));
		list.add(new MenuItem(R.string.menu_usage, R.drawable.ic_menu_stat, res));
		list.add(new MenuItem(R.string.menu_consumers, R.drawable.ic_menu_consumers, res));
		list.add(new MenuItem(R.string.menu_settings, R.drawable.ic_menu_settings, res));
		list.add(new MenuItem(R.string.menu_chnagelog, R.drawable.ic_menu_changelog, res));
		list.add(new MenuItem(R.string.menu_rate_app, R.drawable.ic_menu_rate, res));
		list.add(new MenuItem(R.string.menu_feedback, R.drawable.ic_menu_feedback, res));
		return list;
	}

	private void switchFragment(BaseFragment fragment) {
		mActivity.switchContent(fragment);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The item is read back from the adapter by position. An id with no case leaves fr null,
		// and the tap then does nothing.
		MenuItem item = (MenuItem) mMenu.getAdapter().getItem(pos);
		BaseFragment fr = null;
		switch (item.getId()) {
			case R.string.menu_themes: {
				fr = new ThemesFragment();
				break;
			}
			case R.string.menu_usage: {
				fr = new BatteryHistoryFragment();
				break;
			}
			case R.string.menu_consumers: {
				fr = new ConsumersListFragment();
				break;
			}
			case R.string.menu_settings: {
				fr = new SettingsFrament();
				break;
			}
			// The rate and feedback cases return early, so no fragment switch follows.
			case R.string.menu_rate_app: {
				Utils.rateApp(mActivity);
				return;
			}
			case R.string.menu_chnagelog: {
				fr = new ChangelogFragment();
				break;
			}
			case R.string.menu_feedback: {
				sendFeedbackEmail();
				return;
			}
		}
		if (fr != null) {
			switchFragment(fr);
		}
	}

	private void sendFeedbackEmail() {
		// Any exception while tracking or starting the feedback intent, such as no app being able
		// to handle it, shows a short toast instead of crashing.
		try {
			Utils.trackClickAction("send_feedback");
			mActivity.startActivity(AppIntents.getFeedbackIntent());
		} catch (Exception e) {
			Toast.makeText(mActivity, "No email", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Row data for the menu. The title and icon are resolved once from resources in the
	 * constructor, and toString returns the title.
	 */
	private class MenuItem {
		
		private int mId;
		private String mTitle;
		private Drawable mIcon;
		
		public MenuItem(int id, int icon, Resources res){
			mId = id;
			mTitle = res.getString(mId);
			mIcon = res.getDrawable(icon);
		}
		
		public int getId(){
			return mId;
		}
		
		public Drawable getIcon(){
			return mIcon;
		}
		@Override
		public String toString() {
			return mTitle;
		}
		
	}

	private class MenuAdapter extends ArrayAdapter<MenuItem> {
		
		/**
		 * Loaded once per adapter through the outer activity, so every row shares one typeface.
		 */
		private Typeface mTypeface = TypefaceCache.get(mActivity, "Roboto-Light.ttf");

		public MenuAdapter(Context context, int resource, List<MenuItem> objects) {
			super(context, resource, objects);
		}

		/**
		 * Reuses convertView when the list offers one and inflates menu_item otherwise. It then
		 * sets the icon, title and typeface for the position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = View.inflate(getContext(), R.layout.menu_item, null);
			}
			ImageView icon = (ImageView) view.findViewById(R.id.menu_item_icon);
			icon.setImageDrawable(getItem(position).getIcon());
			
			TextView text = (TextView) view.findViewById(R.id.menu_item_text);
			text.setText(getItem(position).toString());
			text.setTypeface(mTypeface);
			return view;
		}
	}

}
