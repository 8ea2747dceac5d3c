package net.caltalor.filewidget.encoding;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.a.a.c;

public class EncodingDetector {

    /**
     * Closes the given stream, because closing the BufferedInputStream also closes the stream it
     * wraps.
     */
    public static String detect(InputStream is) throws IOException {
        c det = new c(null);

        byte[] buf = new byte[4096];
        BufferedInputStream imp = null;
        try {
            imp = new BufferedInputStream(is);
            int len;
            // Reads in 4096-byte chunks and stops at end of stream or when the check returns true.
            while ((len = imp.read(buf)) > 0) {
                boolean done = det.a();
                if (done) break;
                det.a(buf, 0, len);
            }
        } finally {
            if (imp != null) imp.close();
        }
        det.c();
        String charset = det.b();
        det.d();
        return charset;
    }
}
