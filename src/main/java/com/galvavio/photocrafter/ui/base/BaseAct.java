/*
 * Shared base activity for the app's screens. putSuccess waits for an interstitial ad to close,
 * then putSuccess1 bumps a stored install counter, shows a toast and offers to launch another app.
 * putSuccess1 keeps the intent it received in mIntent, which is saved and restored with instance
 * state, so restoreWorld can later pass that intent's clickedWorldFolderName extra to
 * WorldRestorer. The class also deletes the temporary archive and folder in the cache directory,
 * and turns the toolbar Up button into finish().
 */
package com.galvavio.photocrafter.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.WorldRestorer;
import com.talderex.isometricviewer.WorldsListActivity;
import com.talderex.isometricviewer.util.FileUtils;
import com.galvavio.photocrafter.R;
import com.galvavio.photocrafter.tool.AdTools;

import java.io.File;

public abstract class BaseAct extends AppCompatActivity {

    /**
     * default mode 默认模式
     */
    public static final int MODE_DEFAULT = 0;
    /**
     * restore mode 恢复 模式
     */
    public static final int MODE_RESTORE = 1;

    /**
     * Each concrete activity supplies this value; nothing in this class reads it.
     */
    public abstract int sort();


    /**
     * The finishing steps run from the ad's onClose callback, so putSuccess1 runs only when
     * AdTools calls onClose.
     */
    protected void putSuccess(final Intent intent) {
        AdTools.getInstance().showInterstitialAd(2, new AdTools.AdsShowCallback() {
            @Override
            public void onClose() {
                putSuccess1(intent);
            }
        });
    }

    /**
     * 收尾步骤
     * <p>
     * 记录，提示，询问是否打开 Minecraft
     *
     * @param intent
     */
    protected void putSuccess1(Intent intent) {
        SharedPreferences preferences = getSharedPreferences("buildingsInstalled", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first success stores 1; apply() writes the new value
        // asynchronously.
        int installed = preferences.getInt("installed", 0) + 1;
        preferences.edit().putInt("installed", installed).apply();
        // show message
        Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
        // Remembered so restoreWorld and onSaveInstanceState can reach the intent of the last
        // success.
        mIntent = intent;
        // dialog open Minecraft
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(R.string.open_minecraft_title);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.open_minecraft, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openMincraft();
            }

        });
        // The empty listener just lets the dialog close without doing anything else.
        builder.setNegativeButton(R.string.open_minecraft_dnoe, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 清除恢复数据
     */
    protected void clear() {
        // Skipped while the activity is finishing; otherwise both the archive file and the
        // extracted folder are removed, and a file that is already gone is simply not deleted.
        if (!isFinishing()) {
            // delete the temporary reading archive and folder
            File filePack = new File(getCacheDir(), "tempReading.zip");
            File folderToKill = new File(getCacheDir(), "tempReading");
            filePack.delete();
            FileUtils.deleteFolder(folderToKill);
        }
    }

    /**
     * Set by putSuccess1 or by restored state; while it is null, restoreWorld does nothing.
     */
    private Intent mIntent;

    /**
     * 打开minecraft
     *
     * @return
     */
    private boolean openMincraft() {
        // Null when the package is not installed or has no launcher entry, which leads to the
        // toast and a false result.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
            return true;
        } else {
            Toast.makeText(getApplicationContext(), "Not find Minecraft", Toast.LENGTH_LONG).show();
        }
        return false;
    }


    /**
     * 恢复旧的世界
     */
    public void restoreWorld() {
        // 旧的
        if (mIntent != null) {
            String clickedWorldFolderName = mIntent.getStringExtra("clickedWorldFolderName");
            // Without this extra no restore is started and no progress dialog appears.
            if (clickedWorldFolderName != null)
                WorldRestorer.getInstance().restore(clickedWorldFolderName, new WorldRestorer.RestoreCallback() {
                    @Override
                    public void onRestored() {
                        // The callback can arrive after the activity has gone, so nothing is
                        // dismissed or shown on a finishing or destroyed activity.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        WorldsListActivity.dismissProgressDialog(BaseAct.this);
                        // Posted through runOnUiThread so the toast is made on the main thread,
                        // whichever thread delivers onRestored.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void start() {
                        WorldsListActivity.showProgressDialog(BaseAct.this.getFragmentManager(), NumberTool.mode.RESTORING);
                    }
                });
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the intent stored under "data" by onSaveInstanceState; it is null if none was
        // stored.
        mIntent = savedInstanceState.getParcelable("data");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", mIntent);
    }

    /**
     * 显示 返回 按钮
     */
    public void showBackBtn() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // Shows the Up arrow without the app icon.
            supportActionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The Up arrow closes this activity instead of being passed to super.
                finish();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }


}
