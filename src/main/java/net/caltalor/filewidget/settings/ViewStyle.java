/*
 * Per-widget choice between list and gallery layouts, read by WidgetPreferences.
 */
package net.caltalor.filewidget.settings;

public enum ViewStyle {
  LIST, GALLERY
}
