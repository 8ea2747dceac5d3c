/*
 * Supplies a single-item collection that shows the configured page of a widget's PDF.
 * onDataSetChanged reads the page index from the widget config and caches the document, page
 * count, width and that page's size. getViewAt renders the page. Through a PartialWidgetUpdater on
 * the pdf_widget layout, it also hides the progress view, shows the page index and hides it again
 * after 2000 ms. The loading view shows the progress view and a transparent placeholder with the
 * page's proportions.
 */
package net.caltalor.filewidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.IOException;

import net.caltalor.filewidget.theme.Theme;
import net.caltalor.filewidget.thumbnail.PdfDocument;

/**
 * Builds the view for a PDF document viewer widget.
 */

class PdfWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
    private final Context context;
    private final int widgetId;
    private final Theme theme;
    /**
     * The updater is created with the factory, so its revision baseline is taken at that time.
     * After a rebuild, its partial updates are dropped.
     */
    private final PartialWidgetUpdater updater;

    private int pageCount;
    private int pageWidth;
    private int pageIndex;
    private PdfDocument.PageSize pageSize;
    private PdfDocument pdfDocument;

    PdfWidgetViewsFactory(Context context, int widgetId)
    {
        this.context = context;
        this.widgetId = widgetId;
        this.theme = AppFactory.createThemeProvider(context).getTheme();
        this.updater = new PartialWidgetUpdater(context, widgetId, R.layout.pdf_widget);
    }

    @Override
    public void onCreate()
    {
    }

    @Override
    public void onDataSetChanged()
    {
        WidgetConfig config = AppFactory.createWidgetStore(this.context).getConfig(this.widgetId);
        this.pageWidth = config.getMaxWidth(this.context);
        this.pageIndex = config.getPage();
        this.pdfDocument = new PdfDocument(this.context, config.getFile());
        this.pageCount = this.pdfDocument.getPageCount();
        this.pageSize = this.pdfDocument.getPageSize(this.pageIndex);

        // An index outside the valid pages triggers a full widget update. For example, with 5
        // pages an index of 5 exceeds 4. With 0 pages, even index 0 exceeds -1.
        if (this.pageIndex < 0 || this.pageIndex > this.pageCount - 1) {
            WidgetUpdater.updateWidget(this.context, this.widgetId);
        }
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public int getCount()
    {
        // The count is at most one, because only the configured page is shown, whatever the page
        // count.
        return this.pageCount > 0 ? 1 : 0;
    }

    @Override
    public RemoteViews getViewAt(int position)
    {
        if (this.pdfDocument.isLoading()) {
            WidgetUpdater.updateWidget(this.context, this.widgetId);
            return this.getLoadingView();
        }

        RemoteViews views = this.theme.inflateLayout(this.context, R.layout.pdf_page);

        try {
            Bitmap pageBitmap = this.pdfDocument.renderPage(this.pageIndex, this.pageWidth);
            views.setImageViewBitmap(R.id.image, pageBitmap);
        }
        catch (IOException e) {
            views.setImageViewBitmap(R.id.image, null);
        }

        views.setOnClickFillInIntent(R.id.image, new Intent());

        // These partial updates change the pdf_widget layout around the collection, not the item
        // returned here.
        this.updater.setChildVisibility(R.id.progress, View.INVISIBLE);
        this.updater.setChildVisibility(R.id.page_index, View.VISIBLE);
        this.updater.updateDelayed(new PartialWidgetUpdater.ViewUpdate()
        {
            @Override
            public void apply(RemoteViews views)
            {
                views.setViewVisibility(R.id.page_index, View.INVISIBLE);
            }
        }, 2000);

        return views;
    }

    @Override
    public RemoteViews getLoadingView()
    {
        // The loading view uses the same pdf_page layout as a rendered page, which is why
        // getViewTypeCount returns 1.
        this.updater.setChildVisibility(R.id.progress, View.VISIBLE);
        RemoteViews views = this.theme.inflateLayout(this.context, R.layout.pdf_page);

        if (this.pageSize != null) {
            int width = this.pageWidth;
            int height = this.pageSize.heightForWidth(width);
            // createBitmap rejects a zero or negative size, so nothing is placed until both the
            // width and the derived height are positive.
            if (width > 0 && height > 0) {
                Bitmap imagePlaceholder = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
                imagePlaceholder.setHasAlpha(true);
                imagePlaceholder.eraseColor(Color.TRANSPARENT);
                views.setImageViewBitmap(R.id.image, imagePlaceholder);
            }
        }

        return views;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }
}
