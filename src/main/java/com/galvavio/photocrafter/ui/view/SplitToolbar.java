/*
 * Toolbar that stretches its action menu to full width. The constructors only pass through to
 * Toolbar, and addView sets an ActionMenuView child's width to MATCH_PARENT before adding it.
 */
package com.galvavio.photocrafter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class SplitToolbar extends Toolbar {

    public SplitToolbar(Context context) {

        super(context);

    }

    public SplitToolbar(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public SplitToolbar(Context context, AttributeSet attrs, int defStyleAttrs) {

        super(context, attrs, defStyleAttrs);

    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {

        // Let the action menu span the whole toolbar width
        if (child instanceof ActionMenuView) {

            // The caller's params object is changed in place, while other children keep their own
            // width.
            params.width = LayoutParams.MATCH_PARENT;

        }

        super.addView(child, params);

    }

}
