/*
 * Hosts one settings sub-page, chosen by the integer "settings_fragment" intent extra, with page 4
 * used when the extra is absent. SettingsUtils.createFragment turns the page into a fragment
 * placed under the "settings" tag, and applyItem sets the toolbar title and background colour for
 * that page. Activity results go first to the billing client of a shown SkytraitFragment or
 * AdvertisementSettingsFragment. Permission results for request code 1 go to a
 * GeneralPreferenceFragment.
 */
package com.solsavia.appshare.settings;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.solsavia.appshare.R;
import com.solsavia.appshare.about.SkytraitFragment;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

public class SettingsSecondActivity extends AppCompatActivity {
    public final String fragmentTag = "settings";
    private CoordinatorLayout coordinatorLayout;
    private Fragment fragment;
    private Toolbar toolbar;
    private SharedPreferences preferences;

    public SettingsSecondActivity() {
    }

    /**
     * Starts from an empty title and the settings_background colour. Pages 0 to 2 switch to the
     * second background and page 4 to the skytrait background. Pages 5 to 8 only set a title, and
     * any other page, such as 3, keeps both defaults. For example, page 6 gives the translators
     * title on settings_background.
     */
    public void applyItem(int page) {
        String title = "";
        int color = ContextCompat.getColor(this, R.color.settings_background);

        switch (page) {
            case 0:
                title = this.getString(R.string.settings_item_advertisement);
                color = ContextCompat.getColor(this, R.color.settings_second_background);
                break;
            case 1:
                title = this.getString(R.string.settings_item_general);
                color = ContextCompat.getColor(this, R.color.settings_second_background);
                break;
            case 2:
                title = this.getString(R.string.settings_item_other);
                color = ContextCompat.getColor(this, R.color.settings_second_background);
                break;
            case 4:
                title = this.getString(R.string.settings_item_skytrait);
                color = ContextCompat.getColor(this, R.color.skytrait_background);
                break;
            case 5:
                title = this.getString(R.string.settings_item_changelog);
                break;
            case 6:
                title = this.getString(R.string.settings_item_translators);
                break;
            case 7:
                title = this.getString(R.string.settings_item_libraries);
                break;
            case 8:
                title = this.getString(R.string.settings_item_faq);
                break;
        }

        // Requires onCreate to have set coordinatorLayout and the support action bar first.
        coordinatorLayout.setBackgroundColor(color);
        this.getSupportActionBar().setTitle(title);
    }

    /**
     * Fragments cast getActivity() to this class and use this layout as the anchor for their
     * snackbars.
     */
    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing client gets the first chance at the result, and super runs only when it
        // returns false. A fragment whose client is null, as after its onDestroy, falls through to
        // the next check and finally to super.
        if (fragment instanceof SkytraitFragment && ((SkytraitFragment) fragment).getBillingClient() != null) {
            if (!((SkytraitFragment) fragment).getBillingClient().handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if (fragment instanceof AdvertisementSettingsFragment && ((AdvertisementSettingsFragment) fragment).getBillingHelper() != null) {
            if (!((AdvertisementSettingsFragment) fragment).getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings_second_acitivty);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        coordinatorLayout = (CoordinatorLayout) this.findViewById(R.id.settings_second_activity_coordinator_layout);
        toolbar = (Toolbar) this.findViewById(R.id.settings_second_activity_tool_bar);
        this.setSupportActionBar(toolbar);
        // This default is used when the intent has no extras or lacks the page key.
        int page = 4;

        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("settings_fragment")) {
            page = this.getIntent().getExtras().getInt("settings_fragment");
        }

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        // After recreation the restored fragment is kept. page still comes from the intent, so
        // it must match the fragment that was originally created.
        fragment = this.getFragmentManager().findFragmentByTag(fragmentTag);
        if (this.fragment == null) {
            fragment = SettingsUtils.createFragment(page);
            this.getFragmentManager().beginTransaction().replace(R.id.settings_second_fragment_container, fragment, fragmentTag).commit();
        }
        // Runs on every creation, including recreation, because the toolbar is new even when the
        // fragment is restored.
        applyItem(page);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                Bundle extras = new Bundle();
                extras.putString("item", "menu_item");
                extras.putString("title", "home");
                // The click is logged before navigating up.
                AnalyticsLogger.logEvent(this, "click", extras, "SettingsSecondActivity");
                NavUtils.navigateUpFromSameTask(this);
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is routed, and only to a GeneralPreferenceFragment. Other codes and
        // fragments drop the result without calling super.
        switch (requestCode) {
            case 1:
                if (fragment instanceof GeneralPreferenceFragment) {
                    ((GeneralPreferenceFragment) fragment).onPermissionResult(grantResults);
                }
                break;
        }
    }
}
