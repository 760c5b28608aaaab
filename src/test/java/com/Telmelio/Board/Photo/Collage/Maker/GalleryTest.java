/*
 * Exercises GalleryActivity against a fake media provider. openGallery() registers Pictures under
 * the media authority, optionally grants storage permission and sets the activity up. cell() lays
 * the grid out at 480 by 2000 pixels so that cells exist, tap() clicks cells in order, and
 * pressOk() touches the OK button. Results are read from the activity's shadow, either as the path
 * array or as the drawable id it finishes with. restoreSettings() undoes the embedded-pictures
 * switch and the ads after every test.
 */
package com.Telmelio.Board.Photo.Collage.Maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.artstudio.greeting.creator.R;
import com.common.AppConfig;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.data.ads.NativeAdItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import me.crosswall.photo.pick.views.CustomPickPhotoView;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
    /** The device's pictures, as the media provider lists them. */
    public static class Pictures extends ContentProvider
    {
        static final String[] PATHS = { "/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg", "/sdcard/DCIM/d.jpg",
                "/sdcard/DCIM/e.jpg", "/sdcard/DCIM/f.jpg", "/sdcard/DCIM/g.jpg" };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
        {
            MatrixCursor cursor = new MatrixCursor(new String[]{ MediaStore.Images.Media.DATA });
            for (String path : PATHS)
                cursor.addRow(new Object[]{ path });
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void restoreSettings()
    {
        // The setting and the static flag are reset separately, because the embedded test changes
        // both.
        AppConfig.getInstance().load(Collections.singletonMap("embededPictures", "NO"));
        AppConfig.embeddedPictures = false;
        CmsManager.setNativeAds("native", null);
    }

    private static GalleryActivity openGallery(boolean withPermission)
    {
        // Registered under media, the MediaStore authority, before the activity is built, so its
        // first query reaches this provider.
        Robolectric.setupContentProvider(Pictures.class, "media");
        if (withPermission)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(GalleryActivity.class).setup().get();
    }

    static View cell(Activity activity, int position)
    {
        CustomPickPhotoView grid = (CustomPickPhotoView) activity.findViewById(R.id.gridGallery);
        // The grid only creates view holders once it is measured and laid out; otherwise
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(Activity activity, int... positions)
    {
        // A second click on a cell unpicks it, so taps are applied strictly in the given order.
        for (int position : positions)
            cell(activity, position).performClick();
    }

    private static void pressOk(Activity activity)
    {
        long now = SystemClock.uptimeMillis();
        View ok = activity.findViewById(R.id.okBtn);
        // The OK button gets a touch down and a touch up at (1, 1) with the same time stamps.
        ok.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void multiPickReturnsPathsInPickOrder()
    {
        GalleryActivity gallery = openGallery(true);
        // Taps 2, 0, 1, 1 pick cell 2, then cell 0, then pick and unpick cell 1.
        tap(gallery, 2, 0, 1, 1);
        pressOk(gallery);

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Paths come back in pick order, without the unpicked one.
        assertArrayEquals(new String[]{ Pictures.PATHS[2], Pictures.PATHS[0] }, shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path"));
    }

    @Test
    public void okWithNoneAndSeventhPictureOnlyWarn()
    {
        GalleryActivity gallery = openGallery(true);
        // OK with nothing picked only shows the minimum warning and keeps the gallery open.
        pressOk(gallery);
        assertFalse(gallery.isFinishing());
        assertEquals(gallery.getString(R.string.min_photo_alert), ShadowToast.getTextOfLatestToast());

        // The seventh tap is refused with the maximum warning, so six paths come back.
        tap(gallery, 0, 1, 2, 3, 4, 5, 6);
        assertEquals(gallery.getString(R.string.max_photo_alert), ShadowToast.getTextOfLatestToast());
        pressOk(gallery);
        assertEquals(6, shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path").length);
    }

    @Test
    public void withoutStoragePermissionGalleryCloses()
    {
        GalleryActivity gallery = openGallery(false);
        // Without storage permission, the gallery finishes at once with RESULT_CANCELED.
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }

    @Test
    public void embeddedPicturesAreSortedByNumberAndOneTapPicks()
    {
        AppConfig.getInstance().load(Collections.singletonMap("embededPictures", "YES"));
        AppConfig.embeddedPictures = true;
        // Embedded pictures need no storage permission, and a single tap finishes the gallery.
        GalleryActivity gallery = openGallery(false);
        tap(gallery, 2);

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The pick is returned as a drawable id under res rather than as paths.
        assertEquals(R.drawable.custom_image_10, shadowOf(gallery).getResultIntent().getIntExtra("res", 0));
    }

    @Test
    public void nativeAdsTakeEveryThirdCell()
    {
        ArrayList<NativeAdItem> ads = new ArrayList<NativeAdItem>();
        ads.add(new NativeAdItem("Great game", "Install", "drawable://" + R.drawable.loading));
        CmsManager.setNativeAds("native", ads);
        GalleryActivity gallery = openGallery(true);
        // Lets work posted to the main looper run before the grid is read.
        ShadowLooper.idleMainLooper();

        TextView title = (TextView) cell(gallery, 2).findViewById(R.id.txtNativeAdTitle);
        assertEquals("Great game", title.getText().toString());
        // The ad text uses the gallery colour from the settings, 212121, with full alpha.
        assertEquals(0xFF212121, title.getCurrentTextColor());
        tap(gallery, 3);
        pressOk(gallery);
        // The ad occupies cell 2, so cell 3 holds the third path.
        assertArrayEquals(new String[]{ Pictures.PATHS[2] }, shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path"));
    }
}
