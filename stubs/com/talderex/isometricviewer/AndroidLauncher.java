// Stand-in for the world viewer library's renderer and world editor (its maker's, not to be had):
// backs up the chosen world and places the building plainly, by copying the block file into it.
package com.talderex.isometricviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talderex.isometricviewer.util.FileUtils;

import java.io.File;
import java.io.IOException;

public abstract class AndroidLauncher extends Activity {

    /** Reports an event. */
    public abstract void a(String eventCode);

    /** Reports a failure. */
    public abstract void a(Exception e);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String worldFolderName = intent.getStringExtra("clickedWorldFolderName");
        File world = new File(FileUtils.worldsFolder(), worldFolderName);
        File backup = new File(FileUtils.backupsFolder(), worldFolderName);
        File blocks = new File(intent.getStringExtra("filePath"), intent.getStringExtra("fileName"));
        try {
            FileUtils.deleteFolder(backup);
            FileUtils.copy(world, backup);
            FileUtils.copy(blocks, new File(world, blocks.getName()));
            a("buildingPlaced");
            setResult(RESULT_OK, intent);
        } catch (IOException e) {
            a(e);
        }
        finish();
    }
}
