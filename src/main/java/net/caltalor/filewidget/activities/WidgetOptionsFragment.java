package net.caltalor.filewidget.activities;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import net.caltalor.filewidget.R;

/**
 * Options for one widget, written to that widget's own preference file.
 */
public class WidgetOptionsFragment extends PreferenceFragmentCompat {
    private static final String ARG_WIDGET_ID = "widget_id";

    /**
     * The widget ID travels in the arguments under ARG_WIDGET_ID.
     */
    static WidgetOptionsFragment newInstance(int widgetId) {
        WidgetOptionsFragment fragment = new WidgetOptionsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_WIDGET_ID, widgetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        int widgetId = getArguments().getInt(ARG_WIDGET_ID);
        // The file name is built as WidgetPreferences builds it, so the widget reads what is set
        // here.
        getPreferenceManager().setSharedPreferencesName(getString(R.string.widget_preference_file_name, widgetId));
        addPreferencesFromResource(R.xml.widget_preferences);
    }
}
