package net.caltalor.filewidget.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A PDF file read through the platform's PdfRenderer. The page sizes are read once, when the
 * document is made; each page render opens the file again.
 */
public class PdfDocument {

    private final File file;
    private final List<PageSize> pageSizes = new ArrayList<>();

    public PdfDocument(Context context, File file) {
        this.file = file;
        // A file the renderer refuses (not a PDF, damaged, or password protected) keeps no pages.
        try {
            PdfRenderer renderer = open();
            try {
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    PdfRenderer.Page page = renderer.openPage(i);
                    pageSizes.add(new PageSize(page.getWidth(), page.getHeight()));
                    page.close();
                }
            } finally {
                renderer.close();
            }
        } catch (IOException | SecurityException e) {
            pageSizes.clear();
        }
    }

    public int getPageCount() {
        return pageSizes.size();
    }

    /**
     * The size of the page at index, or null when the document has no such page.
     */
    public PageSize getPageSize(int index) {
        if (index < 0 || index >= pageSizes.size()) {
            return null;
        }
        return pageSizes.get(index);
    }

    /**
     * The document is read in the constructor, so it is never still loading.
     */
    public boolean isLoading() {
        return false;
    }

    /**
     * Renders the page at index on white, width pixels wide and as high as the page's proportions
     * give.
     */
    public Bitmap renderPage(int index, int width) throws IOException {
        PageSize size = getPageSize(index);
        if (size == null) {
            throw new IOException("No page " + index + " in " + file);
        }
        int height = size.heightForWidth(width);
        if (width <= 0 || height <= 0) {
            throw new IOException("Cannot render page " + index + " at width " + width);
        }

        PdfRenderer renderer = open();
        try {
            PdfRenderer.Page page = renderer.openPage(index);
            try {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                // No clip and no transform: the page is scaled to fill the whole bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            } finally {
                page.close();
            }
        } finally {
            renderer.close();
        }
    }

    /**
     * The renderer takes the descriptor and closes it with itself, also when it refuses the file.
     */
    private PdfRenderer open() throws IOException {
        return new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    /**
     * A page's size in points, as the renderer gives it.
     */
    public static class PageSize {
        private final int width;
        private final int height;

        PageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int heightForWidth(int width) {
            return Math.round((float) width * this.height / this.width);
        }
    }
}
