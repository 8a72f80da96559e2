/*
 * Shows the changelog screen by inflating its layout when created, and has no other logic.
 */
package com.talbetor.beautiful.battery.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.talbetor.beautiful.battery.R;

public class ChangeLogActivity extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.changelog_layout_activity);
		
	}

}
