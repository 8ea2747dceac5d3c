package net.caltalor.filewidget.theme;

import net.caltalor.filewidget.R;

/**
 * A light theme with a material header. Content areas and list items keep LightTheme's light
 * resources. The header switches to the white icons and R.color.text that DarkTheme uses, on the
 * same material background as MaterialDarkTheme.
 */
class MaterialLightTheme extends LightTheme {

    @Override
    public int resolveResource(int resource) {
        switch(resource) {
            case R.drawable.bottom_content_background:
                return R.drawable.bottom_content_background_material_light;
            case R.drawable.full_content_background:
                return R.drawable.full_content_background_material_light;
        }

        return super.resolveResource(resource);
    }

    @Override
    protected int drawableFor(ThemeResource resource) {
        // INLINE_MENU_DRAWABLE is not overridden, so the inline menu keeps LightTheme's black icon
        // while the header menu is white. The shadowed menu and video marker also come from
        // LightTheme.
        switch(resource) {
            case HEADER_BACKGROUND_DRAWABLE:
                return R.drawable.header_background_material;
            case HEADER_TEXT_COLOUR:
                return R.color.text;
            case HEADER_BACK_DRAWABLE:
                return R.drawable.ic_ab_back_holo_dark;
            case HEADER_MENU_DRAWABLE:
                return R.drawable.ic_more_vert_white_24dp;
            case HEADER_NEW_DRAWABLE:
                return R.drawable.ic_add_white_36dp;
            case HEADER_GOTO_DRAWABLE:
                return R.drawable.ic_bookmark_border_white_24dp;
            case HEADER_SHARE_DRAWABLE:
                return R.drawable.ic_share_white_24dp;
        }

        return super.drawableFor(resource);
    }
}
