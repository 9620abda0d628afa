/*
 * Hosts the top-level settings screen. It sets up the toolbar with an up button and places one
 * SettingsFragment under the "settings" tag, reusing it after recreation. The options menu opens
 * the system app details page for this package or navigates up, and each click is logged as an
 * analytics event. Results for request code 2 become this activity's own result, and finish
 * reports the preferences through SettingsUtils before closing.
 */
package com.solsavia.appshare.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.solsavia.appshare.R;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

public class SettingsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private final String fragmentTag = "settings";
    private SettingsFragment settingsFragment;
    private SharedPreferences preferences;
    private CoordinatorLayout coordinatorLayout;

    public SettingsActivity() {
    }

    @Override
    public void finish() {
        // Runs on every finish path, before the activity actually finishes.
        SettingsUtils.reportPreferences(this, preferences);
        super.finish();
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is forwarded. The child's result code and data become this
        // activity's result, so the caller that started settings receives them when it finishes.
        // Other codes leave the result unchanged.
        if(requestCode == 2) {
            setResult(resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_acitivty);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.settings_activity_coordinator_layout);
        toolbar = (Toolbar) findViewById(R.id.settings_activity_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a configuration change, the fragment manager has restored the fragment under this
        // tag. A new instance is therefore created only when none exists, and the restored one
        // keeps its state.
        settingsFragment = (SettingsFragment) getFragmentManager().findFragmentByTag(fragmentTag);
        if (settingsFragment == null) {
            settingsFragment = SettingsFragment.newInstance();
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_fragment_container, settingsFragment, fragmentTag)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        switch (item.getItemId()) {
            case R.id.menu_item_app_manager:
                Intent intent = new Intent();

                // This action, with a package URI built from this app's package name, opens the
                // system settings page for this app.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                startActivity(intent);

                Bundle extras = new Bundle();
                extras.putString("item", "menu_item");
                extras.putString("title", item.getTitle().toString());
                AnalyticsLogger.logEvent(this, "click", extras, "SettingsActivity");
                consumed = true;
                break;
            case android.R.id.home:
                // Goes to the parent activity declared for this one. The click is logged with the
                // fixed title "home" rather than the item's title.
                NavUtils.navigateUpFromSameTask(this);

                extras = new Bundle();
                extras.putString("item", "menu_item");
                extras.putString("title", "home");
                AnalyticsLogger.logEvent(this, "click", extras, "SettingsActivity");
                consumed = true;
                break;
            default:
                // Items not listed above fall through to the default handling.
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }
}
