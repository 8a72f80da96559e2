/*
 * Lists the themes installed through ThemeEngine next to an animated preview and applies the theme
 * the user taps. A tap is posted as MSG_CURRENT_ITEM_CHANGED to the UI handler, where showNextView
 * applies and tracks the theme, swaps the preview in the ImageSwitcher with a slide direction
 * chosen from the previous index, and redraws the list. ThemeEngine list changes arrive as
 * MSG_RELOAD_INSTALLED_THEMES, which reloads the adapter and list and reselects the engine's
 * current theme when it differs. mPreviosIndex is shared state that both skips reapplying the
 * shown position and picks the slide direction.
 */
package com.talbetor.beautiful.battery.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.ui.adapters.InstalledThemesAdapter;
import com.talbetor.beautiful.battery.ui.widget.AnimatedImageView;
import com.talbetor.beautiful.battery.ui.widget.CrossFadeAnimationDrawable;
import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.Utils;

import java.util.List;

public class InstalledThemesFragment extends BaseFragment implements ThemeEngine.ThemesListChangeListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = InstalledThemesFragment.class.getSimpleName();

	private static final int BASE_MSG = 100;

	private static final int MSG_DELAY = 0;

	private static final int MSG_CURRENT_ITEM_CHANGED = BASE_MSG + 1;

	private static final int MSG_RELOAD_INSTALLED_THEMES = BASE_MSG + 6;

	private ImageSwitcher mThemePreviewSwitcher;

	private ThemeEngine mThemesEngine;

	private ListView mThemesListView;

	private View mBackground;

	private BaseTheme mCurrentTheme;

	private List<BaseTheme> mThemesList;

	private InstalledThemesAdapter mThemeListAdapter;

	private Animation mSlideInAnimation;

	private Animation mSlideOutAnimation;

	private Animation mSlideInRightAnimation;

	private Animation mSlideOutRightAnimation;

	/**
	 * -1 means nothing is shown yet, so the first showNextView passes the same-index check and
	 * uses the left-slide pair.
	 */
	private int mPreviosIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in);
		mSlideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out);
		mSlideInRightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in);
		mSlideOutRightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_out);
		initHandlers();
	}

	private void showNextView(int pos) {
		// Returns early for the position already shown or for an empty list; get(pos) below needs
		// at least one theme.
		if (mPreviosIndex == pos || mThemesList.size() == 0) {
			return;
		}
		// setAnimation compares pos with the old mPreviosIndex and then overwrites it, so it must
		// run before anything else reads the index.
		setAnimation(pos);
		mCurrentTheme = mThemesList.get(pos);
		CrossFadeAnimationDrawable dr = mThemesList.get(pos).getAnimatedPreview();
		ThemeEngine.getInstance().applyNewTheme(mCurrentTheme);

		Utils.trackThemeSelection(mCurrentTheme.getThemeName());

		mThemePreviewSwitcher.setImageDrawable(dr);
		// Redraws the rows after the theme change.
		mThemeListAdapter.notifyDataSetChanged();
	}

	private void setAnimation(int pos) {
		// Moving to a lower index uses the right-slide pair: from 3 to 1 slides right, while from
		// 1 to 3, or the first show from -1, slides left.
		if (pos < mPreviosIndex) {
			mThemePreviewSwitcher.setInAnimation(mSlideInRightAnimation);
			mThemePreviewSwitcher.setOutAnimation(mSlideOutRightAnimation);
		} else {
			mThemePreviewSwitcher.setInAnimation(mSlideInAnimation);
			mThemePreviewSwitcher.setOutAnimation(mSlideOutAnimation);
		}
		mPreviosIndex = pos;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "#time onCreateView() started");
		// Measures how long inflation and init take, for the debug log.
		long time = System.currentTimeMillis();
		View view = inflater.inflate(R.layout.themes_gallery_page_installed, null);
		init(view);
		Log.d(TAG, "#time onCreateView() end: " + (System.currentTimeMillis() - time));
		return view;
	}

	private void init(View view) {
		mThemesEngine = ThemeEngine.getInstance();
		mThemesEngine.addThemesListChangeListener(this);
		mThemePreviewSwitcher = (ImageSwitcher) view.findViewById(R.id.page_switcher);
		mThemePreviewSwitcher.setFactory(mThemePreviewFactory);

		mThemesListView = (ListView) view.findViewById(R.id.installed_themes_list);
		mThemesList = mThemesEngine.getThemesAsList();
		mThemeListAdapter = new InstalledThemesAdapter(getActivity(), mThemesList);
		mThemesListView.setAdapter(mThemeListAdapter);
		mThemesListView.setOnItemClickListener(this);

		mBackground = view.findViewById(R.id.gallery_rewiew_back_panel);
		// selectCurrentTheme also applies and previews the theme through showNextView, so the
		// switcher, list and adapter above must already be set up.
		int pos = selectCurrentTheme();
		mThemesListView.setSelection(pos);
	}

	private int selectCurrentTheme() {
		// Falls back to index 0 when the engine's current theme is not in the list; currentTheme
		// must be non-null because equals is called on it.
		int index = 0;
		BaseTheme currentTheme = ThemeEngine.getInstance().getCurrentTheme();
		for (int i = 0; i < mThemesList.size(); ++i) {
			if (currentTheme.equals(mThemesList.get(i))) {
				index = i;
				break;
			}
		}
		showNextView(index);
		return index;
	}

	@Override
	public void onDestroy() {
		mThemesEngine.removeThemesListChangeListener(this);
		super.onDestroy();
	}

	@Override
	public String getTitle() {
		return getStringFromBaseContext(R.string.menu_themes);
	}

	@Override
	public void handleWorkerHandlerMessage(Message msg) {
	}

	@Override
	public void handleUIHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_CURRENT_ITEM_CHANGED:
			showNextView(msg.arg1);
			break;
		case MSG_RELOAD_INSTALLED_THEMES:
			// After reloading, mPreviosIndex is reset so showNextView does not skip a reselected
			// position whose index matches the old one.
			mThemeListAdapter.reload();
			mThemesList = mThemesEngine.getThemesAsList();
			mPreviosIndex = -1;
			validateCurrentTheme();
			break;
		default:
			break;
		}
	}

	private void validateCurrentTheme() {
		BaseTheme trueCurrentTheme = ThemeEngine.getInstance().getCurrentTheme();
		// A null mCurrentTheme, such as after an empty list, skips reselection; otherwise the list
		// is reselected only when the engine's theme has changed.
		if (mCurrentTheme != null && !mCurrentTheme.equals(trueCurrentTheme)) {
			selectCurrentTheme();
		}
	}

	private final ViewSwitcher.ViewFactory mThemePreviewFactory = new ViewSwitcher.ViewFactory() {

		// Preview box size in dp, turned into pixels by Utils.dip2pix for the current device.
		private static final int WIDGET_WIDTH_IN_DIP = 146;
		private static final int WIDGET_HEIGHT_IN_DIP = 72;

		@Override
		public View makeView() {
			// ImageSwitcher calls this for each of its two children; each is a centred, fixed-size
			// AnimatedImageView that scales the preview to fit inside the box.
			AnimatedImageView img = new AnimatedImageView(getActivity());
			int w = Utils.dip2pix(WIDGET_WIDTH_IN_DIP, getActivity());
			int h = Utils.dip2pix(WIDGET_HEIGHT_IN_DIP, getActivity());
			android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
			params.gravity = Gravity.CENTER;
			img.setLayoutParams(params);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return img;
		}
	};

	@Override
	public void onThemeListChange() {
		mUIHandler.obtainMessage(MSG_RELOAD_INSTALLED_THEMES).sendToTarget();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any queued item change is dropped first, so only the last tap queued before the handler
		// runs is applied, even with MSG_DELAY at 0.
		Message message = mUIHandler.obtainMessage(MSG_CURRENT_ITEM_CHANGED, position, 0);
		mUIHandler.removeMessages(MSG_CURRENT_ITEM_CHANGED);
		mUIHandler.sendMessageDelayed(message, MSG_DELAY);
	}

	@Override
	public void onResume() {
		super.onResume();
		getAppActivity().setRootViewTransparentEnabled(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mThemesEngine.removeThemesListChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
