/*
 * Turns a folder widget's configuration into RemoteViews: a header of back, new, goto and menu
 * buttons above one visible collection, either a list or one of three grid sizes, whose items come
 * from FolderWidgetViewsService. When the configured file is not a directory, an info text with
 * the missing-file message replaces every collection. buildPlaceholderViews gives a permission
 * layout in which a tap on the content or the grant button opens PermissionActivity.
 * getViewSignature joins the path, the app theme and the per-widget display choices into one
 * string, so any change to them gives a different signature.
 */
package net.caltalor.filewidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caltalor.filewidget.actions.ActionFactory;
import net.caltalor.filewidget.activities.GotoActivity;
import net.caltalor.filewidget.activities.MenuActivity;
import net.caltalor.filewidget.activities.NewActivity;
import net.caltalor.filewidget.activities.PermissionActivity;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.settings.GallerySize;
import net.caltalor.filewidget.settings.ViewStyle;
import net.caltalor.filewidget.settings.WidgetSettings;
import net.caltalor.filewidget.theme.Theme;

/**
 * Builds the view for a folder widget.
 */

class FolderWidgetViewBuilder implements WidgetUpdater.WidgetContentBuilder
{
    /**
     * Name formatting and the theme come from the app-wide settings; per-widget display choices come
     * from displayPrefs, keyed by widget id.
     */
    private final Settings settings;
    private final WidgetSettings displayPrefs;

    FolderWidgetViewBuilder(Settings settings,
                            WidgetSettings widgetSettings)
    {
        this.settings = settings;
        this.displayPrefs = widgetSettings;
    }

    /**
     * NewActivity is opened with EXTRA_ALLOW_TEXT_FILES set to true. bindButtons passes this
     * intent to the factory as an activity intent.
     */
    private Intent createNewFileIntent(Context context)
    {
        Intent newIntent = new Intent(context, NewActivity.class);
        newIntent.putExtra("EXTRA_ALLOW_TEXT_FILES", true);
        return newIntent;
    }

    /**
     * Both buildViews and buildPlaceholderViews call this, so both layouts must contain
     * back_button, new_button, goto_button and menu_button. The back button's label is the
     * formatted path. Its click is a broadcast that carries the widget id, so the back action
     * targets this widget only.
     */
    private void bindButtons(Context context, RemoteViews views, WidgetConfig config, WidgetUpdater.PendingIntentFactory buttons)
    {
        views.setTextViewText(R.id.back_button, settings.getNameFormatter().format(config.getPath()));

        views.setOnClickPendingIntent(R.id.back_button, buttons.getBroadcastPendingIntent(ActionFactory.backIntent(context,
                                                                                                                  config.getWidgetId())));
        views.setOnClickPendingIntent(R.id.new_button, buttons.getActivityPendingIntent(createNewFileIntent(context)));
        views.setOnClickPendingIntent(R.id.goto_button, buttons.getActivityPendingIntent(GotoActivity.class));
        views.setOnClickPendingIntent(R.id.menu_button, buttons.getActivityPendingIntent(MenuActivity.class));
    }

