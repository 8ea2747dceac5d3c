/*
 * Options the widget reads: plain flags, enum choices, and small helper objects such as
 * FileNameFormatter and HiddenFilter. It also holds a stored state string, a widget-added flag and
 * the last migrated version, with SharedPrefsSettings as the implementation shown.
 */
package net.caltalor.filewidget.settings2;

import net.caltalor.filewidget.theme.ThemeName;

public interface Settings {

    ThemeName getTheme();

    void setLastMigratedVersion(final int version);

    void migrate(int fromVersion, int toVersion);

    void setState(String state);

    FileNameFormatter getNameFormatter();

    ExtensionStripper getExtensionStripper();

    HiddenFilter getHiddenFilter();

    FolderSort getFolderSortOrder();

    PdfViewStyle getPdfViewStyle();

    boolean shouldAddBorders();

    boolean shouldUseRefreshService();

    boolean hasAddedWidget();

    void markWidgetAdded();

    String getState();

    int getLastMigratedVersion();
}
