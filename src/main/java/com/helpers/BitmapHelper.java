/*
 * Decodes a picture file in two passes: one reads the size, the second decodes at a power-of-two
 * reduction.
 */
package com.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes pictures no larger than they need to be.
 */
public class BitmapHelper
{
    /**
     * Decodes the file, halving its size while it stays at least maxWidth by maxHeight. Returns
     * null when the file is not a picture.
     */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // Example: a 4000 by 3000 file with limits 1000 by 700 goes to 2 (2000 by 1500), then 4
        // (1000 by 750), and stops since 500 < 1000. When the bounds pass finds no picture, the
        // loop does not run.
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight)
            sampleSize *= 2;

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
