/*
 * Declares the app's persisted settings as a SharedPref interface: login details, font size, last
 * query values, and the server and dzsd addresses. Annotated defaults are given for the entries
 * that need one; ConfigPrefs_ mirrors these keys and defaults.
 */
package com.zennotec.susong51.mobile.utils;

import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultInt;
import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultString;
import com.googlecode.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * UNIQUE scope keeps every entry in one app-wide preferences file named after the interface,
 * ConfigPrefs.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface ConfigPrefs {

    String username();

    String password();

    @DefaultBoolean(false)
    boolean autoLogin();

    @DefaultInt(1)
    int fontSize();

    String lastQueryCode();

    String lastZjhm();

    long lastUpdateChannel();

    long lastUpdatedFy();

    @DefaultString("splcgk")
    String sswyContext();

    @DefaultString("splcgk-dzsd")
    String dzsdContext();

    @DefaultBoolean(false)
    boolean isFirst();

    String appKey();

    @DefaultString("10690000000")
    String smsNumber();

    String feedbackContact();

    /**
     * These host and port defaults apply only until a value is written for the key.
     */
    @DefaultString("203.0.113.10")
    String serverHost();

    @DefaultInt(8080)
    int serverPort();

    @DefaultString("203.0.113.11")
    String dzsdHost();

    @DefaultInt(8080)
    int dzsdPort();

}
