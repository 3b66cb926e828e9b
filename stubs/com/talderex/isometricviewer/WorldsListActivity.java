// Stand-in for the world viewer library's world list (its maker's, not to be had): lists the
// game's worlds; a tap places the building into one, or restores one, by the extra "mode".
package com.talderex.isometricviewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talderex.isometricviewer.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists each subfolder of the worlds folder, sorted by folder name and labelled with its trimmed
 * levelname.txt, or the folder name if that can't be read. It then calls d() when the list is
 * empty and e() otherwise. In restoring mode, a tap restores the world behind a progress dialog
 * and then toasts. Otherwise it starts a() for a result, passing this intent's extras plus the
 * folder name, and on RESULT_OK it finishes with that result.
 */
public abstract class WorldsListActivity extends AppCompatActivity {

    private static final String PROGRESS_TAG = "worldProgressDialog";
    private static final int REQUEST_PLACE = 1;

    private final List<w> worlds = new ArrayList<>();

    /** No world was found. */
    protected abstract void d();

    /** Worlds were found. */
    protected abstract void e();

    /** The activity that places the building. */
    public abstract Class a();

    /** Reports an event. */
    public abstract void f(String eventCode);

    /** A world was tapped. */
    protected abstract void a(w world);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] folders = FileUtils.worldsFolder().listFiles(File::isDirectory);
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                worlds.add(new w(folder.getName(), levelName(folder)));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, worlds));
        list.setOnItemClickListener((parent, view, position, id) -> onWorldClick(worlds.get(position)));
        setContentView(list);
        if (worlds.isEmpty()) {
            d();
        } else {
            e();
        }
    }

    private static String levelName(File folder) {
        try {
            return new String(Files.readAllBytes(new File(folder, "levelname.txt").toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return folder.getName();
        }
    }

    private void onWorldClick(w world) {
        a(world);
        f("worldClicked");
        if (getIntent().getSerializableExtra("mode") == NumberTool.mode.RESTORING) {
            WorldRestorer.getInstance().restore(world.folderName, new WorldRestorer.RestoreCallback() {
                @Override
                public void start() {
                    showProgressDialog(getFragmentManager(), NumberTool.mode.RESTORING);
                }

                @Override
                public void onRestored() {
                    dismissProgressDialog(WorldsListActivity.this);
                    Toast.makeText(getApplicationContext(), world.name + " is restored", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Intent intent = new Intent(this, a());
            intent.putExtras(getIntent());
            intent.putExtra("clickedWorldFolderName", world.folderName);
            startActivityForResult(intent, REQUEST_PLACE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PLACE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public static void showProgressDialog(FragmentManager fragmentManager, NumberTool.mode mode) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putString("message", mode == NumberTool.mode.RESTORING ? "Restoring the world…" : "Placing the building…");
        fragment.setArguments(args);
        fragmentManager.beginTransaction().add(fragment, PROGRESS_TAG).commitAllowingStateLoss();
    }

    public static void dismissProgressDialog(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        fragmentManager.executePendingTransactions();
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(PROGRESS_TAG);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    public static class ProgressFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setMessage(getArguments().getString("message"));
            setCancelable(false);
            return dialog;
        }
    }
}
