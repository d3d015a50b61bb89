/*
 * Covers the wallpaper chooser and its preview. The chooser lists the bundled assets in a grid and
 * opens a preview for the tapped one. The preview's menu either saves the image name for the lock
 * screen or sets the system wallpaper through WallpaperManager, which a recording shadow replaces.
 * The shadow's static fields carry the last bitmap, the which flags and a failure switch across
 * tests, so each test that reads them sets them first. The two home screen tests run the async
 * task inline and idle the main looper before checking.
 */
package com.sysaVik.wallpapersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysaVik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChooseWallpaperActivityTest.WallpaperRecorder.class)
public class ChooseWallpaperActivityTest {
    /**
     * Robolectric's ShadowWallpaperManager cannot load on SDK 35 here (it names
     * android.app.wallpaper.WallpaperDescription, which that android-all lacks): record instead.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperRecorder {
        /**
         * Last bitmap passed to setBitmap; it stays as set until a successful call replaces it.
         */
        static Bitmap bitmap;
        /**
         * The which argument from the last successful call, checked for FLAG_SYSTEM.
         */
        static int which;
        /**
         * When true, setBitmap throws IOException, the failure path the last test checks.
         */
        static boolean fail;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            if (fail) {
                throw new IOException("no room");
            }
            bitmap = fullImage.copy(fullImage.getConfig(), false); // as the system keeps its own copy
            WallpaperRecorder.which = which;
            // Returns 1 as a nonzero id for a successful set.
            return 1;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preferences file name, so the checks see what the preview writes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);

    @Test
    public void gridListsEveryAssetAndATapOpensItsPreview() {
        ChooseWallpaperActivity activity = Robolectric.buildActivity(ChooseWallpaperActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.wallpaper_recyclerView);
        shadowOf(Looper.getMainLooper()).idle();

        // All four assets are laid out at once, as both the item count and the child count show.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(4, grid.getChildCount());
        // Position 2 is the third item, whose preview is asked for "3.jpg".
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewWallpaperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3.jpg", next.getStringExtra("image"));
    }

    private PreviewWallpaperActivity openMenu() {
        PreviewWallpaperActivity activity = Robolectric.buildActivity(PreviewWallpaperActivity.class,
                new Intent(app, PreviewWallpaperActivity.class).putExtra("image", "2.jpg")).setup().get();
        // preview_set opens the menu dialog that the tests then take from ShadowDialog.
        activity.findViewById(R.id.preview_set).performClick();
        return activity;
    }

    @Test
    public void lockScreenChoiceSavesTheNameAndOutsideTapOnlyClosesTheMenu() {
        PreviewWallpaperActivity activity = openMenu();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // A tap outside closes only the dialog: the activity stays open and nothing is saved.
        menu.findViewById(R.id.preview_menu_outside).performClick();
        assertFalse(menu.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(prefs.contains("wall_name"));

        activity.findViewById(R.id.preview_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.preview_menu_set_lockscreen).performClick();
        // The lock screen choice stores the image name and is_apple_wall, then finishes.
        assertEquals("2.jpg", prefs.getString("wall_name", null));
        assertTrue(prefs.getBoolean("is_apple_wall", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeScreenChoiceSetsTheSystemWallpaper() throws Exception {
        WallpaperRecorder.bitmap = null;
        WallpaperRecorder.fail = false;
        // Tasks then run on the calling thread at once, and idling the looper delivers their
        // results before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the task runs at once, in order
        PreviewWallpaperActivity activity = openMenu();
        ShadowDialog.getLatestDialog().findViewById(R.id.preview_menu_set_homescreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The recorded bitmap has the same pixels as the asset decoded afresh, and the home screen
        // choice leaves wall_name unset.
        assertTrue(BitmapFactory.decodeStream(app.getAssets().open("wps/2.jpg")).sameAs(WallpaperRecorder.bitmap));
        assertTrue((WallpaperRecorder.which & WallpaperManager.FLAG_SYSTEM) != 0);
        assertFalse(prefs.contains("wall_name"));
        assertTrue(activity.isFinishing());
        // the preview still shows its own bitmap
        assertFalse(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview_back)).getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void aFailedHomeScreenChoiceSaysSo() {
        // Stays true after this test; the home screen test sets it back to false first.
        WallpaperRecorder.fail = true;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        openMenu();
        ShadowDialog.getLatestDialog().findViewById(R.id.preview_menu_set_homescreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A failed set shows this toast.
        assertEquals("Failed to set Backgroundimage", ShadowToast.getTextOfLatestToast());
    }
}
