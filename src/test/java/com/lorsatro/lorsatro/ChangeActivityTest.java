/*
 * Drives the photo flow under Robolectric: the gallery pick, the arrange grid in ChangeActivity,
 * the drag reorder, back handling, writing one blurred 720 x 720 frame per photo, the banner and
 * interstitial stubs, and the scaling helpers. Test photos are solid-colour JPEGs in the cache
 * folder. open() seeds GalleryActivity.alselected before building ChangeActivity, since that
 * static list is how the screens share the picks. AsyncTask work runs inline and the main looper
 * is idled, so each test checks results synchronously.
 */
package com.lorsatro.lorsatro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatro.lorsatro.dynGrid.DynamicGridView;
import com.lorsatro.lorsatro.util.Constant;
import com.lorsatro.lorsatro.util.Helper;
import com.lorsatro.lorsatro.util.Utils;
import com.lorsatro.lorsatro.utilImage.SCOTT_ScalingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChangeActivityTest {

    static Bitmap bitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Quality 90 JPEG keeps the colour only approximately, which assertColor allows for.
     */
    static String photo(String name, int width, int height, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(width, height, color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16), each within 40, and ignores
     * alpha; JPEG and filtering nudge colours, so exact equality would fail.
     */
    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 255, actual >> shift & 255, 40);
        }
    }

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(ChangeActivity.mypreference, 0);
    }

    /**
     * Replaces the static picks with the given paths and runs AsyncTask work on the calling
     * thread, so work the activity starts in setup has finished when this returns.
     */
    static ChangeActivity open(String... paths) {
        GalleryActivity.alselected.clear();
        GalleryActivity.alselected.addAll(Arrays.asList(paths));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(ChangeActivity.class).setup().get();
    }

    static void touch(View grid, int action, View cell) {
        // Touches 9 px inside the cell's top-left corner in grid coordinates, so pointToPosition
        // lands on that cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell.getX() + 9, cell.getY() + 9, 0));
    }

    static void next(ChangeActivity activity) {
        // Idling the main looper lets posted work and callbacks run before the assertions.
        activity.findViewById(R.id.ivoption).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String nextScreen(ChangeActivity activity) {
        // Throws NullPointerException when nothing was started, so tests expecting no start call
        // getNextStartedActivity directly.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    // Also the README's start command: -Dimages=a.jpg,b.jpg answers the picker with those files.
    @Test
    public void start() throws Exception {
        // An empty property falls back to two generated photos, one wide red and one tall blue.
        String given = System.getProperty("images", "");
        String[] images = given.isEmpty() ? new String[]{photo("a", 300, 200, Color.RED), photo("b", 200, 300, Color.BLUE)} : given.split(",");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Intent picker = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/* true", picker.getAction() + " " + picker.getType() + " " + picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // The first file becomes the base item and the rest are added, which follows the ClipData
        // branch of onActivityResult.
        ClipData clipData = ClipData.newRawUri("", Uri.fromFile(new File(images[0])));
        for (int i = 1; i < images.length; i++) clipData.addItem(new ClipData.Item(Uri.fromFile(new File(images[i]))));
        Intent result = new Intent();
        result.setClipData(clipData);
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, result);

        assertEquals(images.length, GalleryActivity.alselected.size());
        for (int i = 0; i < images.length; i++) {
            // Each copy must match its source byte for byte and keep pick order.
            assertArrayEquals(Files.readAllBytes(Paths.get(images[i])), Files.readAllBytes(Paths.get(GalleryActivity.alselected.get(i))));
        }
        assertTrue(gallery.isFinishing());

        // ChangeActivity is built from the very intent GalleryActivity started, so the real
        // hand-off is followed.
        ChangeActivity arrange = Robolectric.buildActivity(ChangeActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        DynamicGridView grid = arrange.findViewById(R.id.swapgv);
        TextView header = arrange.findViewById(R.id.my_header_text);
        View screen = arrange.getWindow().getDecorView();
        // The window is rendered to target/screen.png for a visual check; the target folder must
        // already exist.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("ChangeActivity shows \"" + header.getText() + "\" with " + grid.getChildCount() + " photos; saved target/screen.png");
        assertEquals("Arrange", header.getText().toString());
        // Expects two columns, one child per photo and a decoded bitmap in the first tile.
        assertEquals(2, grid.getNumColumns());
        assertEquals(images.length, grid.getChildCount());
        assertNotNull(((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap());
    }

    @Test
    public void cancelledPickJustFinishes() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // A cancel with null data must finish without starting ChangeActivity.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertTrue(gallery.isFinishing());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void longPressAndDragReorders() throws Exception {
        String a = photo("a", 40, 40, Color.RED), b = photo("b", 40, 40, Color.GREEN), c = photo("c", 40, 40, Color.BLUE);
        DynamicGridView grid = open(a, b, c).findViewById(R.id.swapgv);

        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        // Idling a second lets the long press fire, which is expected to start edit mode.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(grid.isEditMode());
        // One move straight to cell 2 carries a from 0 to 2, giving [b, c, a]. The new order is
        // expected in both the adapter's copy and the shared alselected list.
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));

        assertEquals(Arrays.asList(b, c, a), GalleryActivity.alselected);
        assertEquals(a, grid.getAdapter().getItem(2));
        // The drop is expected to end edit mode, which onTouchEvent alone does not do.
        assertFalse(grid.isEditMode());
    }

    @Test
    public void backLeavesEditModeFirst() {
        ChangeActivity activity = open();
        DynamicGridView grid = activity.findViewById(R.id.swapgv);
        // Edit mode is entered directly; startEditMode calls the drag listener, so ChangeActivity
        // must have set one during setup.
        grid.startEditMode(0);

        // The first back only leaves edit mode; the second finishes the activity.
        activity.back(null);
        assertFalse(grid.isEditMode());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextWritesOneFramePerPhotoInOrder() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // The third path doesn't exist, so four inputs yield three frames. The square photo's
        // frame is expected at index 2, so frame numbers have no gap.
        ChangeActivity activity = open(photo("wide", 400, 200, colors[0]), photo("tall", 200, 400, colors[1]), "target/broken.jpg", photo("square", 300, 300, colors[2]));
        File blur = new File(Helper.getPath(activity), "blur");
        blur.mkdirs();
        // A leftover image3.jpg checks that the blur folder is emptied before writing.
        File old = new File(blur, "image3.jpg");
        old.createNewFile();

        next(activity);

        assertEquals(3, ChangeActivity.alBlurPath.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(new File(blur, "image" + i + ".jpg").getPath(), ChangeActivity.alBlurPath.get(i));
            Bitmap frame = BitmapFactory.decodeFile(ChangeActivity.alBlurPath.get(i));
            assertEquals(Constant.VIDEO_WIDTH + "x" + Constant.VIDEO_HEIGHT, frame.getWidth() + "x" + frame.getHeight());
            // Each frame's centre must carry its photo's colour, which shows the order of the
            // frames.
            assertColor(colors[i], frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        }
        assertFalse(old.exists());
        // Constant.alswap is expected to be the same list object as alselected, not a copy.
        assertSame(GalleryActivity.alselected, Constant.alswap);
        // The progress overlay must be hidden again once the work ends.
        assertEquals(View.GONE, activity.findViewById(R.id.relpbar).getVisibility());
        assertEquals(AudioListActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void nextWithNoPhotoStays() {
        ChangeActivity activity = open();
        next(activity);

        assertTrue(ChangeActivity.alBlurPath.isEmpty());
        // With no photos, the first log under the app tag reports the empty list and no screen
        // opens.
        assertEquals("Blur-image path-list : empty", ShadowLog.getLogsForTag(Helper.TAG).get(0).msg);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bannerOverlayFollowsClicks() {
        // A banner id in preferences should show the banner container; the stub AdView loads at
        // once.
        preferences().edit().putString("fbbanneradId", "banner").commit();
        ChangeActivity activity = open();
        ViewGroup container = activity.findViewById(R.id.banner_container);
        View overlay = activity.findViewById(R.id.Image_overlayadview);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());

        // A click on the stub banner is expected to show the overlay at once and again in a fresh
        // ChangeActivity, through the lastTimeBf stamp.
        container.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, open().findViewById(R.id.Image_overlayadview).getVisibility());

        // Backdating the stamp by BANNER_CLICK_WAIT plus one second makes checkTimeBf true, so the
        // overlay stays hidden.
        preferences().edit().putLong("lastTimeBf", System.currentTimeMillis() - Utils.BANNER_CLICK_WAIT - 1000).commit();
        assertEquals(View.GONE, open().findViewById(R.id.Image_overlayadview).getVisibility());

        // Without a banner id the container is expected to be hidden.
        preferences().edit().clear().commit();
        assertEquals(View.GONE, open().findViewById(R.id.banner_container).getVisibility());
    }

    @Test
    public void nextGoesOnAfterTheInterstitial() throws Exception {
        // The stub interstitial shows and dismisses at once, and next must still open
        // AudioListActivity.
        preferences().edit().putString("fbadId", "interstitial").commit();
        ChangeActivity activity = open(photo("a", 40, 40, Color.RED));
        next(activity);

        assertEquals(AudioListActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void framesFitCropAndJoin() {
        Bitmap wide = bitmap(400, 200, Color.BLUE), tall = bitmap(200, 400, Color.BLUE);
        // The red band covers the middle half of the long side. After the 3.6 crop, wide spans x
        // 360 to 1080 and is shifted by -360, so red fills the whole frame, corners included.
        new Canvas(wide).drawRect(100, 0, 300, 200, paint(Color.RED));
        new Canvas(tall).drawRect(0, 100, 200, 300, paint(Color.RED));

        Bitmap fitted = Helper.resize(wide, 720, 720), fittedTall = Helper.resize(tall, 720, 720);
        // Fitting keeps the aspect ratio: 400x200 becomes 720x360 and 200x400 becomes 360x720.
        assertEquals("720x360 360x720", fitted.getWidth() + "x" + fitted.getHeight() + " " + fittedTall.getWidth() + "x" + fittedTall.getHeight());
        for (Bitmap source : new Bitmap[]{wide, tall}) {
            Bitmap cropped = SCOTT_ScalingUtilities.scaleCenterCrop(source, 720, 720);
            assertEquals("720x720", cropped.getWidth() + "x" + cropped.getHeight());
            assertColor(Color.RED, cropped.getPixel(2, 2));
            assertColor(Color.RED, cropped.getPixel(717, 717));
        }

        Bitmap stripes = bitmap(720, 720, Color.WHITE);
        // 8 px black and 8 px white stripes repeat every 16 px, so the 16 x 16 averaging turns
        // them into an even grey.
        for (int x = 0; x < 720; x += 16) new Canvas(stripes).drawRect(x, 0, x + 8, 720, paint(Color.BLACK));
        // fitted is 720x360, so it covers rows 180 to 539. Row 20 shows only backdrop, while the
        // centre falls in the photo's red band at x 180 to 540.
        Bitmap frame = SCOTT_ScalingUtilities.ConvetrSameSizeNew(null, fitted, stripes, 720, 720);
        // Recycling the inputs before reading pixels checks that the frame holds its own pixels.
        fitted.recycle();
        stripes.recycle();
        assertColor(Color.RED, frame.getPixel(360, 360));
        // Sixteen adjacent columns, one full stripe period, must all read grey.
        for (int x = 300; x < 316; x++) assertColor(Color.GRAY, frame.getPixel(x, 20));
    }

    static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }
}
