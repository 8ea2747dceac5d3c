package net.caltalor.filewidget.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.caltalor.filewidget.files.FileTypes;

/**
 * Lets Glide load PDF files: the first page, rendered through PdfDocument, is handed to Glide as
 * PNG bytes, which Glide decodes like any image file. Other files are left to Glide's own loaders.
 */
public class FileByteBufferFactory implements ModelLoaderFactory<File, ByteBuffer> {
    private final Context context;

    public FileByteBufferFactory(Context context) {
        this.context = context;
    }

    @Override
    public ModelLoader<File, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
        return new ModelLoader<File, ByteBuffer>() {
            @Override
            public LoadData<ByteBuffer> buildLoadData(File file, int width, int height, Options options) {
                // Keyed on the path and the modification time, so a rewritten file is rendered again.
                return new LoadData<>(new ObjectKey(file.getAbsolutePath() + ":" + file.lastModified()), new PdfPageFetcher(file, width));
            }

            @Override
            public boolean handles(File file) {
                return FileTypes.isPdf(file);
            }
        };
    }

    @Override
    public void teardown() {
    }

    private class PdfPageFetcher implements DataFetcher<ByteBuffer> {
        private final File file;
        private final int width;

        PdfPageFetcher(File file, int width) {
            this.file = file;
            this.width = width;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super ByteBuffer> callback) {
            PdfDocument pdf = new PdfDocument(context, file);
            PdfDocument.PageSize size = pdf.getPageSize(0);
            // Without a size from the request (Target.SIZE_ORIGINAL), the page's own width in
            // points is used.
            int pageWidth = width == Target.SIZE_ORIGINAL && size != null ? size.getWidth() : width;
            try {
                Bitmap page = pdf.renderPage(0, pageWidth);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
                page.recycle();
                callback.onDataReady(ByteBuffer.wrap(out.toByteArray()));
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
