package util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.logging.Logger;

/**
 * Writes bitmaps to files.
 */
public final class BitmapSaver {
    private BitmapSaver() {
    }

    /**
     * Saves bitmap as a JPEG file at path, creating the folders; an existing file is replaced only
     * when overwrite is true. A failure is logged and leaves no file.
     */
    public static void saveJpeg(Bitmap bitmap, String path, Boolean overwrite) {
        File file = new File(path);
        if (file.exists() && !overwrite) {
            return;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Bitmap compression failed: " + path);
            }
        } catch (IOException e) {
            Logger.logException(e);
            file.delete();
        }
    }
}
