// Stand-in for the in-app billing helper: billing services are not rebuilt here. It answers
// unpaid: setup succeeds, the inventory holds no purchase, and a purchase flow fails as billing
// unavailable. Only a test's own call to ownPurchaseForTest puts a purchase in the inventory.
package net.caltalor.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    private static final Set<String> ownedSkus = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void setKeyPartTwo(String keyPartTwo) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onSetupFinished(new IabResult(0));
    }

    public void queryInventoryAsync(OnQueryInventoryFinishedListener listener) {
        listener.onQueryFinished(new IabResult(0), new Inventory(new HashSet<>(ownedSkus)));
    }

    /**
     * Billing is unavailable here (response 3), so no purchase can be made.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(new IabResult(3), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    /**
     * For tests only: the inventory holds a purchase of this product from now on, or none again
     * when owned is false.
     */
    public static void ownPurchaseForTest(String sku, boolean owned) {
        if (owned) {
            ownedSkus.add(sku);
        } else {
            ownedSkus.remove(sku);
        }
    }
}
