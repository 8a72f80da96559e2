/*
 * Tutorial screen built on AppNavigationActivity. It swaps the base layout for a ViewPager filled
 * by TutorialAdapter, with an underline indicator tracking the current page.
 */
package com.talbetor.beautiful.battery.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.adapters.TutorialAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

public class TutorialActivity extends AppNavigationActivity {
	

	private ViewPager mPager;
	private UnderlinePageIndicator mLineIndicator;

	

	/**
	 * super.onCreate still builds the drawer screen, fragment and handlers; setContentView then
	 * replaces that layout with the pager layout.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_lines);
		

		mPager = (ViewPager) findViewById(R.id.pager);
		TutorialAdapter adapter = new TutorialAdapter(getSupportFragmentManager());
		mPager.setAdapter(adapter);
		
		
		mLineIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		mLineIndicator.setViewPager(mPager);
	}

	@Override
	public void handleWorkerHandlerMessage(Message msg) {
	}

	/**
	 * Both hooks are left empty, so the first-run MSG_TOGGLE_MENU from onPostCreate does nothing
	 * here.
	 */
	@Override
	public void handleUIHandlerMessage(Message msg) {
	}
	
	

}
