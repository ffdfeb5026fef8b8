/*
 * Compresses input streams into gzip files. writeAllStreams opens each source in turn and passes
 * it to writeGzip. writeGzip copies the stream in 8 KB chunks into a file inside the given
 * directory, named after the source. A source that yields null or throws IOException is skipped,
 * and the rest still run.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class GzipFileUtils {
    public static void writeGzip(InputStream inputStream, File file) throws IOException {
        // A null stream creates no file at all; a non-null empty stream still yields a valid,
        // empty gzip file.
        if (inputStream == null) {
            return;
        }
        byte[] bArr = new byte[8192];
        GZIPOutputStream gZIPOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            gZIPOutputStream = new GZIPOutputStream(fileOutputStream);
            while (true) {
                int read = inputStream.read(bArr);
                // A read of 0 also ends the copy, not only end of stream (-1).
                if (read <= 0) {
                    break;
                }
                gZIPOutputStream.write(bArr, 0, read);
            }
            // finish writes the gzip trailer while the file stream is still open.
            gZIPOutputStream.finish();
        } finally {
            // The gzip stream is closed before the file stream it wraps; the file stream is still
            // closed if the gzip constructor throws.
            CommonUtils.closeQuietly(gZIPOutputStream);
            CommonUtils.closeQuietly(fileOutputStream);
        }
    }

    public static void writeAllStreams(File file, List<StreamSource> list) {
        for (StreamSource next : list) {
            InputStream inputStream = null;
            try {
                inputStream = next.openStream();
                if (inputStream != null) {
                    writeGzip(inputStream, new File(file, next.getName()));
                }
            } catch (IOException unused) {
            } finally {
                // writeGzip leaves the input open, so the stream is closed here after each source.
                CommonUtils.closeQuietly(inputStream);
            }
        }
    }
}
