/*
 * Singleton that loads block textures and two serialized lookup tables from assets, then answers
 * colour queries: a colour maps to a bitmap path and to a Block. init must run before any getter,
 * since the cache, maps and colour set stay null until then. getBitmapFromColor chains the
 * colour-to-path map into the bitmap cache, which is keyed by asset path. A static helper
 * separately decodes large image files at a reduced power-of-two scale.
 */
package com.galvavio.photocrafter.mode;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.talderex.photocrafter.Model.Block;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Set;

public class ResourceManager {
    public static final String TRANSPARENT_BITMAP_NAME = "blocks/0.png";
    public static final int TRANSPARENT_COLOR = 666;
    private static final int MAX_IMAGE_SIZE = 2048;

    private LruCache<String, Bitmap> memoryCache;

    // Lazily created singleton instance via holder class
    private static class InstanceHolder {
        /**
         * The holder class loads only on the first getInstance call, and JVM class initialisation
         * makes the creation happen once across threads.
         */
        static final ResourceManager INSTANCE = new ResourceManager();
    }

    private HashMap<Integer, String> color_pathMap;
    private HashMap<Integer, Block> color_blockMap;
    private Set<Integer> availableColors;
    private int firstAvailableColor;

    private ResourceManager() {

    }

    /**
     * Example with 2048 limits on a 5000x3000 image: at 1 and 2 one side is still at least 2048,
     * at 4 the sides are 1250 and 750, so 4 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }

        // Double the sample size until both dimensions are below the requested size
        while (height / inSampleSize >= reqHeight || width / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private void createMemoryCacheForBlockBitmaps(AssetManager assetManager) {
        try {
            String[] imageFiles = assetManager.list("blocks");
            // create memory cache
            final int cacheSize = imageFiles.length * 32 * 32 * 4 / 1024;

            memoryCache = new BitmapMemoryCache(cacheSize);
            // fill memory cache
            for (String imageFile : imageFiles) {
                // An IOException on any file ends the loop and leaves the remaining files
                // uncached; getBitmapFromAsset then logs and returns null for them.
                InputStream is = assetManager.open("blocks/" + imageFile);
                memoryCache.put("blocks/" + imageFile, BitmapFactory.decodeStream(is));
                is.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public Set<Integer> getAvailableColors() {
        return availableColors;
    }

    public Bitmap getBitmapFromAsset(String name) {
        Bitmap bitmap = memoryCache.get(name);

        if (bitmap == null)
            Log.e("tester", "bitmap " + name + " is null");

        return bitmap;
    }

    public Bitmap getBitmapFromColor(int color) {
        // A colour absent from the path map passes a null key to LruCache.get, which throws a
        // NullPointerException.
        return getBitmapFromAsset(color_pathMap.get(color));
    }

    public Block getBlock(int color) {
        return color_blockMap.get(color);
    }

    public static ResourceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int getFirstAvailableColor() {
        return firstAvailableColor;
    }

    public void init(AssetManager am) {
        createMemoryCacheForBlockBitmaps(am);
        //read out color-bitmapPath map
        try {
            ObjectInputStream pathStream = new ObjectInputStream(am.open("color_path.map"));
            color_pathMap = (HashMap<Integer, String>) pathStream.readObject();
            pathStream.close();
            ObjectInputStream blockStream = new ObjectInputStream(am.open("color_block.map"));
            color_blockMap = (HashMap<Integer, Block>) blockStream.readObject();
            blockStream.close();
            // The key set is a live view of the path map, so colours that have a Block but no path
            // are not counted as available.
            availableColors = color_pathMap.keySet();
            // Takes the first key in HashMap iteration order, not the smallest; an empty map
            // throws here, and neither catch block handles that.
            firstAvailableColor = (int) availableColors.toArray()[0];
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasTextureVariants(int id) {
        return (id == 1 || id == 17 || id == 43 || id == 159 || id == 5 || id == 12 || id == 35 || id == 236 || id == 237);
    }

    public static Bitmap decodeSampledBitmapFromPath(String imagePath, BitmapFactory.Options options) {
        // Decode bounds of bitmap from its path
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize which is power of 2
        options.inSampleSize = calculateInSampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    class BitmapMemoryCache extends LruCache<String, Bitmap> {

        BitmapMemoryCache(int maxSize) {
            super(maxSize);
        }

        // Size of a bitmap in kilobytes; not used as the cache's sizeOf
        protected int sizeInKilobytes(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }

    }
}
