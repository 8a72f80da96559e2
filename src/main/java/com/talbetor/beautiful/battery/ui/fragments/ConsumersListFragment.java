/*
 * Lists per-app battery consumption in a ListView. Each onResume schedules a delayed spinner and
 * asks the worker thread to build a new ConsumerListAdapter. The worker posts the adapter to the
 * main thread and then cancels or hides the spinner. The UI handler installs the adapter only
 * while the fragment is added. Tapping a row passes that app's package to
 * Utils.showInstalledAppDetails. The MSG_UPDATE_STATS path refreshes the current adapter in place
 * and replays the list's layout animation.
 */
package com.talbetor.beautiful.battery.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.features.usagestats.ConsumtionLoader;
import com.talbetor.beautiful.battery.ui.adapters.ConsumerListAdapter;
import com.talbetor.beautiful.battery.ui.widget.ProgressSpinner;
import com.talbetor.beautiful.battery.utils.Utils;

public class ConsumersListFragment extends BaseFragment 
								implements AdapterView.OnItemClickListener {

	/**
	 * Delay in milliseconds before the spinner is shown, as used by sendEmptyMessageDelayed.
	 */
	private static final int MESSAGE_DELAY = 150;

	private static final int MSG_BASE = 100;

	private static final int MSG_SHOW_STATS_LOADING = MSG_BASE + 0;

	private static final int MSG_HIDE_STATS_LOADING = MSG_BASE + 1;

	private static final int MSG_LOAD_STATS = MSG_BASE + 2;

	private static final int MSG_LOAD_STATS_FINISHED = MSG_BASE + 3;
	
	private static final int MSG_UPDATE_STATS = MSG_BASE + 10;
	
	private static final int MSG_UPDATE_STATS_FINISHED = MSG_BASE + 11;

	private ProgressSpinner mProgressBar;

	private ListView mConsumersListView;
	
	private ConsumerListAdapter mUsageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handlers must exist before onResume sends MSG_LOAD_STATS.
		initHandlers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.battery_usage_page_consumers,
				null);
		init(view);
		return view;
	}

	private void init(View view) {
		mProgressBar = (ProgressSpinner) view
				.findViewById(R.id.consumers_progress_bar);
		mConsumersListView = (ListView) view.findViewById(R.id.consumers_list_view);
		mConsumersListView.setOnItemClickListener(this);
	}
	
	// The spinner only appears if loading takes longer than the delay
	private void showLoadingAnim() {
		mUIHandler.sendEmptyMessageDelayed(MSG_SHOW_STATS_LOADING,
				MESSAGE_DELAY);
	}

	private void hideLoadingAnim() {
		// Removing the pending show first means a load that ends within 150 ms never shows the
		// spinner. The hide is still posted in case the spinner is already visible.
		mUIHandler.removeMessages(MSG_SHOW_STATS_LOADING);
		Message msg = mUIHandler.obtainMessage(MSG_HIDE_STATS_LOADING);
		msg.sendToTarget();
	}

	@Override
	public void handleWorkerHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_STATS: {
			// The adapter is built on the worker thread and stored in mUsageAdapter, which the UI
			// handler later reads.
			mUsageAdapter = new ConsumerListAdapter(getActivity());
			Message m = mUIHandler.obtainMessage(MSG_LOAD_STATS_FINISHED, mUsageAdapter);
			m.sendToTarget();
			// Posted after MSG_LOAD_STATS_FINISHED, so the main thread sets the adapter first and
			// hides the spinner second.
			hideLoadingAnim();
			break;
		}
		
		case MSG_UPDATE_STATS: {
			// Refreshes the existing adapter on the worker thread, which needs MSG_LOAD_STATS to
			// have run first so that mUsageAdapter is set.
			mUsageAdapter.update();
			Message m = mUIHandler.obtainMessage(MSG_UPDATE_STATS_FINISHED);
			m.sendToTarget();
			break;
		}
		}
		
	}

	@Override
	public void handleUIHandlerMessage(Message msg) {
		boolean isAdded = isAdded();
		switch (msg.what) {

		case MSG_SHOW_STATS_LOADING: {
			if (isAdded) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			break;
		}

		case MSG_HIDE_STATS_LOADING: {
			if (isAdded) {
				mProgressBar.setVisibility(View.GONE);
			}
			break;
		}
		
		case MSG_LOAD_STATS_FINISHED: {
			if (isAdded) {
				mConsumersListView.setAdapter((ListAdapter)msg.obj);
			}
			break;
		}
		
		case MSG_UPDATE_STATS_FINISHED: {
			if (isAdded) {
				// Notifies the list of the refreshed data, then replays its layout animation
				// before hiding the spinner.
				mUsageAdapter.notifyDataSetChanged();
				mConsumersListView.startLayoutAnimation();
				hideLoadingAnim();
			}
			break;
		}
		}

	}

	@Override
	public String getTitle() {
		return getStringFromBaseContext(R.string.menu_consumers);
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.trackScreen(getClass());
		showLoadingAnim();
		// Every resume builds a fresh adapter, which replaces the shown one when
		// MSG_LOAD_STATS_FINISHED arrives.
		mWorkerHandler.sendEmptyMessage(MSG_LOAD_STATS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the adapter the list is showing, which can be older than the latest one while a
		// reload is still pending.
		ConsumtionLoader.ConmsumtionInfo consumer = (ConsumtionLoader.ConmsumtionInfo) parent.getItemAtPosition(position);
		// The row item's appPackage identifies the app whose details are opened.
		Utils.showInstalledAppDetails(getActivity(), consumer.appPackage);
	}
}
