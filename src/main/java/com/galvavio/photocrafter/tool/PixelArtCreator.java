/*
 * Turns an image into a grid of blocks. The image is cut into square samples, and each sample's
 * average color is matched to the nearest available block color. The matched block's texture is
 * drawn as a 32-pixel tile into a one-row strip, and each finished strip is streamed into an RGBA
 * PNG. At the same time, the block id and damage of each tile are packed into a byte array of
 * 16-column layers, which goes to the Callback with the layer count and a height offset. start
 * stores the inputs and hands the work to Pool, and all results come back through the Callback.
 */
package com.galvavio.photocrafter.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;

import ar.com.hjg.pngj.FilterType;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineHelper;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;

import com.talderex.isometricviewer.util.Pool;
import com.talderex.photocrafter.Model.Block;
import com.galvavio.photocrafter.mode.ResourceManager;
import com.galvavio.photocrafter.mode.UsedBlocks;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 根据原图片，计算 Block 数据
 * 动态生成二进制坐标数据，并把纹理图写入 PNG
 */
public class PixelArtCreator {

    /**
     * Gets the task's signals: startCreating with the total tile count, setProgress with a
     * zero-based tile index up to that count minus one, finishCreating with the packed array, its
     * layer count and height offset, and error when a RuntimeException ends the work.
     */
    public interface Callback {
        void startCreating(int size);

        void setProgress(int progress);

        void finishCreating(byte[] data, int row, int offset);

        void error();
    }

    /**
     * Edge of one block texture in pixels.
     */
    public static final int tileSize = 32;
    /**
     * Sentinel returned by averageColor when every sampled pixel has zero alpha.
     */
    public static final int noColor = 666;
    /**
     * Collects each block chosen for a tile and is never reset, so a second start on the same
     * instance adds to the same collection.
     */
    private UsedBlocks usedBlocks = new UsedBlocks();
    private Callback callback;
    /**
     * Set by start just before the task is queued; the task reads it for every tile.
     */
    private ResourceManager resources;
    private String imagePath;
    /**
     * Upper bounds, in tiles, on the output grid; the sample size is chosen so that neither bound
     * is exceeded.
     */
    private int targetWidth;
    private int targetHeight;
    private String outputPath;


    public PixelArtCreator(Callback callback) {
        this.callback = callback;
    }

    /**
     * 获取最接近原图颜色的 Block
     */
    public static int nearestAvailableColor(int argb) {
        ResourceManager resources = ResourceManager.getInstance();
        // Seeds the search with the first available color, so every later candidate must strictly
        // beat its distance; ties keep the earlier color.
        int bestColor = resources.getFirstAvailableColor();

        double red1 = Color.red(argb);
        double green1 = Color.green(argb);
        double blue1 = Color.blue(argb);

        // Distance is the square root of the summed absolute channel differences, with alpha
        // ignored; the root keeps order, so the winner has the least summed difference. Example:
        // for (100,100,100), candidate (90,110,100) scores sqrt(20)≈4.47 and beats (100,100,130)
        // at sqrt(30)≈5.48.
        double currentDeltaE = Math.sqrt(Math.abs(red1 - Color.red(bestColor)) + Math.abs(green1 - Color.green(bestColor)) + Math.abs(blue1 - Color.blue(bestColor)));
        for (int newColor : resources.getAvailableColors()) {
            double testDeltaE = Math.sqrt(Math.abs(red1 - Color.red(newColor))
                    + Math.abs(green1 - Color.green(newColor))
                    + Math.abs(blue1 - Color.blue(newColor)));

            if (testDeltaE < currentDeltaE) {
                currentDeltaE = testDeltaE;
                bestColor = newColor;
            }
        }

        return bestColor;
    }

