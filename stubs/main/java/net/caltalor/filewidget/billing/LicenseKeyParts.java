// Stand-in: the real class holds the app's billing key, which is not to be had here and is not
// made up. It holds none; the billing stand-in (net.caltalor.iab.util.IabHelper) needs no key.
package net.caltalor.filewidget.billing;

public class LicenseKeyParts {
    public LicenseKeyParts(int partOneIndex, int partTwoIndex) {
    }

    public String getKeyPartOne() {
        return null;
    }

    public String getKeyPartTwo() {
        return null;
    }
}
