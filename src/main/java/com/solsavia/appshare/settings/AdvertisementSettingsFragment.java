/*
 * Shows the advertisement settings page, choosing between the screen for owners of the ad-free
 * item and a screen with a purchase prompt. onActivityCreated builds a BillingClient and calls
 * refreshPreferences. While the "morty" flag is unset, the chain continues: setup runs,
 * onSetupFinished queries the inventory, and onInventoryQueried records a purchase and picks the
 * screen through updateAdvertisementPreferences. A purchase started from
 * AdvertisementClickListener ends in onPurchaseFinished, and a purchases-updated broadcast
 * received between onStart and onStop makes refresh query again.
 */
package com.solsavia.appshare.settings;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solsavia.appshare.R;
import com.solsavia.appshare.extras.DialogDismissListener;
import com.solsavia.appshare.extras.WebDialogFragment;
import com.solsavia.appshare.receiver.BillingClient;
import com.solsavia.appshare.receiver.AppException;
import com.solsavia.appshare.receiver.BillingInitListener;
import com.solsavia.appshare.receiver.BillingPreferences;
import com.solsavia.appshare.receiver.OperationResult;
import com.solsavia.appshare.receiver.ConsumeListener;
import com.solsavia.appshare.receiver.Inventory;
import com.solsavia.appshare.receiver.PurchaseFinishedListener;
import com.solsavia.appshare.receiver.PurchaseQueryListener;
import com.solsavia.appshare.receiver.Purchase;
import com.solsavia.appshare.receiver.Refreshable;
import com.solsavia.appshare.receiver.RefreshReceiver;
import com.solsavia.appshare.skytrait.AnalyticsLogger;
import com.solsavia.appshare.skytrait.PublicKeyHolder;

public class AdvertisementSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Refreshable, ConsumeListener, PurchaseFinishedListener, BillingInitListener, PurchaseQueryListener, DialogDismissListener {
    private final String dialogTag = "web_dialog";
    /**
     * Default shared preferences, used for the snackbar duration and for pref_advertisement. They
     * are package-private so AdvertisementClickListener can reach them.
     */
    SharedPreferences preferences;
    /**
     * Null until onActivityCreated and again after onDestroy; refresh and the click listener check
     * for this.
     */
    BillingClient billingHelper;
    /**
     * True only when the last billing setup succeeded; it does not record whether the ad-free item
     * was bought.
     */
    boolean purchased;
    /**
     * Holds the "morty" flag that marks the ad-free item as owned. It is created in onCreate over
     * the "birdperson" preferences file.
     */
    private BillingPreferences billingPreferences;
    /**
     * Non-null only between onStart and onStop, so the receiver is registered at most once at a
     * time.
     */
    private RefreshReceiver purchaseReceiver;

    public AdvertisementSettingsFragment() {
    }

    public static AdvertisementSettingsFragment newInstance() {
        return new AdvertisementSettingsFragment();
    }

    /**
     * When setup fails or the client is gone, the not-purchased screen is shown at once. Otherwise
     * the screen stays empty until onInventoryQueried builds it.
     */
    public void onSetupFinished(OperationResult result) {
        purchased = result.isSuccess();

        if (!purchased || billingHelper == null) {
            updateAdvertisementPreferences(false);
        }
        else {
            try {
                billingHelper.queryInventoryAsync(this);
            }
            catch (AppException e) {
                AnalyticsLogger.logException(getActivity(), "AdvertisementSettingFragment", e);
                Snackbar.make((((SettingsSecondActivity) getActivity()).getCoordinatorLayout()), R.string.market_snackbar_text_error_query, SettingsUtils.getSnackbarDuration(preferences)).show();
                updateAdvertisementPreferences(false);
            }
        }
    }

