/*
 * Robolectric tests that drive the import flow by hand. The save dialog's import button opens the
 * world list for a result, a tapped world starts the launcher, and each result is passed back to
 * the activity that started it. Before each test, two worlds, alpha and beta, are written, each
 * with a level name and a level.dat that reads "before". The checks look at the files in those
 * folders, the latest toast, the install counter in SharedPreferences, and the analytics events
 * logged under the tag FirebaseAnalytics.
 */
package com.galvavio.photocrafter.ui;

import static com.galvavio.photocrafter.ui.GeneratingActivityTest.idle;
import static com.galvavio.photocrafter.ui.GeneratingActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.galvavio.photocrafter.R;
import com.talderex.isometricviewer.NumberTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Importing the blocks into a world through the world list, and restoring the world. */
@RunWith(RobolectricTestRunner.class)
public class WorldImportTest {

    private final File worlds = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");

    @Before
    public void twoWorlds() throws Exception {
        // The world list sorts folders by name, so alpha is at position 0 and beta at position 1,
        // the positions passed to importInto and tapWorld.
        for (String name : new String[]{"alpha", "beta"}) {
            File world = new File(worlds, name);
            // mkdirs also creates the worlds folder itself on the first pass.
            world.mkdirs();
            Files.writeString(new File(world, "levelname.txt").toPath(), "World " + name);
            Files.writeString(new File(world, "level.dat").toPath(), "before");
        }
    }

    private static boolean logged(String event) {
        // The trailing space means a longer event name that merely starts with the same text does
        // not count as a match.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("event " + event + " "));
    }

    private static WorldsListActivityWithEvents openList(Intent intent) {
        // Clearing the log first limits logged to events from this list onward.
        ShadowLog.clear();
        return Robolectric.buildActivity(WorldsListActivityWithEvents.class, intent).setup().get();
    }

    private static void tapWorld(Activity list, int position) {
        ViewGroup content = list.findViewById(android.R.id.content);
        // The list's only content view is its ListView, so it is the first child of the content
        // frame.
        shadowOf((ListView) content.getChildAt(0)).performItemClick(position);
        idle();
    }

    /** The save dialog's import button, a tap on the world, and the results handed back. */
    private static void importInto(GeneratingActivity generating, int position) throws Exception {
        waitFor(generating, "saveDialog").getDialog().findViewById(R.id.importToMinecraftBtn).performClick();
        idle();
        // Robolectric records started activities but does not launch them, so each one is built
        // from its intent here.
        Intent listIntent = shadowOf(generating).getNextStartedActivityForResult().intent;
        WorldsListActivityWithEvents list = openList(listIntent);
        assertTrue(logged("worldsAreFound"));
        tapWorld(list, position);

        Intent launcherIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        ShadowActivity launcher = shadowOf(Robolectric.buildActivity(AndroidLauncherWithEvents.class, launcherIntent).setup().get());
        // The launcher's result is handed to the list; on RESULT_OK the list copies it as its own
        // result and finishes.
        shadowOf(list).receiveResult(launcherIntent, launcher.getResultCode(), launcher.getResultIntent());
        assertTrue(list.isFinishing());
        // The result is matched to the generating activity by the list intent it started.
        shadowOf(generating).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    private static void waitForToast(String text) throws InterruptedException {
        GeneratingActivityTest.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Asserting again reports the actual text if the idle loop ended without a match.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private int installed() {
        // This is 0 until an import has been counted.
        return RuntimeEnvironment.getApplication().getSharedPreferences("buildingsInstalled", 0).getInt("installed", 0);
    }

    @Test
    public void importCopiesTheBlocksIntoTheWorldAndCountsIt() throws Exception {
        GeneratingActivity generating = GeneratingActivityTest.generated();
        importInto(generating, 0);

        // Only the tapped world receives the imported file.
        assertEquals(3 * 98304, new File(worlds, "alpha/tempReading").length());
        assertFalse(new File(worlds, "beta/tempReading").exists());
        assertEquals(generating.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        assertEquals(1, installed());
        AlertDialog openGame = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(openGame.isShowing());
        openGame.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Not find Minecraft", ShadowToast.getTextOfLatestToast());

        // The menu item reopens the save dialog so that a second import, into beta, can run, and
        // the counter should then reach 2.
        shadowOf(generating).clickMenuItem(R.id.action_save);
        importInto(generating, 1);
        assertEquals(3 * 98304, new File(worlds, "beta/tempReading").length());
        assertEquals(2, installed());
    }

    @Test
    public void withNoWorldsTheListSaysSo() throws Exception {
        // File.delete removes only empty folders, so each world's files are deleted before the
        // world folder.
        for (File world : worlds.listFiles()) {
            for (File file : world.listFiles()) {
                file.delete();
            }
            world.delete();
        }
        // The list is opened with only the mode extra, with no generating activity behind it.
        openList(new Intent().putExtra("mode", NumberTool.mode.PLACING));
        assertTrue(logged("noWorldsAreFound"));
        assertFalse(logged("worldsAreFound"));
    }

    @Test
    public void restoreMapFromTheMainMenuBringsTheWorldBack() throws Exception {
        importInto(GeneratingActivityTest.generated(), 0);
        assertTrue(new File(worlds, "alpha/tempReading").exists());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.restore_map);
        Intent restoring = shadowOf(main).getNextStartedActivity();
        // The mode is an enum, so it travels in the intent as a Serializable extra.
        assertEquals(NumberTool.mode.RESTORING, restoring.getSerializableExtra("mode"));
        tapWorld(openList(restoring), 0);
        // Restoring runs on a worker thread and toasts on the main thread. The toast uses the
        // level name, "World alpha", not the folder name.
        waitForToast("World alpha is restored");

        assertFalse(new File(worlds, "alpha/tempReading").exists());
        // The backup is taken before the import, so copying it back removes the imported file and
        // leaves level.dat as it was written in setup.
        assertEquals("before", Files.readString(new File(worlds, "alpha/level.dat").toPath()));
    }

    @Test
    public void restoreWorldAfterAnImportShowsDone() throws Exception {
        GeneratingActivity generating = GeneratingActivityTest.generated();
        importInto(generating, 1);
        // Clearing toasts keeps the import's own "done" toast from satisfying the wait below.
        ShadowToast.reset();

        generating.restoreWorld();
        waitForToast(generating.getString(R.string.done));
        assertFalse(new File(worlds, "beta/tempReading").exists());
        assertEquals("before", Files.readString(new File(worlds, "beta/level.dat").toPath()));
    }
}