    /**
     * 平均过滤
     * 区域完全透明时返回 noColor
     */
    public static int averageColor(Bitmap bitmap, int startX, int startY, int filterSize) {
        int sumRed = 0;
        int sumGreen = 0;
        int sumBlue = 0;
        int sumAlpha = 0;

        // Reads all filterSize×filterSize pixels from (startX, startY); the caller stays in bounds
        // because the grid spans pixelWidth×sampleWidth by pixelHeight×sampleWidth, which is no
        // larger than the image.
        int count = 0;
        for (int y = startY; y < startY + filterSize; y++) {
            for (int x = startX; x < startX + filterSize; x++) {
                count++;
                int pixel = bitmap.getPixel(x, y);
                sumRed += Color.red(pixel);
                sumGreen += Color.green(pixel);
                sumBlue += Color.blue(pixel);
                sumAlpha += Color.alpha(pixel);
            }
        }

        // Transparent pixels still count in the divisor and in the RGB sums; alpha only decides
        // the noColor case, and any other result is opaque. Integer division truncates first, so a
        // red sum of 7 over 4 pixels gives 1.
        return (sumAlpha > 0) ? Color.rgb(Math.round(sumRed / count), Math.round(sumGreen / count), Math.round(sumBlue / count)) : noColor;
    }

