/*
 * Shows battery level, temperature and voltage history as three charts in tabs, with a list of
 * current battery info beneath them. onCreate registers as a BatteryInfo observer and starts the
 * handlers. onCreateView starts a spinner on each chart and queues three load messages on the
 * worker thread. Each load fills a ChartSeries from HistoryManager and posts it to the UI handler,
 * which sets up that chart and stops its spinner only if the fragment is still added. Battery info
 * updates refresh the list adapter on the main thread, and the observer is removed in onDestroy.
 */
package com.talbetor.beautiful.battery.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.talbetor.beautiful.battery.BatteryInfo;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.features.history.HistoryManager;
import com.talbetor.beautiful.battery.ui.adapters.BatteryInfoAdapter;
import com.talbetor.beautiful.battery.ui.widget.chart.BaseChartView;
import com.talbetor.beautiful.battery.ui.widget.chart.model.ChartBorder;
import com.talbetor.beautiful.battery.ui.widget.chart.model.ChartSeries;
import com.talbetor.beautiful.battery.ui.widget.chart.render.BatteryLevelRender;
import com.talbetor.beautiful.battery.ui.widget.chart.render.BatteryTempRender;
import com.talbetor.beautiful.battery.ui.widget.chart.render.BatteryVoltRender;
import com.talbetor.beautiful.battery.ui.widget.chart.render.ChartRender;
import com.talbetor.beautiful.battery.utils.Utils;

