/*
 * Guesses the character set of a stream's bytes by passing them in chunks to juniversalchardet's
 * UniversalDetector, then returns the detector's result, which is null when no charset was
 * identified.
 */
package net.caltalor.filewidget.encoding;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.universalchardet.UniversalDetector;

public class EncodingDetector {

    /**
     * The caller's stream is closed here, because closing the BufferedInputStream wrapper also
     * closes the stream it wraps.
     */
    public static String detect(InputStream is) throws IOException {
        UniversalDetector detector = new UniversalDetector(null);

        byte[] buf = new byte[4096];
        BufferedInputStream bufferedInput = null;
        try {
            bufferedInput = new BufferedInputStream(is);
            int len;
            // Reads in 4096-byte chunks and stops at end of stream or once the detector is done.
            while ((len = bufferedInput.read(buf)) > 0) {
                if (detector.isDone()) break;
                detector.handleData(buf, 0, len);
            }
        } finally {
            if (bufferedInput != null) bufferedInput.close();
        }
        // dataEnd must be called before getDetectedCharset so the detector settles on its final
        // guess; if reading throws, no charset is computed.
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        detector.reset();
        return charset;
    }
}
