/*
 * Base for builders that each own one AppDialog and a light Roboto typeface fetched through
 * TypefaceCache; subclasses choose the layout to inflate and which button types to request from
 * the ButtonFactory. AppDialog.Builder.create() calls buildButtons, then buildLayout, then the
 * forwarding setters, which pass values straight to the dialog.
 */
package com.talbetor.beautiful.battery.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

public abstract class AppDialogBuilder {

    protected AppDialog mAppDialog;
    protected ButtonFactory mButtonFactory;
    protected Typeface mTypeface;

    public AppDialogBuilder(Context context) {
        mAppDialog = new AppDialog(context);
        mTypeface = TypefaceCache.get(context, "Roboto-Light.ttf");
    }
    
    public AppDialogBuilder(AppDialog appDialog, Context context) {
        mAppDialog = appDialog;
        mTypeface = TypefaceCache.get(context, "Roboto-Light.ttf");
    }

    public void setFactory(ButtonFactory factory) {
        mButtonFactory = factory;
    }

    public Dialog getDialog() {
        return mAppDialog;
    }

    public abstract void buildLayout();

    public void setTitle(String title) {
        mAppDialog.setTitle(title);
    }

    public void setMessage(String message) {
        mAppDialog.setMessage(message);
    }

    public void setContentFrame(View view) {
        mAppDialog.setContentFrame(view);
    }

    public void setId(int id) {
        mAppDialog.setId(id);
    }

    public void setBundle(Bundle bundle) {
        mAppDialog.setBundle(bundle);
    }

    /**
     * Must run after setFactory and before buildLayout, since subclasses ask mButtonFactory for
     * buttons and the layout step reads the resulting map.
     */
    public abstract void buildButtons();

    public interface ButtonFactory {
        DialogButton makeButton(ButtonType type);
    }

    public interface ButtonClickListener {
        void onDialogButtonCLick(AppDialog dialog, Bundle bundle);
    }

    public enum ButtonType {
        NEGATIVE, POSITIVE, NEUTRAL
    }
}
