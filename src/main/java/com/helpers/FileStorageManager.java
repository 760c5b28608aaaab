/*
 * Resolves picture file names inside a folder named after the app under the public Pictures
 * directory, and opens them for writing.
 */
package com.helpers;

import android.content.Context;
import android.os.Environment;

import com.artstudio.greeting.creator.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Keeps the pictures in the app's folder of the external storage's Pictures folder.
 */
public class FileStorageManager implements StorageManager
{
    private final File folder;

    public FileStorageManager(Context context)
    {
        // Only the path is built here; nothing is created until a stream is opened.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
    }

    @Override
    public OutputStream openOutputStream(String name) throws FileNotFoundException
    {
        // The folder is created before each write when missing, and mkdirs' result is not checked.
        folder.mkdirs();
        // An existing file of that name is overwritten.
        return new FileOutputStream(getFile(name));
    }

    @Override
    public File getFile(String name)
    {
        return new File(folder, name);
    }
}
