/*
 * Rebuilds and pushes a widget's remote views. updateWidget loads the config, picks a content
 * builder and compares the builder's view signature with the stored one. On a change it saves the
 * new signature and increments the revision before building, so adapter intents carry the new
 * revision. The other entry points find WidgetProvider widgets and route each through
 * updateWidget, and PendingIntentFactory makes the intents the builders attach.
 */
package net.caltalor.filewidget;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import net.caltalor.filewidget.theme.Theme;

public class WidgetUpdater {

	public static void updateAllWidgets(Context context) {
		for(int appWidgetId : getWidgetIds(context)) {
			updateWidget(context, appWidgetId);
		}
	}

	public static void updateWidget(Context context, int widgetId) {
		WidgetStore store = AppFactory.createWidgetStore(context);
		WidgetConfig config = store.getConfig(widgetId);
		WidgetContentBuilder builder = AppFactory.createRenderer(context, config);
		Theme theme = AppFactory.createThemeProvider(context).getTheme();
		PendingIntentFactory pif = new PendingIntentFactory(context, widgetId);
		String oldSignature = store.getViewSignature(widgetId);
		String newSignature = builder.getViewSignature(config);
		// The signature is stored and the revision bumped before building, so buildViews receives
		// the new revision with updating set to true.
		boolean changed = !TextUtils.equals(oldSignature, newSignature);
		if(changed) {
			store.saveViewSignature(widgetId, newSignature);
			store.incrementViewRevision(widgetId);
		}
		// A builder that needs storage access gets placeholder views while READ_EXTERNAL_STORAGE
		// is not granted.
		RemoteViews views = builder.requiresStoragePermission() && !hasStoragePermission(context) ?
				builder.buildPlaceholderViews(context, theme, config, pif) :
				builder.buildViews(context, theme, config, changed, store.getViewRevision(widgetId), pif);
		// A builder may return null, as the PDF builder does after resetting a bad page and
		// rebuilding, and then nothing is pushed in this pass.
		if(views != null) {
			AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
		}
		AppFactory.getSettings(context).markWidgetAdded();

		// Runs on every update, so RefreshService is given the widget's current path even after
		// the path changed.
		RefreshService.sendStartWatching(context, widgetId, config.getPath());
	}

	private static boolean hasStoragePermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private static int[] getWidgetIds(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
		return appWidgetManager.getAppWidgetIds(thisWidget);
	}

	public interface WidgetContentBuilder {
		RemoteViews buildViews(Context context, Theme theme, WidgetConfig config, boolean updating, int revision, PendingIntentFactory pif);
		RemoteViews buildPlaceholderViews(Context context, Theme theme, WidgetConfig config, PendingIntentFactory pif);
		String getViewSignature(WidgetConfig config);
		boolean requiresStoragePermission();
	}

	public static void replacePathPrefix(Context context, String oldPrefix, String newPrefix) {
		if(oldPrefix == null || newPrefix == null) return;

		WidgetStore store = AppFactory.createWidgetStore(context);
		for(int id : getWidgetIds(context)) {
			WidgetConfig config = store.getConfig(id);
			String path = config.getPath();
			if(path == null) {
				continue;
			}
			String newPath = null;
			// Rewrites an exact match or a path inside it: with "/a/b" → "/c", "/a/b/x.txt" becomes
			// "/c/x.txt".
			if(path.equals(oldPrefix)) {
				newPath = newPrefix;
			} else if(path.startsWith(oldPrefix + "/")) {
				newPath = newPrefix.concat(path.substring(oldPrefix.length()));
			}
			if(newPath != null) {
				// setPath also resets the page to 0, since the path changed.
				config.setPath(newPath);
				store.saveConfig(config);
				updateWidget(context, id);
			}
		}
	}

	public static void updateWidgetsForPath(Context context, String path, boolean isFolder) {
		if(path == null) {
			return;
		}

		WidgetStore store = AppFactory.createWidgetStore(context);
		for(int id : getWidgetIds(context)) {
			WidgetConfig config = store.getConfig(id);
			String widgetPath = config.getPath();
			if(widgetPath == null) {
				continue;
			}
			boolean exact = widgetPath.equals(path);
			// For a folder, each widget whose path starts with the folder's path is updated as
			// well.
			boolean partial = isFolder && widgetPath.startsWith(path);
			if(exact || partial) {
				updateWidget(context, id);
			}
		}
	}

	static class PendingIntentFactory {

		private final Context context;
		private final int widgetId;

		private PendingIntentFactory(Context context, int widgetId) {
			this.context = context;
			this.widgetId = widgetId;
		}

		PendingIntent getActivityPendingIntent(Intent intent) {
			WidgetIntents.putWidgetId(intent, widgetId);
			// The widget id goes in before the data URI is built, so the URI differs per widget.
			// PendingIntent matching ignores extras, so without this all widgets would share one
			// PendingIntent under request code 0, and FLAG_UPDATE_CURRENT would overwrite the
			// others' extras.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			// Starts the activity in a new task and clears any task it already had.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		PendingIntent getActivityPendingIntent(Class<?> activityClass) {
			return getActivityPendingIntent(new Intent(context, activityClass));
		}

		PendingIntent getBroadcastPendingIntent(Intent intent) {
			// A null intent falls back to a plain broadcast to WidgetProvider that carries only
			// the widget id.
			if(intent == null) {
				intent = new Intent(context, WidgetProvider.class);
			}
			WidgetIntents.putWidgetId(intent, widgetId);
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

}
