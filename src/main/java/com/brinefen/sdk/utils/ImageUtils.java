/*
 * Saves bitmaps as PNG files in the app's private file storage and reads them back by file name.
 * getBitmap decodes what saveImage wrote.
 */
package com.brinefen.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Uses quality 100. Android's compress ignores the quality hint for lossless PNG.
     */
    public static void saveImage(Context context, String fileName, Bitmap image) throws IOException {
        saveImage(context, fileName, image, 100);
    }

    /**
     * 以PNG格式保存图片到应用私有目录
     */
    public static void saveImage(Context context, String fileName, Bitmap bitmap, int quality) throws IOException {
        // Any null argument means nothing is written and nothing is thrown.
        if (bitmap == null || fileName == null || context == null)
            return;

        // MODE_PRIVATE replaces any existing file with the same name. try-with-resources closes
        // the stream, and an IOException goes to the caller.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
            byte[] bytes = baos.toByteArray();
            out.write(bytes);
        }
    }

    /**
     * Returns null if the file is missing, cannot be decoded, or decoding runs out of memory;
     * FileNotFoundException and OutOfMemoryError are caught and printed.
     */
    public static Bitmap getBitmap(Context context, String fileName) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = context.openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                // If openFileInput threw, fis is still null, and the resulting exception is
                // swallowed by the empty catch.
                fis.close();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }
}
