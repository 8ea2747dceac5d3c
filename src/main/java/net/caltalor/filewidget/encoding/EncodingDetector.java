package net.caltalor.filewidget.encoding;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.universalchardet.UniversalDetector;

public class EncodingDetector {

    /**
     * Closes the given stream, because closing the BufferedInputStream also closes the stream it
     * wraps.
     */
    public static String detect(InputStream is) throws IOException {
        UniversalDetector det = new UniversalDetector(null);

        byte[] buf = new byte[4096];
        BufferedInputStream imp = null;
        try {
            imp = new BufferedInputStream(is);
            int len;
            // Reads in 4096-byte chunks and stops at end of stream or when the check returns true.
            while ((len = imp.read(buf)) > 0) {
                boolean done = det.isDone();
                if (done) break;
                det.handleData(buf, 0, len);
            }
        } finally {
            if (imp != null) imp.close();
        }
        det.dataEnd();
        String charset = det.getDetectedCharset();
        det.reset();
        return charset;
    }
}
