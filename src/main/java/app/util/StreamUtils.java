/*
 * Stream helpers: a null-tolerant close that logs instead of throwing, and a buffered copy from an
 * input stream to an output stream.
 */
package app.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.logging.Logger;

public abstract class StreamUtils {

    private static final Logger log = Logger.getLogger(StreamUtils.class);
    /**
     * Null is ignored. An IOException from close is logged and swallowed, so this suits cleanup
     * paths where a close failure must not replace an earlier result.
     */
    public static void closeQuietly(Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException e) {
                log.error("IO", "Could not close stream", e);
            }
        }
    }

    /**
     * Reads in 8 KiB chunks until read returns -1 and returns the byte count, kept in a long so
     * totals above 2 GiB do not overflow. Neither stream is flushed or closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        long totalLengthCopied = 0;
        int actualLength;
        while ((actualLength = in.read(buffer)) != -1) {
            out.write(buffer, 0, actualLength);
            totalLengthCopied += actualLength;
        }
        return totalLengthCopied;
    }

}
