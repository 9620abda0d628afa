/*
 * Gives the custom text preference's styleable attribute array a short constant name.
 */
package com.solsavia.appshare;

/**
 * Styleable attribute arrays the custom preferences obtain (declared in
 * res/values/settings_pref_attrs.xml).
 */
public class PreferenceStyles {
    public static final int[] text_pref = R.styleable.SettingsTextPreference;
}
