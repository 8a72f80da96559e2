/*
 * Extends AppDialogBuilder with layout and button steps that leave the AppDialog unchanged, so
 * only the base constructor's work applies.
 */
package com.talbetor.beautiful.battery.ui.dialogs;

import android.content.Context;

// TODO implement dialog builder
public class ThreeButtonDialogBuilder extends AppDialogBuilder {

    public ThreeButtonDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public void buildLayout() {
    }

    @Override
    public void buildButtons() {
    }
}
