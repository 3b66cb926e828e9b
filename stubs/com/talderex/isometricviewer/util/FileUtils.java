// Stand-in for the world viewer library (its maker's, not to be had): where worlds and their
// backups lie, and the file work that placing and restoring need.
package com.talderex.isometricviewer.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Deletes a folder with its contents; a missing folder is left alone. */
    public static void deleteFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        folder.delete();
    }

    public static File worldsFolder() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
    }

    public static File backupsFolder() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorldsBackup");
    }

    /** Copies a file, or a folder with its contents. */
    public static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
