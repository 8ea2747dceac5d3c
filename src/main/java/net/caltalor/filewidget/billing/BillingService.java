/*
 * Finds out asynchronously whether the upgrade is owned and reports the answer as a local
 * broadcast. requestBillingState sets up a billing helper, then queries its inventory, and each
 * outcome ends in sendPurchaseState followed by dispose. Callers hear the answer only through a
 * receiver added with registerStateReceiver, so it must be registered before the request, since a
 * local broadcast is not kept for later receivers. getPurchaseState then reads the state from the
 * received intent.
 */
package net.caltalor.filewidget.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import net.caltalor.iab.util.IabHelper;
import net.caltalor.iab.util.IabResult;
import net.caltalor.iab.util.Inventory;

/**
 * Asks the billing helper whether the upgrade is owned and broadcasts the answer inside the app:
 * 0 = not upgraded, 1 = upgraded, 2 = billing could not be reached.
 */
public class BillingService {
    private static final String ACTION_BILLING_STATE = "net.caltalor.filewidget.BILLING_STATE";
    private static final String EXTRA_PURCHASE_STATE = "EXTRA_PURCHASE_STATE";

    public static void requestBillingState(Context context) {
        // The application context is what the async listeners hold, so no activity is kept alive
        // while billing answers.
        final Context appContext = context.getApplicationContext();
        LicenseKeyParts licenseKeyParts = new LicenseKeyParts(4, 3);
        final IabHelper billingClient = new IabHelper(appContext, licenseKeyParts.getKeyPartOne());
        // The key reaches the helper in two parts, both set before startSetup.
        billingClient.setKeyPartTwo(licenseKeyParts.getKeyPartTwo());
        billingClient.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                // A failed setup reports state 2, releases the helper and returns, so no inventory
                // query is made.
                if (result.isFailure()) {
                    sendPurchaseState(appContext, 2);
                    billingClient.dispose();
                    return;
                }
                billingClient.queryInventoryAsync(new IabHelper.OnQueryInventoryFinishedListener() {
                    @Override
                    public void onQueryFinished(IabResult result, Inventory inventory) {
                        // A failed query gives 2, a purchase of the upgrade product gives 1, and
                        // anything else gives 0.
                        int state = result.isFailure() ? 2
                                : inventory.getPurchase("com.example.filewidget.upgrade") != null ? 1 : 0;
                        sendPurchaseState(appContext, state);
                        // Every path disposes of the helper, so each request makes and releases
                        // its own.
                        billingClient.dispose();
                    }
                });
            }
        });
    }

    private static void sendPurchaseState(Context context, int state) {
        Intent intent = new Intent(ACTION_BILLING_STATE);
        intent.putExtra(EXTRA_PURCHASE_STATE, state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerStateReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_BILLING_STATE));
    }

    public static void unregisterStateReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static int getPurchaseState(Intent intent) {
        // An intent without the extra reads as 2, the same as billing being unreachable.
        return intent.getIntExtra(EXTRA_PURCHASE_STATE, 2);
    }
}
