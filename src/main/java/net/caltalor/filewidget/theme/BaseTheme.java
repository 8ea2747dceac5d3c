/*
 * Styles RemoteViews widget layouts. inflateLayout creates a RemoteViews for a layout ID and,
 * depending on which layout it is, sets background resources, text colours and icons on its child
 * views. Subclasses hook in at two points: resolveResource swaps a base resource ID for a
 * theme-specific one, and drawableFor supplies the header and menu resources named by
 * ThemeResource. Here resolveResource returns IDs unchanged, so any ID a subclass doesn't map
 * falls through to the base resource.
 */
package net.caltalor.filewidget.theme;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.RemoteViews;

import net.caltalor.filewidget.R;

abstract class BaseTheme implements Theme {

    @Override
    public int resolveResource(int resource) {
        return resource;
    }

    /**
     * Keys for resources that each concrete theme supplies through drawableFor. HEADER_TEXT_COLOUR
     * names a colour ID, not a drawable.
     */
    enum ThemeResource {
        HEADER_BACKGROUND_DRAWABLE,
        HEADER_TEXT_COLOUR,
        HEADER_BACK_DRAWABLE,
        HEADER_MENU_DRAWABLE,
        HEADER_NEW_DRAWABLE,
        HEADER_GOTO_DRAWABLE,
        HEADER_SHARE_DRAWABLE,
        INLINE_MENU_DRAWABLE,
        INLINE_MENU_SHADOW_DRAWABLE,
        VIDEO_MARKER_DRAWABLE
    }

    /**
     * Must return an ID for every ThemeResource constant. themeColor passes the HEADER_TEXT_COLOUR
     * result to getColor, so that entry must be a colour resource.
     */
    protected abstract int drawableFor(ThemeResource resource);

    @Override
    public void applyDefaultTheme(Context context) {
        // Under LightTheme, AppTheme resolves to the LightTheme style, so the context gets the
        // light style.
        applyThemeResource(context, R.style.AppTheme);
    }

    @Override
    public void applyThemeResource(Context context, int themeResource) {
        // Android applies setTheme only to views created after the call, so this must run before
        // the context inflates its content.
        context.setTheme(resolveResource(themeResource));
    }

    @Override
    public Context wrapContext(Context baseContext) {
        // Views inflated through the wrapper use the resolved AppTheme, and the base context's own
        // theme stays unchanged.
        return new ContextThemeWrapper(baseContext, resolveResource(R.style.AppTheme));
    }

    @Override
    public RemoteViews inflateLayout(Context context, int layout) {
        // Built from the package name because RemoteViews are inflated by the hosting process from
        // this app's resources.
        RemoteViews layoutView = new RemoteViews(context.getPackageName(), layout);
        // Layouts not listed here are returned unstyled. The helpers return the same RemoteViews
        // they receive, so reassigning layoutView doesn't replace the object.
        switch (layout) {
            case R.layout.file_list_item_loading:
            case R.layout.file_list_item_compact_loading:
                // For loading placeholders, the colour is set as the background of the name and
                // details views, not as their text colour.
                int textColor = resolveColor(context, R.color.placeholder_text);
                layoutView.setInt(R.id.file_name, "setBackgroundColor", textColor);
                layoutView.setInt(R.id.file_details, "setBackgroundColor", textColor);
                break;
            case R.layout.file_list_item_compact:
            case R.layout.file_list_item:
            case R.layout.file_grid_item_small:
            case R.layout.file_grid_item_medium:
            case R.layout.file_grid_item_large:
                layoutView = styleFileItem(context, layoutView);
                break;
            case R.layout.folder_widget:
                layoutView = styleList(context, layoutView);
                break;
            case R.layout.text_widget:
                layoutView = styleInline(context, layoutView, ThemeResource.INLINE_MENU_DRAWABLE);
                break;
            case R.layout.pdf_widget:
            case R.layout.image_widget:
                layoutView = styleInline(context, layoutView, ThemeResource.INLINE_MENU_SHADOW_DRAWABLE);
                break;
            case R.layout.file_widget_permission:
            case R.layout.folder_widget_permission:
                // Permission layouts get the themed header and the bottom content background.
                // Setup and upgrade layouts below get no header styling and use the full content
                // background.
                styleHeader(context, layoutView);
                layoutView = styleContent(context, layoutView,
                        R.drawable.bottom_content_background,
                        R.id.grant_permission_button);
                break;
            case R.layout.setup_widget:
                layoutView = styleContent(context, layoutView,
                        R.drawable.full_content_background,
                        R.id.setup_button);
                break;
            case R.layout.upgrade_widget:
                layoutView = styleContent(context, layoutView,
                        R.drawable.full_content_background,
                        R.id.upgrade_button);
                break;
            case R.layout.text_item:
            case R.layout.text_item_first:
            case R.layout.text_item_last:
                // Reuses textColor declared in the loading case, since all cases of a switch share
                // one scope.
                textColor = resolveColor(context, R.color.text);
                layoutView.setTextColor(R.id.text, textColor);
                break;
        }

        return layoutView;
    }

