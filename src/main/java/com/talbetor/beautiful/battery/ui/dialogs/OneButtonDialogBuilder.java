/*
 * Builds an AppDialog with only a positive button, on the one-button layout.
 */
package com.talbetor.beautiful.battery.ui.dialogs;

import android.content.Context;

import com.talbetor.beautiful.battery.R;

public class OneButtonDialogBuilder extends AppDialogBuilder {

    public OneButtonDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public void buildButtons() {
        // Without a factory nothing enters the button map, so setPositiveButton later leaves the
        // layout's button with its layout text and no click listener.
        if (mButtonFactory != null) {
            DialogButton btn = null;
            btn = mButtonFactory.makeButton(ButtonType.POSITIVE);
            mAppDialog.addButton(ButtonType.POSITIVE, btn);
        }
    }

    @Override
    public void buildLayout() {
        mAppDialog.setContentView(R.layout.dialog_layout_one_button);
        mAppDialog.setContentFrameView(R.id.dialog_content_frame);
        mAppDialog.setTitleView(R.id.dialog_title, mTypeface);
        mAppDialog.setMessageView(R.id.dialog_message, mTypeface);
        mAppDialog.setPositiveButton(R.id.dialog_positive_btn, mTypeface);
    }
}
