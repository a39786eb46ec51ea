package app.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    /**
     * Closes the closeable, ignoring null and any IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
