/*
 * Shows a static changelog layout and does no background work. Both handler callbacks are empty
 * and initHandlers is never called, so mWorkerHandler stays null and the base onDestroy skips
 * quitting a looper. The title comes from a string resource, and each resume reports the screen
 * through Utils.trackScreen.
 */
package com.talbetor.beautiful.battery.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.utils.Utils;

public class ChangelogFragment extends BaseFragment {

    @Override
    public void handleWorkerHandlerMessage(Message msg) {
    }

    @Override
    public void handleUIHandlerMessage(Message msg) {
    }

    @Override
    public String getTitle() {
        return getStringFromBaseContext(R.string.menu_chnagelog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.changelog_layout, null);
        return view;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		Utils.trackScreen(getClass());
	}

}
