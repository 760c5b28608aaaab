/*
 * Drives EditorActivity end to end through the Collage helpers. Each test sets up the editor and
 * answers its gallery request with generated pictures or a drawable id. It then touches, clicks or
 * presses keys on the collage view and reads rendered pixels to see where the pictures ended up.
 * Where a test changes shared settings, the AppConfig values or Config.removeEnabled, it puts them
 * back in a finally block, because later tests read the same static state.
 */
package com.Telmelio.Board.Photo.Collage.Maker;

import static com.Telmelio.Board.Photo.Collage.Maker.Collage.BLUE;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.GREEN;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.RED;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.WHITE;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.collage;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.editorWith;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.picture;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.pixel;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.returnFromGallery;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.artstudio.greeting.creator.R;
import com.customComponents.PhotoSortrView;
import com.common.AppConfig;
import com.helpers.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/**
 * Native graphics mode makes view.draw paint real pixels, which every pixel() assertion here
 * relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest
{
    @Test
    public void galleryOpensOnCreateAndPickedPicturesAreArrangedSideBySide() throws Exception
    {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // peek leaves the start queued, so the second peek and returnFromGallery see the same
        // request.
        assertEquals(GalleryActivity.class.getName(), shadowOf(editor).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // The gallery is started with request code 200.
        assertEquals(200, shadowOf(editor).peekNextStartedActivityForResult().requestCode);
        returnFromGallery(editor, Activity.RESULT_OK, picture("a.png", RED, RED), picture("b.png", BLUE, BLUE));

        View collage = collage(editor);
        int middle = collage.getHeight() / 2;
        // The two pictures share the width: a quarter of the way across is inside the left one,
        // three quarters inside the right one.
        assertEquals(RED, pixel(collage, collage.getWidth() / 4, middle));
        assertEquals(BLUE, pixel(collage, collage.getWidth() * 3 / 4, middle));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void embeddedPictureFillsTheCollage()
    {
        // Switches the editor to embedded pictures before it is created.
        AppConfig.getInstance().load(Collections.singletonMap("embededPictures", "YES"));
        try
        {
            EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
            Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
            // In this mode the gallery answers with a drawable id under res instead of file paths.
            shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("res", R.drawable.custom_image_1));

            View collage = collage(editor);
            // The expected value is the colour at the centre of that drawable as it is drawn in
            // the collage.
            assertEquals(0xFFFF7043, pixel(collage, collage.getWidth() / 2, collage.getHeight() / 2));
        }
        finally
        {
            // Restored even when an assertion fails, because the AppConfig instance outlives this
            // test.
            AppConfig.getInstance().load(Collections.singletonMap("embededPictures", "NO"));
        }
    }

    @Test
    public void noPicturesOrCancelClosesTheEditor()
    {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // RESULT_OK with an empty path array closes the editor, just as a cancel does.
        returnFromGallery(editor, Activity.RESULT_OK);
        assertTrue(editor.isFinishing());

        editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        returnFromGallery(editor, Activity.RESULT_CANCELED);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void tapSelectsDragMovesAndRemoveDeletes() throws Exception
    {
        EditorActivity editor = editorWith(picture("a.png", RED, RED), picture("b.png", BLUE, BLUE));
        PhotoSortrView collage = (PhotoSortrView) collage(editor);
        int quarter = collage.getWidth() / 4, middle = collage.getHeight() / 2;

        // A touch 5 pixels below the top edge misses both pictures, so nothing is selected.
        touch(collage, MotionEvent.ACTION_DOWN, quarter, 5);
        assertNull(collage.getSelected());
        touch(collage, MotionEvent.ACTION_DOWN, quarter, middle);
        assertNotNull(collage.getSelected());
        // Dragging from one quarter to two and a half quarters moves the red picture one and a
        // half quarters to the right; at a width of 480 that is from 120 to 300.
        touch(collage, MotionEvent.ACTION_MOVE, quarter * 5 / 2, middle);
        touch(collage, MotionEvent.ACTION_UP, quarter * 5 / 2, middle);
        // The dragged picture now covers three quarters across and is drawn over the blue one.
        assertEquals(RED, pixel(collage, quarter * 3, middle));

        editor.findViewById(R.id.removeI).performClick();
        assertNull(collage.getSelected());
        // With red removed, blue shows again where the two overlapped, and the left half falls
        // back to white.
        assertEquals(BLUE, pixel(collage, quarter * 3, middle));
        assertEquals(WHITE, pixel(collage, quarter, middle));
    }

    @Test
    public void twoFingersScaleAndRotateTheSelectedPicture() throws Exception
    {
        EditorActivity editor = editorWith(picture("a.png", RED, GREEN), picture("b.png", BLUE, BLUE));
        View collage = collage(editor);
        int quarter = collage.getWidth() / 4, middle = collage.getHeight() / 2;
        // At a quarter of 120 this is round(108) / 2 = 54, giving a point on each side of the
        // picture's centre.
        int half = Math.round(quarter * 0.9f) / 2;

        touch(collage, MotionEvent.ACTION_DOWN, quarter - 10, middle);
        // The fingers start 20 pixels apart around the left picture's centre.
        touch(collage, MotionEvent.ACTION_POINTER_DOWN, quarter - 10, middle, quarter + 10, middle);
        touch(collage, MotionEvent.ACTION_MOVE, quarter - 20, middle, quarter + 20, middle);
        // Spreading the fingers to 40 pixels apart enlarges the picture, so its green right half
        // reaches 10 pixels past the middle of the view.
        assertEquals(GREEN, pixel(collage, quarter * 2 + 10, middle));

        // Swapping the fingers' sides at the same spread turns the picture half a turn, putting
        // green left of its centre and red right of it.
        touch(collage, MotionEvent.ACTION_MOVE, quarter + 20, middle, quarter - 20, middle);
        assertEquals(GREEN, pixel(collage, quarter - half, middle));
        assertEquals(RED, pixel(collage, quarter + half, middle));
    }

    @Test
    public void dpadCentreFlipsTheSelectedPicture() throws Exception
    {
        EditorActivity editor = editorWith(picture("a.png", RED, GREEN));
        View collage = collage(editor);
        int x = collage.getWidth() / 2, y = collage.getHeight() / 2, offset = collage.getWidth() / 4;
        // The only picture fills the centre, so this touch selects it.
        touch(collage, MotionEvent.ACTION_DOWN, x, y);

        // onKeyDown reports the key as handled.
        assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        // After the flip the green half is left of the centre and the red half is right of it.
        assertEquals(GREEN, pixel(collage, x - offset, y));
        assertEquals(RED, pixel(collage, x + offset, y));
    }

    @Test
    public void addedPicturesJoinTheCollage() throws Exception
    {
        EditorActivity editor = editorWith(picture("a.png", RED, RED));
        // Add opens the gallery again, and returnFromGallery answers that new request.
        editor.findViewById(R.id.addI).performClick();
        returnFromGallery(editor, Activity.RESULT_OK, picture("b.png", BLUE, BLUE));

        View collage = collage(editor);
        int middle = collage.getHeight() / 2;
        // Added pictures are laid out as if they had been picked together: red on the left, blue
        // on the right.
        assertEquals(RED, pixel(collage, collage.getWidth() / 4, middle));
        assertEquals(BLUE, pixel(collage, collage.getWidth() * 3 / 4, middle));
    }

    @Test
    public void removeIconShowsWhetherTheSelectionCanBeRemoved() throws Exception
    {
        EditorActivity editor = editorWith(picture("a.png", RED, RED));
        View collage = collage(editor);
        ImageView removeIcon = (ImageView) editor.findViewById(R.id.removeI);
        touch(collage, MotionEvent.ACTION_DOWN, collage.getWidth() / 2, collage.getHeight() / 2);
        // With a picture selected, the icon shows remove_btnsel.
        assertEquals(R.drawable.remove_btnsel, shadowOf(removeIcon.getDrawable()).getCreatedFromResId());
        // A touch 2 pixels from the corner selects nothing, and the icon returns to remove_btn.
        touch(collage, MotionEvent.ACTION_DOWN, 2, 2);
        assertEquals(R.drawable.remove_btn, shadowOf(removeIcon.getDrawable()).getCreatedFromResId());
        // With removing turned off, the icon stays plain even when a picture is selected; the flag
        // is static, hence the finally.
        Config.removeEnabled = false;
        try
        {
            touch(collage, MotionEvent.ACTION_DOWN, collage.getWidth() / 2, collage.getHeight() / 2);
            assertEquals(R.drawable.remove_btn, shadowOf(removeIcon.getDrawable()).getCreatedFromResId());
        }
        finally
        {
            Config.removeEnabled = true;
        }
    }
}
