/*
 * Shows an image file in a home-screen widget. Callers use enqueueImageLoad, which packs the
 * request into an intent, and onHandleIntent then unpacks and checks it on the IntentService
 * worker thread, one intent at a time. It updates the widget through PartialWidgetUpdater in two
 * steps. The first step optionally shows a progress indicator and hides everything else. After
 * Glide decodes the bitmap, blocking the worker, the second step shows the bitmap in the crop view
 * or the inside view, or shows an error text if loading failed.
 */
package net.caltalor.filewidget.images;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.concurrent.ExecutionException;

import net.caltalor.filewidget.PartialWidgetUpdater;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.settings.ScaleType;

public class ImageLoaderService extends IntentService
{
    /**
     * Packs the request into extras; imageFile must not be null. The scale type travels as its
     * ordinal.
     */
    public static void enqueueImageLoad(
            Context context,
            File imageFile,
            int widgetId,
            int widgetWidth,
            ScaleType scaleType,
            boolean fullUpdate)
    {
        Intent intent = new Intent(context, ImageLoaderService.class);
        intent.setAction(ACTION_LOAD_IMAGE);
        // The service rebuilds the File from this absolute path, and a null or empty path is
        // rejected there with IllegalArgumentException.
        intent.putExtra(EXTRA_IMAGE_PATH, imageFile.getAbsolutePath());
        intent.putExtra(EXTRA_WIDGET_ID, widgetId);
        intent.putExtra(EXTRA_WIDGET_WIDTH, widgetWidth);
        // Only the ordinal is sent, so onHandleIntent compares it against the ordinals of the same
        // ScaleType constants, and reordering the enum on one side only would mix them up.
        intent.putExtra(EXTRA_SCALE_TYPE, scaleType.ordinal());
        intent.putExtra(EXTRA_FULL_UPDATE, fullUpdate);
        // startService returns at once, and the load runs later on the service's worker thread.
        context.startService(intent);
    }

    /**
     * These keys are shared by enqueueImageLoad, which writes them, and onHandleIntent, which
     * reads them, so both sides must use the same constants.
     */
    private static final String ACTION_LOAD_IMAGE = "ACTION_LOAD_IMAGE";
    private static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    private static final String EXTRA_WIDGET_ID = "EXTRA_WIDGET_ID";
    private static final String EXTRA_WIDGET_WIDTH = "EXTRA_WIDGET_WIDTH";
    private static final String EXTRA_SCALE_TYPE = "EXTRA_SCALE_TYPE";
    private static final String EXTRA_FULL_UPDATE = "EXTRA_FULL_UPDATE";

    public ImageLoaderService()
    {
        // IntentService uses this name for its worker thread.
        super(ImageLoaderService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent or any other action is ignored without touching the widget.
        if (intent != null && ACTION_LOAD_IMAGE.equals(intent.getAction()))
        {
            String imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
            if (imagePath == null || imagePath.isEmpty())
            {
                throw new IllegalArgumentException("Invalid image path");
            }
            // The value -1 marks a missing extra, so a caller that passes -1 explicitly is
            // rejected as well.
            int widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, -1);
            if (widgetId == -1)
            {
                throw new IllegalArgumentException("Invalid widget ID");
            }
            // Only -1 is rejected, so a width of 0 gets through to the Glide override below.
            int widgetWidth = intent.getIntExtra(EXTRA_WIDGET_WIDTH, -1);
            if (widgetWidth == -1)
            {
                throw new IllegalArgumentException("Invalid widget width");
            }
            // FIT_WIDGET selects image_inside, and every other scale type selects image_crop, as
            // does a missing extra, which defaults to FIT_WIDTH.
            final int viewId =
                    intent.getIntExtra(EXTRA_SCALE_TYPE, ScaleType.FIT_WIDTH.ordinal()) == ScaleType.FIT_WIDGET.ordinal()
                            ? R.id.image_inside : R.id.image_crop;
            final boolean fullUpdate = intent.getBooleanExtra(EXTRA_FULL_UPDATE, false);

            final PartialWidgetUpdater widgetUpdater = new PartialWidgetUpdater(this, widgetId, R.layout.image_widget);

            widgetUpdater.update(new PartialWidgetUpdater.ViewUpdate()
            {
                @Override
                public void apply(RemoteViews views)
                {
                    // On a partial update the progress indicator stays hidden and the current
                    // image stays visible until the new bitmap replaces it.
                    views.setViewVisibility(R.id.load_progress, fullUpdate ? View.VISIBLE : View.INVISIBLE);
                    if (fullUpdate)
                    {
                        views.setViewVisibility(R.id.image_crop, View.INVISIBLE);
                        views.setViewVisibility(R.id.image_inside, View.INVISIBLE);
                        views.setViewVisibility(R.id.info_text, View.INVISIBLE);
                    }
                }
            });
            try
            {
                File imageFile = new File(imagePath);
                // The cache key changes whenever the file is modified
                String signature = imageFile.lastModified() + ":" + imageFile.length();
                // The single-argument override bounds both sides by widgetWidth, and get() blocks
                // this worker thread until decoding ends; for example, a 2000x1000 image with
                // width 500 comes back as 500x250.
                final Bitmap bitmap = Glide.with(this).asBitmap()
                        .load(imagePath)
                        .apply(RequestOptions.fitCenterTransform()
                                .override(widgetWidth)
                                .signature(new ObjectKey(signature)))
                        .submit()
                        .get();
                // The unchosen image view is hidden, so switching scale types never leaves an old
                // bitmap showing next to the new one.
                widgetUpdater.update(new PartialWidgetUpdater.ViewUpdate()
                {
                    @Override
                    public void apply(RemoteViews views)
                    {
                        views.setImageViewBitmap(viewId, bitmap);
                        views.setViewVisibility(R.id.image_crop,
                                viewId == R.id.image_crop ? View.VISIBLE : View.INVISIBLE);
                        views.setViewVisibility(R.id.image_inside,
                                viewId == R.id.image_inside ? View.VISIBLE : View.INVISIBLE);
                        views.setViewVisibility(R.id.load_progress, View.INVISIBLE);
                        views.setViewVisibility(R.id.info_text, View.INVISIBLE);
                    }
                });
            }
            catch (ExecutionException | InterruptedException e)
            {
                // A missing or undecodable file arrives as ExecutionException, and an interrupt
                // takes this path too; either way only the error text stays visible.
                widgetUpdater.update(new PartialWidgetUpdater.ViewUpdate()
                {
                    @Override
                    public void apply(RemoteViews views)
                    {
                        views.setTextViewText(R.id.info_text, getString(R.string.image_load_error_text));
                        views.setViewVisibility(R.id.info_text, View.VISIBLE);
                        views.setViewVisibility(R.id.image_crop, View.INVISIBLE);
                        views.setViewVisibility(R.id.image_inside, View.INVISIBLE);
                        views.setViewVisibility(R.id.load_progress, View.INVISIBLE);
                    }
                });
            }
        }
    }
}
