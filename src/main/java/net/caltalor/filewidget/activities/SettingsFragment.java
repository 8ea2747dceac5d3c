/*
 * Builds the app's settings screen from the preferences XML and stores its values in the named
 * shared preferences file. It wires the add widget entry to a help dialog that can jump to the
 * home screen, removes the get started entry once a widget has been added, and fills in the
 * version summary. updateUpgradeState is called from outside with a known or unknown upgrade state
 * and sets the upgrade entry's text and click behaviour to match.
 */
package net.caltalor.filewidget.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.billing.StateTokenGenerator;
import net.caltalor.filewidget.theme.Theme;

public class SettingsFragment extends PreferenceFragmentCompat {

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		final Theme theme = AppFactory.createThemeProvider(getContext()).getTheme();
		// Must come before addPreferencesFromResource, so the inflated preferences read and write
		// that file instead of the default one.
		getPreferenceManager().setSharedPreferencesName(getString(R.string.preference_file_name));
		addPreferencesFromResource(R.xml.preferences);
		findPreference(getString(R.string.add_widget_preference_key))
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The application context is captured up front and outlives the fragment,
						// so the launcher can still be started from the dialog button.
						final Context applicationContext = getContext().getApplicationContext();
						AlertDialog.Builder builder = new AlertDialog.Builder(theme.wrapContext(getContext()))
								.setTitle("Add a widget")
								.setMessage("File Widget is a home screen widget that is found in the widget drawer of "
										+ "your app launcher.\n\n"
										+ "To add a widget, open your app launcher, "
										+ "press and hold on an empty space between your icons and then tap "
										+ "Widget to open the widget drawer.\n\n"
										+ "Press and hold File Widget to drag it onto your home screen.")
								.setPositiveButton("Open Launcher",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// A main action with the home category opens
												// whichever app is set as the home screen.
												final Intent intent = new Intent(Intent.ACTION_MAIN);
												intent.addCategory(Intent.CATEGORY_HOME);
												// Starting an activity from a non-activity context
												// requires FLAG_ACTIVITY_NEW_TASK.
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												applicationContext.startActivity(intent);
											}
										})
								.setNegativeButton("Not Now", null);
						builder.show();
						// Returning true marks the click as handled.
						return true;
					}
				});

		// Once the settings record that a widget has been added, the get started entry is removed
		// from the screen.
		if (AppFactory.getSettings(getContext()).hasAddedWidget()) {
			getPreferenceScreen().removePreference(findPreference(getString(R.string.get_started_preference_key)));
		}

		findPreference(getString(R.string.version_preference_key))
				.setSummary("Version 1.7.1");
	}

	// 0 = not upgraded, 1 = upgraded, 2 = not known yet and worked out from the stored token
	public void updateUpgradeState(int currentState) {
		if (currentState == 2) {
			StateTokenGenerator tokenGenerator = AppFactory.createLicenseChecker(getContext());
			// The state becomes 1 when the generated state equals the stored token and 0
			// otherwise, and the switch below then treats it like a known value.
			currentState = tokenGenerator.generateState().equals(tokenGenerator.getStoredToken())
					? 1
					: 0;
		}

		Preference preference = findPreference(getString(R.string.upgrade_state_preference_key));
		switch (currentState) {
			case 0:
				preference.setTitle(R.string.upgrade_state_preference_not_upgraded_title);
				preference.setSummary(R.string.upgrade_state_preference_not_upgraded_summary);
				// Only the not upgraded state makes the entry open the upgrade screen.
				preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						SettingsFragment.this.startActivity(UpgradeActivity.createIntent(getContext(), true, false));
						return true;
					}
				});
				break;
			case 1:
				preference.setTitle(R.string.upgrade_state_preference_upgraded_title);
				preference.setSummary(R.string.upgrade_state_preference_upgraded_summary);
				// Passing null clears the handler that state 0 may have set.
				preference.setOnPreferenceClickListener(null);
				break;
			// Any value other than 0 or 1 leaves the entry's title, summary and click handler
			// unchanged.
			default:
				break;
		}
	}

}
