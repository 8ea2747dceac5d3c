/*
 * Light look. resolveResource maps the app styles, white icons, content backgrounds and text
 * colours to light counterparts, and drawableFor supplies black header icons and a light header
 * background. MaterialLightTheme extends this class and overrides most header entries.
 */
package net.caltalor.filewidget.theme;

import net.caltalor.filewidget.R;

class LightTheme extends BaseTheme {

    @Override
    public int resolveResource(int resource) {
        switch (resource) {
            // applyDefaultTheme and wrapContext both pass AppTheme, so this case decides the style
            // those contexts get.
            case R.style.AppTheme:
                return R.style.LightTheme;
            case R.style.AppTheme_Browse:
                return R.style.LightTheme_Browse;
            case R.style.AppTheme_Chooser:
                return R.style.LightTheme_Chooser;
            case R.drawable.ic_insert_drive_file_white_36dp:
                return R.drawable.ic_insert_drive_file_black_36dp;
            case R.drawable.ic_folder_white_36dp:
                return R.drawable.ic_folder_black_36dp;
            case R.drawable.ic_open_with_white_18dp:
                return R.drawable.ic_open_with_black_18dp;
            case R.drawable.ic_more_vert_white_24dp:
                return R.drawable.ic_more_vert_black_24dp;
            case R.drawable.ic_ab_forward_holo_dark:
                return R.drawable.ic_ab_forward_holo_light;
            case R.drawable.label_background:
                return R.drawable.label_background_light;
            case R.drawable.bottom_content_background:
                return R.drawable.bottom_content_background_light;
            case R.drawable.full_content_background:
                return R.drawable.full_content_background_light;
            case R.color.text:
                return R.color.text_light;
            case R.color.placeholder_text:
                return R.color.placeholder_text_light;
            case R.color.subtext:
                return R.color.subtext_light;
            default:
                return super.resolveResource(resource);
        }
    }

    @Override
    protected int drawableFor(ThemeResource resource) {
        switch (resource) {
            case HEADER_BACKGROUND_DRAWABLE:
                return R.drawable.header_background_light;
            case HEADER_TEXT_COLOUR:
                // A colour ID, read through BaseTheme.themeColor.
                return R.color.text_light;
            case HEADER_BACK_DRAWABLE:
                return R.drawable.ic_ab_back_holo_light;
            case HEADER_MENU_DRAWABLE:
            case INLINE_MENU_DRAWABLE:
                return R.drawable.ic_more_vert_black_24dp;
            case HEADER_NEW_DRAWABLE:
                return R.drawable.ic_add_black_36dp;
            case HEADER_GOTO_DRAWABLE:
                return R.drawable.ic_bookmark_border_black_24dp;
            case HEADER_SHARE_DRAWABLE:
                return R.drawable.ic_share_black_24dp;
            case INLINE_MENU_SHADOW_DRAWABLE:
                // The shadowed inline menu and the video marker are the same white shadowed icons
                // DarkTheme uses, unlike the black icons above.
                return R.drawable.ic_more_vert_white_shadow_24dp;
            case VIDEO_MARKER_DRAWABLE:
                return R.drawable.ic_play_arrow_white_shadow_48dp;
            default:
                throw new RuntimeException("Invalid theme resource");
        }
    }
}