    public void onInventoryQueried(OperationResult result, Inventory inventory) {
        // This local shadows the field. It starts true and becomes false only when the inventory
        // lacks the ad-free SKU, so a found purchase both sets "morty" and shows the purchased
        // screen.
        boolean purchased = true;
        if (result.isFailure()) {
            Snackbar.make((((SettingsSecondActivity) getActivity()).getCoordinatorLayout()), R.string.market_snackbar_text_error_query, SettingsUtils.getSnackbarDuration(preferences)).show();
            updateAdvertisementPreferences(false);
        }
        else {
            if (inventory.getPurchase("com.example.appshare.inappbilling.adfree") == null) {
                purchased = false;
            }
            else {
                // With the flag stored, the next refreshPreferences skips billing setup and
                // inflates the purchased screen directly.
                billingPreferences.edit().putBoolean("morty", true).apply();
            }
            updateAdvertisementPreferences(purchased);
        }
    }

    /**
     * On failure, a snackbar appears unless the response code is -1005, in which case nothing is
     * shown. On success for the ad-free SKU, ownership is recorded and pref_advertisement is
     * turned off; other SKUs are ignored. This method does not rebuild the screen; a later
     * inventory query, such as the one refresh starts, does.
     */
    public void onPurchaseFinished(OperationResult result, Purchase info) {
        if (result.isFailure()) {
            // Handle error
            if (result.getResponseCode() != -1005) {
                Snackbar.make((((SettingsSecondActivity) getActivity()).getCoordinatorLayout()), R.string.market_snackbar_text_error_purchasing, SettingsUtils.getSnackbarDuration(preferences)).show();
            }
        }
        else if (info.getSku().equals("com.example.appshare.inappbilling.adfree")) {
            Snackbar.make((((SettingsSecondActivity) getActivity()).getCoordinatorLayout()), R.string.market_snackbar_text_thank_you_purchase, SettingsUtils.getSnackbarDuration(preferences)).show();
            billingPreferences.edit().putBoolean("morty", true).apply();
            // While the listener is registered, this write reaches onSharedPreferenceChanged,
            // which syncs the switch and sets activity result 3.
            preferences.edit().putBoolean("pref_advertisement", false).apply();
        }
    }

    public void onConsumeFinished(Purchase purchase, OperationResult result) {
        if (result.isSuccess()) {
        }
    }
    /**
     * Clearing the screen first makes addPreferencesFromResource replace the rows instead of
     * appending to them. Only the not-purchased layout carries the purchase prompt row, so the
     * click listener is attached only in that case.
     */
    public void updateAdvertisementPreferences(boolean purchased) {
        setPreferenceScreen(null);
        addPreferencesFromResource(purchased ? R.xml.settings_advertisement_preference : R.xml.settings_advertisement_not_purchased_preference);

        if (!purchased) {
            final Preference advertisementPref = findPreference("pref_advertisement_purchase_prompt");
            advertisementPref.setOnPreferenceClickListener(new AdvertisementClickListener(this));
        }
    }

    /**
     * Clears the screen, then either starts billing setup, whose callbacks inflate a screen later,
     * or inflates the purchased layout at once. billingHelper and billingPreferences must already
     * be set, so this runs after onCreate and onActivityCreated.
     */
    public void refreshPreferences() {
        setPreferenceScreen(null);
        // Billing setup is only needed while the ad-free purchase is not recorded yet
        if (!billingPreferences.getBoolean("morty", false)) {
            billingHelper.startSetup(this);
        }
        else {
            addPreferencesFromResource(R.xml.settings_advertisement_preference);
        }
    }

    /**
     * Re-queries the inventory so that onInventoryQueried rebuilds the screen, and does nothing
     * once the client is disposed. If the query cannot start, only a snackbar is shown and the
     * current screen stays.
     */
    public void refresh() {
        if (billingHelper != null) {
            try {
                billingHelper.queryInventoryAsync(this);
            }
            catch (AppException e) {
                AnalyticsLogger.logException(getActivity(), "AdvertisementSettingFragment", e);
                Snackbar.make((((SettingsSecondActivity) getActivity()).getCoordinatorLayout()), R.string.market_snackbar_text_error_query, SettingsUtils.getSnackbarDuration(preferences)).show();
            }
        }
    }

