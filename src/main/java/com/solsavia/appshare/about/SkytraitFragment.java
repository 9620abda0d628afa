/*
 * Builds a billing client in onActivityCreated and starts setup. onSetupFinished records the
 * outcome and queries the inventory, and onInventoryQueried passes every owned donation purchase
 * to consumePurchase. Clicks either open an external page or start a purchase flow; its result
 * comes back through onPurchaseFinished, which thanks the user and consumes donation SKUs. A
 * RefreshReceiver, registered between onStart and onStop, calls refresh when purchases change, and
 * refresh queries the inventory again. Errors end in a snackbar plus an analytics event or
 * exception log. The two menu items open web dialogs, and their dismissal reports a connection
 * failure.
 */
package com.solsavia.appshare.about;

import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solsavia.appshare.R;
import com.solsavia.appshare.extras.DialogDismissListener;
import com.solsavia.appshare.extras.WebDialogFragment;
import com.solsavia.appshare.receiver.BillingClient;
import com.solsavia.appshare.receiver.AppException;
import com.solsavia.appshare.receiver.BillingInitListener;
import com.solsavia.appshare.receiver.OperationResult;
import com.solsavia.appshare.receiver.ConsumeListener;
import com.solsavia.appshare.receiver.Inventory;
import com.solsavia.appshare.receiver.PurchaseFinishedListener;
import com.solsavia.appshare.receiver.PurchaseQueryListener;
import com.solsavia.appshare.receiver.Purchase;
import com.solsavia.appshare.receiver.Refreshable;
import com.solsavia.appshare.receiver.RefreshReceiver;
import com.solsavia.appshare.settings.SettingsSecondActivity;
import com.solsavia.appshare.settings.SettingsUtils;
import com.solsavia.appshare.skytrait.AnalyticsLogger;
import com.solsavia.appshare.skytrait.PublicKeyHolder;

/**
 * Shows social links and donation items. It owns one billing client from onActivityCreated to
 * onDestroy, and it consumes each donation purchase it finds or completes. Every snackbar casts
 * the activity, so this fragment must be hosted by SettingsSecondActivity.
 */
public class SkytraitFragment extends Fragment implements View.OnClickListener, Refreshable, ConsumeListener, PurchaseFinishedListener, BillingInitListener, PurchaseQueryListener, DialogDismissListener {

	/**
	 * Created in onActivityCreated and set to null in onDestroy after dispose; purchase and
	 * refresh check it for null.
	 */
	private BillingClient billingClient;
	/**
	 * Default preferences, read in onCreate and used only for snackbar durations.
	 */
	private SharedPreferences prefs;
	/**
	 * Non-null exactly while registered, between onStart and onStop.
	 */
	private RefreshReceiver purchaseReceiver;

	/**
	 * True only after setup reports success. Until then, purchase shows the setup error and
	 * refresh does nothing.
	 */
	private boolean setupOk;

	/**
	 * Each tag is both the fragment tag the dialog is shown under and an argument passed to the
	 * dialog itself.
	 */
	private final String privacyDialogTag = "privacy_web_dialog";
	private final String termsDialogTag = "terms_web_dialog";

	/**
	 * Takes no arguments; all state is built in the lifecycle callbacks.
	 */
	public static SkytraitFragment newInstance() {
		return new SkytraitFragment();
	}

