/*
 * Sort keys and directions that FileComparator applies, read per widget.
 */
package net.caltalor.filewidget.settings;

public enum SortOrder {
  NAME_ASCENDING,
  NAME_DESCENDING,
  LAST_MODIFIED_ASCENDING,
  LAST_MODIFIED_DESCENDING,
  SIZE_ASCENDING,
  SIZE_DESCENDING
}
