/*
 * Shows the remaining settings screen, reading from the default SharedPreferences loaded in
 * onCreate. Clicks on restore-defaults and developer mode go to RestoreSettingsClickListener and
 * DeveloperModeClickListener, which reach back through the public preferences field. While
 * started, it keeps switches and list summaries in step with stored values, which matters after a
 * restore rewrites every key or a developer-mode dialog sets the switch.
 */
package com.solsavia.appshare.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;

import com.solsavia.appshare.App;
import com.solsavia.appshare.R;

public class OtherPreferenceFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Public so the dialog listeners can clear and read it; null until onCreate runs.
     */
    public SharedPreferences preferences;

    public static OtherPreferenceFragment newInstance() {
        return new OtherPreferenceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        addPreferencesFromResource(R.xml.settings_other_preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Each case copies the stored value into its widget; the list cases also refresh the
        // summary from the matching entry.
        switch (key) {

            case "pref_message_from_developer":
                ((ListPreference) findPreference(key)).setValue(sharedPreferences.getString(key, "1"));
                findPreference(key).setSummary(((ListPreference) findPreference(key)).getEntry());
                break ;

            case "pref_snackbar_duration":
                ((ListPreference) findPreference(key)).setValue(sharedPreferences.getString(key, "0"));
                findPreference(key).setSummary(((ListPreference) findPreference(key)).getEntry());
                break ;

            case "pref_support_development":
                ((SwitchPreference) findPreference(key)).setChecked(sharedPreferences.getBoolean(key, true));
                break ;

            case "pref_developer_mode":
                ((SwitchPreference) findPreference(key)).setChecked(sharedPreferences.getBoolean(key, false));
                break ;

            case "pref_analytics":
                // Besides the switch, the static App.analyticsEnabled flag is set from storage,
                // defaulting to true.
                App.analyticsEnabled = sharedPreferences.getBoolean(key, true);
                ((SwitchPreference) findPreference(key)).setChecked(App.analyticsEnabled);
                break ;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; onStop unregisters it.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initial summaries show the current entry; later changes refresh them in
        // onSharedPreferenceChanged.
        findPreference("pref_snackbar_duration").setSummary(((ListPreference) findPreference("pref_snackbar_duration")).getEntry());
        findPreference("pref_message_from_developer").setSummary(((ListPreference) findPreference("pref_message_from_developer")).getEntry());

        findPreference("pref_default_settings").setOnPreferenceClickListener(
                new RestoreSettingsClickListener(this));

        // Developer mode gets a listener that asks for confirmation before switching on.
        findPreference("pref_developer_mode").setOnPreferenceClickListener(
                new DeveloperModeClickListener(this));
    }
}
