/*
 * A DarkTheme variant that swaps the two content backgrounds and the header background for black
 * versions. Every other resource comes from DarkTheme.
 */
package net.caltalor.filewidget.theme;

import net.caltalor.filewidget.R;

class BlackTheme extends DarkTheme {

    @Override
    public int resolveResource(int resource) {
        // Any other ID falls out of the switch to DarkTheme, and from there to BaseTheme's
        // identity mapping.
        switch (resource) {
            case R.drawable.bottom_content_background:
                return R.drawable.bottom_content_background_black;
            case R.drawable.full_content_background:
                return R.drawable.full_content_background_black;
        }

        return super.resolveResource(resource);
    }

    @Override
    protected int drawableFor(ThemeResource resource) {
        switch (resource) {
            case HEADER_BACKGROUND_DRAWABLE:
                return R.drawable.header_background_black;
        }

        return super.drawableFor(resource);
    }
}
