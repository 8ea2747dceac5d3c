/*
 * Holds one widget's settings in memory: its id, chosen path, current page, master flag and setup
 * flag. SharedPrefsWidgetStore fills and saves it, and changing the path through setPath resets
 * the page.
 */
package net.caltalor.filewidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;

public class WidgetConfig {

	private final int widgetId;
	private String path;
	private int page;
	private boolean master;
	private boolean setupComplete;

	public WidgetConfig(int widgetId) {
		this.widgetId = widgetId;
	}

	public int getWidgetId() {
		return widgetId;
	}

	public void setPath(String path) {
		// TextUtils.equals treats two nulls as equal, so only a real change of path resets the
		// page to 0.
		if(!TextUtils.equals(path, this.path)) {
			this.path = path;
			this.page = 0;
		}
	}

	int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	int getMaxWidth(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
		int maxWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Converts the host's maximum width from dp to pixels, e.g. 200 dp at density 2.0 gives
		// 400 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxWidthDp, metrics);
	}

	void setMaster(boolean master) {
		this.master = master;
	}

	boolean isMaster() {
		return master;
	}

	public String getPath() {
		// An unset path falls back to the external storage root, so this never returns null.
		return path != null ? path : Environment.getExternalStorageDirectory().getPath();
	}

	public File getFile() {
		return new File(getPath());
	}

	public boolean isSetupComplete() {
		return setupComplete;
	}

	public void setSetupComplete(boolean setupComplete) {
		this.setupComplete = setupComplete;
	}

	public void refresh(Context context) {
		// Rebuilds through the full update path, which reloads the config from the store rather
		// than using this object.
		WidgetUpdater.updateWidget(context, widgetId);
	}
}
