/*
 * Checks the colour rules PixelArtCreator uses and ResourceManager's sampled decoding. A fully
 * transparent 4x4 area must average to the noColor marker, which maps to block id 0. One opaque
 * pixel among sixteen must still give an opaque average, and a near-orange colour must match
 * Orange Wool with damage 1. The decode tests write blank PNGs of chosen sizes to the cache
 * directory.
 */
package com.galvavio.photocrafter.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.galvavio.photocrafter.mode.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The colour matching and picture sampling that generation rests on. */
@RunWith(RobolectricTestRunner.class)
public class PixelArtRulesTest {

    /**
     * Writes an all-transparent PNG of the given size into the app's cache and returns its path,
     * so decoding runs against a real file.
     */
    private static String picture(int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void transparentAreasBecomeAirAndColoursTheNearestWool() {
        // The block table is read from the app's assets, so the manager is initialised before any
        // getBlock call.
        ResourceManager.getInstance().init(RuntimeEnvironment.getApplication().getAssets());
        Bitmap area = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertEquals(PixelArtCreator.noColor, PixelArtCreator.averageColor(area, 0, 0, 4));
        assertEquals(0, ResourceManager.getInstance().getBlock(PixelArtCreator.nearestAvailableColor(PixelArtCreator.noColor)).id);

        area.setPixel(0, 0, Color.rgb(240, 120, 20));
        // The expected value divides each channel by the 16 pixels of the area and rounds down:
        // 240/16 = 15, 120/16 = 7.5 gives 7, and 20/16 = 1.25 gives 1, with full alpha.
        assertEquals("one opaque pixel gives an opaque average", Color.rgb(15, 7, 1), PixelArtCreator.averageColor(area, 0, 0, 4));
        int orange = PixelArtCreator.nearestAvailableColor(Color.rgb(235, 125, 25));
        assertEquals("Orange Wool", ResourceManager.getInstance().getBlock(orange).getName());
        assertEquals(1, ResourceManager.getInstance().getBlock(orange).damage);
    }

    @Test
    public void largePicturesAreSampledDownByPowersOfTwo() throws IOException {
        // A 2048-wide picture is decoded at full size, while a 4096-wide one comes back halved to
        // 1024. The height of 16 stays far below either size.
        assertEquals(2048, ResourceManager.decodeSampledBitmapFromPath(picture(2048, 16), new BitmapFactory.Options()).getWidth());
        assertEquals("both sides must fall below the limit", 1024,
                ResourceManager.decodeSampledBitmapFromPath(picture(4096, 16), new BitmapFactory.Options()).getWidth());
        // A path with no file behind it must give null instead of throwing.
        assertNull(ResourceManager.decodeSampledBitmapFromPath("/no/such/picture.png", new BitmapFactory.Options()));
    }
}
