/*
 * Migrates stored settings after the app package is replaced. The recorded last-migrated version
 * gates the work: global settings migrate first, then each placed widget's preferences. Only after
 * that is the new version stored and every widget redrawn.
 */
package net.caltalor.filewidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.settings.WidgetSettings;

public class PackageReplacedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || !Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()))
            return;
        
        migrateWidgets(context, 23);
    }

    private void migrateWidgets(Context context, int migrateToVersion) {
        Settings settings = AppFactory.getSettings(context);
        int lastVersion = settings.getLastMigratedVersion();

        // A target at or below the stored version returns early, so a repeated broadcast after
        // migrating to 23 does nothing.
        if(migrateToVersion <= lastVersion)
            return;

        settings.migrate(lastVersion, migrateToVersion);

        WidgetSettings widgetSettings = AppFactory.createWidgetSettings(context);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Only widgets currently placed for WidgetProvider are upgraded; ids of removed widgets
        // are not visited.
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));

        // Migrate widget settings
        for (int widgetId : widgetIds) {
            widgetSettings.upgradePreferences(widgetId, lastVersion, migrateToVersion);
        }

        // The version is stored only after every widget is upgraded, so an interrupted run leaves
        // the old version and migration runs again next time.
        settings.setLastMigratedVersion(migrateToVersion);
        WidgetUpdater.updateAllWidgets(context);
    }
}
