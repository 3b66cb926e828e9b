/*
 * Drives GeneratingActivity as a user would: open it with a picture path, set width and height
 * limits in the options dialog, press Generate, and idle the main looper until the save dialog
 * fragment shows. Each helper acts and then idles so posted work runs, and polling loops cover
 * work that finishes on another thread. The four-band picture has known colours, so output pixels
 * and block counts can be checked exactly. Other tests cover digit filtering, saving, cancelling,
 * unreadable or unwritable files, a run ending in the background, and closing the screen.
 */
package com.galvavio.photocrafter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.galvavio.photocrafter.R;
import com.galvavio.photocrafter.ui.view.SplitToolbar;
import com.talderex.isometricviewer.util.Pool;
import com.talderex.photocrafter.Model.Block;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** GeneratingActivity's jobs, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class GeneratingActivityTest {

    /** White, orange, lime and blue wool, as color_block.map keys them. */
    static final int[] BANDS = {0xFFE9ECEC, 0xFFF07613, 0xFF70B919, 0xFF35399D};

    /**
     * Fills four 80-pixel-wide vertical bands, each one BANDS colour over all 200 rows, so every
     * block inside a band must come out as that band's wool. The PNG goes to the cache and its
     * absolute path is returned for the intent extra.
     */
    static String fourBandPicture() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        for (int band = 0; band < 4; band++) {
            for (int x = band * 80; x < band * 80 + 80; x++) {
                for (int y = 0; y < 200; y++) {
                    bitmap.setPixel(x, y, BANDS[band]);
                }
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bands.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Passes the path under the "picturePath" extra and runs the full create-start-resume setup.
     * It then idles, so work posted during startup has run before the test acts.
     */
    static GeneratingActivity open(String picturePath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneratingActivity.class).putExtra("picturePath", picturePath);
        GeneratingActivity activity = Robolectric.buildActivity(GeneratingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fires the item by id through the split toolbar's menu with no flags, then idles so the
     * dialog or job it starts has been posted and run.
     */
    static void toolbarAction(Activity activity, int id) {
        SplitToolbar toolbar = activity.findViewById(R.id.photocrafter_toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Opens options and types both limits as raw text. It closes the dialog with dismiss and
     * presses no button, so the test depends on the values being taken in as the dialog goes away.
     */
    static void options(Activity activity, String width, String height) {
        toolbarAction(activity, R.id.action_options);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("optionsDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.maxWidth)).setText(width);
        ((EditText) dialog.getDialog().findViewById(R.id.maxHeight)).setText(height);
        dialog.dismiss();
        idle();
    }

    /** Idles the main looper, as the screen would run, until done holds or the tries run out. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 2000 rounds 5 ms apart, roughly ten seconds plus idling. It returns quietly when
        // the tries run out, so callers assert the condition afterwards.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++, Thread.sleep(5)) {
            idle();
        }
    }

    /** Idles the main looper, as the screen would run, until the fragment shows. */
    static DialogFragment waitFor(Activity activity, String tag) throws InterruptedException {
        // Polls for up to 60 seconds; isAdded excludes a fragment that is found but not yet
        // attached. fail throws, so the null return after it is never reached.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isAdded()) {
                return (DialogFragment) fragment;
            }
        }
        fail(tag + " never showed");
        return null;
    }

    /** Options 40 x 25 on the four bands, then Generate, up to the save dialog. */
    static GeneratingActivity generated() throws Exception {
        GeneratingActivity activity = open(fourBandPicture());
        options(activity, "40", "25");
        toolbarAction(activity, R.id.action_generate);
        waitFor(activity, "saveDialog");
        return activity;
    }

    /**
     * Draws the view onto an offscreen 100x100 canvas on each poll until isReady holds. The source
     * width then shows which image it holds: 320 for the picture, 1280 for the pixel art.
     */
    private static int previewWidth(Activity activity) throws InterruptedException {
        SubsamplingScaleImageView preview = activity.findViewById(R.id.previewImg);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        idleUntil(() -> {
            preview.draw(canvas);
            return preview.isReady();
        });
        return preview.getSWidth();
    }

    /**
     * Reads the block list from the latest popup, where each item is a block-to-count entry. put
     * returns the old value, so assertNull fails if a block name is listed twice.
     */
    private static Map<String, Integer> listedBlocks() {
        PopupWindow info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(info.isShowing());
        ListAdapter list = ((ListView) info.getContentView().findViewById(R.id.listOfBlocks)).getAdapter();
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < list.getCount(); i++) {
            Map.Entry<Block, Integer> entry = (Map.Entry<Block, Integer>) list.getItem(i);
            assertNull("listed once: " + entry.getKey().getName(), counts.put(entry.getKey().getName(), entry.getValue()));
        }
        return counts;
    }

    @Test
    public void generatesFourBandsIntoPixelArtAndListsTheBlocks() throws Exception {
        GeneratingActivity activity = open(fourBandPicture());
        View window = activity.getWindow().getDecorView();
        View toolbar = activity.findViewById(R.id.photocrafter_toolbar);
        int[] at = new int[2];
        toolbar.getLocationInWindow(at);
        assertTrue("the preview has height", activity.findViewById(R.id.previewImg).getHeight() > 0);
        // The toolbar's top in window coordinates plus its height must not pass the decor view's
        // height, so all its actions are on screen.
        assertTrue("Generate, Options and New lie inside the window", toolbar.getHeight() > 0 && at[1] + toolbar.getHeight() <= window.getHeight());
        assertEquals("the preview shows the picture", 320, previewWidth(activity));
        options(activity, "40", "25");
        toolbarAction(activity, R.id.action_generate);
        waitFor(activity, "saveDialog");

        Bitmap png = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "generated.png").getPath());
        // Limits of 40 x 25 on the 320 x 200 picture give 40 x 25 blocks, and 1280 / 40 = 32
        // pixels per block gives a 1280 x 800 PNG. Each band is 10 blocks, 320 pixels wide.
        assertEquals(1280, png.getWidth());
        assertEquals(800, png.getHeight());
        for (int band = 0; band < 4; band++) {
            // Checks the first and last pixel column of each band, at mid height and on the bottom
            // row, so a band edge off by one block would show up.
            for (int x : new int[]{band * 320, band * 320 + 319}) {
                assertEquals("column " + x, Integer.toHexString(BANDS[band]), Integer.toHexString(png.getPixel(x, 400)));
                assertEquals("column " + x, Integer.toHexString(BANDS[band]), Integer.toHexString(png.getPixel(x, 799)));
            }
        }
        assertEquals(3 * 98304, new File(activity.getCacheDir(), "tempReading").length());

        // 40 columns over four bands is 10 columns per band, and 10 x 25 rows = 250 blocks of each
        // wool.
        assertEquals(Map.of("White Wool", 250, "Orange Wool", 250, "Lime Wool", 250, "Blue Wool", 250), listedBlocks());
        assertEquals("the preview shows the pixel art", 1280, previewWidth(activity));

        waitFor(activity, "saveDialog").dismiss();
        // An 8 x 5 run gives 2 columns x 5 rows = 10 per band, so the list must hold only the new
        // counts and not 260.
        options(activity, "8", "5");
        toolbarAction(activity, R.id.action_generate);
        waitFor(activity, "saveDialog");
        assertEquals("only the second generation's 8 x 5 blocks", Map.of("White Wool", 10, "Orange Wool", 10, "Lime Wool", 10, "Blue Wool", 10), listedBlocks());
    }

    @Test
    public void optionsKeepOnlyDigitsAndRaiseZeroToOne() throws Exception {
        GeneratingActivity activity = open(fourBandPicture());
        // "12px" must be read as 12 and "0" raised to 1. A height of one block shrinks the 200-row
        // picture to a single row, and the width then comes to one block as well, so the PNG is
        // one 32 x 32 block.
        options(activity, "12px", "0");
        toolbarAction(activity, R.id.action_generate);
        waitFor(activity, "saveDialog");
        Bitmap png = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "generated.png").getPath());
        assertEquals("one block: 200 rows fit in a height of 1", 32, png.getWidth());
        assertEquals(32, png.getHeight());

        // Each pair makes one limit too long for an int, so only the other limit decides the size.
        // Width 8 gives 8 x 200/320 = 5 rows, and height 5 gives 5 x 320/200 = 8 columns, so both
        // runs end at 8 x 5 blocks.
        for (String[] tooLong : new String[][]{{"99999999999", "5"}, {"8", "99999999999"}}) {
            // The previous run's save dialog is still open and has to be closed before the toolbar
            // is used again.
            waitFor(activity, "saveDialog").dismiss();
            options(activity, tooLong[0], tooLong[1]);
            toolbarAction(activity, R.id.action_generate);
            waitFor(activity, "saveDialog");
            png = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "generated.png").getPath());
            assertEquals("a limit past the largest int sets no limit", 8 * 32, png.getWidth());
            assertEquals(5 * 32, png.getHeight());
        }
    }

    @Test
    public void saveFromActionBarCopiesThePictureToPictures() throws Exception {
        GeneratingActivity activity = generated();
        // Granting storage write beforehand lets the save go ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor(activity, "saveDialog").dismiss();
        idle();
        // clickMenuItem goes through the activity's options menu, the action bar path, not the
        // split toolbar.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        waitFor(activity, "saveDialog").getDialog().findViewById(R.id.saveAsPictureBtn).performClick();
        idle();

        // The copy must be the only file in the folder and match the internal PNG's length.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Photocrafter").listFiles();
        assertEquals(1, saved.length);
        assertEquals(new File(activity.getFilesDir(), "generated.png").length(), saved[0].length());
        assertEquals(activity.getString(R.string.imageSavedStr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelStopsTheWorkAndGenerateWorksAgain() throws Exception {
        GeneratingActivity activity = open(fourBandPicture());
        // At 320 x 200 every pixel becomes a block, a full-size job, which leaves time to cancel
        // while the progress dialog shows.
        options(activity, "320", "200");
        toolbarAction(activity, R.id.action_generate);
        // Cancelling the progress dialog must remove its fragment and keep any save dialog from
        // appearing.
        waitFor(activity, "ProgressDialogFragment").getDialog().cancel();
        idle();
        // Sleeps and idles again, so a worker that had not yet seen the cancel would have had time
        // to post a result; none may appear.
        Thread.sleep(200);
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("ProgressDialogFragment"));
        assertNull(activity.getFragmentManager().findFragmentByTag("saveDialog"));

        // A fresh Generate after the cancel must run through to the save dialog.
        options(activity, "40", "25");
        toolbarAction(activity, R.id.action_generate);
        assertNotNull(waitFor(activity, "saveDialog"));
    }

    @Test
    public void aFileThatIsNoPictureClosesTheScreen() throws Exception {
        // The file has a .png name but holds text, so it cannot be read as a picture.
        File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not a picture".getBytes());
        }
        GeneratingActivity activity = open(notAPicture.getPath());
        toolbarAction(activity, R.id.action_generate);
        // idleUntil never fails by itself, so the assertTrue that follows is what checks the
        // screen closed.
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.image_not_loaded), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        activity = open(fourBandPicture());
        // A directory at the output path means generated.png cannot be written, and the test
        // expects the same toast as for an unreadable picture.
        new File(activity.getFilesDir(), "generated.png").mkdirs();
        options(activity, "8", "5");
        toolbarAction(activity, R.id.action_generate);
        idleUntil(activity::isFinishing);
        assertTrue("an output that cannot be written fails the run", activity.isFinishing());
        assertEquals(activity.getString(R.string.image_not_loaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void generationThatEndsInTheBackgroundOffersTheSaveDialogOnReturn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneratingActivity.class).putExtra("picturePath", fourBandPicture());
        ActivityController<GeneratingActivity> controller = Robolectric.buildActivity(GeneratingActivity.class, intent).setup();
        GeneratingActivity activity = controller.get();
        options(activity, "8", "5");
        // A task that blocks until the latch opens is added to Pool before Generate. The test
        // relies on it to hold the run back until the activity has been stopped.
        CountDownLatch hold = new CountDownLatch(1);
        Pool.add(new FutureTask<>(() -> {
            hold.await();
            return null;
        }));
        toolbarAction(activity, R.id.action_generate);
        // Pause, state save and stop put the activity in the background before the latch opens, so
        // the run ends while the screen is not visible.
        controller.pause().saveInstanceState(new Bundle()).stop();
        hold.countDown();
        // Waits until the save dialog fragment has been added, which must happen even though the
        // activity is stopped.
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("saveDialog") != null);
        // Bringing the activity back must leave the save dialog showing.
        controller.restart().resume();
        assertNotNull(waitFor(activity, "saveDialog"));
    }

    @Test
    public void newClosesTheScreen() throws Exception {
        GeneratingActivity activity = open(fourBandPicture());
        // The finishing flag is checked right after the action and one idle, with no polling.
        toolbarAction(activity, R.id.action_new);
        assertTrue(activity.isFinishing());
    }
}
