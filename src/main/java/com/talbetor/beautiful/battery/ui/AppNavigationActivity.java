/*
 * Hosts the app's main screen: a navigation drawer whose list MenuHelper builds, and a content
 * frame that shows one fragment at a time. onCreate restores the last fragment or falls back to
 * ThemesFragment, sets up the drawer toggle, and starts a background HandlerThread. Messages on
 * the UI and worker handlers are passed to hook methods that subclasses can override.
 * switchContent is called by the menu, and by a widget intent in onResume; it records the new
 * fragment in mContent and posts the fragment replacement, then closes the drawer. onPostCreate
 * chooses between a first-run drawer hint, the changelog and the rate dialog, and billing calls go
 * through PremiumHelper.
 */
package com.talbetor.beautiful.battery.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog;
import com.talbetor.beautiful.battery.ui.dialogs.TwoButtonDialogBuilder;
import com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper;
import com.talbetor.beautiful.battery.ui.dialogs.helpers.RateAppDialogHelper;
import com.talbetor.beautiful.battery.ui.fragments.BaseFragment;
import com.talbetor.beautiful.battery.ui.fragments.BatteryHistoryFragment;
import com.talbetor.beautiful.battery.ui.fragments.ConsumersListFragment;
import com.talbetor.beautiful.battery.ui.fragments.ThemesFragment;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.talbetor.beautiful.battery.utils.AppIntents;
import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.Utils;
import com.talbetor.beautiful.battery.utils.billing.PremiumHelper;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;
import com.google.analytics.tracking.android.EasyTracker;

import java.lang.reflect.Field;

public class AppNavigationActivity extends ActionBarActivity {
	private static final String TAG = AppNavigationActivity.class.getSimpleName();

	/**
	 * Message code that makes handleUIHandlerMessage open or close the drawer; onPostCreate sends
	 * it once, on first run.
	 */
	private static final int MSG_TOGGLE_MENU = 1;
	
	/**
	 * UIHandler runs on the main looper and WorkerHandler on mWorkerThread; both are created in
	 * initHandlers during onCreate, so they exist by the time onPostCreate runs.
	 */
	protected UIHandler mUIHandler;
	protected WorkerHandler mWorkerHandler;
	protected HandlerThread mWorkerThread;

	protected Typeface mRobotoThin;
	protected Typeface mRobotoLight;
	protected Typeface mRobotoMedium;
	protected Typeface mRobotoRegular;
	

	/**
	 * Fragment last chosen for the content frame; switchContent updates it before the replacement
	 * runs, and it is saved and restored under the key "mContent".
	 */
	private Fragment mContent;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private View mRootView;
	private MenuHelper mMenuHelper;

