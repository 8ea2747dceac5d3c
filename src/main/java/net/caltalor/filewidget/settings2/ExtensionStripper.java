/*
 * Removes the last dot-suffix from a name unless extensions are to be shown.
 */
package net.caltalor.filewidget.settings2;

public class ExtensionStripper {

    private final boolean showExtensions;

    public ExtensionStripper(boolean showExtensions) {
        this.showExtensions = showExtensions;
    }

    public String stripExtension(String name) {
        if (!showExtensions) {
            int index = name.lastIndexOf(".");
            // Index 0 is excluded, so ".profile" stays whole, while "a.tar.gz" becomes "a.tar".
            if (index > 0) {
                name = name.substring(0, index);
            }
        }

        return name;
    }
}
