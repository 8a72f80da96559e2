/*
 * Holds the label shown on a dialog button and the listener AppDialog runs, before dismissing,
 * when that button is tapped.
 */
package com.talbetor.beautiful.battery.ui.dialogs;

public class DialogButton {

    private String mTitle;
    private AppDialogBuilder.ButtonClickListener mListener;

    public DialogButton(String title, AppDialogBuilder.ButtonClickListener listener) {
        mTitle = title;
        mListener = listener;
    }

    public String getTitle() {
        return mTitle;
    }

    public AppDialogBuilder.ButtonClickListener getListener() {
        return mListener;
    }
}
