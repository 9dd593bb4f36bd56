/*
 * Wraps the app's configuration SharedPreferences, reached through the injected configPrefs, as
 * one shared instance. It offers string and boolean writes, int, boolean and string reads, and a
 * key check.
 */
package com.zennotec.susong51.mobile.utils;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.googlecode.androidannotations.api.Scope;

@EBean(scope = Scope.Singleton)
public class ConfigUtils {

    public static final boolean IS_DEBUG = true;
    
    @Pref
    ConfigPrefs_ configPrefs;

    /**
     * 存储一些配置参数
     * */
    public boolean saveProp(String key, String value) {

        // commit() writes synchronously and its boolean is returned, so false means the value did
        // not reach storage.
        return configPrefs.getSharedPreferences().edit().putString(key, value)
                .commit();
    }

    public boolean saveProp(String key, boolean value) {
        return configPrefs.getSharedPreferences().edit().putBoolean(key, value)
                .commit();
    }

    public int getInt(String key, int defValue) {
        return configPrefs.getSharedPreferences().getInt(key, defValue);
    }

    public int getInt(String key) {
        // -1 is returned when the key is absent, so callers cannot tell a missing key from a
        // stored -1.
        return configPrefs.getSharedPreferences().getInt(key, -1);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return configPrefs.getSharedPreferences().getBoolean(key, defValue);
    }

    public String getString(String key) {
        return configPrefs.getSharedPreferences().getString(key, null);
    }

    public boolean contains(String key) {
        return configPrefs.getSharedPreferences().contains(key);
    }

}
