/*
 * Supplies the header and menu resources for the dark look. It keeps BaseTheme's identity
 * resolveResource, so list items use the base white icons, R.color.text and the unmodified content
 * backgrounds.
 */
package net.caltalor.filewidget.theme;

import net.caltalor.filewidget.R;

class DarkTheme extends BaseTheme {

    @Override
    protected int drawableFor(ThemeResource resource) {
        // Every ThemeResource constant has a case here. Subclasses override single entries and
        // pass the rest to this method through super.
        switch (resource) {
            case HEADER_BACKGROUND_DRAWABLE:
                return R.drawable.header_background;
            case HEADER_TEXT_COLOUR:
                return R.color.text;
            case HEADER_BACK_DRAWABLE:
                return R.drawable.ic_ab_back_holo_dark;
            case HEADER_MENU_DRAWABLE:
            // The header menu and the plain inline menu share one white icon.
            case INLINE_MENU_DRAWABLE:
                return R.drawable.ic_more_vert_white_24dp;
            case HEADER_NEW_DRAWABLE:
                return R.drawable.ic_add_white_36dp;
            case HEADER_GOTO_DRAWABLE:
                return R.drawable.ic_bookmark_border_white_24dp;
            case HEADER_SHARE_DRAWABLE:
                return R.drawable.ic_share_white_24dp;
            case INLINE_MENU_SHADOW_DRAWABLE:
                return R.drawable.ic_more_vert_white_shadow_24dp;
            case VIDEO_MARKER_DRAWABLE:
                return R.drawable.ic_play_arrow_white_shadow_48dp;
            default:
                throw new RuntimeException("Invalid theme resource");
        }
    }
}