    /**
     * The tag is ignored. Any dismissal shows a connection error snackbar and logs an app_error
     * event with description web_dialog_fail.
     */
    public void onDialogDismissed(String tag) {
        Snackbar.make((((SettingsSecondActivity) getActivity()).getCoordinatorLayout()), R.string.utils_unable_to_connect, SettingsUtils.getSnackbarDuration(preferences)).show();

        Bundle extras = new Bundle();
        extras.putString("description", "web_dialog_fail");

        AnalyticsLogger.logEvent(getActivity(), "app_error", extras, "AdvertisementSettingFragment");
    }

    /**
     * SettingsSecondActivity uses this to pass activity results to the billing client; it returns
     * null before onActivityCreated and after onDestroy.
     */
    public BillingClient getBillingHelper() {
        return billingHelper;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new client is built from the held public key each time the activity is created, and
        // then refreshPreferences loads the screen.
        String base64EncodedPublicKey = PublicKeyHolder.getPublicKey();
        billingHelper = new BillingClient(getActivity(), base64EncodedPublicKey);
        refreshPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the fragment's menu items do not
        // appear.
        this.setHasOptionsMenu(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Mode 0 is Context.MODE_PRIVATE.
        billingPreferences = new BillingPreferences(getActivity(), getActivity().getSharedPreferences("birdperson", 0));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.advertisement_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors from dispose are logged and swallowed so destruction carries on. The field is
        // nulled either way, which makes refresh and the click listener skip billing.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            }
            catch (Exception e) {
                AnalyticsLogger.logException(getActivity(), "AdvertisementSettingFragment", e);
            }
            billingHelper = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.menu_item_advertisement_link:
                // Opens an external web page in whichever app handles ACTION_VIEW, then logs a
                // click event with the item's title.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/adsense/start/#?modal_active=none"));
                startActivity(intent);

                Bundle extras = new Bundle();
                extras.putString("item", "menu_item");
                extras.putString("title", item.getTitle().toString());
                AnalyticsLogger.logEvent(getActivity(), "click", extras, "AdvertisementSettingFragment");
                consumed = true;
                break;
            case R.id.menu_item_billing_policy:
                // Shows the billing policy in a web dialog, added as a child fragment under
                // dialogTag.
                WebDialogFragment webFragment = WebDialogFragment.newInstance("http://vendor.example/mad/android/billing_policy.html", getString(R.string.menu_item_billing_policy), dialogTag);
                webFragment.show(getChildFragmentManager(), dialogTag);

                extras = new Bundle();
                extras.putString("item", "menu_item");
                extras.putString("title", item.getTitle().toString());
                AnalyticsLogger.logEvent(getActivity(), "click", extras, "AdvertisementSettingFragment");
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only pref_advertisement is handled. Its stored value, defaulting to true, is mirrored
        // onto the switch, and the host's result is set to 3. Other keys are ignored.
        switch (key) {
            case "pref_advertisement":
                SwitchPreference advertisementPref = (SwitchPreference) findPreference(key);
                advertisementPref.setChecked(sharedPreferences.getBoolean(key, true));
                getActivity().setResult(3);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop.
        preferences.registerOnSharedPreferenceChangeListener(this);

        if (purchaseReceiver == null) {
            purchaseReceiver = new RefreshReceiver(this);
            // A purchases-updated broadcast runs refresh through RefreshReceiver.
            IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            getActivity().registerReceiver(purchaseReceiver, intentFilter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (purchaseReceiver != null) {
            // Nulling the field lets the next onStart register a fresh receiver.
            getActivity().unregisterReceiver(purchaseReceiver);
            purchaseReceiver = null;
        }

        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

}
