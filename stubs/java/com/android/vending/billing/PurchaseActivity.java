/*
 * Stand-in for the Play billing purchase screen: it shows nothing and finishes at once, with
 * RESULT_CANCELED unless a test has made BillingService answer paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra(BillingService.EXTRA_SKU);
        if (sku != null && BillingService.answersPaid()) {
            BillingService.recordPurchase(this, sku);
            setResult(RESULT_OK, new Intent().putExtra(BillingService.EXTRA_SKU, sku));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
