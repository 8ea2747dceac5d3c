/*
 * Source of the current Theme; ThemeFactory implements it by reading Settings on each call.
 */
package net.caltalor.filewidget.theme;

public interface ThemeProvider {
    Theme getTheme();
}
