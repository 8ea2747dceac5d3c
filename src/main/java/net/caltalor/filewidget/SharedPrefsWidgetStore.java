/*
 * Persists each widget's path, page, setup flag, view signature and view revision in the private
 * widgets preference file, under keys of the form widget<id>_<name>. One global master key records
 * which widget id holds the master role. getConfig claims that role for the first widget read
 * while none is stored, and deleteConfig releases it.
 */
package net.caltalor.filewidget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class SharedPrefsWidgetStore implements WidgetStore {

	private final SharedPreferences prefs;

	SharedPrefsWidgetStore(Context context) {
		this.prefs = context.getApplicationContext().getSharedPreferences("widgets", Context.MODE_PRIVATE);
	}

	@Override
	public WidgetConfig getConfig(int widgetId) {
		WidgetConfig widget = new WidgetConfig(widgetId);
		String path = prefs.getString(key(widgetId, "path"), null);
		widget.setPath(path);
		// The page is set after the path because setPath resets the page to 0 whenever the path
		// differs.
		widget.setPage(prefs.getInt(key(widgetId, "page"), 0));
		widget.setMaster(claimMaster(widgetId));
		String setupKey = key(widgetId, "setup");
		// An entry without a stored setup flag counts as set up exactly when it has a path.
		if(prefs.contains(setupKey)) {
			widget.setSetupComplete(prefs.getBoolean(setupKey, false));
		} else {
			widget.setSetupComplete(path != null);
		}
		return widget;
	}

	@Override
	public String getViewSignature(int widgetId) {
		return prefs.getString(key(widgetId, "view_signature"), null);
	}

	@Override
	public void saveViewSignature(int widgetId, String viewSignature) {
		prefs.edit().putString(key(widgetId, "view_signature"), viewSignature).apply();
	}

	@Override
	public void saveConfig(WidgetConfig config) {
		int widgetId = config.getWidgetId();
		SharedPreferences.Editor edit = this.prefs.edit();
		edit.putString(key(widgetId, "path"), config.getPath());
		edit.putInt(key(widgetId, "page"), config.getPage());
		edit.putBoolean(key(widgetId, "setup"), config.isSetupComplete());
		edit.apply();
	}

	@Override
	public int getViewRevision(int widgetId) {
		return prefs.getInt(key(widgetId, "view_revision"), 0);
	}

	@Override
	public void incrementViewRevision(int widgetId) {
		int revision = getViewRevision(widgetId);
		prefs.edit().putInt(key(widgetId, "view_revision"), revision + 1).apply();
	}

	@Override
	public void deleteConfig(WidgetConfig config) {
		SharedPreferences.Editor edit = prefs.edit();
		int masterId = prefs.getInt("master", -1);
		if (masterId == config.getWidgetId()) {
			edit.remove("master");
		}
		String prefix = prefix(config.getWidgetId());
		// The trailing underscore in the prefix keeps widget 1 (widget1_) from removing the keys
		// of widget 12 (widget12_).
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith(prefix)) {
				edit.remove(key);
			}
		}
		edit.apply();
	}

	private String key(int widgetId, String suffix) {
		return prefix(widgetId).concat(suffix);
	}

	private String prefix(int widgetId) {
		return String.format(Locale.ROOT, "widget%d_", widgetId);
	}

	/**
	 * Returns true when this id already is the master. It also returns true when no master is
	 * stored (-1), and then writes this id as the master; any other widget gets false.
	 */
	private boolean claimMaster(int widgetId) {
		int masterId = prefs.getInt("master", -1);
		if (masterId != widgetId) {
			if (masterId == -1) {
				prefs.edit().putInt("master", widgetId).apply();
				return true;
			}
			return false;
		}
		return true;
	}

}
