/*
 * Base for widget content builders that need storage access. It always reports that permission is
 * required. Its placeholder is a permission layout in which both the whole content area and the
 * grant button launch the read-permission activity. bindControls wires the back, share and menu
 * controls, and its package visibility lets subclasses reuse it on their own layouts.
 */
package net.caltalor.filewidget;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import net.caltalor.filewidget.actions.ActionFactory;
import net.caltalor.filewidget.activities.MenuActivity;
import net.caltalor.filewidget.activities.PermissionActivity;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.settings.WidgetSettings;
import net.caltalor.filewidget.theme.Theme;

abstract class PermissionViewBuilder implements WidgetUpdater.WidgetContentBuilder {
    final WidgetSettings widgetSettings;
    final Settings settings;

    PermissionViewBuilder(Settings settings, WidgetSettings widgetSettings) {
        this.settings = settings;
        this.widgetSettings = widgetSettings;
    }

    @Override
    public RemoteViews buildPlaceholderViews(Context context, Theme theme, WidgetConfig widget, WidgetUpdater.PendingIntentFactory pendingIntentFactory) {
        RemoteViews views = theme.inflateLayout(context, R.layout.file_widget_permission);

        bindControls(context, views, widget, pendingIntentFactory);

        // One PendingIntent serves both the content area and the button, so a tap anywhere on the
        // placeholder leads to the read-permission request.
        PendingIntent permissionIntent = pendingIntentFactory.getActivityPendingIntent(PermissionActivity.createReadIntent(context));
        views.setOnClickPendingIntent(R.id.content, permissionIntent);
        views.setOnClickPendingIntent(R.id.grant_permission_button, permissionIntent);

        return views;
    }

    void bindControls(Context context, RemoteViews views, WidgetConfig widget, WidgetUpdater.PendingIntentFactory pendingIntentFactory) {
        // The back button's label is the widget path run through the name formatter, and tapping
        // it broadcasts a back action for this widget id.
        views.setTextViewText(R.id.back_button, settings.getNameFormatter().format(widget.getPath()));
        views.setOnClickPendingIntent(R.id.back_button,
                pendingIntentFactory.getBroadcastPendingIntent(
                        ActionFactory.backIntent(context, widget.getWidgetId())));

        // Share broadcasts for the widget's path. The menu button opens MenuActivity with no
        // per-widget extras.
        views.setOnClickPendingIntent(R.id.share_button, pendingIntentFactory.getBroadcastPendingIntent(
                ActionFactory.shareFileIntent(context, widget.getPath())));

        views.setOnClickPendingIntent(R.id.menu_button, pendingIntentFactory.getActivityPendingIntent(MenuActivity.class));
    }

    @Override
    public boolean requiresStoragePermission() {
        // Fixed at true for this builder and any subclass that does not override it.
        return true;
    }

}
