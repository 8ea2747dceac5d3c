/*
 * Decides whether the premium upgrade is owned and, if not, offers to buy it, ending with
 * RESULT_OK for premium and RESULT_CANCELED otherwise. onCreate first compares a freshly generated
 * state with the stored token, and a match without hardCheck finishes at once. Otherwise IabHelper
 * setup, inventory query and purchase flow run as a chain of listeners, storing the outcome
 * through setPremium. If billing fails but the stored token said premium, the result is still OK.
 * onDestroy disposes and nulls the helper, and every listener checks for null so late callbacks do
 * nothing.
 */
package net.caltalor.filewidget.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import net.caltalor.iab.util.IabHelper;
import net.caltalor.iab.util.IabResult;
import net.caltalor.iab.util.Inventory;
import net.caltalor.iab.util.Purchase;
import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetUpdater;
import net.caltalor.filewidget.billing.LicenseKeyParts;
import net.caltalor.filewidget.billing.StateTokenGenerator;
import net.caltalor.filewidget.theme.Theme;

public class UpgradeActivity extends AppCompatActivity {
    /**
     * Set from the intent, and forced on after a purchase so widgets are redrawn on success.
     */
    private boolean refreshWidgets;
    private Theme theme;
    private IabHelper billingClient;
    private StateTokenGenerator billingState;
    private String upgradeMessage;
    /**
     * Starts from the stored-token comparison and is overwritten by the inventory answer.
     */
    private boolean premium;

