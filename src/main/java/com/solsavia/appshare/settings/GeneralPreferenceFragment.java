/*
 * Shows the general settings screen and turns user edits into stored preferences and
 * save-directory moves. Text entries come back through onDialogConfirmed from
 * ConfirmDialogFragment, keyed by the dialog tags set in SuggestionCountClickListener and
 * SaveDirectoryClickListener; a changed save location opens a three-button dialog whose listeners
 * call moveSaveDirectory. moveSaveDirectory starts AppExternalService with the move request, or,
 * without storage permission, asks for it and keeps the request in the pending fields until
 * onPermissionResult replays or drops it. While started, the fragment listens for preference
 * changes to keep its widgets in step and for service broadcasts through ExternalServiceReceiver.
 */
package com.solsavia.appshare.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.solsavia.appshare.R;
import com.solsavia.appshare.app.AppExternalService;
import com.solsavia.appshare.extras.DialogResultListener;

public class GeneralPreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, DialogResultListener {

    /**
     * Must equal the tag SaveDirectoryClickListener passes to ConfirmDialogFragment; being a
     * constant, it can serve as a case label in onDialogConfirmed.
     */
    private final String saveDirectoryDialogTag = "save_directory_dialog";
    /**
     * Must equal the tag SuggestionCountClickListener passes to ConfirmDialogFragment, for the
     * same switch in onDialogConfirmed.
     */
    private final String maxSuggestionsDialogTag = "max_suggestions_dialog";
    /**
     * Sent as the tag extra with both service requests built here and compared by
     * ExternalServiceReceiver, so broadcasts carrying another tag are skipped.
     */
    public final String tag = "GeneralPreferenceFragment";
    /**
     * Created once in onCreate so onStart and onStop register and unregister the same instance.
     */
    private ExternalServiceReceiver externalReceiver;
    /**
     * A move requested while storage permission was missing; null means none is waiting. Set by
     * moveSaveDirectory and cleared by onPermissionResult.
     */
    private String pendingOldDir;
    private String pendingNewDir;
    private boolean pendingDeleteOld;

    /**
     * Default SharedPreferences, set in onCreate; package-private so the click listeners can read
     * current values.
     */
    SharedPreferences preferences;

