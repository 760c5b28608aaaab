/*
 * Helpers shared by the editor tests. picture() writes a two-coloured PNG into the app cache, and
 * editorWith() sets up EditorActivity and answers its gallery request with those paths. pixel()
 * renders a laid-out view into a bitmap to read one colour, and the touch() overloads send one-
 * and two-finger events straight to a view. returnFromGallery() takes the editor's latest
 * started-for-result intent, so each call must follow exactly one gallery launch.
 */
package com.Telmelio.Board.Photo.Collage.Maker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.artstudio.greeting.creator.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test helpers: pictures on disk, an editor holding them, and reading what a view draws. */
final class Collage
{
    /**
     * Opaque ARGB values in the form Bitmap.getPixel returns, so they compare directly with
     * pixel().
     */
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

    /** Writes a 40 x 40 PNG whose left half is left and right half is right. */
    static String picture(String name, int left, int right) throws IOException
    {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The whole bitmap is filled with left first; the loop then repaints columns 20 to 39,
        // leaving columns 0 to 19 in left.
        bitmap.eraseColor(left);
        for (int x = 20; x < 40; x++)
            for (int y = 0; y < 40; y++)
                bitmap.setPixel(x, y, right);
        // A file of the same name is overwritten, so tests can reuse names such as a.png.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the colours read back exactly; the quality argument has no effect on
        // it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** The editor as the start screen opens it, after the gallery returned these paths. */
    static EditorActivity editorWith(String... paths)
    {
        // Granted before the activity is built, because setup() runs the editor's whole start at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        editor.onWindowFocusChanged(true);
        // Called after focus is given, so the gallery result reaches an editor whose window has
        // focus.
        returnFromGallery(editor, Activity.RESULT_OK, paths);
        return editor;
    }

    static void returnFromGallery(EditorActivity editor, int resultCode, String... paths)
    {
        // Takes the recorded start off the shadow's queue; with no pending start it returns null
        // and this line fails.
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        // With no paths the extra is an empty array, which the editor tests use for the case where
        // nothing was picked.
        shadowOf(editor).receiveResult(gallery, resultCode, new Intent().putExtra("all_path", paths));
    }

    static View collage(Activity editor)
    {
        return editor.findViewById(R.id.imageI);
    }

    static int pixel(View view, int x, int y)
    {
        // The view must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    static void touch(View view, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A two-finger event; action is a masked action of the second finger, or a move. */
    static void touch(View view, int action, float x0, float y0, float x1, float y1)
    {
        // The first pointer keeps the default id 0 and the second gets id 1.
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        if (action != MotionEvent.ACTION_MOVE)
            action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long now = SystemClock.uptimeMillis();
        // Two pointers, meta and button state 0, precision 1 on both axes, and device, edge flags,
        // source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
