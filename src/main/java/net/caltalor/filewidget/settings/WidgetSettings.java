/*
 * Per-widget settings contract, keyed by widget ID and implemented by WidgetPreferences. Callers
 * read display options, set whether the title is hidden, migrate old values and clear a widget's
 * settings.
 */
package net.caltalor.filewidget.settings;

public interface WidgetSettings {
  ViewStyle getViewStyle(int widgetId);
  void upgradePreferences(int widgetId, int oldVersion, int newVersion);
  void setTitleHidden(int widgetId, boolean hide);
  boolean useCompactItems(int widgetId);
  GallerySize getGallerySize(int widgetId);
  boolean hideFileNames(int widgetId);
  SortOrder getSortOrder(int widgetId);
  TextSize getTextSize(int widgetId);
  ScaleType getScaleType(int widgetId);
  boolean isTitleHidden(int widgetId);
  void clearPreferences(int widgetId);
}
