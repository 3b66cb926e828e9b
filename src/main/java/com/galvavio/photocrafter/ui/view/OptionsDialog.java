/*
 * Dialog fragment that collects a maximum width and height from two text fields and turns them
 * into positive ints. onCreateView inflates the layout and stores both fields, and getMaxWidth and
 * getMaxHeight read them on demand. Each getter falls back to 150 when its field is not yet bound
 * or holds no digits. Non-digit characters are stripped, numbers too long for an int become
 * Integer.MAX_VALUE, and zero becomes 1, so callers get a value of at least 1.
 */
package com.galvavio.photocrafter.ui.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galvavio.photocrafter.R;

/**
 * <p>Dialog for entering the maximum width and height.</p>
 *
 */
public class OptionsDialog extends DialogFragment {

    /** Constant <code>FRAGMENT_TAG="optionsDialog"</code> */
    public static final String FRAGMENT_TAG = "optionsDialog";

    /**
     * <p>Reads the maximum height from its input field.</p>
     *
     * @return a int.
     */
    public int getMaxHeight() {
        int maxHeight;
        if (heightInput != null) {
            // Keeps only digits, so "1,080 px" becomes "1080" and "-5" becomes "5"; a minus sign
            // can never produce a negative limit.
            String maxHeightStr = heightInput.getText().toString().replaceAll("\\D+","");

            if (maxHeightStr.trim().length() == 0) {
                maxHeight = DEFAULT_HEIGHT;
            } else {
                try {
                    maxHeight = Integer.parseInt(maxHeightStr);
                } catch (NumberFormatException e) {
                    // More digits than an int holds: the largest limit.
                    maxHeight = Integer.MAX_VALUE;
                }
                // Input such as "000" parses to 0 and is raised to 1.
                if (maxHeight == 0) {
                    maxHeight = 1;
                }
            }
        } else {
            // heightInput is null until onCreateView has run.
            maxHeight = DEFAULT_HEIGHT;
        }

        return maxHeight;
    }

    /**
     * <p>Reads the maximum width from its input field.</p>
     *
     * @return a int.
     */
    public int getMaxWidth() {
        int maxWidth;
        if (widthInput != null) {
            // Same parsing as getMaxHeight: "abc" strips to empty and yields 150, and "0" yields
            // 1.
            String maxWidthStr = widthInput.getText().toString().replaceAll("\\D+","");

            if (maxWidthStr.trim().length() == 0) {
                maxWidth = DEFAULT_WIDTH;
            } else {
                try {
                    maxWidth = Integer.parseInt(maxWidthStr);
                } catch (NumberFormatException e) {
                    // More digits than an int holds: the largest limit.
                    maxWidth = Integer.MAX_VALUE;
                }
                if (maxWidth == 0) {
                    maxWidth = 1;
                }
            }
        } else {
            maxWidth = DEFAULT_WIDTH;
        }

        return maxWidth;
    }

    private static final int DEFAULT_WIDTH = 150;
    private static final int DEFAULT_HEIGHT = 150;

    private EditText widthInput;
    private EditText heightInput;

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        Dialog dialog = getDialog();
        dialog.setTitle(R.string.optionsStr);
        view = inflater.inflate(R.layout.options_dialog, container);

        // The getters read these fields each time they are called, so they return whatever text is
        // current.
        widthInput = view.findViewById(R.id.maxWidth);
        heightInput = view.findViewById(R.id.maxHeight);

        return view;
    }
}
