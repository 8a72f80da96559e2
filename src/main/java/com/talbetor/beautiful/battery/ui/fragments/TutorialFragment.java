/*
 * Shows one tutorial page by inflating the layout whose resource id is stored in the fragment
 * arguments and giving every TextView in it the Roboto-Light typeface.
 */
package com.talbetor.beautiful.battery.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

public class TutorialFragment extends BaseFragment {

	/**
	 * Layout resource id of the page, read again from the arguments in onCreateView.
	 */
	private int mId;

	public static Fragment newInstance(int id) {
		return new TutorialFragment(id);
	}

	/**
	 * Needed when the fragment is recreated by the system; the id then comes back with the
	 * arguments.
	 */
	public TutorialFragment() {
		super();
	}

	public TutorialFragment(int id/*Holds tutorial layout id*/) {
		super();
		mId = id;
		Bundle args = new Bundle();
		args.putInt("id", id);
		setArguments(args);
	}

	/**
	 * Walks the view tree depth-first: a ViewGroup only recurses into its children, and each
	 * TextView leaf gets the cached Roboto-Light face.
	 */
	private void applyTypeface(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int count = vg.getChildCount();
			for (int i = 0; i < count; ++i) {
				applyTypeface(vg.getChildAt(i));
			}
			return;
		}

		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.setTypeface(TypefaceCache.get(getActivity(), "Roboto-Light.ttf"));
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the id from the arguments because mId stays 0 after the system recreates the
		// fragment through the no-argument constructor.
		mId = getArguments().getInt("id");
		View root = inflater.inflate(mId, null);
		applyTypeface(root);
		return root;
	}

	@Override
	public void handleWorkerHandlerMessage(Message msg) {
	}

	@Override
	public void handleUIHandlerMessage(Message msg) {
	}

	@Override
	public String getTitle() {
		// Returns null because a tutorial page has no title.
		return null;
	}

}
