/*
 * Maps picture file names to files and to output streams for writing them.
 */
package com.helpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Where the app writes its pictures, by file name.
 */
public interface StorageManager
{
    OutputStream openOutputStream(String name) throws FileNotFoundException;

    File getFile(String name);
}
