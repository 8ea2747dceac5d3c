/*
 * Three folder placement choices that SharedPrefsSettings.getFolderSortOrder reads from
 * preferences.
 */
package net.caltalor.filewidget.settings2;

public enum FolderSort {
    TO_TOP,
    TO_BOTTOM,
    WITH_FILES
}
