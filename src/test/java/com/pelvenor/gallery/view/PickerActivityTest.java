/*
 * Drives the photo picker end to end under Robolectric, from the video editor's photo strip
 * through the folder and photo grids to the crop activity and back. MediaProvider is registered
 * under the media store's authority and serves three generated JPEGs in two folders. setUp also
 * writes a two-slot template and builds the editor on it. Activities started for a result are
 * never run by the framework here: each test takes the started intent from the shadow, builds the
 * next activity itself and returns the result with receiveResult. The editor and picker share
 * AppState's static lists, and every click that posts work needs idle() before views are read.
 */
package com.pelvenor.gallery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.gallery.view.adapter.PickerGridAdapter;
import com.yalantis.ucrop.UCropActivity;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.activity.VideoPreviewActivity;
import com.zenrato.photovideomaker.lyricalvideo.model.ModelImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    /** Android's media store as the picker sees it: image rows of real files, newest first. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Kept newest first by DATE_ADDED. query returns rows in this order and ignores selection,
         * arguments and sortOrder, so every query sees all rows.
         */
        final List<Map<String, Object>> rows = new ArrayList<>();

        void add(File file, long dateAdded) {
            Map<String, Object> row = new HashMap<>();
            row.put(MediaStore.Images.Media.DATA, file.getPath());
            // Photos in one folder share a bucket id because they hash the same lower-cased parent
            // path: beach.jpg and hill.jpg share Trip's id, and cat.jpg gets Home's.
            row.put(MediaStore.Images.Media.BUCKET_ID, file.getParentFile().getPath().toLowerCase().hashCode());
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
            row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
            rows.add(row);
            // Re-sorted after every add, so the call order does not matter. setUp's times
            // 1_600_000_300, _200 and _100 give beach, hill, cat, and a later insert stamped with
            // the current time lands first.
            rows.sort((a, b) -> Long.compare((Long) b.get(MediaStore.Images.Media.DATE_ADDED), (Long) a.get(MediaStore.Images.Media.DATE_ADDED)));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                // A column the caller asks for that a row lacks comes back null, since HashMap.get
                // gives null for a missing key.
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /** A new row for a finished file, placed from its relative path and name. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A row is added only for an insert whose IS_PENDING is 0; any other value returns
            // null and adds nothing.
            if (values.getAsInteger(MediaStore.MediaColumns.IS_PENDING) != 0) {
                return null;
            }
            // The file is external storage / RELATIVE_PATH / DISPLAY_NAME, e.g.
            // DCIM/Camera/<name>. The current time in seconds sorts it ahead of every fixture row.
            add(new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                    + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)), System.currentTimeMillis() / 1000);
            // The id is the new row count, e.g. 4 after one insert on top of the three fixtures.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * delete and update change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MediaProvider media;
    private VideoPreviewActivity editor;

    @Before
    public void setUp() throws Exception {
        // Registered under MediaStore.AUTHORITY, so media-store queries and inserts from the app
        // reach this provider.
        media = Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // Three solid-colour photos, listed newest to oldest: red 400x300 and green 300x400 in
        // Trip, and blue 200x200 in Home.
        media.add(jpeg(new File(pictures, "Trip/beach.jpg"), 400, 300, Color.RED), 1_600_000_300L);
        media.add(jpeg(new File(pictures, "Trip/hill.jpg"), 300, 400, Color.GREEN), 1_600_000_200L);
        media.add(jpeg(new File(pictures, "Home/cat.jpg"), 200, 200, Color.BLUE), 1_600_000_100L);

        // the editor on a template with two photo slots of 90x160
        File template = new File(AppState.getDataDir(RuntimeEnvironment.getApplication()), "story");
        // Both lists are replaced, so a test never sees slots left by an earlier one. Each slot
        // object is added to both lists.
        AppState.imageList = new ArrayList<>();
        AppState.imageItemsCopy = new ArrayList<>();
        String slots = "";
        for (int i = 0; i < 2; i++) {
            ModelImages slot = new ModelImages();
            slot.setStr_folder(jpeg(new File(template, "img" + i + ".jpg"), 90, 160).getPath());
            AppState.imageList.add(slot);
            AppState.imageItemsCopy.add(slot);
            // A comma goes before every entry except the first: i=0 adds {..img0..} and i=1 adds
            // ",{..img1..}", which gives a valid JSON array.
            slots += (i > 0 ? "," : "") + "{\"name\":\"img" + i + ".jpg\",\"w\":90,\"h\":160,\"prefix\":[\"-i\"],\"postfix\":[]}";
        }
        File python = new File(template, "python.json");
        try (FileOutputStream out = new FileOutputStream(python)) {
            // The 90x160 here is the size the first test later expects from the crop.
            out.write(("{\"images\":[" + slots + "],\"static_inputs\":[]}").getBytes());
        }
        AppState.pythonFilePath = python.getPath();
        AppState.isCrafting = false;
        // Granted before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The output video named in the extra is never created.
        editor = Robolectric.buildActivity(VideoPreviewActivity.class, new Intent()
                .putExtra("videoUrlOnline", new File(template, "output.mp4").getPath())).setup().get();
        idle();
    }

    /**
     * Native graphics makes bitmaps real, so the crop's size and the strip's pixels can be read
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPickedFromASlotIsCroppedToTheSlotAndHandedBack() throws Exception {
        // "+" on the second slot of the editor's strip opens the picker
        RecyclerView strip = editor.findViewById(R.id.rv_images);
        // Position 1 is the second slot.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_plus).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        // Built from the editor's own request intent, so the picker gets the same extras.
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, request.intent).setup().get();
        idle();

        // folders: All photos (3), Trip (2), Home (1); open Trip and pick the landscape photo
        RecyclerView grid = picker.findViewById(R.id.photo_grid);
        // Three rows: "All photos (3)" at 0, then Trip at 1 and Home at 2.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Trip (2)", label(grid, 1));
        // Opening a folder swaps the grid to that folder's photos, newest first.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        // Row 0 of Trip is beach.jpg, the red 400x300 photo.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gridImage).performClick();
        crop(picker);

        // Named after the slot's image, img1.jpg, as given in the template description.
        String cropPath = AppState.getFolderPath(AppState.appFolder) + "/Custome/img1.jpg";
        ModelImages slot = AppState.imageList.get(1);
        assertEquals(cropPath, slot.getStr_folder());
        assertTrue(slot.getAl_image_checked());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the header is read, which gives the size without decoding pixels.
        size.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(cropPath)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        // The 400x300 landscape source comes back at the slot's 90x160.
        assertEquals(90, size.outWidth);
        assertEquals(160, size.outHeight);
        // Slot 0 is still empty, so the next position points at it.
        assertEquals(0, VideoPreviewActivity.nextImagePosition);
        // the picker's strip shows the slot as filled
        RecyclerView pickerStrip = picker.findViewById(R.id.sel_albumsrecyclerview);
        assertEquals(View.VISIBLE, pickerStrip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_delete).getVisibility());

        // the next pick in a row goes to the empty slot 0
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gridImage).performClick();
        crop(picker);
        // Trip's row 1, the green hill.jpg, fills img0.jpg, and slot 1 keeps its crop.
        assertEquals(cropPath.replace("img1", "img0"), AppState.imageList.get(0).getStr_folder());
        assertEquals(cropPath, AppState.imageList.get(1).getStr_folder());

        // delete on the strip puts slot 1's template photo back, in the editor's list too
        pickerStrip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_delete).performClick();
        // Slot 1 goes back to its template photo and its checked flag clears.
        assertEquals(AppState.imageItemsCopy.get(1).getStr_folder(), AppState.imageList.get(1).getStr_folder());
        assertFalse(AppState.imageList.get(1).getAl_image_checked());

        // back twice (out of the folder, then out of the picker): the editor's strip shows the result
        picker.onBackPressed();
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        // Handed back with the picker's own result code and no data.
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), null);
        idle();
        // Slot 0 shows its delete button because it is filled; slot 1 shows its plus because it
        // was emptied.
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete).getVisibility());
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_plus).getVisibility());
        // Green, because slot 0's crop came from hill.jpg.
        assertTrue(shows(strip, 0, Color.GREEN));

        // slot 0 undone on the editor's strip and cropped again from another photo: the strip shows the new crop
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete).performClick();
        idle();
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_plus).performClick();
        request = shadowOf(editor).getNextStartedActivityForResult();
        picker = Robolectric.buildActivity(PickerActivity.class, request.intent).setup().get();
        idle();
        grid = picker.findViewById(R.id.photo_grid);
        // Folder row 2 is Home, whose only photo is the blue cat.jpg.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gridImage).performClick();
        crop(picker);
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Blue from cat.jpg must replace the green of the earlier crop for the same slot.
        assertTrue(shows(strip, 0, Color.BLUE));
    }

    /** Whether the strip's photo at the position comes to show the colour (Glide loads it off the main thread). */
    private static boolean shows(RecyclerView strip, int position, int colour) {
        // Up to 50 rounds, each an idle() of about 200 ms, before giving up with false so that the
        // caller's assertion fails.
        for (int i = 0; i < 50; i++) {
            idle();
            Drawable shown = ((ImageView) strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_thumb)).getDrawable();
            if (shown instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
                // The photos are single colours, so the centre pixel carries the colour after JPEG
                // rounding.
                int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                // A sum of channel differences under 60 counts as a match. A decoded red a few
                // units off still matches, while blue against green gives 255 + 255 = 510.
                if (Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                        + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 60) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the crop the picker asked for and hands its result back, as Android would. */
    private static void crop(PickerActivity picker) {
        // The picker's next intent started for a result must be the crop request.
        Intent cropRequest = shadowOf(picker).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        // Forwards whatever result code and data the crop activity set during setup.
        shadowOf(picker).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    @Test
    public void limitCountsAcrossFoldersAndBackLeavesAFolderFirst() {
        // Set to the slot size used in setUp.
        AppState.canvasWidth = 90;
        AppState.canvasHeight = 160;
        // Opened directly with a limit of two, not from the editor's strip.
        PickerActivity picker = openPicker(2);
        RecyclerView grid = picker.findViewById(R.id.photo_grid);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        PickerGridAdapter trip = (PickerGridAdapter) grid.getAdapter();
        for (int i = 0; i < 2; i++) {
            // Both Trip photos are picked, which reaches the limit.
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.gridImage).performClick();
        }
        idle();
        assertEquals(2, PickerGridAdapter.getSelectedCount(trip));

        // the limit is reached: back to the folders, and Home's photo can't be picked
        picker.onBackPressed();
        idle();
        assertFalse(picker.isFinishing());
        // Folder rows keep their positions, so Home is still at 2.
        assertEquals("Home (1)", label(grid, 2));
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        // The limit counts picks from every folder: Home's unpicked photo is dimmed to 0.3 and
        // disabled because Trip already holds two.
        assertEquals(0.3f, cell.findViewById(R.id.gridSquare).getAlpha(), 0.001f);
        assertFalse(cell.findViewById(R.id.gridImage).isEnabled());

        // dropping a pick in Trip makes Home's photo usable again
        picker.onBackPressed();
        idle();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // Tapping Trip's first photo again drops that pick, leaving one of two.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gridImage).performClick();
        picker.onBackPressed();
        idle();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        // Back to full opacity once the count is under the limit.
        assertEquals(1f, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gridSquare).getAlpha(), 0.001f);

        // long-press shows the photo large until the finger lifts
        View photo = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gridImage);
        photo.performLongClick();
        idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertNotNull(detail.findViewById(R.id.detailImage));
        // An ACTION_UP at (0, 0) with zero times closes the preview.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(detail.isShowing());

        // The first back leaves Home; the second finishes the picker.
        picker.onBackPressed();
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cameraPhotoIsSavedToTheMediaStoreAndListed() throws Exception {
        PickerActivity picker = openPicker(2);
        View cameraButton = picker.findViewById(R.id.cameraFab);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers a handler for the capture intent, so a camera app resolves.
        shadowOf(picker.getPackageManager()).addResolveInfoForIntent(capture, camera);

        // without the permission the tap only asks for it
        cameraButton.performClick();
        // Without CAMERA granted, the tap requests that permission and starts no capture.
        assertEquals(Manifest.permission.CAMERA, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(picker).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        cameraButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The output Uri is where the camera is to write the photo.
        assertNotNull(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The test plays the camera app by writing a 640x480 JPEG to the path the picker prepared.
        File shot = jpeg(new File(picker.getImagePath()), 640, 480);   // the camera app writes the photo
        // RESULT_OK with no data, as when the photo went to the output Uri.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();

        // The temporary shot is removed once saved.
        assertFalse(shot.exists());
        // Row 0 is the newest, because the insert is stamped with the current time, later than
        // every fixture.
        File saved = new File((String) media.rows.get(0).get(MediaStore.Images.Media.DATA));
        // Saved under DCIM/Camera, the RELATIVE_PATH the insert carried.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), saved.getParentFile());
        assertTrue(saved.length() > 0);
        RecyclerView grid = picker.findViewById(R.id.photo_grid);
        // The folder list is reloaded: four photos in all, with the new Camera folder at row 1.
        assertEquals("All photos (4)", label(grid, 0));
        assertEquals("Camera (1)", label(grid, 1));
    }

    private PickerActivity openPicker(int limit) {
        // The editor is only the context here; the limit and request code 101 are set directly.
        Intent intent = new Intent(editor, PickerActivity.class).putExtra("IMAGES_LIMIT", limit).putExtra("REQUEST_RESULT_CODE", 101);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        idle();
        return picker;
    }

    private static String label(RecyclerView folders, int position) {
        return ((TextView) folders.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.album_name)).getText().toString();
    }

    private static File jpeg(File file, int width, int height) throws java.io.IOException {
        // A colour far from red, green and blue: against green (0, 255, 0) it differs by 200 + 135
        // + 40 = 375, so shows() cannot mistake a template photo for a fixture.
        return jpeg(file, width, height, Color.rgb(200, 120, 40));
    }

    private static File jpeg(File file, int width, int height, int colour) throws java.io.IOException {
        // Parent folders are made first, so nested paths like Trip/beach.jpg can be written.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 keeps a solid colour close to the original.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void idle() {
        // Twenty rounds of draining the main looper, with 10 ms real sleeps so work on background
        // threads has time to post back. An interrupt ends the wait early.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
