package com.galvavio.photocrafter.ui.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galvavio.photocrafter.R;

/**
 * <p>Dialog fragment showing a horizontal progress bar.</p>
 *
 */
public class ProgressDialog extends DialogFragment {
    /** Constant <code>FRAGMENT_TAG="ProgressDialogFragment"</code> */
    public static final String FRAGMENT_TAG = "ProgressDialogFragment";
    private static final String ARG_MAX = "max";
    /**
     * Null until onCreateDialog runs, so progress set before then is dropped.
     */
    private android.app.ProgressDialog progressDialog;

    private Callback callback;

    /**
     * <p>Creates a dialog with the given maximum progress.</p>
     *
     * @param max a int.
     * @return a {@link com.galvavio.photocrafter.ui.view.ProgressDialog} object.
     */
    public static ProgressDialog newInstance(int max) {
        // Use this factory, because onCreateDialog reads the maximum from the arguments it stores.
        ProgressDialog progressDialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MAX, max);
        progressDialog.setArguments(args);

        return progressDialog;
    }

    /**
     * <p>Sets the progress shown by the dialog, if it exists.</p>
     *
     * @param progress a int.
     */
    public void setProgress(int progress) {
        // Values are passed through unchanged; the platform dialog handles values outside 0 to
        // max.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * <p>Setter for the field <code>callback</code>.</p>
     *
     * @param callback a {@link com.galvavio.photocrafter.ui.view.ProgressDialog.Callback} object.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    /** {@inheritDoc} */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the user cancels, for example with the back key, since taps outside the dialog
        // do not cancel it.
        super.onCancel(dialog);

        // The callback is optional, so cancelling with none set only closes the dialog.
        if (callback != null) {
            callback.cancel();
        }
    }

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new android.app.ProgressDialog(getActivity(), getTheme());

        String dialogMessage = getResources().getString(R.string.generatingDialogMessage);

        progressDialog.setCanceledOnTouchOutside(false);
        // An empty string resource leaves the dialog with no message.
        if (!dialogMessage.isEmpty()) {
            progressDialog.setMessage(dialogMessage);
        }
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        // Throws if the fragment was created without arguments from newInstance.
        progressDialog.setMax(this.getArguments().getInt(ARG_MAX));

        return progressDialog;
    }

    /**
     * <p>Notified when the dialog is cancelled.</p>
     *
     */
    public static interface Callback {
        void cancel();
    }
}
