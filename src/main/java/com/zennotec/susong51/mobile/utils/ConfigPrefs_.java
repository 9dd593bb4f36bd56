/*
 * Gives typed access to the private ConfigPrefs preferences file. Each accessor on ConfigPrefs_
 * returns a field object bound to one key and its default, for reading. edit() returns a
 * ConfigPrefsEditor_ whose accessors name the same keys for writing, and each editor field returns
 * the editor so that several changes can be chained before they are applied. Key strings must
 * match on both sides, or a read and a write address different entries.
 */
package com.zennotec.susong51.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.EditorHelper;
import com.googlecode.androidannotations.api.sharedpreferences.IntPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.IntPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.LongPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.LongPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefField;

public final class ConfigPrefs_ extends SharedPreferencesHelper {

    public ConfigPrefs_(Context context) {
        // MODE_PRIVATE limits the file to this app, and the name "ConfigPrefs" must match the file
        // every other reader of these settings opens.
        super(context.getSharedPreferences("ConfigPrefs", Context.MODE_PRIVATE));
    }

    public ConfigPrefsEditor_ edit() {
        // Each call wraps the same preferences in a fresh editor; nothing is stored until that
        // editor is applied.
        return new ConfigPrefsEditor_(getSharedPreferences());
    }

    
    
    public StringPrefField appKey() {
        // Keys without a declared default read as the empty string, so callers cannot tell an
        // unset value from one saved as empty.
        return stringField("appKey", "");
    }

    
    public BooleanPrefField autoLogin() {
        return booleanField("autoLogin", false);
    }

    
    public StringPrefField dzsdContext() {
        return stringField("dzsdContext", "splcgk-dzsd");
    }

    
    public StringPrefField dzsdHost() {
        // Must stay equal to the dzsdHost default in ConfigPrefs so both declarations describe the
        // same fallback.
        return stringField("dzsdHost", "203.0.113.11");
    }

    
    public IntPrefField dzsdPort() {
        return intField("dzsdPort", 8080);
    }

    
    public StringPrefField feedbackContact() {
        return stringField("feedbackContact", "");
    }

    
    public IntPrefField fontSize() {
        // Reads 1 until written; the stored int is returned as saved, with no range check here.
        return intField("fontSize", 1);
    }

    
    public BooleanPrefField isFirst() {
        // Reads false until something writes true for this key.
        return booleanField("isFirst", false);
    }

    
    public StringPrefField lastQueryCode() {
        return stringField("lastQueryCode", "");
    }

    
    public LongPrefField lastUpdateChannel() {
        // Long keys default to 0, which is also what an unset lastUpdateChannel reads as.
        return longField("lastUpdateChannel", 0);
    }

    
    public LongPrefField lastUpdatedFy() {
        return longField("lastUpdatedFy", 0);
    }

    
    public StringPrefField lastZjhm() {
        return stringField("lastZjhm", "");
    }

    
    public StringPrefField password() {
        return stringField("password", "");
    }

    
    public StringPrefField serverHost() {
        // Must stay equal to the serverHost default in ConfigPrefs; a differing value would change
        // the fallback server only for code using this class.
        return stringField("serverHost", "203.0.113.10");
    }

    
    public IntPrefField serverPort() {
        // Port defaults are plain ints, and any stored value, including one outside the valid port
        // range, is returned unchanged.
        return intField("serverPort", 8080);
    }

    
    public StringPrefField smsNumber() {
        // This default applies only while no smsNumber has been saved.
        return stringField("smsNumber", "10690000000");
    }

    
    public StringPrefField sswyContext() {
        return stringField("sswyContext", "splcgk");
    }

    
    public StringPrefField username() {
        return stringField("username", "");
    }

    /**
     * The generic parameter lets each field's setter return this editor, so several keys can be
     * written in one chain and applied together.
     */
    public static final class ConfigPrefsEditor_ extends EditorHelper<ConfigPrefsEditor_> {

        ConfigPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        
        public StringPrefEditorField<ConfigPrefsEditor_> appKey() {
            // Editor fields carry only the key; defaults exist only on the read side in
            // ConfigPrefs_.
            return stringField("appKey");
        }

        
        public BooleanPrefEditorField<ConfigPrefsEditor_> autoLogin() {
            return booleanField("autoLogin");
        }

        
        public StringPrefEditorField<ConfigPrefsEditor_> dzsdContext() {
            return stringField("dzsdContext");
        }

        
        public StringPrefEditorField<ConfigPrefsEditor_> dzsdHost() {
            return stringField("dzsdHost");
        }

        
        public IntPrefEditorField<ConfigPrefsEditor_> dzsdPort() {
            return intField("dzsdPort");
        }

        
        public StringPrefEditorField<ConfigPrefsEditor_> feedbackContact() {
            return stringField("feedbackContact");
        }

        
        public IntPrefEditorField<ConfigPrefsEditor_> fontSize() {
            return intField("fontSize");
        }

        
        public BooleanPrefEditorField<ConfigPrefsEditor_> isFirst() {
            return booleanField("isFirst");
        }

        
        public StringPrefEditorField<ConfigPrefsEditor_> lastQueryCode() {
            return stringField("lastQueryCode");
        }

        
        public LongPrefEditorField<ConfigPrefsEditor_> lastUpdateChannel() {
            // Long editor fields must be used for long keys, because writing another type under
            // the same key breaks the matching longField read.
            return longField("lastUpdateChannel");
        }

        
        public LongPrefEditorField<ConfigPrefsEditor_> lastUpdatedFy() {
            return longField("lastUpdatedFy");
        }

        
        public StringPrefEditorField<ConfigPrefsEditor_> lastZjhm() {
            return stringField("lastZjhm");
        }

        
        public StringPrefEditorField<ConfigPrefsEditor_> password() {
            return stringField("password");
        }

        
        public StringPrefEditorField<ConfigPrefsEditor_> serverHost() {
            return stringField("serverHost");
        }

        
        public IntPrefEditorField<ConfigPrefsEditor_> serverPort() {
            return intField("serverPort");
        }

        
        public StringPrefEditorField<ConfigPrefsEditor_> smsNumber() {
            return stringField("smsNumber");
        }

        
        public StringPrefEditorField<ConfigPrefsEditor_> sswyContext() {
            return stringField("sswyContext");
        }

        
        public StringPrefEditorField<ConfigPrefsEditor_> username() {
            // Writes to the same "username" key that the username() reader above reads.
            return stringField("username");
        }

    }
}
