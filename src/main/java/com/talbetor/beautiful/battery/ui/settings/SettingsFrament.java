/*
 * Shows the settings screen. It inflates the settings layout, fills its ListView through a
 * SettingsAdapter with items from SettingsProvider, and passes each row click to the adapter by
 * position. The handler hooks do nothing, and each resume reports the screen to tracking.
 */
package com.talbetor.beautiful.battery.ui.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.fragments.BaseFragment;
import com.talbetor.beautiful.battery.utils.Utils;

public class SettingsFrament extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mSettingsList;
    SettingsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.settings_activity, null);

        mSettingsList = (ListView) v.findViewById(R.id.settings_main_list_view);

        // The item list is requested each time the view is created, with the host activity as
        // context.
        mAdapter = new SettingsAdapter(getActivity(), SettingsProvider.getInstance().getAsList(getActivity()));

        mSettingsList.setAdapter(mAdapter);
        mSettingsList.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added, so the click position is the same as the adapter index.
        mAdapter.performAction(position);
    }

    @Override
    public String getTitle() {
        return getStringFromBaseContext(R.string.menu_settings);
    }

	@Override
	public void handleWorkerHandlerMessage(Message msg) {

	}

	@Override
	public void handleUIHandlerMessage(Message msg) {

	}

	@Override
	public void onResume() {
		super.onResume();

        // This runs on every resume, including a return from an activity started by an
        // IntentSetting.
        Utils.trackScreen(getClass());
	}

}
