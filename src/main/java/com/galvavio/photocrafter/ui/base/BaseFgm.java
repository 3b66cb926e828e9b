/*
 * Lets a fragment run code against its host Activity: getAvailableActivity calls back at once when
 * attached, or else stores one pending callback that the next onAttach runs and clears. A second
 * call before attaching replaces the first.
 */
package com.galvavio.photocrafter.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

public class BaseFgm extends Fragment {

    protected ActCallback callback;

    protected void getAvailableActivity(ActCallback callback) {
        if (getActivity() == null) {
            this.callback = callback;
        } else
            callback.callback(getActivity());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (callback != null) {
            callback.callback(activity);
            callback = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (callback != null) {
            callback.callback((Activity) context);
            callback = null;
        }
    }

    public interface ActCallback {
        void callback(Activity activity);
    }

}
