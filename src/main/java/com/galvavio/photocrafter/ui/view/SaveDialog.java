/*
 * Dialog fragment with two buttons that hand the result to the hosting GeneratingActivity, either
 * saving it as an image or importing it, and log an analytics event for each choice. onCreateView
 * inflates the layout and wires both buttons to one shared listener.
 */
package com.galvavio.photocrafter.ui.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvavio.photocrafter.AppSingleton;
import com.galvavio.photocrafter.R;
import com.galvavio.photocrafter.ui.GeneratingActivity;

/**
 * <p>Dialog offering to save the result as a picture or import it to Minecraft.</p>
 *
 */
public class SaveDialog extends DialogFragment {
    /** Constant <code>FRAGMENT_TAG="saveDialog"</code> */
    public static final String FRAGMENT_TAG = "saveDialog";

    /**
     * One listener serves both buttons, and any id other than saveAsPictureBtn takes the import
     * branch.
     */
    private void setupButtons(View view) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.saveAsPictureBtn) {
                    AppSingleton.analyticsLog("SaveImage");
                    // The host activity must be a GeneratingActivity, or this cast throws.
                    GeneratingActivity activity =((GeneratingActivity)getActivity());
                    activity.saveImage();
                } else {
                    AppSingleton.analyticsLog("ImportToMinecraft");
                    GeneratingActivity activity =((GeneratingActivity)getActivity());
                    activity.importToMinecraft();
                    // After the import call the dialog may already be gone, and dismiss() is then
                    // skipped.
                    if (!getDialog().isShowing()) {
                        return;
                    }
                }

                dismiss();
            }
        };
        view.findViewById(R.id.saveAsPictureBtn).setOnClickListener(listener);
        view.findViewById(R.id.importToMinecraftBtn).setOnClickListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        Dialog dialog = getDialog();
        dialog.setTitle(R.string.save_dialog_title);
        // With a null root the layout is not attached here, and its root layout attributes are not
        // resolved against a parent.
        view = inflater.inflate(R.layout.save_dialog, null);

        setupButtons(view);

        return view;
    }
}
