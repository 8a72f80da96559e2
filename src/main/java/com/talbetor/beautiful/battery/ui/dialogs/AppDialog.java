/*
 * A themed Dialog whose views are found by id once a builder has set its content view, and whose
 * buttons come from DialogButton entries kept per ButtonType. The nested Builder gathers title,
 * message, content frame, id and bundle, and create() has the AppDialogBuilder fill the button
 * map, then bind the layout, then apply those values. A tap is traced back to its ButtonType by
 * view id. It runs that button's listener with this dialog and the bundle, then dismisses the
 * dialog.
 */
package com.talbetor.beautiful.battery.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbetor.beautiful.battery.R;

import java.util.EnumMap;
import java.util.Map;

public class AppDialog extends Dialog implements View.OnClickListener {

    /**
     * EnumMap keyed by ButtonType; a factory may store null for a type, and every lookup here
     * treats that as no button.
     */
    protected Map<AppDialogBuilder.ButtonType, DialogButton> mButtons;
    protected TextView mNegativeButton;
    protected TextView mPositiveButton;
    protected TextView mNeutralButton;
    protected TextView mTitleView;
    protected TextView mMessageView;
    protected FrameLayout mContentFrameView;
    protected int mId;
    protected Bundle mBundle;

    /**
     * Ids of the bound buttons, compared in onClick; each stays -1 until its set*Button method
     * records one.
     */
    protected int mNegativeBtnId = -1;
    protected int mPositiveBtnId = -1;
    protected int mNeutralBtnId = -1;

    public AppDialog(final Context context) {
        super(context, R.style.DialogTheme);
        mButtons = new EnumMap<>(AppDialogBuilder.ButtonType.class);
    }

    public void addButton(AppDialogBuilder.ButtonType type, DialogButton btn) {
        mButtons.put(type, btn);
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Must follow setContentView, since findViewById searches the dialog's current content; the
     * title, message and button setters need the same order.
     */
    public void setContentFrameView(int id) {
        mContentFrameView = (FrameLayout) findViewById(id);
    }

    /**
     * A null view hides the frame; nothing happens if no frame has been looked up.
     */
    public void setContentFrame(View view) {
        if (mContentFrameView != null) {
            if (view != null) {
                mContentFrameView.addView(view);
            } else {
                mContentFrameView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitleView(int id, Typeface tf) {
        mTitleView = (TextView) findViewById(id);
        if(tf != null) {
            mTitleView.setTypeface(tf);
        }
    }

    public void setMessage(CharSequence message) {
        // TextUtils.isGraphic is false for text made only of whitespace, so a message of "  "
        // hides the message view just as null does.
        if (message != null && TextUtils.isGraphic(message)) {
            mMessageView.setText(message);
        } else {
            mMessageView.setVisibility(View.GONE);
        }
    }

    public void setMessageView(int id, Typeface tf) {
        mMessageView = (TextView) findViewById(id);
        if (tf != null) {
            mMessageView.setTypeface(tf);
        }
    }

    /**
     * Records the id even when the map has no NEGATIVE button; that view then keeps whatever text
     * the layout gives it and gets no click listener from here.
     */
    public void setNegativeButton(int id, Typeface tf) {
        mNegativeBtnId = id;
        final DialogButton btn = mButtons.get(AppDialogBuilder.ButtonType.NEGATIVE);
        if (btn != null) {
            mNegativeButton = (TextView) findViewById(id);
            mNegativeButton.setText(btn.getTitle());
            mNegativeButton.setTypeface(tf);
            mNegativeButton.setOnClickListener(this);
        }
    }

    public void setPositiveButton(int id, Typeface tf) {
        mPositiveBtnId = id;
        final DialogButton btn = mButtons.get(AppDialogBuilder.ButtonType.POSITIVE);
        if (btn != null) {
            mPositiveButton = (TextView) findViewById(id);
            mPositiveButton.setText(btn.getTitle());
            mPositiveButton.setTypeface(tf);
            mPositiveButton.setOnClickListener(this);
        }
    }

    /**
     * Unlike the negative and positive setters, this one binds without checking the map, so a
     * NEUTRAL entry must be added before it is called.
     */
    public void setNeutralButton(int id, Typeface tf) {
        mNeutralBtnId = id;
        mNeutralButton = (TextView) findViewById(id);
        mNeutralButton.setText(mButtons.get(AppDialogBuilder.ButtonType.NEUTRAL).getTitle());
        mNeutralButton.setTypeface(tf);
        mNeutralButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == mNegativeBtnId) {
            invokeListener(AppDialogBuilder.ButtonType.NEGATIVE);
        } else if (id == mPositiveBtnId) {
            invokeListener(AppDialogBuilder.ButtonType.POSITIVE);
        } else if (id == mNeutralBtnId) {
            invokeListener(AppDialogBuilder.ButtonType.NEUTRAL);
        }
    }

    /**
     * The dialog is dismissed in every case, whether or not the type has a button or the button
     * has a listener; the listener runs before dismissal.
     */
    private void invokeListener(AppDialogBuilder.ButtonType type) {
        final DialogButton btn = mButtons.get(type);
        if (btn != null) {
            AppDialogBuilder.ButtonClickListener callback = btn.getListener();
            if (callback != null) {
                callback.onDialogButtonCLick(this, mBundle);
            }
        }
        dismiss();
    }

    public static class Builder {

        private AppDialogBuilder mBuilder;
        private String mTitle;
        private String mMessage;
        private View mContentFrame;
        private int mId;
        private Bundle mBundle;

        public Builder(AppDialogBuilder builder, int id) {
            mId = id;
            mBuilder = builder;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setMessage(String message) {
            mMessage = message;
        }

        public void setContentFrame(View view) {
            mContentFrame = view;
        }

        public void setButtonFactory(AppDialogBuilder.ButtonFactory factory) {
            mBuilder.setFactory(factory);
        }

        public void setBundle(Bundle bundle) {
            mBundle = bundle;
        }

        /**
         * Buttons must be in the map before buildLayout binds them, and the title, message and
         * content frame setters need the views buildLayout finds; every call returns the builder's
         * one AppDialog.
         */
        public Dialog create() {
            mBuilder.buildButtons();
            mBuilder.buildLayout();

            mBuilder.setTitle(mTitle);
            mBuilder.setMessage(mMessage);
            mBuilder.setContentFrame(mContentFrame);
            mBuilder.setId(mId);
            mBuilder.setBundle(mBundle);

            return mBuilder.getDialog();
        }
    }

}
