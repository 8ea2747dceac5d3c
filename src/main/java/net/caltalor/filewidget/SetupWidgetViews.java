/*
 * Builds the views a widget shows before it is set up: the content area and the setup button both
 * open ChooseActivity for this widget. It needs no storage permission and returns no placeholder
 * or signature, so WidgetUpdater always calls buildViews. A null signature compared with a stored
 * null counts as unchanged.
 */
package net.caltalor.filewidget;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import net.caltalor.filewidget.activities.ChooseActivity;
import net.caltalor.filewidget.theme.Theme;

class SetupWidgetViews implements WidgetUpdater.WidgetContentBuilder {


	@Override
	public RemoteViews buildViews(Context context, Theme theme, WidgetConfig widget, boolean updating, int revision, WidgetUpdater.PendingIntentFactory pif) {
		RemoteViews views = theme.inflateLayout(context, R.layout.setup_widget);
		PendingIntent intent = pif.getActivityPendingIntent(ChooseActivity.newIntent(context, widget.getWidgetId(), true));
		views.setOnClickPendingIntent(R.id.content, intent);
		views.setOnClickPendingIntent(R.id.setup_button, intent);
		return views;
	}

	@Override
	public RemoteViews buildPlaceholderViews(Context context, Theme theme, WidgetConfig config, WidgetUpdater.PendingIntentFactory pif) {
		return null;
	}

	@Override
	public String getViewSignature(WidgetConfig config) {
		return null;
	}

	@Override
	public boolean requiresStoragePermission() {
		return false;
	}
}
