/*
 * Keeps the premium setting in line with the billing service: init copies the service's ownership
 * answer into the settings, startPremiumFlow opens the purchase screen, and handleOnActivityResult
 * enables premium once that screen reports success and the service confirms it. destroy drops the
 * activity, after which a returned purchase is no longer confirmed or enabled.
 */
package com.talbetor.beautiful.battery.utils.billing;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingService;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.talbetor.beautiful.battery.utils.Log;

/**
 * Asks the billing service whether premium is owned and runs its purchase; the premium setting
 * follows what the service answers.
 */
public class PremiumHelper {

    private static final String TAG = PremiumHelper.class.getSimpleName();

    public static final String SKU_PREMIUM = "premium";

    private static final int REQUEST_CODE_PURCHASE = 10001;

    private Activity mActivity;

    public PremiumHelper(Activity activity) {
        mActivity = activity;
    }

    public void init() {
        boolean owned = BillingService.isPurchased(mActivity, SKU_PREMIUM);
        SettingsProvider settings = SettingsProvider.getInstance();
        // The setting is written only when it disagrees with the service, so a lost purchase turns
        // premium off as well.
        if (owned != settings.isPremium()) {
            Log.d(TAG, "premium owned: " + owned);
            settings.setPremiumEnabled(owned);
        }
    }

    public void destroy() {
        mActivity = null;
    }

    public void startPremiumFlow(Activity activity) {
        activity.startActivityForResult(BillingService.getBuyIntent(activity, SKU_PREMIUM), REQUEST_CODE_PURCHASE);
    }

    /**
     * Returns false for results that are not the purchase's, so the activity handles them.
     */
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PURCHASE) {
            return false;
        }
        // Every check must hold: an OK result, data carrying the premium SKU, a live activity, and
        // the service confirming ownership again.
        if (resultCode == Activity.RESULT_OK && data != null
                && SKU_PREMIUM.equals(data.getStringExtra(BillingService.EXTRA_SKU))
                && mActivity != null && BillingService.isPurchased(mActivity, SKU_PREMIUM)) {
            SettingsProvider.getInstance().setPremiumEnabled(true);
        } else {
            Log.d(TAG, "purchase not completed: " + resultCode);
        }
        // Any result with this request code is claimed, even a cancelled or failed purchase.
        return true;
    }
}
