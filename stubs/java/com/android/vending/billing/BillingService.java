/*
 * Stand-in for the Play billing service (not served by any registry reachable here). It answers
 * unpaid: a purchase started through getBuyIntent ends cancelled and nothing is owned. Only a
 * test's own call to setAnswerPaid(true) makes a purchase go through; what is bought is kept in
 * the stand-in's own preferences, as the store would keep it.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

public final class BillingService {

    public static final String EXTRA_SKU = "com.android.vending.billing.SKU";

    private static final String PREFS_NAME = "billing_stand_in";

    private static volatile boolean sAnswerPaid = false;

    private BillingService() {
    }

    /** For tests only. */
    public static void setAnswerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    static boolean answersPaid() {
        return sAnswerPaid;
    }

    public static boolean isPurchased(Context context, String sku) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(sku, false);
    }

    static void recordPurchase(Context context, String sku) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(sku, true).commit();
    }

    /** The purchase screen for one item, to be started for a result. */
    public static Intent getBuyIntent(Context context, String sku) {
        return new Intent(context, PurchaseActivity.class).putExtra(EXTRA_SKU, sku);
    }
}
