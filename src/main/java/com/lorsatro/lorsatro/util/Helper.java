/*
 * Static helpers for debug logging, the app's private files folder, recursive folder deletion and
 * aspect-preserving bitmap resizing.
 */
package com.lorsatro.lorsatro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

public class Helper {

    public static final String TAG = "lorsatro";

    public static void showLog(String msg) {
        showLog(TAG, msg);
    }

    public static void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static String getPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Recurses into every entry. A plain file lists as null and is simply deleted; a missing
     * folder does nothing.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) deleteFolder(file);
        }
        folder.delete();
    }

    // Scales the bitmap to fit inside width x height, keeping its aspect ratio.
    public static Bitmap resize(Bitmap image, int width, int height) {
        // The smaller ratio wins, so both sides fit: 400x200 into 720x720 gives min(1.8, 3.6) =
        // 1.8, so 720x360. It scales small images up as well.
        float ratio = Math.min((float) width / image.getWidth(), (float) height / image.getHeight());
        return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * ratio), Math.round(image.getHeight() * ratio), true);
    }
}
