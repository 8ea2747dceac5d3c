/*
 * Builds the views whose content area and upgrade button both open the same UpgradeActivity
 * intent. It needs no storage permission and gives no placeholder or signature, so WidgetUpdater
 * always calls buildViews for it. A null signature matched against a stored null leaves the
 * revision unchanged.
 */
package net.caltalor.filewidget;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import net.caltalor.filewidget.activities.UpgradeActivity;
import net.caltalor.filewidget.theme.Theme;

class UpgradeWidgetViews implements WidgetUpdater.WidgetContentBuilder {


	@Override
	public RemoteViews buildViews(Context context, Theme theme, WidgetConfig widget, boolean updating, int revision, WidgetUpdater.PendingIntentFactory pif) {
		RemoteViews views = theme.inflateLayout(context, R.layout.upgrade_widget);
		PendingIntent intent = pif.getActivityPendingIntent(UpgradeActivity.createIntent(context, true, true));
		views.setOnClickPendingIntent(R.id.content, intent);
		views.setOnClickPendingIntent(R.id.upgrade_button, intent);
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
