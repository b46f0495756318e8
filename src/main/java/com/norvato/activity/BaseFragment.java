package com.norvato.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the tab and record fragments: the same "COMMON" preferences and toasts as the activities.
 */
public class BaseFragment extends Fragment {

    /**
     * Returns "" for a key never written.
     */
    public String readPreference(String key) {
        return getActivity().getSharedPreferences(BaseFragmentActivity.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    public void writePreference(String key, String value) {
        getActivity().getSharedPreferences(BaseFragmentActivity.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    public void deleteAllPreference(String name) {
        getActivity().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public void showMyToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
