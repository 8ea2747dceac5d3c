/*
 * Shows the settings fragment and keeps its upgrade state current. While resumed, the activity
 * listens for billing state broadcasts and asks BillingService for the state, passing each answer
 * to the fragment. Leaving the screen unregisters the receiver and redraws all widgets so changed
 * settings show.
 */
package net.caltalor.filewidget.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetUpdater;
import net.caltalor.filewidget.billing.BillingService;
import net.caltalor.filewidget.theme.Theme;

public class SettingsActivity extends AppCompatActivity {
  private SettingsFragment settingsFragment = null;

  private final BroadcastReceiver billingReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Broadcasts that arrive while the fragment is not resumed or is being removed are dropped.
      if (settingsFragment != null && settingsFragment.isResumed() && !settingsFragment.isRemoving()) {
        settingsFragment.updateUpgradeState(BillingService.getPurchaseState(intent));
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Theme theme = AppFactory.createThemeProvider(this).getTheme();
    // The theme is applied before super.onCreate so the activity is built with it.
    theme.applyDefaultTheme(this);
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.settings_activity_title));
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    settingsFragment = new SettingsFragment();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // The fragment fills the whole content view; a new one is made on each onCreate, including
    // after recreation.
    transaction.replace(android.R.id.content, settingsFragment);
    transaction.commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregistering here pairs with registering in onResume, so no broadcast reaches a paused
    // screen.
    BillingService.unregisterStateReceiver(this, billingReceiver);
    WidgetUpdater.updateAllWidgets(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    BillingService.registerStateReceiver(this, billingReceiver);
    // The state is requested after the receiver is registered, so the answer is not missed.
    BillingService.requestBillingState(this);
  }
}