public class BatteryHistoryFragment extends BaseFragment 
								 implements BatteryInfo.BatteryInfoObserver {

	/**
	 * Each load code pairs with the draw code one above it: 104 loads level and 105 draws it,
	 * 106/107 are temperature, and 108/109 are voltage.
	 */
	private static final int MSG_BASE = 100;

	private static final int MSG_LOAD_LEVEL_HISTORY = MSG_BASE + 4;

	private static final int MSG_DRAW_LEVEL_HISTORY = MSG_BASE + 5;

	private static final int MSG_LOAD_TEMP_HISTORY = MSG_BASE + 6;

	private static final int MSG_DRAW_TEMP_HISTORY = MSG_BASE + 7;
	
	private static final int MSG_LOAD_VOLT_HISTORY = MSG_BASE + 8;

	private static final int MSG_DRAW_VOLT_HISTORY = MSG_BASE + 9;
	
	private BatteryInfo mBatteryInfo;

	private BaseChartView mLevelChart;

	private BaseChartView mTempChart;

	private BaseChartView mVoltChart;
	
	private ListView mHistoryList;
	
	private BatteryInfoAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBatteryInfo = BatteryInfo.getInstance();
		mBatteryInfo.registerObserver(this);
		// Must run before onCreateView, because init sends messages to mWorkerHandler.
		initHandlers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.battery_usage_page_history, null);
		init(view);
		return view;
	}

	private void init(View view) {
		// The same Drawable instance is handed to all three charts as their loading indicator.
		Drawable anim = getResources()
				.getDrawable(R.drawable.chart_progres_spiner);
		mLevelChart = (BaseChartView) view
				.findViewById(R.id.battery_usage_chart);
		mLevelChart.setIndeterminateDrawable(anim);
		mLevelChart.startLoadingAnimation();

		mTempChart = (BaseChartView) view.findViewById(R.id.battery_temp_chart);
		mTempChart.setIndeterminateDrawable(anim);
		mTempChart.startLoadingAnimation();

		mVoltChart = (BaseChartView) view.findViewById(R.id.battery_volt_chart);
		mVoltChart.setIndeterminateDrawable(anim);
		mVoltChart.startLoadingAnimation();

		// All three loads go through one worker thread, so they run one after another in this
		// order. Each posts its own draw message, so the charts can fill in one at a time.
		mWorkerHandler.sendEmptyMessage(MSG_LOAD_LEVEL_HISTORY);
		mWorkerHandler.sendEmptyMessage(MSG_LOAD_TEMP_HISTORY);
		mWorkerHandler.sendEmptyMessage(MSG_LOAD_VOLT_HISTORY);

		TabHost tabs = (TabHost) view.findViewById(R.id.tabhost);
		// The tabs are set up only when the inflated layout contains a tabhost; otherwise the
		// three charts stay as the layout places them.
		if (tabs != null) {
			// setup() is required before addTab on a TabHost that is not managed by a TabActivity.
			tabs.setup();
			addTab("Usage", R.drawable.perc_small, R.id.battery_usage_chart,
					tabs);
			addTab("Temperature", R.drawable.temp_blue_small,
					R.id.battery_temp_chart, tabs);
			addTab("Voltage", R.drawable.voltage_small,
					R.id.battery_volt_chart, tabs);
		}
		initHistoryLabelText(view);
	}

	private void addTab(String id, int darawableId, int contentId,
			TabHost host) {
		// The tag is "tab" plus the label, for example "tabUsage".
		TabHost.TabSpec spec = host.newTabSpec("tab" + id);

		// Inflated against the tab widget for its layout params, but not attached, because
		// host.addTab attaches the indicator itself.
		View tabIndicator = LayoutInflater.from(getActivity()).inflate(
				R.layout.tab_indicator_layout, host.getTabWidget(), false);

		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.tab_icon);
		icon.setImageResource(darawableId);

		spec.setIndicator(tabIndicator);
		// The content is the chart's view id, so choosing a tab shows that chart.
		spec.setContent(contentId);
		host.addTab(spec);
	}	
	
	private void initHistoryLabelText(View view) {
		mHistoryList = (ListView) view.findViewById(R.id.battery_info);
		mAdapter = new BatteryInfoAdapter(getActivity());
		mHistoryList.setAdapter(mAdapter);
	}
	
	/**
	 * Runs on the main thread when the level series arrives. The render is built from the chart's
	 * height and width as they are at that moment.
	 */
	private void initLevelTab(ChartSeries series) {
		int left = getResources().getDimensionPixelSize(
				R.dimen.battery_level_chart_border_left);
		int top = getResources().getDimensionPixelSize(
				R.dimen.battery_level_chart_border_top);
		int right = getResources().getDimensionPixelSize(
				R.dimen.battery_level_chart_border_right);
		int bottom = getResources().getDimensionPixelSize(
				R.dimen.battery_level_chart_border_bottom);
		// The border is in pixels, from dimension resources. The same border object goes to both
		// the chart and its render, so the plot area and the drawing agree.
		ChartBorder border = new ChartBorder(left, top, right, bottom);
		mLevelChart.setChartBorder(border);
		mLevelChart.setChartTitle(getString(R.string.usage_activity_level_label));
		mLevelChart.setOrdinateTitle("%");
		mLevelChart.setFontFace(mRobotoThin);
		mLevelChart.addSeries(series);
		ChartRender render = new BatteryLevelRender(getActivity(),
				mLevelChart.getHeight(), mLevelChart.getWidth(), border);
		mLevelChart.setChartRender(render);
		// Forces a redraw with the new series and render, which replaces the loading state.
		mLevelChart.invalidate();
	}

	/**
	 * Follows the same steps as initLevelTab, but uses the temperature dimensions, a temperature
	 * render, and the unit string from Utils.
	 */
	private void initTemperatureTab(ChartSeries series) {
		int left = getResources().getDimensionPixelSize(
				R.dimen.battery_temp_chart_border_left);
		int top = getResources().getDimensionPixelSize(
				R.dimen.battery_temp_chart_border_top);
		int right = getResources().getDimensionPixelSize(
				R.dimen.battery_temp_chart_border_right);
		int bottom = getResources().getDimensionPixelSize(
				R.dimen.battery_temp_chart_border_bottom);
		ChartBorder border = new ChartBorder(left, top, right, bottom);
		mTempChart.setChartBorder(border);
		mTempChart.setChartTitle(getString(R.string.usage_activity_temp_label));
		mTempChart.setOrdinateTitle(Utils.getTemperatureUnitString());
		mTempChart.setFontFace(mRobotoThin);
		mTempChart.addSeries(series);
		ChartRender render = new BatteryTempRender(getActivity(),
				mTempChart.getHeight(), mTempChart.getWidth(), border);
		mTempChart.setChartRender(render);
		mTempChart.invalidate();
	}

	/**
	 * Follows the same steps as initLevelTab, but uses the voltage dimensions, a voltage render,
	 * and "mV" as the axis title.
	 */
	private void initVoltageTab(ChartSeries series) {
		int left = getResources().getDimensionPixelSize(
				R.dimen.battery_volt_chart_border_left);
		int top = getResources().getDimensionPixelSize(
				R.dimen.battery_volt_chart_border_top);
		int right = getResources().getDimensionPixelSize(
				R.dimen.battery_volt_chart_border_right);
		int bottom = getResources().getDimensionPixelSize(
				R.dimen.battery_volt_chart_border_bottom);
		ChartBorder border = new ChartBorder(left, top, right, bottom);
		mVoltChart.setChartBorder(border);
		mVoltChart.setChartTitle(getString(R.string.usage_activity_volt_label));
		mVoltChart.setOrdinateTitle("mV");
		mVoltChart.setFontFace(mRobotoThin);
		mVoltChart.addSeries(series);
		ChartRender render = new BatteryVoltRender(getActivity(),
				mVoltChart.getHeight(), mVoltChart.getWidth(), border);
		mVoltChart.setChartRender(render);
		mVoltChart.invalidate();
	}

	@Override
	public void handleWorkerHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_LEVEL_HISTORY:
			ChartSeries lSeries = new ChartSeries();
			// The three arguments are the red, green and blue components of the series color.
			lSeries.setChartColor(102, 153, 0);
			// HistoryManager fills the series on the worker thread, so reading history never
			// blocks the main thread.
			HistoryManager.getInstance(getActivity()).fillSeriesWithLevel(lSeries);
			// The filled series travels in msg.obj to the main thread, where
			// handleUIHandlerMessage draws it.
			mUIHandler.obtainMessage(MSG_DRAW_LEVEL_HISTORY, lSeries).sendToTarget();
			break;
			
		case MSG_LOAD_TEMP_HISTORY:
			ChartSeries tSeries = new ChartSeries();
			tSeries.setChartColor(255, 136, 0);
			HistoryManager.getInstance(getActivity()).fillSeriesWithTemperature(tSeries);
			mUIHandler.obtainMessage(MSG_DRAW_TEMP_HISTORY, tSeries).sendToTarget();
			break;
			
		case MSG_LOAD_VOLT_HISTORY:
			ChartSeries vSeries = new ChartSeries();
			vSeries.setChartColor(110, 180, 240);
			HistoryManager.getInstance(getActivity()).fillSeriesWithVoltage(vSeries);
			mUIHandler.obtainMessage(MSG_DRAW_VOLT_HISTORY, vSeries).sendToTarget();
			break;

		default:
			break;
		}
	}

	@Override
	public void handleUIHandlerMessage(Message msg) {
		// If the fragment was detached before the series arrived, the result is dropped and the
		// chart is left untouched.
		boolean isAdded = isAdded();
		switch (msg.what) {
		case MSG_DRAW_LEVEL_HISTORY:
			if (isAdded) {
				initLevelTab((ChartSeries)msg.obj);
				mLevelChart.stopLoadingAnimation();
			}
			break;
			
		case MSG_DRAW_TEMP_HISTORY:
			if (isAdded) {
				initTemperatureTab((ChartSeries)msg.obj);
				mTempChart.stopLoadingAnimation();
			}
			break;
			
		case MSG_DRAW_VOLT_HISTORY:
			if (isAdded) {
				initVoltageTab((ChartSeries)msg.obj);
				mVoltChart.stopLoadingAnimation();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public String getTitle() {
		return getStringFromBaseContext(R.string.menu_usage);
	}

	@Override
	public void onBatteryInfoUpdated() {
		// Posts to the main thread so the adapter is always updated there, whichever thread
		// delivers the callback.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAdapter.update();
			}
		});
	}
	
    @Override
    public void onDestroy() {
        // The observer is unregistered before super.onDestroy quits the worker looper.
        mBatteryInfo.removeObserver(this);
        super.onDestroy();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen through Utils on every resume, not only the first one.
		Utils.trackScreen(getClass());
	}
}
