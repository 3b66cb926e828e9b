/*
 * Turns the image named by the PATH_ARG argument into block pixel art. The generate menu item
 * starts a PixelArtCreator with size limits taken from OptionsDialog, and the creator reports back
 * through startCreating, setProgress, finishCreating, error and cancel. finishCreating writes the
 * block bytes to a cache file, shows the generated PNG together with a draggable popup that lists
 * each used block and its count, and opens SaveDialog. saveImage copies the PNG to shared storage,
 * asking for write permission first on API 23 and later. importToMinecraft opens
 * WorldsListActivityWithEvents with the block file and its size values. The fragment is retained,
 * and canClickOnGenerateBtn blocks a second run until the current one finishes or is cancelled.
 */
package com.galvavio.photocrafter.ui.fgm;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.PermissionChecker;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.util.Pool;
import com.talderex.photocrafter.Model.Block;
import com.galvavio.photocrafter.AppSingleton;
import com.galvavio.photocrafter.R;
import com.galvavio.photocrafter.mode.ResourceManager;
import com.galvavio.photocrafter.tool.AdTools;
import com.galvavio.photocrafter.tool.PixelArtCreator;
import com.galvavio.photocrafter.ui.WorldsListActivityWithEvents;
import com.galvavio.photocrafter.ui.base.BaseFgm;
import com.galvavio.photocrafter.ui.view.OptionsDialog;
import com.galvavio.photocrafter.ui.view.ProgressDialog;
import com.galvavio.photocrafter.ui.view.SaveDialog;
import com.galvavio.photocrafter.ui.view.SplitToolbar;
import com.galvavio.photocrafter.ui.view.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class GeneratingFragment extends BaseFgm implements PixelArtCreator.Callback, ProgressDialog.Callback {

    /**
     * Key for the source path. onSaveInstanceState replaces the value with the generated path once
     * a result exists, so a rebuilt view previews the result.
     */
    public final static String PATH_ARG = "pathToOriginalImage";
    public String pathToGeneratedImage;
    /**
     * Cache file holding the raw block bytes of the last run; initialize sets it, so it stays null
     * until an activity is available.
     */
    public File objectBlocksArrayFile;
    /**
     * Request code that pairs the requestPermissions call in saveImage with
     * onRequestPermissionsResult.
     */
    private final static int WRITE_STORAGE_PERM = 12312;
    /**
     * Cleared when a run starts and set again by finishCreating or cancel, so the menu can start
     * only one creator at a time.
     */
    private boolean canClickOnGenerateBtn = true;
    /**
     * Set by finishCreating; until then importToMinecraft and saveImage only toast a hint.
     */
    private boolean imageIsGenerated = false;
    private SaveDialog saveDialog;
    private OptionsDialog optionsDialog;
    private BlockInfoAdapter blockListAdapter;
    private PixelArtCreator pixelArtCreator;
    private PopupWindow popupWindow;
    private SubsamplingScaleImageView loadedImageView;
    private TouchImageView spareImageView;
    private ProgressDialog progressDialog;
    /**
     * Stored by finishCreating and forwarded as intent extras by importToMinecraft.
     */
    private int bottomY, chunkOnX;
    private String pathToOriginalImage;

    /**
     * Calls waitForCompletion on any creator before hiding the progress dialog and re-enabling
     * generation; error also runs through here.
     */
    @Override
    public void cancel() {
        if (pixelArtCreator != null) {
            pixelArtCreator.waitForCompletion();
        }
        dismissProgressDialog();
        canClickOnGenerateBtn = true;
    }

    @Override
    public void error() {
        // Once an activity is available it posts to the UI thread, shows the load-failure toast,
        // resets state through cancel, and then finishes the host activity.
        getAvailableActivity(new ActCallback() {
            @Override
            public void callback(final Activity activity) {
                // alert
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.image_not_loaded, Toast.LENGTH_SHORT).show();
                        GeneratingFragment.this.cancel();
                        activity.finish();
                    }
                });
            }
        });
    }

    @Override
    public void finishCreating(final byte[] blocksData, final int chunkOnX, final int bottomY) {
        dismissProgressDialog();
        getAvailableActivity(new ActCallback() {
            @Override
            public void callback(final Activity activity) {
                //new image
                MediaScannerConnection.scanFile(activity, new String[]{pathToGeneratedImage}, null, null);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadedImageView != null)
                            loadedImageView.setImage(ImageSource.uri(pathToGeneratedImage));
                        // The fallback view, made visible by onImageLoadError, is emptied and
                        // hidden so that the scaled view shows the result.
                        if (spareImageView != null && spareImageView.getVisibility() == View.VISIBLE) {
                            spareImageView.setImageBitmap(null);
                            spareImageView.setVisibility(View.GONE);
                        }
                        //update adapter list
                        if (blockListAdapter != null) {
                            blockListAdapter.clear();
                            // Each entry pairs a block with its usage count, which is what
                            // BlockInfoAdapter renders.
                            blockListAdapter.addAll(pixelArtCreator.getUsedBlocks().getUsedBlocksMap().entrySet());
                            blockListAdapter.notifyDataSetChanged();
                            // Anchored at the window's top-left corner; the drag handler set up in
                            // onCreateView moves it from there.
                            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, 0, 0);
                        }
                    }
                });
            }
        });
        // The bytes go to objectBlocksArrayFile, whose parent folder and name importToMinecraft
        // passes on.
        saveBlocksArray(blocksData);
        this.bottomY = bottomY;
        this.chunkOnX = chunkOnX;
        canClickOnGenerateBtn = true;
        imageIsGenerated = true;
        // check if we already have a save dialog
        SaveDialog dialog = (SaveDialog) getFragmentManager().findFragmentByTag(SaveDialog.FRAGMENT_TAG);
        // The tag lookup keeps a second run from adding SaveDialog twice; commitAllowingStateLoss
        // lets the add go through even after state has been saved.
        if (dialog == null) {
            getFragmentManager().beginTransaction().add(saveDialog, SaveDialog.FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    /**
     * In placing mode it passes the block file's folder and name, bottomY and chunkOnX, plus fixed
     * topY, chunksOnY and worldTop values, and starts the activity with request code 0.
     */
    public void importToMinecraft () {
        getAvailableActivity(new ActCallback() {
            @Override
            public void callback(Activity activity) {
                if (imageIsGenerated) {
                    Intent intent = new Intent(activity, WorldsListActivityWithEvents.class);
                    intent.putExtra("mode", NumberTool.mode.PLACING);
                    intent.putExtra("filePath", objectBlocksArrayFile.getParentFile().getAbsolutePath());
                    intent.putExtra("fileName", objectBlocksArrayFile.getName());
                    intent.putExtra("bottomY", bottomY);
                    intent.putExtra("topY", 255);
                    intent.putExtra("chunksOnY", 1);
                    intent.putExtra("chunksOnX", chunkOnX);
                    intent.putExtra("worldTop", 256);
                    // GeneratingActivity hands a RESULT_OK back to putSuccess.
                    activity.startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.convert_your_image), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Transfers the whole source size into the target through file channels, overwriting any
     * existing target; a source that does not exist makes this do nothing and throw nothing.
     */
    private void copyImage(String path, File pathWhereWeCopy) throws IOException {
        File image = new File(path);
        if (image.exists()) {
            FileChannel inChannel = new FileInputStream(image).getChannel();
            FileChannel outChannel = null;
            try {
                outChannel = new FileOutputStream(pathWhereWeCopy).getChannel();
                if (outChannel != null && inChannel != null) {
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                }
            } finally {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
        }
    }

    private void dismissProgressDialog() {
        // The isAdded check skips dialogs that were never added or are already removed; allowing
        // state loss keeps dismissal from throwing after state has been saved.
        if (progressDialog != null && progressDialog.isAdded())
            progressDialog.dismissAllowingStateLoss();
    }

    /**
     * Needs an activity, so onCreate runs it through getAvailableActivity. It prepares the
     * asset-backed ResourceManager, the cache file for block bytes, the output PNG path in
     * internal storage, and the popup's list adapter.
     */
    private void initialize(Activity activity) {
        ResourceManager.getInstance().init(activity.getAssets());

        File cacheDir = activity.getCacheDir();
        objectBlocksArrayFile = new File(cacheDir, "tempReading");
        //pixel art path
        pathToGeneratedImage = activity.getFilesDir().getAbsolutePath() + "/generated.png";
        //init block information list adapter
        blockListAdapter = new BlockInfoAdapter(activity, R.layout.block_info_view);
    }

    /**
     * The path travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static GeneratingFragment newInstance(String imagePath) {

        GeneratingFragment fragment = new GeneratingFragment();

        Bundle args = new Bundle();
        args.putString(PATH_ARG, imagePath);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the creator, dialogs and fields across configuration changes;
        // only the view is rebuilt, and onCreate is not run again.
        setRetainInstance(true);
        //get image path
        pathToOriginalImage = getArguments().getString(PATH_ARG);
        getAvailableActivity(new ActCallback() {
            @Override
            public void callback(Activity activity) {
                initialize(activity);
            }
        });
        // Built once per instance and reused; the menu handler reads generation size limits from
        // this same OptionsDialog.
        saveDialog = new SaveDialog();
        optionsDialog = new OptionsDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(
                R.layout.generating_fragment, container, false);

        AdTools adTools = AdTools.getInstance();

        adTools.showBanner(rootView.findViewById(R.id.adView));
        // show info view
        View view = inflater.inflate(R.layout.info_dialog, null);
        // Holds the block list and stays hidden until finishCreating shows it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // standart image view
        loadedImageView = rootView.findViewById(R.id.previewImg);
        // Read from the arguments and not from pathToOriginalImage, so after onSaveInstanceState
        // has stored a result, the rebuilt view previews the generated PNG while generation still
        // uses the source.
        final String originalPath = getArguments().getString(PATH_ARG);
        if (originalPath != null) {
            loadedImageView.setImage(ImageSource.uri(originalPath));
        }
        loadedImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onImageLoaded() {

            }

            @Override
            public void onReady() {

            }

            @Override
            public void onImageLoadError(Exception e) {
                // When the tiled view cannot load the file, a plain image view shows a sampled
                // decode of the same path instead.
                spareImageView = rootView.findViewById(R.id.spare_preview_img);
                spareImageView.setVisibility(View.VISIBLE);
                spareImageView.setImageBitmap(ResourceManager.decodeSampledBitmapFromPath(originalPath, new BitmapFactory.Options()));
            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }
        });
        // looks for progress dialog
        ProgressDialog dialog = (ProgressDialog) getFragmentManager().findFragmentByTag(ProgressDialog.FRAGMENT_TAG);
        // After re-creation this reattaches to a progress dialog that is still present by tag, so
        // setProgress and the dialog's callback reach this instance.
        if (dialog != null) {
            progressDialog = dialog;
            progressDialog.setCallback(this);
        }

        // enable info movement
        LinearLayout infoText = view.findViewById(R.id.infoText);
        // Moves the popup by the raw screen position minus the touch point inside the view at
        // ACTION_DOWN, so the grab offset is kept. For example, touching at x=20 inside the view
        // and moving to raw x=300 places the popup at x=280. Returning true keeps the move events
        // coming.
        infoText.setOnTouchListener(new View.OnTouchListener() {

            int downX;
            int downY;
            int dx;
            int dy;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dx = (int) event.getRawX() - downX;
                        dy = (int) event.getRawY() - downY;

                        popupWindow.update(dx, dy, -1, -1, true);
                        break;
                }
                return true;
            }
        });
        // add views to list of blocks
        final ListView blockListView = view.findViewById(R.id.listOfBlocks);
        // The adapter exists only once initialize has run; if it has not, the list in this view
        // stays unbound.
        if (blockListAdapter != null) {
            getAvailableActivity(new ActCallback() {
                @Override
                public void callback(Activity activity) {
                    bindBlockList(blockListView, activity);
                }
            });
        }
        // toolbar
        SplitToolbar toolbar = rootView.findViewById(R.id.photocrafter_toolbar);
        // The listener is set before the menu is inflated; both steps are skipped when the layout
        // has no such toolbar.
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return handleMenuItem(item);
                }
            });
        }

        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.toolbar_menu);
        }

        return rootView;
    }

    /**
     * bind list adapter
     */
    private void bindBlockList(ListView blockListView, Activity activity) {

        blockListView.setAdapter(blockListAdapter);


    }

    private boolean handleMenuItem(MenuItem menuItem) {

        int itemId = menuItem.getItemId();
        switch (itemId) {
            case R.id.action_generate:
                // The flag stays false until finishCreating or cancel, so repeated taps during a
                // run are ignored.
                if (canClickOnGenerateBtn) {
                    canClickOnGenerateBtn = false;

                    //analytics
                    AppSingleton.analyticsLog("Generate");

                    //generate pixel art

                    pixelArtCreator = new PixelArtCreator(this);
                    // Each run gets a new creator with this fragment as its callback; it reads
                    // pathToOriginalImage and writes pathToGeneratedImage within these limits.
                    int maxWidth = optionsDialog.getMaxWidth();
                    int maxHeight = optionsDialog.getMaxHeight();
                    pixelArtCreator.start(maxWidth, maxHeight, pathToOriginalImage, pathToGeneratedImage);
                }

                return true;

            case R.id.action_options:
                //analytics
                AppSingleton.analyticsLog("Options");

                // The same OptionsDialog instance is added each time, and it is the one generation
                // reads its limits from.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(optionsDialog, OptionsDialog.FRAGMENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
                return true;

            case R.id.action_new:
                //analytics
                AppSingleton.analyticsLog("LoadAnotherImage");

                getAvailableActivity(new ActCallback() {
                    @Override
                    public void callback(Activity activity) {
                        activity.finish();
                    }
                });
                return true;

            // Other item ids are reported as handled.
            default:
                return true;
        }
    }

    /**
     * With a retained instance this runs only when the host is really going away; it waits on the
     * creator and then calls Pool.await.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //kill thread if possible
        if (pixelArtCreator != null) {
            pixelArtCreator.waitForCompletion();
        }
        //kill pool
        Pool.await();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the code used in saveImage is handled; a grant calls saveImage again, which now
        // passes its permission check.
        if (requestCode == WRITE_STORAGE_PERM) {
            // Only the first entry is checked because exactly one permission is requested. An
            // interrupted request delivers none.
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            } else {
                // The denial toast is shown only on API 23 and later, where runtime permissions
                // apply.
                if (Build.VERSION.SDK_INT >= 23)
                    Toast.makeText(getContext(), R.string.write_on_sd, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Points the argument at the generated PNG so the rebuilt view previews the result instead
        // of the source.
        if (imageIsGenerated) {
            getArguments().putString(PATH_ARG, pathToGeneratedImage);
        }
    }

    /**
     * Overwrites the cache file with the bytes; I/O errors are printed and not rethrown, so
     * callers carry on either way.
     */
    public void saveBlocksArray(byte[] blocks) {
        try (FileOutputStream stream = new FileOutputStream(objectBlocksArrayFile)) {
            stream.write(blocks);
            stream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and later without write permission, this only requests the permission and returns,
     * and the result handler calls it again. Otherwise it copies the generated PNG into
     * Pictures/Photocrafter on external storage, or into a fixed fallback folder. The file name is
     * built from the current time as yyyyMMdd_HHmmss. It then scans the file and shows a toast.
     */
    public void saveImage() {
        if (Build.VERSION.SDK_INT >= 23 && PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_PERM);
        } else {
            getAvailableActivity(new ActCallback() {
                @Override
                public void callback(Activity activity) {
                    if (imageIsGenerated) {
                        String fullPath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Photocrafter";
                        File imageLocation = new File(fullPath);
                        imageLocation.mkdirs();
                        // mkdirs returns false when the folder already exists, so exists() decides
                        // whether the fallback folder is used.
                        if (!imageLocation.exists()) {
                            imageLocation = new File("/mnt/emmc/Android/data/Photocrafter");
                            imageLocation.mkdirs();
                        }
                        File imageFile = new File(imageLocation, "Photocrafter-" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png");
                        try {
                            copyImage(pathToGeneratedImage, imageFile);
                            MediaScannerConnection.scanFile(activity, new String[]{imageFile.toString()}, null, null);
                            Toast.makeText(activity, R.string.imageSavedStr, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                        }

                        // The ad is shown after every save attempt, whether the copy succeeded or
                        // failed.
                        AdTools.getInstance().showInterstitialAd(1, null);
                    } else {
                        Toast.makeText(activity, R.string.convert_your_image, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void setProgress(int progress) {
        // Progress that arrives before startCreating, or after re-creation when no dialog was
        // found, is dropped.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Creates a progress dialog sized to size, makes this fragment its callback and adds it by
     * tag; a NullPointerException, such as from a null fragment manager while detached, is only
     * logged.
     */
    @Override
    public void startCreating(int size) {
        try {
            //start progress dialog
            progressDialog = ProgressDialog.newInstance(size);
            progressDialog.setCallback(this);
            getFragmentManager().beginTransaction().add(progressDialog, ProgressDialog.FRAGMENT_TAG).commitAllowingStateLoss();
        } catch (NullPointerException e) {
            Log.e("tester", "startCreating: " + e.getMessage());
        }
    }

    /**
     * Each row shows a used block: its name from a string resource with the same name, falling
     * back to the raw name; its icon loaded from assets; and the count from the entry's value.
     */
    class BlockInfoAdapter extends ArrayAdapter<Map.Entry<Block, Integer>> {

        BlockInfoAdapter(Context context, int resource) {
            super(context, resource);

        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // A new row is inflated on every call; convertView is not reused.
            View rootView = inflater.inflate(R.layout.block_info_view, null, true);
            Map.Entry<Block, Integer> item = getItem(position);
            if (item != null) {
                Block block = item.getKey();
                if (block != null) {
                    TextView textView = rootView.findViewById(R.id.blockName);
                    String name = block.getName();
                    if (name != null) {
                        Resources resources = parent.getContext().getResources();
                        try {
                            // getIdentifier returns 0 when no string resource matches, and
                            // getString(0) then throws NotFoundException, which falls back to the
                            // raw name.
                            int localizedStringId = resources.getIdentifier(block.getName(), "string", parent.getContext().getPackageName());
                            textView.setText(resources.getString(localizedStringId));
                        } catch (Resources.NotFoundException e) {
                            textView.setText(block.getName());
                        }
                    }
                    ImageView imageView = rootView.findViewById(R.id.blockIcon);
                    String pathToBitmap = block.getPathToBitmap();
                    if (pathToBitmap != null) {
                        Bitmap bitmapFromAsset = ResourceManager.getInstance().getBitmapFromAsset(pathToBitmap);
                        imageView.setImageBitmap(bitmapFromAsset);
                    }
                    // The count for this block from the used-block map.
                    int i = item.getValue();
                    textView = rootView.findViewById(R.id.blockInstalls);
                    textView.setText(String.valueOf(i));
                }
            }
            return rootView;
        }
    }
}
