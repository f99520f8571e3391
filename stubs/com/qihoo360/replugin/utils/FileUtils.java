/*
 * Stand-in for the RePlugin plugin framework's file helpers (com.qihoo360.replugin.utils.FileUtils).
 * Written from this project's calls only. Not the real library.
 */
package com.qihoo360.replugin.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Deletes the directory and everything in it. A missing directory is left as it is; a file that
     * cannot be deleted throws.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else if (!child.delete()) {
                    throw new IOException("Unable to delete file: " + child);
                }
            }
        }
        if (!directory.delete()) {
            throw new IOException("Unable to delete directory: " + directory);
        }
    }

    /**
     * Deletes a file or a directory, never throwing. Returns whether it is gone.
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                deleteDirectory(file);
                return true;
            }
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }
}