	private PremiumHelper mProHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "#time onCreate() started");
		long time = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		// Devices whose resources set portrait_only are locked to portrait before any layout is
		// inflated.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}		
		// PremiumHelper is set up first because onActivityResult, startPremiumFlow and onDestroy
		// all call into it.
		mProHelper = new PremiumHelper(this);
		mProHelper.init();
		
		mRobotoThin = TypefaceCache.get(this, "Roboto-Thin.ttf");
		mRobotoLight = TypefaceCache.get(this, "Roboto-Light.ttf");
		mRobotoMedium = TypefaceCache.get(this, "Roboto-Medium.ttf");
		mRobotoRegular = TypefaceCache.get(this, "Roboto-Regular.ttf");

		setContentView(R.layout.content_frame);

		mRootView = findViewById(R.id.content_frame);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer's edge is widened before the menu list is configured; if the reflection
		// fails, the drawer keeps its default edge.
		drawerTouchSlopHack(mDrawerLayout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mMenuHelper = new MenuHelper(this);
		mMenuHelper.configure(mDrawerList);

		// A fragment saved by onSaveInstanceState is restored; if there is none, for example
		// because the saved fragment was not added yet, the themes screen is shown.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (mContent == null) {
			mContent = new ThemesFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		// The handlers must exist before onPostCreate, which may post MSG_TOGGLE_MENU to
		// mUIHandler.
		initHandlers();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.action_bar_icon);
		
		// The layout may lack a drawer_layout view, so up navigation and the toggle are set up
		// only when it exists; otherwise mDrawerToggle stays null.
		if (mDrawerLayout != null) {

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			initDrawerToogle();
		}
		Log.d(TAG, "#time onCreate() time: "+(System.currentTimeMillis() - time));
	}

	/**
	 * Switches the content frame background between transparent and white;
	 * perfromContentTransition sets it back to white on every screen switch.
	 */
	public void setRootViewTransparentEnabled(boolean enabled) {
		if (mRootView != null) {
			int i = enabled ? android.R.color.transparent : R.color.white;
			mRootView.setBackgroundResource(i);
		}
	}

	private void initDrawerToogle() {
		// Opening or closing the drawer invalidates the options menu, so the menu is rebuilt for
		// the new drawer state.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {
			public void onDrawerClosed(View view) {
				supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
			}
		};
		
		// Posted so that syncState runs after onCreate returns, matching the toggle indicator to
		// the drawer's current state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
		
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// mDrawerToggle is only created when mDrawerLayout exists, so the null check must come
		// first; when the toggle handles the home button it opens or closes the drawer and the
		// event is consumed.
		if(mDrawerLayout == null || !mDrawerToggle.onOptionsItemSelected(item)){
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Uses reflection to read the drawer's private mLeftDragger and triples its mEdgeSize, the
	 * width of the strip that starts a swipe. For example, an edge of 20 px becomes 60 px. Any
	 * failure, such as a renamed field, is logged and the drawer is left unchanged.
	 */
	private void drawerTouchSlopHack(DrawerLayout drawer) {
		if (drawer != null) {
			try {
				Field mDragger = drawer.getClass().getDeclaredField("mLeftDragger"); //$NON-NLS-1$
				mDragger.setAccessible(true);
				ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(drawer);

				Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize"); //$NON-NLS-1$
				mEdgeSize.setAccessible(true);
				int edge = mEdgeSize.getInt(draggerObj);
				mEdgeSize.setInt(draggerObj, edge * 3);
			} catch (Exception e) {
				Log.e(TAG, "drawer hack failed", e);
			}
		}

	}

	/**
	 * Maps the saved widget action to a new fragment for onResume; any other value throws
	 * IllegalStateException.
	 */
	private BaseFragment getFragmentToDisplay() {
		BaseFragment fragment;
		switch (SettingsProvider.getInstance().getWidgetAction()) {
			case SettingsProvider.WIDGET_ACTION_THEMES: {
				fragment = new ThemesFragment();
				break;
			}
			case SettingsProvider.WIDGET_ACTION_USAGE: {
				fragment = new BatteryHistoryFragment();
				break;
			}
			case SettingsProvider.WIDGET_ACTION_CONSUMERS: {
				fragment = new ConsumersListFragment();
				break;
			}
			default: {
				throw new IllegalStateException("Selected action not supported:");
			}
		}
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// mContent is always set by onCreate, so it is non-null here. A screen picked just before
		// leaving is not added yet, and only an added fragment can be saved.
		Log.d(TAG, "Save state:" + mContent.getClass().getSimpleName());
		if (mContent.isAdded()) {
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		}
	}

	/**
	 * The thread name includes the runtime class, so a subclass's thread carries the subclass
	 * name. getLooper waits until the started thread's looper is ready.
	 */
	protected void initHandlers() {
		mWorkerThread = new HandlerThread(this.getClass().getName() + ".WorkerThread"); //$NON-NLS-1$
		mWorkerThread.start();

		mWorkerHandler = new WorkerHandler(mWorkerThread.getLooper());
		mUIHandler = new UIHandler(getMainLooper());
	}

	/**
	 * Hooks for subclasses. Here the worker hook does nothing, and the UI hook handles only
	 * MSG_TOGGLE_MENU and ignores every other code.
	 */
	public void handleWorkerHandlerMessage(Message msg) {};
	public void handleUIHandlerMessage(Message msg) {
		switch (msg.what) {
			case MSG_TOGGLE_MENU: {
				toggle();
				break;
			}
		}
	};

	private void toggle() {
		if(mDrawerLayout != null && mDrawerList != null){
			if(mDrawerLayout.isDrawerOpen(mDrawerList)){
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Only one branch runs per launch. On first run the first run and the version are
		// recorded, and in portrait the drawer opens after 1000 ms. After an update the changelog
		// is shown. Otherwise the launch is counted toward the rate dialog.
		if (SettingsProvider.getInstance().isFirstRun()) {
			SettingsProvider.getInstance().firstRun();
			SettingsProvider.getInstance().updateVersion();
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				mUIHandler.sendEmptyMessageDelayed(MSG_TOGGLE_MENU, 1000);
			}
		} else if (SettingsProvider.getInstance().isNewVersion()) {
			SettingsProvider.getInstance().updateVersion();
			Utils.showChangelogDialog(this);
		} else {
			showRateDialogIfNeeded();
		}
	}
	
	private void showRateDialogIfNeeded() {
		final SettingsProvider sp = SettingsProvider.getInstance();
		// The listener is registered before the count is raised, so it can see a change notice for
		// that count. It removes itself after the first notice of any key.
		if (sp.isAppRateDialogEnabled()){
			sp.addListener(new SettingsProvider.SettingsListener() {
				@Override
				public void onSettingChanged(String key) {
					// The dialog is built only when the launch-count key changed and
					// isNeedToShowRateDialog says it is due.
					if(key.equals(SettingsProvider.KEY_APP_LAUNCH_COUNT)) {
						boolean isNeedToShow = sp.isNeedToShowRateDialog();
						if(isNeedToShow) {
							AppDialog.Builder builder = new AppDialog.Builder(new TwoButtonDialogBuilder(AppNavigationActivity.this), 0);
							BaseDialogHelper rateDialog = new RateAppDialogHelper(AppNavigationActivity.this, builder);
							rateDialog.prepare(getString(R.string.dialog_rate_title), null);
							rateDialog.getDialog().show();
						}
					}
					sp.removeListener(this);
				}
			});
			sp.increaseAppLaunchCount();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Quitting the worker looper lets its HandlerThread finish; the handler is nulled so a
		// second pass skips this block.
		if (mWorkerHandler != null) {
			mWorkerHandler.getLooper().quit();
			mWorkerHandler = null;
		}
		mProHelper.destroy();
		System.gc();
		super.onDestroy();
	}

	/**
	 * Menu taps always use the delayed, animated switch.
	 */
	public void switchContent(final BaseFragment fragment) {
		switchContent(fragment, true, true);

	}

	private void switchContent(final BaseFragment fragment, boolean withDelay, final boolean withAnim) {
		// Screens are compared by simple class name. Choosing the screen already shown, such as
		// Themes while ThemesFragment is displayed, only closes the drawer.
		if (mContent.getClass().getSimpleName().equals(fragment.getClass().getSimpleName())) {
			closeDrawer();
		} else {
			mContent = fragment;

			// A delay of 200 ms when withDelay is true, otherwise 0. The replacement is posted in
			// both cases, so it runs after closeDrawer has been called.
			int i = withDelay ? 200 : 0;
			mUIHandler.postDelayed(new Runnable() {
				public void run() {
					perfromContentTransition(fragment, withAnim);
				}
			}, i);

			closeDrawer();
		}
	}

	private void closeDrawer() {
		if (mDrawerLayout != null) {
			// The drawer is unlocked first, so closeDrawers also works on a drawer that was
			// locked.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			mDrawerLayout.closeDrawers();
		}
	}

	private void perfromContentTransition(BaseFragment fragment, boolean withAnim) {
		setRootViewTransparentEnabled(false);
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		if (withAnim) {
			tr.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		}
		tr.replace(R.id.content_frame, fragment);
		// The delayed switch may run after the state was saved, when the activity was left.
		tr.commitAllowingStateLoss();
		// The action bar title comes from the new fragment.
		getSupportActionBar().setTitle(fragment.getTitle());
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "#time onResume() started");
		long time = System.currentTimeMillis();
		super.onResume();

		// The "handled" extra is set on the intent itself. A later onResume with the same intent
		// therefore skips the widget switch, and a new intent from onNewIntent is handled once.
		Intent intent = getIntent();
		if (intent != null) {
			boolean isHandled = intent.getBooleanExtra("handled", false); //$NON-NLS-1$

			if (!isHandled) {
				String action = intent.getAction();
				if (AppIntents.WIDGET_ACTION.equals(action)) {
					switchContent(getFragmentToDisplay(), false, false);
					intent.putExtra("handled", true); //$NON-NLS-1$
				}

			}
		}
		Log.d(TAG, "#time onResume() end: "+(System.currentTimeMillis() - time));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    // setIntent replaces the stored intent, and the onResume that follows handles its widget
	    // action.
	    setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Report activity start to analytics
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The drawer is closed whenever the activity pauses, so it is shut when the user returns.
		closeDrawer();
	}

	/**
	 * Returns null when the layout has no drawer_layout view.
	 */
	public DrawerLayout getMenu() {
		return mDrawerLayout;
	}

	@Override
	protected void onActivityResult(int reqestCode, int resultCode, Intent intent) {
	    // Pass on the activity result to the helper for handling
	    if (!mProHelper.handleOnActivityResult(reqestCode, resultCode, intent)) {
	        super.onActivityResult(reqestCode, resultCode, intent);
	    }
	    else {
	        Log.d(TAG, "activity result handled by helper");
	    }
	}

	public void startPremiumFlow() {
		mProHelper.startPremiumFlow(this);
	}

	/**
	 * Runs on the main thread and hands every message to handleUIHandlerMessage, so subclasses can
	 * change the handling by overriding that method.
	 */
	protected final class UIHandler extends Handler {
		public UIHandler(Looper looper) {
			super(looper);
		}
	
		@Override
		public void handleMessage(Message msg) {
			AppNavigationActivity.this.handleUIHandlerMessage(msg);
		}
	}

	/**
	 * Runs on mWorkerThread and hands every message to handleWorkerHandlerMessage, which does
	 * nothing in this class.
	 */
	protected final class WorkerHandler extends Handler {
		public WorkerHandler(Looper looper) {
			super(looper);
		}
	
		@Override
		public void handleMessage(Message msg) {
			AppNavigationActivity.this.handleWorkerHandlerMessage(msg);
		}
	}

}
