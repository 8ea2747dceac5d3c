/*
 * Builds a new Theme object on each call from the stored theme preference, mapping each ThemeName
 * constant to its theme class.
 */
package net.caltalor.filewidget.theme;

import net.caltalor.filewidget.settings2.Settings;

public class ThemeFactory implements ThemeProvider {

    private final Settings settings;

    public ThemeFactory(Settings settings) {
        this.settings = settings;
    }

    @Override
    public Theme getTheme() {
        // The throw after the switch lets the method compile without a default case. With all five
        // constants covered, it is not reached for any existing name.
        switch (settings.getTheme()) {
            case LIGHT:
                return new LightTheme();
            case DARK:
                return new DarkTheme();
            case MATERIAL_LIGHT:
                return new MaterialLightTheme();
            case MATERIAL_DARK:
                return new MaterialDarkTheme();
            case BLACK:
                return new BlackTheme();
        }

        throw new RuntimeException("Unknown theme");
    }
}
