/*
 * Handles the premium upgrade prompt. A positive click starts the premium flow on the given
 * navigation activity, records the acceptance and closes the dialog. A negative click records the
 * refusal and leaves closing to the base helper. The class keeps the base default of no content
 * layout, so the base never inflates a frame and never calls initContentFrame here.
 */
package com.talbetor.beautiful.battery.ui.dialogs.helpers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talbetor.beautiful.battery.ui.AppNavigationActivity;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog;
import com.talbetor.beautiful.battery.utils.Utils;

public class AskForPremiumDialogHelper extends BaseDialogHelper {
    /**
     * May be null. Both click handlers check it, and when it is null neither the premium flow nor
     * tracking runs.
     */
    private AppNavigationActivity mActivity;

    public AskForPremiumDialogHelper(Context context, AppDialog.Builder builder, AppNavigationActivity activity) {
        super(context, builder);
        mActivity = activity;
    }

    /* (non-Javadoc)
     * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#initContentFrame(android.view.View)
     */
    @Override
    protected void initContentFrame(View contentFrame) {
        // nothing special to do
    }

    /* (non-Javadoc)
     * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#onPositiveClicked(com.talbetor.beautiful.battery.ui.dialogs.AppDialog, android.os.Bundle)
     */
    @Override
    protected void onPositiveClicked(AppDialog dialog, Bundle args) {
        if (mActivity != null) {
            mActivity.startPremiumFlow();
            Utils.trackPremiumDialogAction(true);
        }
        // Runs outside the null check, so a positive click closes the dialog even when there is no
        // activity.
        dialog.dismiss();
    }

    /* (non-Javadoc)
     * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#onNegativeClicked(com.talbetor.beautiful.battery.ui.dialogs.AppDialog, android.os.Bundle)
     */
    @Override
    protected void onNegativeClicked(AppDialog dialog, Bundle args) {
        // Only the tracking depends on the activity. The base call below dismisses the dialog in
        // either case.
        if (mActivity != null)
            Utils.trackPremiumDialogAction(false);
        super.onNegativeClicked(dialog, args);
    }
}
