// Stand-in for the world viewer library (its maker's, not to be had): copies a world's backup,
// made when a building was placed, back over the world.
package com.talderex.isometricviewer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talderex.isometricviewer.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class WorldRestorer {

    private static final WorldRestorer INSTANCE = new WorldRestorer();

    public static WorldRestorer getInstance() {
        return INSTANCE;
    }

    /** Calls start, restores on a worker thread, then calls onRestored on the main thread. */
    public void restore(final String worldFolderName, final RestoreCallback callback) {
        callback.start();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File backup = new File(FileUtils.backupsFolder(), worldFolderName);
            if (backup.isDirectory()) {
                File world = new File(FileUtils.worldsFolder(), worldFolderName);
                FileUtils.deleteFolder(world);
                try {
                    FileUtils.copy(backup, world);
                } catch (IOException e) {
                    Log.e("WorldRestorer", "restoring " + worldFolderName + " failed", e);
                }
            }
            mainHandler.post(callback::onRestored);
        }).start();
    }

    public interface RestoreCallback {
        void start();

        void onRestored();
    }
}
