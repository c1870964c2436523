package app.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.zip.ZipUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Helpers of the backup tasks: the error log and unpacking a backup archive.
 */
public final class DrawableUtil {
    private static final Logger LOGGER = new Logger();

    private DrawableUtil() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Unpacks the zip stream into dir. onProgress gets the number of archive bytes read so far
     * after each file. Returns false when the stream cannot be read as a zip; an entry pointing
     * outside dir throws SecurityException.
     */
    public static boolean extractStream(InputStream input, File dir, Function1<Object, Object> onProgress) {
        long[] read = new long[1];
        InputStream counting = new FilterInputStream(input) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b >= 0) read[0]++;
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int n = super.read(buffer, offset, length);
                if (n > 0) read[0] += n;
                return n;
            }
        };
        try {
            ZipUtils.extract(counting, dir, (file, bytes) -> {
                onProgress.invoke(read[0]);
                return Unit.INSTANCE;
            });
            return true;
        } catch (IOException | IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /** The transfer's name for extractStream. */
    public static boolean unzip(InputStream input, File dir, Function1 onProgress) {
        return extractStream(input, dir, onProgress);
    }

    /** The cloud save's name for extractStream: onProgress gets the bytes read so far (a Long). */
    public static boolean extractSafely(InputStream input, File dir, Function1<? super Long, Unit> onProgress) {
        return extractStream(input, dir, bytes -> onProgress.invoke((Long) bytes));
    }

    /** Reports errors to Crashlytics. */
    public static final class Logger {
        public void logError(String message) {
            FirebaseCrashlytics.getInstance().log(message);
        }

        public void logException(Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
