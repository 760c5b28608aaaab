/*
 * Covers what happens once the collage is finished: saving a JPEG, setting a wallpaper with or
 * without a crop step, sharing, and the exit prompt. chooseAfter() clicks a footer icon, picks an
 * item in the dialog that opens, and drains the main looper so that the action completes. External
 * storage is mounted before each test. System sharing is switched back on after each test, because
 * one test turns it off.
 */
package com.Telmelio.Board.Photo.Collage.Maker;

import static com.Telmelio.Board.Photo.Collage.Maker.Collage.BLUE;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.RED;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.editorWith;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.artstudio.greeting.creator.R;
import com.common.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest
{
    @Before
    public void mountStorage()
    {
        // Saving writes to public external storage, which must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void systemShare()
    {
        AppConfig.getInstance().load(Collections.singletonMap("systemShare", "YES"));
    }

    private static void chooseAfter(EditorActivity editor, int icon, int item)
    {
        editor.findViewById(icon).performClick();
        // The dialog opened by the icon is the latest one shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static Bitmap wallpaper()
    {
        // Reads the bitmap that the shadow stored for the system wallpaper.
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private static boolean isColour(int expected, int actual)
    {
        // JPEG shifts colours slightly, so only the red and blue channels are compared, each
        // within 40; for RED against 0xFFF50A08 the red difference is 10 and the blue difference
        // 8, so the two match.
        return Math.abs(((expected >> 16) & 0xFF) - ((actual >> 16) & 0xFF)) < 40 && Math.abs((expected & 0xFF) - (actual & 0xFF)) < 40;
    }

    @Test
    public void saveWritesTheCollageAsJpegThenBackFinishes() throws Exception
    {
        EditorActivity editor = editorWith(picture("a.png", RED, RED));
        // Item 0 of the save dialog saves the collage.
        chooseAfter(editor, R.id.saveI, 0);

        // Exactly one file must exist in the collage folder under the public Pictures directory.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Collage").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertTrue(isColour(RED, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2)));
        // The saved path is also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertEquals(editor.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());

        editor.onBackPressed();
        // After a save, back finishes the editor without the exit prompt.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withoutCropAppTheCaptureScaledToTheScreenIsTheWallpaper() throws Exception
    {
        // With activity checks on, starting an intent that nothing handles throws, so the crop
        // step is unavailable and the editor sets the screen-sized capture itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        EditorActivity editor = editorWith(picture("a.png", RED, RED));
        // Item 1 of the save dialog sets the wallpaper.
        chooseAfter(editor, R.id.saveI, 1);

        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, wallpaper().getWidth());
        assertEquals(editor.getResources().getDisplayMetrics().heightPixels, wallpaper().getHeight());
    }

    @Test
    public void cropResultBecomesTheWallpaper() throws Exception
    {
        EditorActivity editor = editorWith(picture("a.png", RED, RED));
        chooseAfter(editor, R.id.saveI, 1);
        // Without activity checks the crop intent is recorded, and its output extra names the file
        // that the editor reads back.
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(BLUE);
        FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath());
        // Writes what a crop app would leave behind: a 30 by 30 blue JPEG at that path.
        cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // -1 is RESULT_OK.
        shadowOf(editor).receiveResult(crop, -1, new Intent().putExtra("data", true));

        // The wallpaper has the cropped file's size, not the screen's size.
        assertEquals(30, wallpaper().getWidth());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemShareSendsThePictureWithMessageAndLink() throws Exception
    {
        EditorActivity editor = editorWith(picture("a.png", RED, RED));
        editor.findViewById(R.id.shareI).performClick();

        // With system sharing on, a chooser starts directly and no dialog is shown.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The streamed file has been written and is not empty.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // The text is the share message followed by a store link built from the package name.
        assertEquals(editor.getString(R.string.message) + " https://play.google.com/store/apps/details?id=" + editor.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharingToAnAppThatIsNotInstalledReportsIt() throws Exception
    {
        // Turns system sharing off, so the share icon opens a list of apps instead.
        AppConfig.getInstance().load(Collections.singletonMap("systemShare", "NO"));
        EditorActivity editor = editorWith(picture("a.png", RED, RED));
        chooseAfter(editor, R.id.shareI, 0);

        // The app for item 0 is not installed, and the toast names its package.
        assertEquals(editor.getString(R.string.share_app_missing, "com.facebook.katana"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithoutSavingAsksFirst() throws Exception
    {
        EditorActivity editor = editorWith(picture("a.png", RED, RED));
        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.exitDialog), shadowOf(dialog).getMessage().toString());
        // The negative button closes the prompt and keeps the editor open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        // The positive button finishes the editor without saving.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
    }
}
