/*
 * Five theme choices, read by SharedPrefsSettings.getTheme and turned into Theme objects by
 * ThemeFactory.
 */
package net.caltalor.filewidget.theme;

public enum ThemeName {
    LIGHT,
    DARK,
    MATERIAL_LIGHT,
    MATERIAL_DARK,
    BLACK
}