	/**
	 * Called to indicate that the setup process (connection to In-app Billing) is complete.
	 *
	 * @param result Information about setup
	 */
	@Override
	public void onSetupFinished(OperationResult result) {
		// Stored before the query so that purchase and refresh see the setup outcome even if the
		// query below throws.
		setupOk = result.isSuccess();

		if (setupOk) {
			try {
				// The inventory is queried right after setup so that onInventoryQueried can
				// consume donations still owned from an earlier session.
				billingClient.queryInventoryAsync(this);
			} catch (AppException e) {
				// A first query that cannot start reuses the setup error snackbar.
				AnalyticsLogger.logException(getActivity(), "SkytraitFragment", e);
				Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
						R.string.market_snackbar_text_error_setup, SettingsUtils.getSnackbarDuration(prefs)).show();
			}
		} else {
			Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
					R.string.market_snackbar_text_error_setup, SettingsUtils.getSnackbarDuration(prefs)).show();
			// Every error event is logged as app_error, with a description naming where it failed.
			Bundle bundle = new Bundle();
			bundle.putString("description", "market_setup");
			AnalyticsLogger.logEvent(getActivity(), "app_error", bundle, "SkytraitFragment");
		}
	}

	/**
	 * Receiver with the results from a query to the In-app Billing services.
	 *
	 * @param result   Information about the success of the query
	 * @param inventory Instance with the products that were queried
	 */
	@Override
	public void onInventoryQueried(OperationResult result, Inventory inventory) {
		// On failure nothing is consumed; a later refresh queries again.
		if (result.isFailure()) {
			Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
					R.string.market_snackbar_text_error_query, SettingsUtils.getSnackbarDuration(prefs)).show();
			Bundle bundle = new Bundle();
			bundle.putString("description", "market_query");
			// Logged as an event only, with no exception, because the failure arrives as a result
			// and not as a thrown error.
			AnalyticsLogger.logEvent(getActivity(), "app_error", bundle, "SkytraitFragment");
		} else {
			// Each result goes straight to consumePurchase, which ignores null, so no check is
			// needed here. These three SKUs must match the lists in onPurchaseFinished and
			// onClick.
			Purchase donatePurchase = inventory.getPurchase("com.solsavia.appshare.donate.beer");
			// Each donation SKU is looked up on its own; a SKU the user does not own may come back
			// null.
			Purchase donateAppPurchase = inventory.getPurchase("com.solsavia.appshare.inappbilling.donate");
			Purchase donateDinnerPurchase = inventory.getPurchase("com.solsavia.appshare.donate.dinner");

			consumePurchase(donatePurchase);
			consumePurchase(donateAppPurchase);
			consumePurchase(donateDinnerPurchase);
		}
	}

	/**
	 * Receiver with the results from a purchase done by the user.
	 *
	 * @param result  Information about the success of the purchase
	 * @param purchase Instance representing the purchase
	 */
	@Override
	public void onPurchaseFinished(OperationResult result, Purchase purchase) {
		// A failure never reaches getSku, so purchase is only read on success.
		if (result.isFailure()) {
			// A failure with response -1005 is left silent: no snackbar and no analytics event.
			if (result.getResponseCode() != -1005) {
				Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
						R.string.market_snackbar_text_error_purchasing, SettingsUtils.getSnackbarDuration(prefs)).show();
				Bundle bundle = new Bundle();
				bundle.putString("description", "purchase_finished");
				AnalyticsLogger.logEvent(getActivity(), "app_error", bundle, "SkytraitFragment");
			}
		} else {
			final String sku = purchase.getSku();
			// Only the three donation SKUs are thanked and consumed. A successful purchase of any
			// other SKU is ignored here.
			if (sku.equals("com.solsavia.appshare.donate.beer") || sku.equals("com.solsavia.appshare.inappbilling.donate") || sku.equals("com.solsavia.appshare.donate.dinner")) {
				// The thanks show before the consume starts, so they appear even if the consume
				// fails.
				Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
						R.string.market_snackbar_text_thank_you_donation, SettingsUtils.getSnackbarDuration(prefs)).show();
				try {
					// A failed consume is only logged. The next inventory query consumes every
					// owned donation, so it gets another chance then.
					billingClient.consumeAsync(purchase, this);
				} catch (AppException e) {
					AnalyticsLogger.logException(getActivity(), "SkytraitFragment", e);
				}
			}
		}
	}

	/**
	 * Consumes p asynchronously with this fragment as listener. A null p does nothing, and a
	 * AppException is logged without telling the user.
	 */
	public void consumePurchase(Purchase p) {
		if (p != null) {
			try {
				// The listener is this fragment, so every consume that starts ends in
				// onConsumeFinished.
				billingClient.consumeAsync(p, this);
			} catch (AppException e) {
				AnalyticsLogger.logException(getActivity(), "SkytraitFragment", e);
			}
		}
	}

	/**
	 * Receiver with the results from the consume of a certain product.
	 *
	 * @param purchase Instance representing the purchase
	 * @param result   Information about the success of the consume
	 */
	@Override
	public void onConsumeFinished(Purchase purchase, OperationResult result) {
		if (result.isSuccess()) {
		}
	}

	public void openUrl(String url) {
		// Throws ActivityNotFoundException if nothing on the device can view the URI, since no
		// check is made first.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Returns null before onActivityCreated and after onDestroy.
	 */
	public BillingClient getBillingClient() {
		return billingClient;
	}

	/**
	 * Before setup succeeds, or after onDestroy has cleared the client, this only shows the setup
	 * error. The result arrives in onPurchaseFinished.
	 */
	public void purchase(String itemId) {
		// setupOk alone is not enough, because onDestroy clears the client but leaves the flag
		// set.
		if (setupOk && billingClient != null) {
			try {
				billingClient.launchPurchaseFlow(getActivity(), itemId, 10001, this);
			} catch (AppException e) {
				AnalyticsLogger.logException(getActivity(), "SkytraitFragment", e);
				Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
						R.string.market_snackbar_text_error_purchasing, SettingsUtils.getSnackbarDuration(prefs)).show();
			}
		} else {
			Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
					R.string.market_snackbar_text_error_setup, SettingsUtils.getSnackbarDuration(prefs)).show();
		}
	}

	@Override
	public void refresh() {
		// This fragment passes itself to the RefreshReceiver registered in onStart. Re-querying
		// here lets owned donations be consumed. Before setup succeeds this does nothing.
		if (setupOk && billingClient != null) {
			try {
				// A query started here ends in onInventoryQueried like the first one, which
				// consumes any donation still owned.
				billingClient.queryInventoryAsync(this);
			} catch (AppException e) {
				AnalyticsLogger.logException(getActivity(), "SkytraitFragment", e);
				// Unlike the setup path, a query that cannot start here shows the query error.
				Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
						R.string.market_snackbar_text_error_query, SettingsUtils.getSnackbarDuration(prefs)).show();
			}
		}
	}

	@Override
	public void onDialogDismissed(String tag) {
		// Any dismissal of a child web dialog is reported as a connection failure, whatever its
		// tag.
		Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinatorLayout(),
				R.string.utils_unable_to_connect, SettingsUtils.getSnackbarDuration(prefs)).show();
		Bundle bundle = new Bundle();
		bundle.putString("description", "web_dialog_fail");
		AnalyticsLogger.logEvent(getActivity(), "app_error", bundle, "SkytraitFragment");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Setup starts here because the client needs the activity. The result arrives in
		// onSetupFinished.
		String key = PublicKeyHolder.getPublicKey();
		//initialize the billing client
		billingClient = new com.solsavia.appshare.receiver.BillingClient(getActivity(), key);
		//start billing client setup
		billingClient.startSetup(this);
	}

	@Override
	public void onClick(View view) {
		// Stays empty when the view matches no case, and the event is still logged.
		String title = "";
		// Social items only open a page. Donation items go through purchase, which shows the setup
		// error when billing is not ready.
		switch (view.getId()) {
			case R.id.skytrait_fragment_social_media_item_website:
				openUrl("http://www.examplestudio.example");
				title = "skytrait_website";
				break;
			case R.id.skytrait_fragment_social_media_item_google_play:
				openUrl("http://play.google.com/store/search?q=examplestudio");
				title = "google_play";
				break;
			case R.id.skytrait_fragment_social_media_item_google_plus:
				openUrl("http://plus.google.com/+ExampleStudio/posts");
				title = "google_plus";
				break;
			case R.id.skytrait_fragment_social_media_item_facebook:
				openUrl("https://www.facebook.com/examplestudio");
				title = "facebook";
				break;
			case R.id.skytrait_fragment_social_media_item_twitter:
				openUrl("https://www.twitter.com/examplestudio");
				title = "twitter";
				break;
			case R.id.skytrait_fragment_social_media_item_youtube:
				openUrl("http://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
				title = "youtube";
				break;
			case R.id.skytrait_fragment_donate_beer:
				purchase("com.solsavia.appshare.donate.beer");
				title = "donate_beer";
				break;
			// The lunch button buys the inappbilling SKU, so its logged title and its SKU differ.
			case R.id.skytrait_fragment_donate_lunch:
				purchase("com.solsavia.appshare.inappbilling.donate");
				title = "donate_lunch";
				break;
			case R.id.skytrait_fragment_donate_dinner:
				purchase("com.solsavia.appshare.donate.dinner");
				title = "donate_dinner";
				break;
			// This donation option leaves billing and opens an external payment page, so nothing
			// is consumed for it.
			case R.id.skytrait_fragment_donate_other:
				openUrl("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID");
				title = "donate_other";
				break;
		}
		// One click event per tap, whatever the item did, with a title naming the item.
		Bundle bundle = new Bundle();
		bundle.putString("item", "skytrait_item");
		bundle.putString("title", title);
		AnalyticsLogger.logEvent(getActivity(), "click", bundle, "SkytraitFragment");
     }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);

		// Every snackbar reads its duration from prefs, so it must be set here. Billing callbacks
		// can only come after onActivityCreated starts setup.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.skytrait_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Views are wired to this listener later, in onViewCreated.
		return inflater.inflate(R.layout.skytrait_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		// Exceptions from dispose are logged so that super.onDestroy always runs. The client is
		// then cleared so that purchase and refresh see null and stop using it.
		if (billingClient != null) {
			try {
				// Disposed before super.onDestroy, while getActivity still returns the host that
				// the log call needs.
				billingClient.dispose();
			} catch (Exception e) {
				AnalyticsLogger.logException(getActivity(), "SkytraitFragment", e);
			}
			billingClient = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the two policy items are handled here. Other items go to super, which decides
		// whether they are consumed.
		boolean consumed = true;
		switch (item.getItemId()) {
			case R.id.menu_item_terms_of_service:
				// Shown with the child fragment manager under its tag, so the dialog is a child of
				// this fragment.
				WebDialogFragment.newInstance("http://examplestudio.example/mad/android/terms_of_service.html", getString(R.string.menu_item_terms_of_service), termsDialogTag).show(getChildFragmentManager(), termsDialogTag);
				Bundle bundle = new Bundle();
				bundle.putString("item", "menu_item");
				// The item's displayed title, not its id, is logged.
				bundle.putString("title", item.getTitle().toString());
				AnalyticsLogger.logEvent(getActivity(), "click", bundle, "SkytraitFragment");
				break;
			case R.id.menu_item_privacy_policy:
				WebDialogFragment.newInstance("http://examplestudio.example/mad/android/privacy_policy.html", getString(R.string.menu_item_privacy_policy), privacyDialogTag).show(getChildFragmentManager(), privacyDialogTag);
				Bundle bundle2 = new Bundle();
				bundle2.putString("item", "menu_item");
				bundle2.putString("title", item.getTitle().toString());
				AnalyticsLogger.logEvent(getActivity(), "click", bundle2, "SkytraitFragment");
				break;
			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}
		return consumed;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The null check, together with the reset in onStop, keeps exactly one registration
		// between onStart and onStop. Unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		if (purchaseReceiver == null) {
			purchaseReceiver = new RefreshReceiver(this);
			// The filter names a single action, so only that broadcast reaches the receiver and
			// triggers refresh.
			IntentFilter iFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
			getActivity().registerReceiver(purchaseReceiver, iFilter);
		}
	}

	@Override
	public void onStop() {
		// The null check makes a second onStop, or one without a matching onStart, do nothing.
		if (purchaseReceiver != null) {
			getActivity().unregisterReceiver(purchaseReceiver);
			purchaseReceiver = null;
		}
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Every view wired here needs a matching case in onClick, or its click logs an empty
		// title.
		view.findViewById(R.id.skytrait_fragment_social_media_item_google_play).setOnClickListener(this);
		view.findViewById(R.id.skytrait_fragment_social_media_item_google_plus).setOnClickListener(this);
		view.findViewById(R.id.skytrait_fragment_social_media_item_twitter).setOnClickListener(this);
		view.findViewById(R.id.skytrait_fragment_social_media_item_facebook).setOnClickListener(this);
		view.findViewById(R.id.skytrait_fragment_social_media_item_website).setOnClickListener(this);
		view.findViewById(R.id.skytrait_fragment_social_media_item_youtube).setOnClickListener(this);

		// Donation views are wired apart from the social ones but share the same onClick.
		view.findViewById(R.id.skytrait_fragment_donate_beer).setOnClickListener(this);
		view.findViewById(R.id.skytrait_fragment_donate_lunch).setOnClickListener(this);
		view.findViewById(R.id.skytrait_fragment_donate_dinner).setOnClickListener(this);
		view.findViewById(R.id.skytrait_fragment_donate_other).setOnClickListener(this);
	}
}
