/*
 * A DarkTheme variant that swaps in material dark content backgrounds and the material header
 * background. Every other resource comes from DarkTheme.
 */
package net.caltalor.filewidget.theme;

import net.caltalor.filewidget.R;

class MaterialDarkTheme extends DarkTheme {

    @Override
    public int resolveResource(int resource) {
        // There is no default case, so unmatched IDs fall out of the switch to DarkTheme.
        switch(resource) {
            case R.drawable.bottom_content_background:
                return R.drawable.bottom_content_background_material_dark;
            case R.drawable.full_content_background:
                return R.drawable.full_content_background_material_dark;
        }

        return super.resolveResource(resource);
    }

    @Override
    protected int drawableFor(ThemeResource resource) {
        switch(resource) {
            case HEADER_BACKGROUND_DRAWABLE:
                return R.drawable.header_background_material;
        }

        return super.drawableFor(resource);
    }
}
