/*
 * Accepts every file when hidden files are shown, and otherwise only files that File.isHidden
 * reports as not hidden.
 */
package net.caltalor.filewidget.settings2;

import java.io.File;

public class HiddenFilter {

    private final boolean showHidden;

    public HiddenFilter(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public boolean accepts(File file) {
        return showHidden || !file.isHidden();
    }
}
