package net.caltalor.filewidget.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the platform's PDF renderer under Robolectric, which has none (the real constructor
 * fails there). It reads only what the app asks of a PDF: the page objects (/Type /Page) and their
 * /MediaBox, found by a plain scan of the file's bytes, so pages kept in compressed object streams
 * are not seen. A file that does not start with %PDF or has no page is refused with IOException,
 * as the real renderer refuses it, and pages render plain white. Registered, with ShadowPage,
 * through src/test/resources/robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");
    private static final String NUMBER = "\\s*([-+]?[0-9]*\\.?[0-9]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    // Width and height in points of each page, in file order.
    private final List<int[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        // The stream shares the descriptor's file, which closes with the descriptor.
        byte[] bytes = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (text.startsWith("%PDF")) {
            // A page without its own box takes the first box in the file (usually its /Pages
            // parent's), else US Letter.
            Matcher first = MEDIA_BOX.matcher(text);
            int[] inherited = first.find() ? size(first) : new int[] {612, 792};
            for (String object : text.split("endobj")) {
                if (PAGE.matcher(object).find()) {
                    Matcher box = MEDIA_BOX.matcher(object);
                    pageSizes.add(box.find() ? size(box) : inherited);
                }
            }
        }
        if (pageSizes.isEmpty()) {
            // The real renderer also closes the descriptor it refuses.
            input.close();
            throw new IOException("file not in PDF format or corrupted");
        }
    }

    private static int[] size(Matcher box) {
        float x0 = Float.parseFloat(box.group(1));
        float y0 = Float.parseFloat(box.group(2));
        float x1 = Float.parseFloat(box.group(3));
        float y1 = Float.parseFloat(box.group(4));
        return new int[] {Math.round(Math.abs(x1 - x0)), Math.round(Math.abs(y1 - y0))};
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer),
                ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        try {
            input.close();
        } catch (IOException e) {
            // As the real renderer, closing ignores a failure to close the descriptor.
        }
    }

    /**
     * A page of the stand-in renderer: its size comes from the renderer's scan.
     */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int width;
        private int height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            ShadowPdfRenderer shadowRenderer = Shadow.extract(renderer);
            int[] size = shadowRenderer.pageSizes.get(index);
            width = size[0];
            height = size[1];
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
