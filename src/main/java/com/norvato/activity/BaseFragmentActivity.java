package com.norvato.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of every screen: the "COMMON" preferences (login state, token, user fields) and toasts.
 */
public class BaseFragmentActivity extends FragmentActivity {
    /**
     * 偏好设置文件名
     */
    public static final String PREFERENCE_NAME = "COMMON";

    /**
     * Returns "" for a key never written.
     */
    public String readPreference(String key) {
        return getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public void writePreference(String key, String value) {
        getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Removes every key of the named preferences file.
     */
    public void deleteAllPreference(String name) {
        getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public void showMyToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
