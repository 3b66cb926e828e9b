/*
 * Exercises MainActivity's buttons, menu entries and rate prompt through Robolectric shadows.
 * Permission requests are answered by hand with deny. Started intents are read back from the
 * activity or application shadow, and results come in through receiveResult or a direct
 * onActivityResult call. A small content provider under the "gallery" authority answers the picked
 * picture's data query, and most checks compare toast text.
 */
package com.galvavio.photocrafter.ui;

import static com.galvavio.photocrafter.ui.GeneratingActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvavio.photocrafter.R;
import com.galvavio.photocrafter.tool.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

/** MainActivity's jobs, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The one application object used to grant permissions and to read broadcasts and activities
     * started outside the activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The gallery's content provider: answers the DATA query for a picked picture. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes whatever columns the caller projected and gets one row holding the
            // path. A last segment of "gone" leaves it empty, so the picture has no row.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getLastPathSegment().equals("gone")) {
                cursor.addRow(new Object[]{"/storage/picked/" + uri.getLastPathSegment() + ".png"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Answers the last permission request: every permission asked for is denied except those named
     * in granted. The results go to onRequestPermissionsResult with the request's own code, as the
     * system would deliver them.
     */
    private static void deny(Activity activity, String... granted) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        for (int i = 0; i < asked.length; i++) {
            if (Arrays.asList(granted).contains(asked[i])) {
                denied[i] = PackageManager.PERMISSION_GRANTED;
            }
        }
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, denied);
    }

    /**
     * Checks that the next started activity is GeneratingActivity and that its "picturePath" extra
     * equals the expected path.
     */
    private static void assertOpensGenerating(Activity main, String picturePath) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GeneratingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picturePath, next.getStringExtra("picturePath"));
    }

    @Test
    public void takeAPictureAsksForPermissionsThenOpensTheShot() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.takeAPicture).performClick();
        // The camera asks for all three permissions at once, in this order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        deny(main);
        assertEquals("Please, grant permission to use camera", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.takeAPicture).performClick();
        // Keeps the request object so the next check can show no new request was made after
        // storage was denied.
        Object asked = shadowOf(main).getLastRequestedPermission();
        deny(main, Manifest.permission.CAMERA);
        assertSame("storage denied: not asked again", asked, shadowOf(main).getLastRequestedPermission());
        assertEquals("Please, grant permission to use camera", ShadowToast.getTextOfLatestToast());

        // With all three granted no request is made, and the camera intent is started for a
        // result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.takeAPicture).performClick();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri has the app's provider authority, so the camera writes the shot through a
        // content uri.
        assertEquals("com.galvavio.photocrafter.provider", output.getAuthority());
        // Writes a few bytes where the camera would, so the shot's file exists when the result
        // arrives.
        try (OutputStream shot = app.getContentResolver().openOutputStream(output)) {
            shot.write(new byte[]{1, 2, 3});
        }

        // The result carries no data intent, so the activity has to find the shot from the output
        // it created.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GeneratingActivity.class.getName(), next.getComponent().getClassName());
        // The name is IMG_ followed by 8 digits, an underscore and 6 digits, under
        // Pictures/Photocrafter.
        assertTrue(next.getStringExtra("picturePath").matches(".*/Pictures/Photocrafter/IMG_\\d{8}_\\d{6}\\.png"));
        assertEquals("the media scanner reads file paths", Uri.fromFile(new File(next.getStringExtra("picturePath"))), scan.getData());
    }

    @Test
    public void aCameraResultWithNoFileShowsTheCameraError() {
        MainActivity main = open();
        // A result for request code 2 arrives with no shot taken first and must give the camera
        // error toast.
        main.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.error_from_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadFromGalleryOpensThePickedPicture() {
        MainActivity main = open();
        main.findViewById(R.id.loadFromGallery).performClick();
        // The gallery asks for read storage, which is the first permission it requests.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        deny(main);
        assertEquals("Please, grant permission to use storage", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.loadFromGallery).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Robolectric.setupContentProvider(Gallery.class, "gallery");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/7")));
        assertOpensGenerating(main, "/storage/picked/7.png");

        main.findViewById(R.id.loadFromGallery).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult();
        // No provider serves the "nowhere" authority, so the lookup gets no path and the
        // not-loaded toast shows.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/images/8")));
        assertEquals(main.getString(R.string.image_not_loaded), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        main.findViewById(R.id.loadFromGallery).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/gone")));
        assertEquals("no row for the picture", main.getString(R.string.image_not_loaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuEntriesOpenTheirPagesOrSayTheyCannot() {
        MainActivity main = open();
        shadowOf(main).clickMenuItem(R.id.nav_my_apps);
        // No activity in the test environment answers the developer page intent, so this entry
        // shows the toast instead of starting one.
        assertEquals("no app opens the developer page here", "jump error", ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.send_feedback);
        Intent store = shadowOf(app).getNextStartedActivity();
        // Feedback opens the app's store page in the store app, by package name.
        assertEquals("market://details?id=com.galvavio.photocrafter", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        shadowOf(main).clickMenuItem(R.id.privacy_policy);
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http", policy.getData().getScheme());

        // With activity checks on, starting an intent no installed activity handles throws, so the
        // same feedback entry now falls back to the jump error toast.
        shadowOf(app).checkActivities(true);
        ShadowToast.reset();
        shadowOf(main).clickMenuItem(R.id.send_feedback);
        assertEquals("jump error", ShadowToast.getTextOfLatestToast());
    }

    /** Resumes the screen until the rate prompt shows, as it shows on one resume in three. */
    private static AlertDialog ratePrompt(ActivityController<MainActivity> controller, Dialog before) {
        // Up to 300 pause-resume cycles. A dialog counts only if it differs from before and is
        // showing, so a prompt already seen is skipped, and null means none appeared.
        for (int i = 0; i < 300; i++) {
            controller.pause().resume();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != before && latest.isShowing()) {
                return (AlertDialog) latest;
            }
        }
        return null;
    }

    private static String message(AlertDialog dialog) {
        // Reads the text from the platform's standard message view inside the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void ratePromptGoesThroughItsTiersAndStopsOnceRated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AlertDialog prompt = ratePrompt(controller, ShadowDialog.getLatestDialog());
        assertEquals(main.getString(R.string.rate_msg_1), message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Each positive answer in the first two tiers raises the stored score by one.
        assertEquals(1, (int) PreferencesUtil.getPreferences("score", 0));

        prompt = ratePrompt(controller, prompt);
        assertEquals(main.getString(R.string.rate_msg_2), message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, (int) PreferencesUtil.getPreferences("score", 0));

        prompt = ratePrompt(controller, prompt);
        assertEquals(main.getString(R.string.rate_msg_3), message(prompt));
        // Unlike the first two tiers, the third tier's positive button leaves the score unchanged.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("a decline counts up to 2", 2, (int) PreferencesUtil.getPreferences("score", 0));

        prompt = ratePrompt(controller, prompt);
        assertEquals(main.getString(R.string.rate_negative_1), prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button at this tier sets the score to 3 and opens the store page.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, (int) PreferencesUtil.getPreferences("score", 0));
        assertEquals("market://details?id=com.galvavio.photocrafter", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // All 300 cycles pass without a new prompt once the score reaches 3.
        assertNull("rated: it never shows again", ratePrompt(controller, prompt));
    }
}
