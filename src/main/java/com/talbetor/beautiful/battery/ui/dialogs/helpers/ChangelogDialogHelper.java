/*
 * Shows the changelog in a dialog. It supplies the changelog layout, which the base inflates as
 * the content frame, and closes the dialog on the positive button. The negative button keeps the
 * base dismiss.
 */
package com.talbetor.beautiful.battery.ui.dialogs.helpers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog.Builder;

import it.gmariotti.changelibs.library.view.ChangeLogListView;

public class ChangelogDialogHelper extends BaseDialogHelper {

	public ChangelogDialogHelper(Context context, Builder builder) {
		super(context, builder);
	}

	
	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#onPositiveClicked(com.talbetor.beautiful.battery.ui.dialogs.AppDialog, android.os.Bundle)
	 */
	@Override
	protected void onPositiveClicked(AppDialog dialog, Bundle bundle) {
		// Overrides the empty base hook so that the positive button closes the dialog.
		dialog.dismiss();
	}
	
	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#getContentFrameLayout()
	 */
	@Override
	protected int getContentFrameLayout() {
		// Returning a positive id makes the base prepare() inflate this layout and call
		// initContentFrame with it.
		return R.layout.changelog_layout;
	}

	/* (non-Javadoc)
	 * @see com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper#initContentFrame(android.view.View)
	 */
	@Override
	protected void initContentFrame(View contentFrame) {
		ChangeLogListView view = (ChangeLogListView) contentFrame.findViewById(R.id.view);
	}
}