    /**
     * 开始生成
     */
    private void startGeneration() {

        // The task returns false if it sees Pool shut down at one of its checks. It returns true
        // after finishCreating, after an error callback, or when shutdown is seen only once the
        // PNG is done.
        FutureTask maintask = new FutureTask<>(new Callable<Boolean>() {
            // Captured when the Callable is built, so the logged time includes any wait before
            // call runs.
            final long start = System.nanoTime();

            @Override
            public Boolean call() {

                // 线程池如果已经关闭，返回false
                if (Pool.isShutdown()) {
                    return false;
                }

                try {

                    // 根据图片路径创建 Bitmap
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = ResourceManager.decodeSampledBitmapFromPath(imagePath, options);

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // 长或者宽的比例
                    int sampleWidth = (int) Math.max(Math.ceil((float) width / targetWidth), Math.ceil((float) height / targetHeight));

                    // 计算 sample 后的图片高
                    int pixelHeight = (int) Math.floor(height / sampleWidth);

                    // 计算 sample 后的图片宽
                    int pixelWidth = (int) Math.floor(width / sampleWidth);

                    if (sampleWidth < 1) {
                        sampleWidth = 1;
                    }

                    if (Pool.isShutdown()) {
                        return false;
                    }

                    // 告诉调用者, 材料总数 pixelWidth * pixelHeight
                    callback.startCreating(pixelWidth * pixelHeight);

                    int starty = 0;

                    // 每 16 列一个图层: 65536 字节方块 id + 32768 字节 damage 半字节
                    int row = (int) Math.ceil(pixelWidth / 16f);
                    // One layer per 16 columns, rounded up; for example, 40 columns need 3 layers,
                    // which is 294912 bytes.
                    byte[] data = new byte[row * 98304];

                    int pixelWidthMax = pixelWidth * tileSize;
                    // Holds a single tile row, so memory stays at one 32-pixel strip rather than
                    // the whole image.
                    Bitmap outBitmap = Bitmap.createBitmap(pixelWidthMax, tileSize, Bitmap.Config.ARGB_8888);
                    Canvas dest = new Canvas(outBitmap);
                    Paint touchedPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

                    int[] rowPixels = new int[pixelWidthMax];

                    // 8-bit RGBA sized to the full grid; rows are written top to bottom, 32 for
                    // each tile row.
                    ImageInfo imageInfo = new ImageInfo(pixelWidthMax, pixelHeight * tileSize, 8, true);
                    ImageLineInt imageLine = new ImageLineInt(imageInfo);
                    File path = new File(outputPath);
                    PngWriter png = new PngWriter(path, imageInfo, true);
                    png.setIdatMaxSize(1);
                    png.setFilterType(FilterType.FILTER_NONE);

                    for (int y = 0; y < pixelHeight; y++) {

                        if (Pool.isShutdown()) {
                            png.close();
                            return false;
                        }

                        // 由顶向下获取材料
                        int z = 255 - y;

                        // 每写滿 16 个读取做图层的增高处理
                        int ix = 0;
                        int startZ = z;
                        int numLayer = 0;
                        // 由左向右获取材料
                        int touchedX = 0, posX = 0;

                        for (int x = 0; x < pixelWidth; x++) {
                            // This column's tile place in the strip and its sample's place in the
                            // source, set before either is used.
                            touchedX = x * tileSize;
                            posX = x * sampleWidth;

                            int color = nearestAvailableColor(averageColor(bitmap, posX, starty, sampleWidth));

                            Block block = resources.getBlock(color);
                            Bitmap customBitmap = resources.getBitmapFromColor(color);
                            usedBlocks.put(block);
                            //注入纹理到画板中
                            dest.drawBitmap(customBitmap, touchedX, 0, touchedPaint);

                            // z starts at 255 - y, so rows with y ≥ 256 store nothing in data and
                            // leave ix unchanged, though their tiles are still drawn.
                            if (z >= 0) {
                                // The id index is the layer base plus the column-in-layer times
                                // 4096 plus (255 - y). Example: x = 17, y = 0 lands in layer 1 at
                                // 98304 + 4096 + 255 = 102655.
                                data[numLayer + z] = (byte) (block.id & 0xFF);
                                if (ResourceManager.hasTextureVariants(block.id)) {
                                    // damage 按半字节存储, 奇数 z 存高 4 位
                                    int s = numLayer + 65536;
                                    // Damage nibbles start 65536 bytes into the layer at index z
                                    // >> 1, so two heights share a byte. The column part, 4096×ix,
                                    // halves to 2048×ix and is even, so the parity comes from 255
                                    // - y alone.
                                    int h = data[s + (z >> 1)];
                                    // The odd branch keeps the byte's low nibble, puts the damage
                                    // in the high nibble and masks to 8 bits; the even branch ORs
                                    // the damage's low four bits into the byte.
                                    h = (z % 2 == 1) ? ((h & 0x0F) | ((block.damage & 0xFF) << 4)) & 0xFF : (h & 0xFF) | block.damage & 0x0F;
                                    data[s + (z >> 1)] = (byte) h;
                                }

                                // After a layer's 16th column, move to the next 98304-byte layer
                                // and rewind z to this row's height; otherwise step 4096 bytes to
                                // the next column slot.
                                if (ix == 15) {
                                    numLayer += 98304;
                                    z = startZ;
                                    ix = 0;
                                } else {
                                    ix++;
                                    z += 4096;
                                }
                            }

                            callback.setProgress(y * pixelWidth + x);
                        }

                        // Copies the strip one pixel row at a time into the PNG line, splitting
                        // each ARGB int into R, G, B and A bytes.
                        for (int variantY = 0; variantY < tileSize; variantY++) {
                            //读取内存中的像素数据
                            outBitmap.getPixels(rowPixels, 0, pixelWidthMax, 0, variantY, pixelWidthMax, 1);
                            for (int variantX = 0; variantX < pixelWidthMax; variantX++) {
                                int argb = rowPixels[variantX];
                                ImageLineHelper.setPixelRGBA8(imageLine, variantX, (argb >> 16) & 0xFF, (argb >> 8) & 0xFF, (argb) & 0xFF, (argb >> 24) & 0xFF);
                            }

                            //将这一行像素写入 PNG
                            png.writeRow(imageLine);
                        }
                        //清空画板
                        dest.drawColor(0, PorterDuff.Mode.MULTIPLY);

                        // MULTIPLY with a zero color zeroes every channel and alpha, so the strip
                        // is transparent for the next row. Source rows below pixelHeight ×
                        // sampleWidth are never read.
                        starty += sampleWidth;
                    }

                    png.end();
                    outBitmap.recycle();

                    bitmap.recycle();
                    if (!Pool.isShutdown()) {
                        Log.d("tester", "process took " + (System.nanoTime() - start) / 1000000 + " ms");
                        // The unused height above the image, floored at 0: 48 tile rows give 207,
                        // and 300 give 0.
                        int offset = 255 - pixelHeight;
                        offset = (offset < 0) ? 0 : offset;
                        callback.finishCreating(data, row, offset);
                        return true;
                    }

                } catch (RuntimeException e) {
                    // Only RuntimeExceptions are caught here; after reporting error, the task
                    // still returns true.
                    Log.e("tester", "error generating: " + e.getMessage());
                    callback.error();
                }
                return true;
            }
        });

        Pool.add(maintask);
    }

    public void waitForCompletion() {
        Pool.await();
    }

    public void start(int defaultWidth, int defaultHeight, String imagePath, String savePath) {
        // These fields must be set before startGeneration queues the task, which reads them when
        // it runs.
        this.targetWidth = defaultWidth;
        this.targetHeight = defaultHeight;
        this.imagePath = imagePath;
        this.outputPath = savePath;

        this.resources = ResourceManager.getInstance();
        startGeneration();
    }

    public UsedBlocks getUsedBlocks() {
        // Returns the live field itself, which the task keeps filling while it runs.
        return usedBlocks;
    }

}
