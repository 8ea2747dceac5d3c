/*
 * Supplies one list item per page of a widget's PDF file. onDataSetChanged reloads the widget
 * config, opens a PdfDocument and caches the page count, the max width and the size of the first
 * page. getViewAt renders the requested page at that width. While the document is still loading,
 * it instead asks for a widget update and returns the loading view, whose transparent placeholder
 * keeps the first page's proportions.
 */
package net.caltalor.filewidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.IOException;

import net.caltalor.filewidget.theme.Theme;
import net.caltalor.filewidget.thumbnail.PdfDocument;

/**
 * Builds the ListView items for a PDF document viewer widget.
 */

class PdfPageViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
    private final Context context;
    private final int widgetId;
    private final Theme theme;
    private int pageCount;
    private int pageWidth;
    /**
     * This is read from page 0 only, so every placeholder uses the first page's proportions, even
     * for pages of other sizes.
     */
    private PdfDocument.PageSize pageSize;
    private PdfDocument pdfDocument;

    PdfPageViewsFactory(Context context, int widgetId)
    {
        this.context = context;
        this.widgetId = widgetId;
        this.theme = AppFactory.createThemeProvider(context).getTheme();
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
        this.pdfDocument = new PdfDocument(this.context, config.getFile());
        this.pageCount = this.pdfDocument.getPageCount();
        this.pageSize = this.pdfDocument.getPageSize(0);

        // With zero pages the list stays empty, so the whole widget is updated instead.
        if (this.pageCount == 0) {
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
        return this.pageCount;
    }

    @Override
    public RemoteViews getViewAt(int position)
    {
        // A widget update is requested again for each item fetched while the document loads.
        if (this.pdfDocument.isLoading()) {
            WidgetUpdater.updateWidget(this.context, this.widgetId);
            return this.getLoadingView();
        }
        else {
            RemoteViews views = this.theme.inflateLayout(this.context, R.layout.pdf_page);
            try {
                Bitmap pageImage = this.pdfDocument.renderPage(position, this.pageWidth);
                views.setImageViewBitmap(R.id.image, pageImage);
            }
            catch (IOException e) {
                // A page that fails to render keeps its item but shows no image, so one bad page
                // does not stop the list.
                views.setImageViewBitmap(R.id.image, null);
            }
            // An empty fill-in intent lets a tap on the page use the collection's click template
            // unchanged.
            views.setOnClickFillInIntent(R.id.image, new Intent());
            return views;
        }
    }

    @Override
    public RemoteViews getLoadingView()
    {
        RemoteViews views = this.theme.inflateLayout(this.context, R.layout.pdf_page_loading);

        if (this.pageSize != null) {
            int width = this.pageWidth;
            int height = this.pageSize.heightForWidth(width);
            // This guard keeps createBitmap, which rejects a zero or negative size, from throwing
            // when the width is not yet known. ALPHA_8 stores one byte per pixel, so a 600 by 800
            // placeholder takes 480,000 bytes.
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
        // The page layout, and the loading layout that getViewAt returns while the document loads.
        return 2;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions and are not stable, so a reload does not map old items to new
        // ones by id.
        return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }
}