    /**
     * A non-null infoText hides all four collections and both empty views, which overrides the
     * visibility buildViews has already set. A null infoText hides only the info text and leaves
     * the collection choice as it was. This is why buildViews must call it after setting
     * collection visibility.
     */
    private void showInfoOrList(RemoteViews views,
                                String infoText,
                                boolean showNewButton)
    {
        if (infoText != null) {
            views.setTextViewText(R.id.info_text, infoText);
            views.setViewVisibility(R.id.info_text, View.VISIBLE);
            views.setViewVisibility(R.id.file_list, View.GONE);
            views.setViewVisibility(R.id.file_grid_small, View.GONE);
            views.setViewVisibility(R.id.file_grid_medium, View.GONE);
            views.setViewVisibility(R.id.file_grid_large, View.GONE);
            views.setViewVisibility(R.id.empty_list, View.GONE);
            views.setViewVisibility(R.id.empty_grid, View.GONE);
        }
        else {
            views.setViewVisibility(R.id.info_text, View.GONE);
        }
        views.setViewVisibility(R.id.new_button, showNewButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public RemoteViews buildPlaceholderViews(Context context, Theme theme, WidgetConfig config, WidgetUpdater.PendingIntentFactory buttons)
    {
        // The same PendingIntent goes on the whole content area and on the grant button, so a tap
        // on either opens the read-permission request.
        RemoteViews permissionViews = theme.inflateLayout(context, R.layout.folder_widget_permission);
        this.bindButtons(context, permissionViews, config, buttons);
        PendingIntent permissionIntent = buttons.getActivityPendingIntent(PermissionActivity.createReadIntent(context));
        permissionViews.setOnClickPendingIntent(R.id.content, permissionIntent);
        permissionViews.setOnClickPendingIntent(R.id.grant_permission_button, permissionIntent);
        return permissionViews;
    }

    @Override
    public boolean requiresStoragePermission()
    {
        return true;
    }

    @Override
    public RemoteViews buildViews(Context context,
                                  Theme theme,
                                  WidgetConfig config,
                                  boolean bindDataNow,
                                  int viewRevision,
                                  WidgetUpdater.PendingIntentFactory buttons)
    {
        RemoteViews views = theme.inflateLayout(context, R.layout.folder_widget);
        bindButtons(context, views, config, buttons);

        // The list has its own empty view and the three grids share empty_grid. Both start hidden,
        // and the framework shows the one attached to the visible collection when that
        // collection's adapter has no items.
        views.setEmptyView(R.id.file_list, R.id.empty_list);
        views.setEmptyView(R.id.file_grid_small, R.id.empty_grid);
        views.setEmptyView(R.id.file_grid_medium, R.id.empty_grid);
        views.setEmptyView(R.id.file_grid_large, R.id.empty_grid);
        views.setViewVisibility(R.id.empty_list, View.GONE);
        views.setViewVisibility(R.id.empty_grid, View.GONE);

        // show list or grids
        GallerySize gallerySize = displayPrefs.getGallerySize(config.getWidgetId());
        // SMALL picks the small grid and LARGE the large grid. Any other value, MEDIUM included,
        // falls through to the medium grid. Calling equals on the constant also sends a null size
        // to medium.
        int collectionViewId = GallerySize.SMALL.equals(gallerySize)
                ? R.id.file_grid_small : (GallerySize.LARGE.equals(gallerySize)
                ? R.id.file_grid_large : R.id.file_grid_medium);
        // Every style other than GALLERY overrides the choice with the list. For example, style
        // LIST with size LARGE still shows file_list, so the gallery size matters only in gallery
        // style.
        if (displayPrefs.getViewStyle(config.getWidgetId()) != ViewStyle.GALLERY) {
            collectionViewId = R.id.file_list;
        }
        // Exactly one of the four collection views ends up VISIBLE: the one whose id matches
        // collectionViewId.
        views.setViewVisibility(R.id.file_list, collectionViewId == R.id.file_list ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.file_grid_small,
                collectionViewId == R.id.file_grid_small ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.file_grid_medium,
                collectionViewId == R.id.file_grid_medium ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.file_grid_large,
                collectionViewId == R.id.file_grid_large ? View.VISIBLE : View.GONE);

        File sourceFile = config.getFile();
        if (sourceFile.isDirectory()) {
            showInfoOrList(views, null, true);

            // Item clicks in the collection fill in this broadcast template with each item's own
            // fill-in intent.
            views.setPendingIntentTemplate(collectionViewId, buttons.getBroadcastPendingIntent(null));

            Intent serviceIntent = new Intent(context, FolderWidgetViewsService.class);
            WidgetIntents.putWidgetId(serviceIntent, config.getWidgetId());
            serviceIntent.putExtra("view_revision", viewRevision);
            // Intent comparison ignores extras. Putting the intent's own URI in its data makes
            // intents with a different widget id or view revision compare as different. A new
            // revision therefore binds a new adapter instead of reusing the cached one.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            views.setRemoteAdapter(collectionViewId, serviceIntent);
            // When the data is not bound now, this notification makes the bound factory reload its
            // items through onDataSetChanged.
            if (!bindDataNow) {
                AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(config.getWidgetId(), collectionViewId);
            }
        }
        else {
            // This branch runs for a missing path and for a plain file alike. The new button is
            // hidden because there is no folder to create a file in.
            String errorMessage = context.getString(R.string.missing_file_text, sourceFile.getName());
            showInfoOrList(views, errorMessage, false);
        }

        return views;
    }

    @Override
    public String getViewSignature(WidgetConfig config)
    {
        // The result has the form path;theme;viewStyle;compact;gallerySize;hideNames. The
        // compact-item and hidden-name flags enter the signature even though buildViews does not
        // read them. The theme comes from the app settings, not from the Theme argument passed to
        // buildViews.
        File rootPath = config.getFile();
        List<String> values = new ArrayList<>();
        values.add(rootPath.getAbsolutePath());
        values.add(this.settings.getTheme().name());
        values.add(this.displayPrefs.getViewStyle(config.getWidgetId()).name());
        values.add(Boolean.toString(this.displayPrefs.useCompactItems(config.getWidgetId())));
        values.add(this.displayPrefs.getGallerySize(config.getWidgetId()).name());
        values.add(Boolean.toString(this.displayPrefs.hideFileNames(config.getWidgetId())));
        return TextUtils.join(";", values);
    }
}
