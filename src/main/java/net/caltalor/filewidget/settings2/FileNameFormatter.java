/*
 * Cuts a path down to its last segment unless full paths are shown, then passes the result through
 * the ExtensionStripper.
 */
package net.caltalor.filewidget.settings2;

import java.io.File;

public class FileNameFormatter {

    private final boolean showFullPath;
    private final ExtensionStripper stripper;

    public FileNameFormatter(boolean showFullPath, ExtensionStripper stripper) {
        this.showFullPath = showFullPath;
        this.stripper = stripper;
    }

    public String format(String name) {
        // The root "/" is kept as it is, since cutting after its only separator would leave "".
        // For example, "/sdcard/a.txt" becomes "a.txt" before stripping.
        if (!showFullPath && !name.equals("/"))
            name = name.substring(name.lastIndexOf(File.separator) + 1);
        return stripper.stripExtension(name);
    }
}
