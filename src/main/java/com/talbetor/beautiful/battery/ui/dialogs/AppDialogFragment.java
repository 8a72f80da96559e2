/*
 * Hosts an AppDialog inside a support DialogFragment and acts as its ButtonFactory, producing
 * Cancel and OK buttons. onCreateDialog copies the title and message from the arguments into the
 * builder, installs the arguments as the dialog's bundle and creates the dialog. Button taps pass
 * from AppDialog to the listener fields here and on to the host activity, which onAttach casts to
 * FragmentDialogButtonClick, together with the dialog id and the arguments bundle.
 */
package com.talbetor.beautiful.battery.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.utils.Log;

public class AppDialogFragment extends DialogFragment implements AppDialogBuilder.ButtonFactory {

    private static final String TAG = AppDialogFragment.class.getSimpleName();

    private AppDialog.Builder mBuilder;

    private FragmentDialogButtonClick mButtonListener;

    /**
     * The builder lives only in a field, not in the arguments; a fragment recreated by the system
     * builds a two-button one again, with the dialog id given under Dialogs.KEY_DIALOG_ID.
     */
    public static AppDialogFragment newInstance(AppDialog.Builder builder, final Bundle args) {
        AppDialogFragment frag = new AppDialogFragment();
        frag.setBuilder(builder);
        frag.setArguments(args);
        return frag;
    }

    public void setBuilder(AppDialog.Builder builder) {
        mBuilder = builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        String ttl = args.getString(Dialogs.KEY_DIALOG_TITLE);
        String msg = args.getString(Dialogs.KEY_DIALOG_MSG);
        if (mBuilder == null) {
            mBuilder = new AppDialog.Builder(new TwoButtonDialogBuilder(getActivity()),
                    args.getInt(Dialogs.KEY_DIALOG_ID));
        }
        // The arguments become the bundle handed back on every click, so any extra keys the caller
        // put in args reach the activity's handler.
        mBuilder.setBundle(args);
        mBuilder.setTitle(ttl);
        mBuilder.setMessage(msg);
        // Must precede create(), whose buildButtons step calls makeButton on this fragment.
        mBuilder.setButtonFactory(this);
        return mBuilder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement the interface is only logged, which leaves
        // mButtonListener null.
        try {
            mButtonListener = (FragmentDialogButtonClick) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach failed", e);
        }
        super.onAttach(activity);
    }

    @Override
    public DialogButton makeButton(AppDialogBuilder.ButtonType type) {

        DialogButton button = null;
        // NEUTRAL matches neither case and yields null, which AppDialog treats as no button.
        switch (type) {
            case NEGATIVE:
                button = new DialogButton(getString(R.string.download_theme_dialog_btn_cancel),
                        mCancelListener);
                break;
            case POSITIVE:
                button = new DialogButton(getString(R.string.download_theme_dialog_btn_ok),
                        mOkListener);
        }
        return button;
    }

    /**
     * Forwards a tap to the host with the dialog's id, so one activity can route several dialogs.
     */
    AppDialogBuilder.ButtonClickListener mCancelListener = new AppDialogBuilder.ButtonClickListener() {
        @Override
        public void onDialogButtonCLick(AppDialog dialog, Bundle bundle) {
            mButtonListener.onNegativeButtonClick(dialog.getId(), bundle);
        }
    };

    AppDialogBuilder.ButtonClickListener mOkListener = new AppDialogBuilder.ButtonClickListener() {
        @Override
        public void onDialogButtonCLick(AppDialog dialog, Bundle bundle) {
            mButtonListener.onPositiveButtonClick(dialog.getId(), bundle);
        }
    };

    public interface FragmentDialogButtonClick {

        void onNegativeButtonClick(int dialogId, Bundle bundle);

        void onPositiveButtonClick(int dialogId, Bundle bundle);

        void onOkNeutralButtonClick(int dialogId, Bundle bundle);

    }
}