    /**
     * Use this factory method to create a new instance of {@link GeneralPreferenceFragment}.
     * <p>
     *
     * @return A new instance of fragment {@link GeneralPreferenceFragment}.
     */
    public static GeneralPreferenceFragment newInstance() {
        // Arguments are an empty Bundle; nothing in this fragment reads them.
        GeneralPreferenceFragment fragment = new GeneralPreferenceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDialogDismissed(String TAG) {
    }

    @Override
    public void onDialogConfirmed(String TAG, String value) {

        // An empty entry is refused for both dialogs before the tag is checked, so neither value
        // is stored from this path.
        if (value.isEmpty()) {
            Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
                    getString(R.string.settings_snackbar_message_value_empty),
                    SettingsUtils.getSnackbarDuration(preferences)).show();
        } else {

            switch (TAG) {
                case saveDirectoryDialogTag:

                    // Any entry that passes this check goes on to be sanitized and compared with
                    // the stored location.
                    if (isBadDirectoryFormat(value)) {

                        Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
                                getString(R.string.settings_snackbar_message_directory_bad_format),
                                SettingsUtils.getSnackbarDuration(preferences)).show();

                    } else {

                        // Example: stored "App Share", user enters "Backups": the names differ,
                        // the move dialog opens and "Backups" is stored at once; entering "App
                        // Share" again skips the dialog. An unset preference compares as "App
                        // Share".
                        String currentSaveLocation = preferences.getString("pref_save_location", "App Share");
                        String newSaveLocation = SettingsUtils.sanitizeFileName(value);

                        if (!currentSaveLocation.equals(newSaveLocation))
                            showMoveDirectoryDialog(currentSaveLocation, newSaveLocation);

                        // Stored without waiting for the move dialog, because show() returns at
                        // once; the dialog's buttons decide only whether files are moved, not
                        // whether the setting changes.
                        preferences.edit().putString("pref_save_location", newSaveLocation).apply();
                    }

                    break;

                case maxSuggestionsDialogTag:

                    // The entry must parse as an int; the allowed range comes from integer
                    // resources.
                    int count = Integer.parseInt(value);
                    int maxSuggestions = getResources().getInteger(R.integer.pref_suggestion_count_max);
                    int minSuggestions = getResources().getInteger(R.integer.pref_suggestion_count_min);

                    // Both bounds are inclusive: a count equal to the minimum or the maximum is
                    // accepted, and the rejected text is quoted in the snackbar.
                    if (count > maxSuggestions || count < minSuggestions) {
                        Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
                                String.format(getString(R.string.settings_snackbar_message_out_of_bounds), value),
                                SettingsUtils.getSnackbarDuration(preferences)).show();
                    } else {
                        // Stored as a string, matching the getString reads elsewhere, and the text
                        // preference is set to the same value so the screen shows it at once.
                        preferences.edit().putString("pref_suggestion_count", value).apply();
                        ((SettingsTextPreference) findPreference("pref_suggestion_count")).setText(value);
                    }

                    break;
            }
        }
    }

    /**
     * Needs storage permission and mounted external storage; with both it starts
     * AppExternalService with action 2 and the two directories, delete flag and tag as extras.
     * With permission but no mounted storage it only shows a snackbar and the request is dropped;
     * without permission it asks for it and keeps the request.
     */
    public void moveSaveDirectory(String oldDir, String newDir, boolean deleteOld) {

        if (SettingsUtils.hasStoragePermissions(getActivity())) {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(getActivity(), AppExternalService.class);
                intent.putExtra("old_dir", oldDir);
                intent.putExtra("new_dir", newDir);
                intent.putExtra("delete_old", deleteOld);
                intent.putExtra("tag", tag);
                intent.putExtra("action", 2);
                getActivity().startService(intent);
            } else {
                Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
                        getString(R.string.app_snackbar_messege_external_storage_not_mounted),
                        SettingsUtils.getSnackbarDuration(preferences)).show();
            }

        } else {
            // Request code 1 is passed along; the result arrives later, so the pending fields set
            // next are in place when onPermissionResult runs.
            SettingsUtils.ensureStoragePermission(getActivity(), preferences, 1);

            pendingOldDir = oldDir;
            pendingNewDir = newDir;
            pendingDeleteOld = deleteOld;
        }
    }

    /**
     * Replays a pending move only when exactly two results arrive and both are granted; a denial
     * shows the storage-permission snackbar. Whatever the outcome, including a result array of
     * another length, the pending request is cleared at the end, so a later grant never replays an
     * old move.
     */
    public void onPermissionResult(int[] grantResults) {

        if (grantResults.length == 2) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                // Null means no move is waiting, so there is nothing to replay.
                if (pendingOldDir != null) {

                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(getActivity(), AppExternalService.class);
                        intent.putExtra("old_dir", pendingOldDir);
                        intent.putExtra("new_dir", pendingNewDir);
                        intent.putExtra("delete_old", pendingDeleteOld);
                        intent.putExtra("action", 2);
                        intent.putExtra("tag", tag);
                        getActivity().startService(intent);
                    } else {
                        Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
                                getString(R.string.app_snackbar_messege_external_storage_not_mounted),
                                SettingsUtils.getSnackbarDuration(preferences)).show();
                    }
                }
            } else {
                SettingsUtils.showStoragePermissionSnackbar(getActivity(), preferences, 1);
            }
        }

        pendingOldDir = null;
        pendingNewDir = null;
        pendingDeleteOld = false;
    }

    @Override
    public void onDialogCanceled(String TAG) {
    }

    /**
     * Positive moves with deleteOld false, neutral moves with deleteOld true, negative moves
     * nothing; each move listener holds its own copy of the two directories.
     */
    public void showMoveDirectoryDialog(String oldDir, String newDir) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setMessage(R.string.pref_dialog_message_move_save_directory);
        alertDialogBuilder.setTitle(R.string.pref_dialog_title_move_save_directory);
        alertDialogBuilder.setPositiveButton(R.string.utils_yes,
                new MoveDirectoryConfirmListener(this, oldDir, newDir));
        alertDialogBuilder.setNeutralButton(R.string.pref_dialog_button_yes_delete_old,
                new MoveDirectoryDeleteListener(this, oldDir, newDir));
        alertDialogBuilder.setNegativeButton(R.string.utils_no,
                new MoveDirectoryCancelListener(this));

        Dialog alertDialog = alertDialogBuilder.create();

        // Touching outside the dialog does not close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public boolean isBadDirectoryFormat(String newDir) {

        return false;
    }

    /**
     * Sets the suggestion-count text from storage, defaulting to "3"; onDialogConfirmed keeps it
     * current afterwards.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SettingsTextPreference) findPreference("pref_suggestion_count")).setText(preferences.getString("pref_suggestion_count", "3"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // Must be set before onStart registers the listener and before any click listener reads
        // it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        externalReceiver = new ExternalServiceReceiver(this);

        addPreferencesFromResource(R.xml.settings_general_preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

        // Keeps widgets in step with stored values whenever one changes while the fragment is
        // started; unlisted keys are ignored.
        switch (key) {

            case "pref_suggestions":
                ((SwitchPreference) findPreference(key)).setChecked(preferences.getBoolean(key, true));
                break;

            case "pref_search_external":
                ((ListPreference) findPreference(key)).setValue(preferences.getString(key, "0"));
                // The summary is refreshed from the entry that matches the new value.
                findPreference(key).setSummary(((ListPreference) findPreference(key)).getEntry());
                break;

            case "pref_app_sort":
                ((ListPreference) findPreference(key)).setValue(preferences.getString(key, "0"));
                findPreference(key).setSummary(((ListPreference) findPreference(key)).getEntry());
                // Sort order, show-details and banner changes also set the activity result to 1;
                // search, suggestions, root and theme do not.
                getActivity().setResult(1);
                break;

            case "pref_show_details":
                ((SwitchPreference) findPreference(key)).setChecked(preferences.getBoolean(key, true));
                getActivity().setResult(1);
                break;

            case "pref_root":
                ((SwitchPreference) findPreference(key)).setChecked(preferences.getBoolean(key, false));
                break;

            case "pref_theme":
                ((ListPreference) findPreference(key)).setValue(preferences.getString(key, "0"));
                findPreference(key).setSummary(((ListPreference) findPreference(key)).getEntry());
                break;

            case "pref_banner":
                ((SwitchPreference) findPreference(key)).setChecked(preferences.getBoolean(key, true));
                getActivity().setResult(1);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action must match the broadcast AppExternalService sends; only local broadcasts are
        // received.
        IntentFilter intentFilter = new IntentFilter("com.solsavia.appshare.app.AppExternalService.broadcast");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(externalReceiver, intentFilter);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered in onStop to mirror onStart, so no callbacks arrive while the fragment is
        // stopped.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(externalReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initial summaries show the current entry; onSharedPreferenceChanged refreshes them
        // later.
        findPreference("pref_app_sort").setSummary(((ListPreference) findPreference("pref_app_sort")).getEntry());
        findPreference("pref_theme").setSummary(((ListPreference) findPreference("pref_theme")).getEntry());
        findPreference("pref_search_external").setSummary(((ListPreference) findPreference("pref_search_external")).getEntry());
        // The root switch is enabled only in developer mode, read once here, so a change made on
        // the other settings screen shows up only after this view is created again.
        findPreference("pref_root").setEnabled(preferences.getBoolean("pref_developer_mode", false));

        // Both listeners open ConfirmDialogFragment, whose result comes back to onDialogConfirmed.
        findPreference("pref_suggestion_count").setOnPreferenceClickListener(
                new SuggestionCountClickListener(this));

        findPreference("pref_save_location").setOnPreferenceClickListener(
                new SaveDirectoryClickListener(this));
    }
}
