/*
 * Shows the list of themes fetched by ThemesDownloader and lets the user open a theme's store page
 * or uninstall a theme that is already installed. Building the view posts MSG_THEME_DOWNLOAD_TASK
 * to the worker handler, and handling that message calls downloadThemesList. The download listener
 * passes start, finish and error back as messages to the UI handler, which toggles the spinner,
 * error text and refresh button and installs the list adapter. The refresh button posts the same
 * worker message again, and installed-theme changes from ThemeEngine are pushed into the existing
 * adapter on the UI thread.
 */
package com.talbetor.beautiful.battery.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.features.themes.downloader.ThemeInfo;
import com.talbetor.beautiful.battery.features.themes.downloader.ThemesDownloader;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.ui.adapters.DownloadThemesAdapter;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog;
import com.talbetor.beautiful.battery.ui.dialogs.TwoButtonDialogBuilder;
import com.talbetor.beautiful.battery.ui.dialogs.helpers.AskForPremiumDialogHelper;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.talbetor.beautiful.battery.ui.widget.ProgressSpinner;
import com.talbetor.beautiful.battery.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DownloadThemesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		ThemeEngine.ThemesListChangeListener, AdapterView.OnItemLongClickListener {

	/**
	 * The worker handler and the UI handler both switch on msg.what, so the download code and the
	 * three UI codes built from this base must stay distinct.
	 */
	private static final int BASE_MSG = 100;

	private static final int MSG_THEME_DOWNLOAD_TASK = BASE_MSG + 2;

	private static final int MSG_THEMES_LIST_LOADING_FINISHED = BASE_MSG + 3;

	private static final int MSG_THEMES_LIST_LOADING_STARTED = BASE_MSG + 4;

	private static final int MSG_THEMES_LIST_LOADING_ERROR = BASE_MSG + 5;

	private TextView mDownloadErrorText;

	private TextView mDownloadRefreshBtn;

	private ListView mDownloadList;

	private ProgressSpinner mProgressBar;

	private LayoutAnimationController mDownloadListAnimController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each row fades in over 50 ms while sliding down from one row-height above its place (Y
		// from -1.0 to 0.0 of its own height) over 100 ms; passing true makes both parts share one
		// interpolator.
		AnimationSet set = new AnimationSet(true);

		Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(50);
		set.addAnimation(alphaAnimation);

		Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(100);
		set.addAnimation(translateAnimation);

		// A delay of 0.5 starts each row half the set's duration after the one before it, so with
		// the 100 ms set the third row starts about 100 ms after the first.
		mDownloadListAnimController = new LayoutAnimationController(set, 0.5f);
		// initHandlers runs here, before onCreateView, because init posts to mWorkerHandler.
		initHandlers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.themes_gallery_page_download, null);
		init(view);
		return view;
	}

	private void init(View view) {
		mDownloadErrorText = (TextView) view.findViewById(R.id.theme_download_error_text);
		mDownloadErrorText.setTypeface(mRobotoLight);

		mDownloadRefreshBtn = (TextView) view.findViewById(R.id.theme_download_refresh_button);
		mDownloadRefreshBtn.setTypeface(mRobotoLight);
		mDownloadRefreshBtn.setOnClickListener(this);

		mProgressBar = (ProgressSpinner) view.findViewById(R.id.themes_progress_bar);

		mDownloadList = (ListView) view.findViewById(R.id.themes_download_list_view);
		mDownloadList.setOnItemClickListener(this);
		mDownloadList.setLayoutAnimation(mDownloadListAnimController);
		// The spinner is shown at once instead of waiting for the STARTED message to come back
		// through the UI handler.
		mWorkerHandler.obtainMessage(MSG_THEME_DOWNLOAD_TASK).sendToTarget();
		mProgressBar.setVisibility(View.VISIBLE);
		// Registered with each new view and removed in onDestroyView, so the listener is active
		// only while a view exists.
		ThemeEngine.getInstance().addThemesListChangeListener(this);
	}

	@Override
	public void handleWorkerHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_THEME_DOWNLOAD_TASK:
			// Results come back through mThemesListListener, which only forwards them to the UI
			// handler.
			ThemesDownloader.getInstance().downloadThemesList(mThemesListListener);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ThemeEngine.getInstance().removeThemesListChangeListener(this);
	}

	@Override
	public void handleUIHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_THEMES_LIST_LOADING_FINISHED:
			mProgressBar.setVisibility(View.GONE);
			// A null list keeps whatever adapter was set before; the long-click listener is
			// attached only once an adapter exists, since onItemLongClick reads items from it.
			if (msg.obj != null) {
				DownloadThemesAdapter adapter = new DownloadThemesAdapter(getActivity(), (List<ThemeInfo>) msg.obj);
				mDownloadList.setAdapter(adapter);
				mDownloadList.setOnItemLongClickListener(this);
			}
			break;
		case MSG_THEMES_LIST_LOADING_STARTED:
			mProgressBar.setVisibility(View.VISIBLE);
			mDownloadErrorText.setVisibility(View.GONE);
			mDownloadRefreshBtn.setVisibility(View.GONE);
			break;
		case MSG_THEMES_LIST_LOADING_ERROR:
			mProgressBar.setVisibility(View.GONE);
			mDownloadErrorText.setVisibility(View.VISIBLE);
			mDownloadRefreshBtn.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.themes_gallery_page_download);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.theme_download_refresh_button:
			// hasMessages only sees messages still queued, so repeated taps do not stack more
			// download requests while one is waiting.
			if (!mWorkerHandler.hasMessages(MSG_THEME_DOWNLOAD_TASK))
				mWorkerHandler.obtainMessage(MSG_THEME_DOWNLOAD_TASK).sendToTarget();
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ThemeInfo info = (ThemeInfo) mDownloadList.getAdapter().getItem(position);
		// Only themes ThemeEngine knows by package name can be removed; returning false for others
		// leaves the long press unconsumed.
		boolean rv = ThemeEngine.getInstance().getThemesAsMap().containsKey(info.getThemePackage());
		if (rv) {
			deleteTheme(info.getThemePackage());
		}
		return rv;

	}

	private void deleteTheme(String theme) {
		// The app's own package holds the built-in theme and is refused with a toast; any other
		// package goes to the system uninstall screen through ACTION_DELETE with a package: URI.
		if (theme.equals(getActivity().getPackageName())) {
			Toast.makeText(getActivity(), "You can not delete a built-in theme", Toast.LENGTH_SHORT).show();
		} else {
			Uri uri = Uri.fromParts("package", theme, null);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, uri);
			startActivity(uninstallIntent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.themes_download_list_view:
			openThemePlayStore((ThemeInfo) mDownloadList.getAdapter().getItem(position));
			break;
		}
	}

	private void askForPremium() {
		// The dialog gets its message here, and AskForPremiumDialogHelper sets the title and
		// prepares it before it is shown.
		AppDialog.Builder builder = new AppDialog.Builder(new TwoButtonDialogBuilder(getActivity()), 0);
		builder.setMessage(getStringFromBaseContext(R.string.dialog_premium_msg));
		AskForPremiumDialogHelper helper = new AskForPremiumDialogHelper(getActivity(), builder, getAppActivity());
		helper.prepare(getStringFromBaseContext(R.string.dialog_premium_title), null);
		helper.getDialog().show();
	}

	private void openThemePlayStore(ThemeInfo theme) {
		if (!SettingsProvider.getInstance().isPremium()) {
			Utils.trackPremiumThemeSelection(theme.getThemeName());
			askForPremium();
		} else {
			String url = "market://details?id=" + theme.getThemePackage();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	public void onThemeListChange() {
		// runOnUiThread moves the adapter refresh onto the UI thread whatever thread ThemeEngine
		// calls from; a null adapter means the list has not loaded yet.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DownloadThemesAdapter adapter = (DownloadThemesAdapter) mDownloadList.getAdapter();
				if (adapter != null) {
					adapter.installedThemesListUpdated();
				}
			}
		});
	}

	/**
	 * The callbacks only post messages, so every view change happens in handleUIHandlerMessage.
	 */
	ThemesDownloader.ThemesListLoadListener mThemesListListener = new ThemesDownloader.ThemesListLoadListener() {

		@Override
		public void onThemesListLoadStarted() {
			mUIHandler.obtainMessage(MSG_THEMES_LIST_LOADING_STARTED).sendToTarget();
		}

		@Override
		public void onThemesListLoadFinished(ArrayList<ThemeInfo> themes) {
			mUIHandler.obtainMessage(MSG_THEMES_LIST_LOADING_FINISHED, themes).sendToTarget();
		}

		@Override
		public void onThemesListLoadError() {
			mUIHandler.obtainMessage(MSG_THEMES_LIST_LOADING_ERROR).sendToTarget();
		}
	};

}
