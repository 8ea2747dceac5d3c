/*
 * Builds the RemoteViews for a widget that shows one image file. For a file that FileTypes.isImage
 * accepts, taps on either image view broadcast an open-file action, the share button appears, and
 * ImageLoaderService is queued to load the image at the widget's max width and scale type.
 * Otherwise an info text with the missing-file message replaces the image views. Header controls
 * come from the base class's bindControls. A hidden title switches an image widget to a
 * full-background mode with an inline menu button.
 */
package net.caltalor.filewidget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caltalor.filewidget.actions.ActionFactory;
import net.caltalor.filewidget.activities.MenuActivity;
import net.caltalor.filewidget.files.FileTypes;
import net.caltalor.filewidget.images.ImageLoaderService;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.settings.ScaleType;
import net.caltalor.filewidget.settings.WidgetSettings;
import net.caltalor.filewidget.theme.Theme;

/**
 * Builds the view for an image widget.
 */
class ImageWidgetViewBuilder extends PermissionViewBuilder
{
    ImageWidgetViewBuilder(Settings settings, WidgetSettings widgetSettings)
    {
        super(settings, widgetSettings);
    }

    @Override
    public RemoteViews buildViews(Context context,
                                  Theme theme,
                                  WidgetConfig config,
                                  boolean bindDataNow,
                                  int viewRevision,
                                  WidgetUpdater.PendingIntentFactory buttons)
    {
        RemoteViews views = theme.inflateLayout(context, R.layout.image_widget);

        this.bindControls(context, views, config, buttons);
        // The inline menu button gets its click intent in every case, but it is shown only in
        // full-background mode below.
        views.setOnClickPendingIntent(R.id.inline_menu_button, buttons.getActivityPendingIntent(MenuActivity.class));

        File imageFile = config.getFile();

        boolean imagePresent = false;

        if (FileTypes.isImage(imageFile)) {
            Intent openFileIntent = ActionFactory.openFileIntent(context, config.getWidgetId(), config.getPath());
            // Both image views get the same open-file intent, so a tap opens the file whichever of
            // the two is visible.
            views.setOnClickPendingIntent(R.id.image_crop, buttons.getBroadcastPendingIntent(openFileIntent));
            views.setOnClickPendingIntent(R.id.image_inside, buttons.getBroadcastPendingIntent(openFileIntent));

            // Padding equals the border size only when borders are enabled and the title is
            // hidden; otherwise it stays 0. For example, with borders on and the title shown, the
            // content gets no padding. The inline menu button gets only bottom padding of the same
            // amount.
            int imagePadding = 0;
            if (this.settings.shouldAddBorders() && this.widgetSettings.isTitleHidden(config.getWidgetId())) {
                imagePadding = context.getResources().getDimensionPixelSize(R.dimen.widget_border_size);
            }
            views.setViewPadding(R.id.content, imagePadding, imagePadding, imagePadding, imagePadding);
            views.setViewPadding(R.id.inline_menu_button, 0, 0, 0, imagePadding);

            views.setViewVisibility(R.id.share_button, View.VISIBLE);
            final ScaleType widgetScaleType = this.widgetSettings.getScaleType(config.getWidgetId());

            // bindDataNow is passed through unchanged, so the loader service receives the caller's
            // choice.
            ImageLoaderService.enqueueImageLoad(context,
                                                imageFile,
                                                config.getWidgetId(),
                                                config.getMaxWidth(context),
                                                widgetScaleType,
                                                bindDataNow);

            imagePresent = true;
        }
        else {
            // Every view that would show an image, plus the progress view, becomes INVISIBLE. Only
            // the message and the header stay.
            String errorText = context.getString(R.string.missing_file_text, imageFile.getName());
            views.setTextViewText(R.id.info_text, errorText);
            views.setViewVisibility(R.id.share_button, View.GONE);
            views.setViewVisibility(R.id.image_crop, View.INVISIBLE);
            views.setViewVisibility(R.id.image_inside, View.INVISIBLE);
            views.setViewVisibility(R.id.load_progress, View.INVISIBLE);
            views.setViewVisibility(R.id.info_text, View.VISIBLE);
        }


        // Both conditions are required. A missing file with a hidden title keeps the header
        // visible and the inline menu button gone.
        boolean fullBackground = imagePresent && this.widgetSettings.isTitleHidden(config.getWidgetId());
        views.setViewVisibility(R.id.header, fullBackground ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.inline_menu_button, fullBackground ? View.VISIBLE : View.GONE);
        if (fullBackground) {
            views.setInt(R.id.content, "setBackgroundResource", theme.resolveResource(R.drawable.full_content_background));
        }

        return views;
    }

    @Override
    public String getViewSignature(WidgetConfig config)
    {
        File rootPath = config.getFile();
        List<String> values = new ArrayList<>();
        values.add(rootPath.getAbsolutePath());
        // Only the path and the scale type enter the signature. The title-hidden and border
        // settings used above do not.
        values.add(this.widgetSettings.getScaleType(config.getWidgetId()).name());
        return TextUtils.join(";", values);
    }
}
