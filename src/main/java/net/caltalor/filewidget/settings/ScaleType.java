/*
 * Two choices of how content is scaled, stored per widget.
 */
package net.caltalor.filewidget.settings;

public enum ScaleType {
  FIT_WIDTH,
  FIT_WIDGET,
}
