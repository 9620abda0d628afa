/*
 * Checks the two settings pages that reach billing: the advertisement page (id 0) and the
 * about-studio page (id 4). It uses the page, click and snackbar helpers of SettingsScreenTest.
 * The unpaid cases look for the failure snackbar and for state that did not change. The owned case
 * sets the billing client's ownership flag before the page is built and restores it in a finally
 * block, so the other tests still see the product as unpaid.
 */
package com.solsavia.appshare.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.solsavia.appshare.R;
import com.solsavia.appshare.receiver.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.solsavia.appshare.settings.SettingsScreenTest.click;
import static com.solsavia.appshare.settings.SettingsScreenTest.page;
import static com.solsavia.appshare.settings.SettingsScreenTest.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pages that reach the store's billing (a stand-in that answers unpaid): advertisement and
 * about studio.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasePagesTest {

    /**
     * Default preferences of the Robolectric application, read back after each click to see what
     * the page stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void advertisementPageUnpaidOffersPurchaseThatFails() {
        SettingsSecondActivity activity = page(0);
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings");
        assertEquals("Advertisement", activity.getSupportActionBar().getTitle());
        // While unpaid, the advertisement switch is disabled and only the purchase prompt row
        // acts.
        assertFalse(fragment.findPreference("pref_advertisement").isEnabled());

        click(fragment, "pref_advertisement_purchase_prompt");
        assertEquals("The purchase failed", snackbar(activity));
        // Read with default true, so this passes whether the key is absent or stored as true; it
        // fails only if the failed purchase wrote false.
        assertTrue(prefs.getBoolean("pref_advertisement", true));
        assertNotNull(fragment.findPreference("pref_advertisement_purchase_prompt"));
    }

    @Test
    public void advertisementPageOwnedShowsPurchasedScreen() {
        // Set before page(0) so the page is built in the owned state.
        BillingClient.setOwnedForTest("com.example.appshare.inappbilling.adfree", true);
        try {
            SettingsSecondActivity activity = page(0);
            PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings");
            assertNull(fragment.findPreference("pref_advertisement_purchase_prompt"));
            assertTrue(fragment.findPreference("pref_advertisement").isEnabled());

            click(fragment, "pref_advertisement");
            // Turning the switch off stores false and sets result code 3; both values go into one
            // string so a failure shows them together.
            assertEquals("false 3", prefs.getBoolean("pref_advertisement", true) + " " + shadowOf(activity).getResultCode());
        } finally {
            BillingClient.setOwnedForTest("com.example.appshare.inappbilling.adfree", false);
        }
    }

    @Test
    public void aboutStudioOpensLinksAndDonationFails() {
        SettingsSecondActivity activity = page(4);
        activity.findViewById(R.id.skytrait_fragment_social_media_item_twitter).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.twitter.com/examplestudio", intent.getAction() + " " + intent.getDataString());

        activity.findViewById(R.id.skytrait_fragment_donate_beer).performClick();
        assertEquals("The purchase failed", snackbar(activity));
        // The social link's intent was already taken off the queue above, so null here means the
        // failed donation started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
