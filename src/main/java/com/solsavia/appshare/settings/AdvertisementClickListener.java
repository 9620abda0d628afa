/*
 * Handles a tap on the purchase prompt row of the advertisement settings screen. When the
 * fragment's last billing setup succeeded and it still has a billing client, it starts the ad-free
 * purchase flow with the fragment as the result listener. Otherwise, or when starting the flow
 * throws, it shows an error snackbar in the hosting SettingsSecondActivity.
 */
package com.solsavia.appshare.settings;

import android.preference.Preference;
import android.support.design.widget.Snackbar;

import com.solsavia.appshare.R;
import com.solsavia.appshare.receiver.AppException;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

class AdvertisementClickListener implements Preference.OnPreferenceClickListener {

    final AdvertisementSettingsFragment advertisementFragment;

    AdvertisementClickListener(AdvertisementSettingsFragment advertisementFragment) {
        this.advertisementFragment = advertisementFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // purchased holds the billing setup result from onSetupFinished, not whether the item was
        // bought, so a failed setup lands in this branch.
        if (!advertisementFragment.purchased || advertisementFragment.billingHelper == null) {
            Snackbar.make((((SettingsSecondActivity) advertisementFragment.getActivity()).getCoordinatorLayout()), R.string.market_snackbar_text_error_setup, SettingsUtils.getSnackbarDuration(advertisementFragment.preferences)).show();
        }
        else {
            try {
                // The fragment receives onPurchaseFinished once
                // SettingsSecondActivity.onActivityResult passes the result to
                // getBillingHelper().handleActivityResult.
                advertisementFragment.billingHelper.launchPurchaseFlow(advertisementFragment.getActivity(), "com.example.appshare.inappbilling.adfree", 10001, advertisementFragment);
            }
            catch (AppException e) {
                AnalyticsLogger.logException(advertisementFragment.getActivity(), "AdvertisementSettingFragment", e);
                Snackbar.make((((SettingsSecondActivity) advertisementFragment.getActivity()).getCoordinatorLayout()), R.string.market_snackbar_text_error_purchasing, SettingsUtils.getSnackbarDuration(advertisementFragment.preferences)).show();
            }
        }

        // The click counts as handled in every branch, including the error ones.
        return true;
    }
}
