/*
 * Builds an AppDialog with negative and positive buttons on the two-button layout.
 */
package com.talbetor.beautiful.battery.ui.dialogs;

import android.content.Context;

import com.talbetor.beautiful.battery.R;

public class TwoButtonDialogBuilder extends AppDialogBuilder {

    public TwoButtonDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public void buildButtons() {
        // Each type is requested separately; a null from the factory still enters the map and
        // makes the matching set*Button call skip wiring that view.
        if (mButtonFactory != null) {
            DialogButton btn = null;
            btn = mButtonFactory.makeButton(ButtonType.NEGATIVE);
            mAppDialog.addButton(ButtonType.NEGATIVE, btn);

            btn = mButtonFactory.makeButton(ButtonType.POSITIVE);
            mAppDialog.addButton(ButtonType.POSITIVE, btn);
        }
    }

    @Override
    public void buildLayout() {
        // setContentView comes first because every following step finds its view by id in that
        // layout.
        mAppDialog.setContentView(R.layout.dialog_layout_two_button);
        mAppDialog.setContentFrameView(R.id.dialog_content_frame);
        mAppDialog.setTitleView(R.id.dialog_title, mTypeface);
        mAppDialog.setMessageView(R.id.dialog_message, mTypeface);
        mAppDialog.setNegativeButton(R.id.dialog_negative_btn, mTypeface);
        mAppDialog.setPositiveButton(R.id.dialog_positive_btn, mTypeface);
    }
}
