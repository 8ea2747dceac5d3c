/*
 * Reads and writes a widget id and a file path as intent extras. The id uses the standard app
 * widget extra, so an intent without it reads as INVALID_APPWIDGET_ID.
 */
package net.caltalor.filewidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import java.io.File;

public class WidgetIntents {

	public static int getWidgetId(Intent intent) {
		return intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	public static void putWidgetId(Intent intent, int widgetId) {
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	}

	public static boolean hasWidgetId(Intent intent) {
		return getWidgetId(intent) != AppWidgetManager.INVALID_APPWIDGET_ID;
	}

	private static final String EXTRA_PATH = "EXTRA_PATH";

	public static void putFile(Intent intent, File file) {
		putPath(intent, file.getAbsolutePath());
	}

	public static void putPath(Intent intent, String path) {
		intent.putExtra(EXTRA_PATH, path);
	}

	public static File getFile(Intent intent) {
		String path = intent.getStringExtra(EXTRA_PATH);
		// A missing path fails at once with a NullPointerException rather than creating a File
		// from null.
		if(path == null) throw new NullPointerException("File not found in intent");
		return new File(path);
	}

}
