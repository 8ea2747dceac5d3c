/*
 * Storage contract for per-widget configs, the last view signature and a view revision counter,
 * all keyed by widget id.
 */
package net.caltalor.filewidget;

public interface WidgetStore {

	WidgetConfig getConfig(int widgetId);

	String getViewSignature(int widgetId);

	void saveViewSignature(int widgetId, String viewSignature);

	void saveConfig(WidgetConfig config);

	int getViewRevision(int widgetId);

	void incrementViewRevision(int widgetId);

	void deleteConfig(WidgetConfig config);

}
