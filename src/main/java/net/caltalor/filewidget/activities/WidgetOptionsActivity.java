/*
 * Hosts the options screen for one widget. launch passes the widget id as an extra, onResume puts
 * a fresh WidgetOptionsFragment for that id into the content view, and onPause redraws that widget
 * so changed options show.
 */
package net.caltalor.filewidget.activities;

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
import net.caltalor.filewidget.theme.Theme;

public class WidgetOptionsActivity extends AppCompatActivity {
    private static final String KEY_WIDGET_ID = "widget_id";

    private int widgetId;


    public static void launch(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetOptionsActivity.class);
        intent.putExtra(KEY_WIDGET_ID, widgetId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the activity is built with it.
        Theme theme = AppFactory.createThemeProvider(this).getTheme();
        theme.applyDefaultTheme(this);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.widget_options_activity_title));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // -1 is the fallback when no id was passed, and it goes on unchanged to the fragment and
        // to updateWidget.
        widgetId = getIntent().getIntExtra(KEY_WIDGET_ID, -1);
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
        // Each pause redraws the widget, so options take effect whenever the user leaves this
        // screen.
        WidgetUpdater.updateWidget(this, widgetId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new fragment instance replaces the content on every resume rather than one being kept
        // across pauses.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, WidgetOptionsFragment.newInstance(widgetId));
        transaction.commit();
    }
}
