/*
 * Stand-in for Google Play in-app billing (a billing service that can't be had here). It answers
 * unpaid: setup succeeds, the inventory holds no purchase, and every purchase flow ends in a failed
 * result, so nothing is bought.
 */
package common.services.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/** The products the store records as bought by this user; the stand-in never adds one. */
	private static final Set<String> owned_skus = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public IabHelper(Context context, String base64_public_key) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(owned_skus));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int request_code,
			OnIabPurchaseFinishedListener listener, String extra_data) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing unavailable: " + sku + " was not bought."), null);
	}

	public boolean handleActivityResult(int request_code, int result_code, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
