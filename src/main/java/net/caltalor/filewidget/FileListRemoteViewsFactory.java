/*
 * Supplies one RemoteViews row per file in a widget's folder for a collection widget.
 * onDataSetChanged reads the widget's view style, compact flag, gallery size and hide-names flag.
 * From these it picks the row and loading layouts, the thumbnail size and whether to load
 * thumbnails, then rebuilds the FileList for the widget's stored path. getViewAt and
 * getLoadingView read those fields, so they depend on onDataSetChanged having run first. Each row
 * binds name, date, icons and click fill-in intents, and thumbnails for visual files are loaded
 * synchronously through Glide.
 */
package net.caltalor.filewidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.concurrent.ExecutionException;

import net.caltalor.filewidget.actions.ActionFactory;
import net.caltalor.filewidget.files.FileList;
import net.caltalor.filewidget.files.FileTypes;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.settings.GallerySize;
import net.caltalor.filewidget.settings.ViewStyle;
import net.caltalor.filewidget.settings.WidgetSettings;
import net.caltalor.filewidget.theme.Theme;

class FileListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final int widgetId;
    private final Settings settings;
    private final Theme theme;
    /**
     * Null until the first onDataSetChanged; getCount reports 0 in that state.
     */
    private FileList fileList;

    /**
     * Layout ids and the image fields below are set in onDataSetChanged and read when rows are
     * built.
     */
    private int layoutId;
    private int loadingLayoutId;
    private boolean showImages;
    private int imageSize;
    private boolean inlineMenu;

    FileListRemoteViewsFactory(Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;

        this.settings = AppFactory.getSettings(context);
        this.theme = AppFactory.createThemeProvider(context).getTheme();
    }

    private String formatDate(long lastModified) {
        return DateUtils.formatDateTime(context, lastModified, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    @Override
    public int getCount() {
        return fileList != null ? fileList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        return theme.inflateLayout(context, loadingLayoutId);
    }

    @Override
    public RemoteViews getViewAt(int position) {
        File file = fileList.getFile(position);

        RemoteViews views = theme.inflateLayout(context, layoutId);

        // The shown name goes through the global extension stripper, while the open intent keeps
        // the full absolute path.
        views.setTextViewText(R.id.file_name, settings.getExtensionStripper().stripExtension(file.getName()));
        views.setTextViewText(R.id.file_details, formatDate(file.lastModified()));
        views.setOnClickFillInIntent(R.id.open_button, ActionFactory.openFileIntentFromPath(file.getAbsolutePath()));

        // All optional views start hidden and the label starts with no background, so each branch
        // below only turns on what its case needs.
        views.setViewVisibility(R.id.image, View.GONE);
        views.setViewVisibility(R.id.file_icon, View.GONE);
        views.setViewVisibility(R.id.folder_icon, View.GONE);
        views.setViewVisibility(R.id.video_marker, FileTypes.isVideo(file) ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.chevron, file.isDirectory() ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.label, View.VISIBLE);
        views.setViewVisibility(R.id.inline_menu_button, View.INVISIBLE);
        views.setInt(R.id.label, "setBackgroundResource", 0);

        if(showImages && FileTypes.isVisual(file)) {
            // Using the last-modified time as the signature gives an edited file a new cache key
            // and a fresh thumbnail, while an unchanged file can reuse Glide's cached bitmap.
            ObjectKey signature = new ObjectKey(Long.toString(file.lastModified()));

            // submit() followed by get() blocks this thread until the bitmap is ready,
            // center-cropped to imageSize in both dimensions.
            FutureTarget<Bitmap> bitmapFuture = Glide.with(context)
                    .asBitmap()
                    .load(file)
                    .apply(RequestOptions.centerCropTransform().override(imageSize).signature(signature))
                    .submit();

            try {
                Bitmap image = bitmapFuture.get();
                if(image != null) {
                    views.setImageViewBitmap(R.id.image, image);
                    views.setViewVisibility(R.id.image, View.VISIBLE);

                    // With file names hidden, the label turns invisible but keeps its space, and
                    // the inline menu button is shown in its place.
                    if (inlineMenu) {
                        views.setViewVisibility(R.id.label, View.INVISIBLE);
                        views.setViewVisibility(R.id.inline_menu_button, View.VISIBLE);
                    }

                    // The label background is applied only when a thumbnail is shown; every other
                    // case keeps the background cleared above.
                    views.setInt(R.id.label, "setBackgroundResource", theme.resolveResource(R.drawable.label_background));
                } else {
                    views.setViewVisibility(R.id.file_icon, View.VISIBLE);
                }
            } catch (ExecutionException | InterruptedException e) {
                // A failed or interrupted load falls back to the generic file icon instead of
                // leaving the row without an image.
                views.setViewVisibility(R.id.file_icon, View.VISIBLE);
            }
        } else if(file.isFile()) {
            views.setViewVisibility(R.id.file_icon, View.VISIBLE);
        } else if(file.isDirectory()) {
            views.setViewVisibility(R.id.folder_icon, View.VISIBLE);
        }

        // Only previewable files get a visible display button with its fill-in intent.
        if(FileTypes.isPreviewable(file)) {
            Intent displayIntent = ActionFactory.displayFileIntentFromPath(file.getAbsolutePath());
            views.setOnClickFillInIntent(R.id.display_button, displayIntent);

            views.setViewVisibility(R.id.display_button, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.display_button, View.GONE);
        }

        // Both menu buttons carry the same intent, so whichever one is visible opens the file
        // menu.
        Intent menuIntent = ActionFactory.fileMenuIntent(file.getAbsolutePath());
        views.setOnClickFillInIntent(R.id.menu_button, menuIntent);
        views.setOnClickFillInIntent(R.id.inline_menu_button, menuIntent);

        return views;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        WidgetSettings widgetSettings = AppFactory.createWidgetSettings(context);
        // Gallery style overrides the compact flag when the layout is chosen; compact versus full
        // list matters only outside gallery style.
        boolean gallery = widgetSettings.getViewStyle(widgetId) == ViewStyle.GALLERY;
        boolean compact = widgetSettings.useCompactItems(widgetId);
        GallerySize size = widgetSettings.getGallerySize(widgetId);

        // Medium is the default. SMALL and LARGE swap in their own grid layouts, and any other
        // size keeps medium.
        int defaultLayout = R.layout.file_grid_item_medium;
        int defaultLoadingLayout = R.layout.file_grid_item_medium_loading;

        if(GallerySize.SMALL.equals(size)) {
            defaultLayout = R.layout.file_grid_item_small;
            defaultLoadingLayout = R.layout.file_grid_item_small_loading;
        } else if(GallerySize.LARGE.equals(size)) {
            defaultLayout = R.layout.file_grid_item_large;
            defaultLoadingLayout = R.layout.file_grid_item_large_loading;
        }

        int compactLayout = R.layout.file_list_item_compact;
        int compactLoadingLayout = R.layout.file_list_item_compact_loading;

        int larger = R.layout.file_list_item;
        int largerLoadingLayout = R.layout.file_list_item_loading;

        loadingLayoutId = compact ? compactLoadingLayout : largerLoadingLayout;
        layoutId = compact ? compactLayout : larger;

        if(gallery) {
            loadingLayoutId = defaultLoadingLayout;
            layoutId = defaultLayout;
        }

        // Thumbnails load in gallery style and in the full list; only the compact list goes
        // without them.
        showImages = gallery || !compact;
        // Gallery rows ask Glide for twice the gallery size's pixel size, so a 120 px size
        // requests 240 px. List rows use the fixed browse-list dimension.
        imageSize = (gallery ? size.getPixelSize(context.getResources()) * 2 : context.getResources().getDimensionPixelSize(R.dimen.browse_list_item_image_size));

        inlineMenu = widgetSettings.hideFileNames(widgetId);

        // The stored config supplies the folder path. The model from createWidgetModel brings this
        // widget's sort order and the global filter, and is then pointed at that path.
        WidgetConfig widget = AppFactory.createWidgetStore(context).getConfig(widgetId);
        this.fileList = AppFactory.createWidgetModel(context, widgetId);
        fileList.setDirectory(widget.getPath());
    }

    @Override
    public void onDestroy() {
    }
}
