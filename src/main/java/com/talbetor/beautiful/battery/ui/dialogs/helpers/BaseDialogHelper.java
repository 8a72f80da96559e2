/*
 * Shared skeleton for the app's dialog helpers. prepare() fills the AppDialog builder with a
 * title, a bundle, an optional inflated content frame and this object as the button factory;
 * getDialog() then builds the dialog from that builder. Subclasses choose a layout in
 * getContentFrameLayout(), wire its views in initContentFrame(), and react to clicks by overriding
 * the positive and negative hooks. The builder reaches those hooks through the buttons that
 * makeButton() creates.
 */
package com.talbetor.beautiful.battery.ui.dialogs.helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog.Builder;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialogBuilder.ButtonClickListener;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialogBuilder.ButtonFactory;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialogBuilder.ButtonType;
import com.talbetor.beautiful.battery.ui.dialogs.DialogButton;

public abstract class BaseDialogHelper implements ButtonFactory {
	
	protected Context mContext;
	protected Builder mBuilder;
	
	public BaseDialogHelper(Context context, Builder builder) {
		mBuilder = builder;
		mContext = context;
	}
	
	/**
	 * Must run before getDialog(), because it stores the title, the bundle and the button factory
	 * on the builder that create() later reads.
	 */
	public void prepare(String title, Bundle bundle) {
		mBuilder.setTitle(title);
		mBuilder.setBundle(bundle);
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( 
				Context.LAYOUT_INFLATER_SERVICE);
		View contentView = null;
		
		// A non-positive id, such as the default -1, skips inflation. initContentFrame is then
		// never called and no content frame is set.
		if (getContentFrameLayout() > 0) {
			contentView = inflater.inflate(getContentFrameLayout(), null);
			this.initContentFrame(contentView);
			mBuilder.setContentFrame(contentView);
		}
		
		mBuilder.setButtonFactory(this);		
	}
	
	
	public Dialog getDialog() {
		return mBuilder.create();
	}

	protected int getContentFrameLayout() {
		return -1;
	}
	
	/**
	 * Each listener only forwards to an overridable hook, so subclasses change click behaviour by
	 * overriding the hook rather than the listener.
	 */
	ButtonClickListener mNegativeListener = new ButtonClickListener() {		
		@Override
		public void onDialogButtonCLick(AppDialog dialog, Bundle bundle) {
			onNegativeClicked(dialog, bundle);
		}

		
	};
	
	ButtonClickListener mPositiveListener = new ButtonClickListener() {		
			@Override
			public void onDialogButtonCLick(AppDialog dialog, Bundle bundle) {
				onPositiveClicked(dialog, bundle);
			}	
	};
	
	/**
	 * Empty by default, so a positive click leaves the dialog open unless the subclass dismisses
	 * it.
	 */
	protected void onPositiveClicked(AppDialog dialog, Bundle bundle) {
		
	}
	
	/**
	 * The default negative action only closes the dialog. Overrides call super to keep that.
	 */
	protected void onNegativeClicked(AppDialog dialog, Bundle bundle) {
		dialog.dismiss();
	}
	
	protected void onNeutralClicked(AppDialog dialog, Bundle bundle) {
		
	}
	
	protected String getPositiveButtonText() {
		return mContext.getString(R.string.download_theme_dialog_btn_ok);
	}
	
	protected String getNegativeButtonText() {
		return mContext.getString(R.string.download_theme_dialog_btn_cancel);
	}
	
	protected String getNeutralButtonText() {
		return null;
	}

	protected abstract void initContentFrame(View contentFrame);

	/**
	 * Pairs each button's label with the matching listener. Only NEGATIVE and POSITIVE produce a
	 * button; any other type returns null.
	 */
	@Override
	public DialogButton makeButton(ButtonType type) {
		DialogButton button = null;
		switch (type) {
			case NEGATIVE:
				button =  new DialogButton(getNegativeButtonText(), mNegativeListener);
				break;
			case POSITIVE:
				button =  new DialogButton(getPositiveButtonText(), mPositiveListener);
				break;
			default:
				break;
		}
		
		return button;
	}
}
