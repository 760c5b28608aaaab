/*
 * Asks the system media scanner to index one file, right from the constructor.
 */
package com.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Tells the media scanner that a file was written or deleted, so that galleries show it or drop it.
 */
public class MediaScanner
{
    public MediaScanner(Context context, File file)
    {
        // The scan runs asynchronously with no callback, and the null type lets the scanner judge
        // the file by itself.
        MediaScannerConnection.scanFile(context, new String[]{ file.getAbsolutePath() }, null, null);
    }
}
