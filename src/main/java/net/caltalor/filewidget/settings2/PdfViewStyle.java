/*
 * Two PDF display choices that SharedPrefsSettings.getPdfViewStyle reads from preferences.
 */
package net.caltalor.filewidget.settings2;

public enum PdfViewStyle {
    LIST,
    SINGLE_PAGE
}