    public int resolveColor(Context context, int colorRes) {
        // The colour ID is resolved for the theme first. For example, R.color.text becomes
        // R.color.text_light under LightTheme before its value is read.
        return context.getResources().getColor(resolveResource(colorRes));
    }

    /**
     * content is the unresolved background drawable ID, and button is the ID of the view whose
     * text colour is set.
     */
    private RemoteViews styleContent(Context context, RemoteViews view, int content, int button) {
        view.setInt(R.id.content, "setBackgroundResource", resolveResource(content));
        view.setTextColor(R.id.info_text, resolveColor(context, R.color.text));
        view.setTextColor(button, resolveColor(context, R.color.text));
        return view;
    }

    private RemoteViews styleInline(Context context, RemoteViews views, ThemeResource menuDrawable) {
        styleHeader(context, views);
        views.setInt(R.id.content, "setBackgroundResource", resolveResource(R.drawable.bottom_content_background));
        views.setTextColor(R.id.info_text, resolveColor(context, R.color.text));
        // The menu icon comes from drawableFor, so the caller chooses between the plain and the
        // shadowed menu entry.
        views.setImageViewResource(R.id.inline_menu_button, drawableFor(menuDrawable));

        return views;
    }

    private void styleHeader(Context context, RemoteViews views) {
        // Header resources come from drawableFor rather than resolveResource, so each concrete
        // theme defines them directly.
        views.setInt(R.id.header, "setBackgroundResource", drawableFor(ThemeResource.HEADER_BACKGROUND_DRAWABLE));
        views.setTextColor(R.id.back_button, themeColor(context, ThemeResource.HEADER_TEXT_COLOUR));
        // Sets only the left compound drawable; the zeros leave top, right and bottom empty.
        views.setTextViewCompoundDrawables(R.id.back_button, drawableFor(ThemeResource.HEADER_BACK_DRAWABLE), 0, 0, 0);
        views.setImageViewResource(R.id.new_button, drawableFor(ThemeResource.HEADER_NEW_DRAWABLE));
        views.setImageViewResource(R.id.goto_button, drawableFor(ThemeResource.HEADER_GOTO_DRAWABLE));
        views.setImageViewResource(R.id.share_button, drawableFor(ThemeResource.HEADER_SHARE_DRAWABLE));
        views.setImageViewResource(R.id.menu_button, drawableFor(ThemeResource.HEADER_MENU_DRAWABLE));
    }

    private int themeColor(Context context, ThemeResource resource) {
        // Although it calls drawableFor, the result is read as a colour. Under DarkTheme, for
        // example, HEADER_TEXT_COLOUR gives R.color.text.
        return context.getResources().getColor(drawableFor(resource));
    }

    private RemoteViews styleList(Context context, RemoteViews views) {
        styleHeader(context, views);
        views.setInt(R.id.content, "setBackgroundResource", resolveResource(R.drawable.bottom_content_background));
        // Both empty-state views get the text colour, so whichever of the list and grid views the
        // layout shows is styled.
        views.setTextColor(R.id.empty_list, resolveColor(context, R.color.text));
        views.setTextColor(R.id.empty_grid, resolveColor(context, R.color.text));
        views.setTextColor(R.id.info_text, resolveColor(context, R.color.text));

        return views;
    }

    private RemoteViews styleFileItem(Context context, RemoteViews views) {
        // Icons here go through resolveResource, so light themes swap in black versions. The video
        // marker instead comes from drawableFor.
        views.setImageViewResource(R.id.file_icon, resolveResource(R.drawable.ic_insert_drive_file_white_36dp));
        views.setImageViewResource(R.id.folder_icon, resolveResource(R.drawable.ic_folder_white_36dp));
        views.setImageViewResource(R.id.video_marker, drawableFor(ThemeResource.VIDEO_MARKER_DRAWABLE));

        views.setTextColor(R.id.file_name, resolveColor(context, R.color.text));
        views.setTextColor(R.id.file_details, resolveColor(context, R.color.subtext));

        views.setImageViewResource(R.id.chevron, resolveResource(R.drawable.ic_ab_forward_holo_dark));
        views.setImageViewResource(R.id.display_button, resolveResource(R.drawable.ic_open_with_white_18dp));
        views.setImageViewResource(R.id.menu_button, resolveResource(R.drawable.ic_more_vert_white_24dp));
        return views;
    }
}
