/*
 * Builds the remote views for a widget that shows a text file as a scrolling list of lines served
 * by TextWidgetViewsService. buildViews checks the file's type and size and shows a message for an
 * empty, too large or missing file. Otherwise it binds the list adapter with the current view
 * revision. getViewSignature tells WidgetUpdater when that revision must change.
 */
package net.caltalor.filewidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caltalor.filewidget.actions.ActionFactory;
import net.caltalor.filewidget.activities.MenuActivity;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.theme.Theme;
import net.caltalor.filewidget.files.FileTypes;
import net.caltalor.filewidget.settings.WidgetSettings;

class TextWidgetViews extends PermissionViewBuilder {

	TextWidgetViews(Settings settings, WidgetSettings widgetSettings) {
		super(settings, widgetSettings);
	}

	@Override
	public RemoteViews buildViews(Context context, Theme theme, WidgetConfig widget, boolean updating, int revision, WidgetUpdater.PendingIntentFactory pif) {
		RemoteViews views = theme.inflateLayout(context, R.layout.text_widget);
		bindControls(context, views, widget, pif);
		views.setOnClickPendingIntent(R.id.inline_menu_button, pif.getActivityPendingIntent(MenuActivity.class));

		boolean showFull = false;
		File file = widget.getFile();
		if(FileTypes.isText(file)) {
			long size = file.length();
			// Sizes are checked in order: 0 bytes gives the empty message, and over 1048576 bytes
			// (1 MiB) the too-large message. Any size in between shows the line list, and the list
			// factory applies the same limit.
			if(size == 0) {
				setInfoMessage(views, context.getString(R.string.empty_file_text), true);
			} else if(size > 1048576L) {
				setInfoMessage(views, context.getString(R.string.file_too_large_text), true);
			} else {
				setInfoMessage(views, null, true);
				// The progress indicator shows only when the signature changed, that is while a
				// new adapter loads; the list factory hides it once the lines are read.
				views.setViewVisibility(R.id.progress, updating ? View.VISIBLE : View.GONE);
				views.setPendingIntentTemplate(R.id.text_list, pif.getBroadcastPendingIntent(ActionFactory.openFileIntent(context, widget.getWidgetId(), widget.getPath())));

				Intent adapterIntent = new Intent(context, TextWidgetViewsService.class);
				WidgetIntents.putWidgetId(adapterIntent, widget.getWidgetId());
				adapterIntent.putExtra("view_revision", revision);
				// The data URI embeds the widget id and revision, so each revision is a distinct
				// adapter intent under Intent.filterEquals, which ignores extras.
				adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
				views.setRemoteAdapter(R.id.text_list, adapterIntent);
				// With an unchanged signature the adapter intent stays the same, so the host is
				// told directly to reload the lines.
				if (!updating) {
					AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widget.getWidgetId(), R.id.text_list);
				}
				showFull = true;
			}
		} else {
			setInfoMessage(views, context.getString(R.string.missing_file_text, file.getName()), false);
		}

		// The header may be hidden only when the text is shown; any message keeps it.
		boolean hideHeader = showFull && widgetSettings.isTitleHidden(widget.getWidgetId());
		views.setViewVisibility(R.id.header, hideHeader ? View.GONE : View.VISIBLE);
		views.setViewVisibility(R.id.inline_menu_button, hideHeader ? View.VISIBLE : View.GONE);
		if(hideHeader) {
			views.setInt(R.id.content, "setBackgroundResource", theme.resolveResource(R.drawable.full_content_background));
		}

		return views;
	}

	@Override
	public String getViewSignature(WidgetConfig config) {
		File file = config.getFile();
		List<String> parts = new ArrayList<>();
		parts.add(file.getAbsolutePath());
		parts.add(settings.getTheme().name());
		parts.add(widgetSettings.getTextSize(config.getWidgetId()).name());
		return TextUtils.join(";", parts);
	}

	private void setInfoMessage(RemoteViews views, String message, boolean showShareButton) {
		if(message != null) {
			views.setTextViewText(R.id.info_text, message);
			views.setViewVisibility(R.id.info_text, View.VISIBLE);
			views.setViewVisibility(R.id.text_list, View.GONE);
			views.setViewVisibility(R.id.progress, View.GONE);
		} else {
			views.setViewVisibility(R.id.info_text, View.GONE);
			views.setViewVisibility(R.id.text_list, View.VISIBLE);
		}
		views.setViewVisibility(R.id.share_button, showShareButton ? View.VISIBLE : View.GONE);
	}

}