    /**
     * hardCheck forces a billing query even when the stored token already says premium.
     */
    public static Intent createIntent(Context context, boolean hardCheck,
            boolean refreshWidgets) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra("EXTRA_HARD_CHECK", hardCheck);
        intent.putExtra("EXTRA_REFRESH_WIDGETS", refreshWidgets);
        return intent;
    }

    /**
     * When a message is present, it is shown with an Upgrade button before the purchase flow;
     * without one the purchase flow starts directly.
     */
    public static Intent createIntentWithMessage(Context context, boolean hardCheck,
                                                 boolean refreshWidgets, String message) {
        Intent intent = createIntent(context, hardCheck, refreshWidgets);
        intent.putExtra("EXTRA_UPGRADE_MESSAGE", message);
        return intent;
    }

    private void finishWithDialog(int resultCode, String title, String message) {
        // The result is set before any dialog, so dismissing the dialog only has to finish.
        setResult(resultCode);
        // Widgets are redrawn only on success, and only when the caller asked or a purchase just
        // happened.
        if (resultCode == RESULT_OK && refreshWidgets) {
            WidgetUpdater.updateAllWidgets(this);
        }
        if (message != null) {
            new AlertDialog.Builder(theme.wrapContext(this))
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    private void showUpgradeError(IabResult result) {
        // Response code 3 gets the message about in-app purchases being unsupported; any other
        // failure is reported as a server error.
        if (result.getResponse() == 3) {
            finishWithDialog(RESULT_CANCELED, "Upgrade to Premium", "An upgrade is required to use this feature but your device does not support in-app purchases.");
        } else {
            finishWithDialog(RESULT_CANCELED, "Upgrade to Premium", "An upgrade is required to use this feature but an error occurred contacting the server.");
        }

    }

    private void setPremium(boolean enabled) {
        premium = enabled;
        // The token store is told of both outcomes, not only of a purchase.
        billingState.storeToken(enabled);
    }

    private final IabHelper.OnIabSetupFinishedListener setupListener =
            new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onSetupFinished(IabResult result) {
                    // billingClient is null after onDestroy, so a callback arriving then is
                    // ignored.
                    if (billingClient != null) {
                        if (result.isFailure()) {
                            // A failed setup still returns OK when the stored token matched, so a
                            // known premium user is not blocked.
                            if (premium) {
                                finishWithResult(RESULT_OK);
                            } else {
                                showUpgradeError(result);
                            }
                        } else {
                            billingClient.queryInventoryAsync(inventoryListener);
                        }
                    }
                }
            };
    private final IabHelper.OnQueryInventoryFinishedListener inventoryListener =
            new IabHelper.OnQueryInventoryFinishedListener() {
                @Override
                public void onQueryFinished(IabResult result, Inventory inventory) {
                    if (billingClient != null) {
                        if (result.isFailure()) {
                            if (premium) {
                                finishWithResult(RESULT_OK);
                            } else {
                                showUpgradeError(result);
                            }
                        } else {
                            // Ownership is whether the inventory holds a purchase for the upgrade
                            // SKU; this answer replaces the stored one.
                            setPremium(inventory.getPurchase("com.example.filewidget.upgrade") != null);
                            if (premium) {
                                finishWithResult(RESULT_OK);
                            } else if (upgradeMessage != null) {
                                new AlertDialog.Builder(theme.wrapContext(UpgradeActivity.this))
                                        .setTitle("Upgrade to Premium")
                                        .setMessage(upgradeMessage)
                                        .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Request code 1 brings the purchase result back
                                                // through handleActivityResult in onActivityResult.
                                                billingClient.launchPurchaseFlow(UpgradeActivity.this, "com.example.filewidget.upgrade", 1, purchaseListener);
                                            }
                                        })
                                        .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                finishWithResult(RESULT_CANCELED);
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                finishWithResult(RESULT_CANCELED);
                                            }
                                        })
                                        .show();
                            } else {
                                // With no message to show, the purchase flow opens without a
                                // prompt.
                                billingClient.launchPurchaseFlow(UpgradeActivity.this, "com.example.filewidget.upgrade", 1, purchaseListener);
                            }
                        }
                    }
                }
            };
    private final IabHelper.OnIabPurchaseFinishedListener purchaseListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(IabResult result, Purchase info) {
                    if (billingClient != null) {
                        if (result.isFailure()) {
                            switch (result.getResponse()) {
                                // the user cancelled the purchase
                                case -1005:
                                    finishWithResult(RESULT_CANCELED);
                                    break;
                                default:
                                    showUpgradeError(result);
                                    break;
                            }
                        } else if (info.getSku().equals("com.example.filewidget.upgrade")) {
                            setPremium(true);
                            // Setting this makes finishWithDialog redraw widgets even if the
                            // caller did not ask.
                            refreshWidgets = true;
                            // A purchase ends with a thank-you dialog, and the activity finishes
                            // when it is dismissed.
                            finishWithDialog(RESULT_OK,
                                    getString(R.string.upgrade_thanks_message_title),
                                    getString(R.string.upgrade_thanks_message_text));
                        }
                    }

                }
            };

    /**
     * A null message makes finishWithDialog finish at once with no dialog.
     */
    private void finishWithResult(int result) {
        finishWithDialog(result, null, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets first claim on activity results so the purchase flow can complete;
        // anything it does not handle goes to the superclass.
        if (billingClient == null ||
                !billingClient.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = AppFactory.createThemeProvider(this).getTheme();
        boolean hardCheck = getIntent().getBooleanExtra("EXTRA_HARD_CHECK", false);
        refreshWidgets = getIntent().getBooleanExtra("EXTRA_REFRESH_WIDGETS", false);
        upgradeMessage = getIntent().getStringExtra("EXTRA_UPGRADE_MESSAGE");
        billingState = AppFactory.createLicenseChecker(this);
        // premium starts true only when the stored token equals the freshly generated state.
        premium = billingState.generateState()
                .equals(billingState.getStoredToken());
        if (!hardCheck && premium) {
            finishWithResult(RESULT_OK);
        } else {
            // The key is built from two parts, both handed to IabHelper before setup starts.
            LicenseKeyParts licenseKeyParts = new LicenseKeyParts(4, 3);
            billingClient = new IabHelper(this, licenseKeyParts.getKeyPartOne());
            billingClient.setKeyPartTwo(licenseKeyParts.getKeyPartTwo());
            billingClient.startSetup(setupListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing and nulling the helper here is what the null checks in the listeners rely on.
        if (billingClient != null) {
            billingClient.dispose();
            billingClient = null;
        }
    }
}
