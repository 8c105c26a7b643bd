/*
 * Run with execute(path): onPreExecute calls onProgress, doInBackground decodes the image and
 * writes the file, and onPostExecute passes on the new path. If the decode or the write fails,
 * doInBackground returns null and getImagePath is never called, so the caller sees onProgress with
 * no result after it.
 */
package com.zalrodor.mayanksinghal.rentlal.pre;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes a picked image scaled down to at most MAX_SIDE pixels a side, writes it as a JPEG into
 * the app's cache folder and hands that path to getImagePath on the main thread.
 */
public class ImageCompression extends AsyncTask<String, Void, String> {

    private static final int MAX_SIDE = 1024;
    private Context context;
    private GetCompressedImage getCompressedImage;

    public ImageCompression(Context context, GetCompressedImage getCompressedImage) {
        this.context = context;
        this.getCompressedImage = getCompressedImage;
    }

    @Override
    protected void onPreExecute() {
        getCompressedImage.onProgress();
    }

    @Override
    protected String doInBackground(String... paths) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills in only the width and height; no pixels are decoded yet.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths[0], options);
        options.inSampleSize = 1;
        // inSampleSize doubles until the longer side divided by it is at most MAX_SIDE: for a
        // 4000x3000 image, 4000 and then 2000 are too large, 1000 fits at 4, so the image decodes
        // at 1000x750. An unreadable file ends the loop at 1, and the full decode below returns
        // null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(paths[0], options);
        if (bitmap == null) {
            return null;
        }
        // nanoTime gives each output its own name, so earlier results in the cache folder are not
        // overwritten.
        File file = new File(context.getCacheDir(), "IMG_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 80; try-with-resources closes the stream even if writing throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String imagePath) {
        if (imagePath != null) {
            getCompressedImage.getImagePath(imagePath);
        }
    }
}
