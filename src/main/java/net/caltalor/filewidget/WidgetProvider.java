/*
 * Receives the widget host's broadcasts. Updates and size changes redraw the affected widgets
 * through WidgetUpdater. Deletion stops each widget's folder watch and removes its stored config
 * and preferences, then redraws the remaining widgets. Every incoming intent is first offered to
 * the handler registered for its action before the standard dispatch runs.
 */
package net.caltalor.filewidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.caltalor.filewidget.actions.ActionFactory;
import net.caltalor.filewidget.actions.ActionHandler;
import net.caltalor.filewidget.settings.WidgetSettings;

public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetUpdater.updateWidget(context, appWidgetId);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        WidgetStore widgetStore = AppFactory.createWidgetStore(context);
        WidgetSettings widgetSettings = AppFactory.createWidgetSettings(context);

        for (int appWidgetId : appWidgetIds) {
            // The watch stop is sent before the config is deleted, so the service releases the
            // folder for this id even though the widget's data is gone afterwards.
            RefreshService.sendStopWatching(context, appWidgetId);

            WidgetConfig config = widgetStore.getConfig(appWidgetId);
            widgetStore.deleteConfig(config);
            widgetSettings.clearPreferences(appWidgetId);
        }

        WidgetUpdater.updateAllWidgets(context);
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Custom actions are handled before super.onReceive, which then routes the standard widget
        // broadcasts to onUpdate, onDeleted and the other callbacks. Actions without a handler get
        // only that standard dispatch.
        ActionHandler handler = ActionFactory.handlerFor(context, intent.getAction());
        if(handler != null)
            handler.handle(intent);

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetUpdater.updateWidget(context, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
