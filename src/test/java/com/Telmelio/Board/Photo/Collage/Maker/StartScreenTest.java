/*
 * Robolectric tests that drive MainActivity's gallery view through the storage permission flow and
 * check what follows. Each test builds a resumed screen and taps the gallery view. It then feeds
 * permission results or clicks dialog buttons, and checks the permission request, the dialog shown
 * and whether EditorActivity was started. The helpers share no state. Each simulated result or
 * click is followed by idling the main looper, so that work posted by the activity, such as
 * showing a dialog or starting an activity, has run before the asserts.
 */
package com.Telmelio.Board.Photo.Collage.Maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import com.artstudio.greeting.creator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest
{
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Runs before every test, so storage counts as mounted unless a test sets another state before
     * it builds the screen.
     */
    @Before
    public void mountStorage()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private MainActivity startScreen()
    {
        // setup() takes the activity through create, start and resume, so its layout exists and
        // findViewById works on it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void tapGallery(MainActivity activity)
    {
        // Down and up are sent at the same spot and time, so the view sees a complete tap whether
        // it reacts through an OnTouchListener or through the click that onTouchEvent fires on
        // ACTION_UP.
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.galeryI).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.findViewById(R.id.galeryI).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void answer(MainActivity activity, int result)
    {
        // Calls the result callback directly, as the framework would after the system dialog;
        // request code 102 must match the code the tap used, which
        // grantedStoragePermissionOpensEditor asserts.
        activity.onRequestPermissionsResult(102, new String[]{ STORAGE }, new int[]{ result });
        ShadowLooper.idleMainLooper();
    }

    private static boolean editorStarted(MainActivity activity)
    {
        // Drains the queue of started activities and skips intents without a component; because
        // each call consumes what it reads, the false check before the grant does not hide the
        // EditorActivity start that comes after it.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            if (started.getComponent() != null && EditorActivity.class.getName().equals(started.getComponent().getClassName()))
                return true;
        return false;
    }

    @Test
    public void grantedStoragePermissionOpensEditor()
    {
        MainActivity activity = startScreen();
        tapGallery(activity);

        // The tap alone must ask for storage with code 102 and must not open the editor yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        assertFalse(editorStarted(activity));

        // The shadow application is granted the permission first, so a recheck of the permission
        // agrees with the GRANTED result passed in.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(editorStarted(activity));
    }

    @Test
    public void alreadyGrantedOpensEditorAtOnce()
    {
        // Granted before the screen is built, so the tap makes no request at all and opens the
        // editor at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity activity = startScreen();
        tapGallery(activity);

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(editorStarted(activity));
    }

    @Test
    public void unmountedStorageShowsStateInDialog()
    {
        // Overrides the mount from mountStorage; the expected message is external_storage_message
        // followed by the state string, and no permission is asked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity activity = startScreen();
        tapGallery(activity);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals(activity.getString(R.string.external_storage_message) + Environment.MEDIA_UNMOUNTED, message);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(editorStarted(activity));
    }

    @Test
    public void deniedWithRationaleAsksAgainOnYesAndGivesUpOnNo()
    {
        MainActivity activity = startScreen();
        tapGallery(activity);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // The rationale flag is set after the first request and before the denial, so the denial
        // handler sees that a rationale should be shown and shows the permission_denied dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answer(activity, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_denied), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.permission_storage), shadowOf(dialog).getMessage().toString());
        // The positive button asks again, which gives a new request object with the same code 102.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(102, again.requestCode);

        // A second denial brings the same dialog; its negative button gives up, so the last
        // request stays the same object and no editor starts.
        answer(activity, PackageManager.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(again, shadowOf(activity).getLastRequestedPermission());
        assertFalse(editorStarted(activity));
    }

    @Test
    public void deniedForGoodOffersTheSettingsScreen()
    {
        MainActivity activity = startScreen();
        tapGallery(activity);
        // A denial without a rationale counts as final, so the dialog offers the settings screen
        // instead of asking again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        answer(activity, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_storage_save_settings), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The settings screen is started for a result with code 102 and a package URI naming this
        // app.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(102, settings.requestCode);
    }

    /** The start screen with the grant hook recorded. */
    public static class HookedStartScreen extends MainActivity
    {
        /**
         * Null until the hook is called; records which permission it was called with.
         */
        String granted;

        /**
         * Replaces MainActivity's own reaction to a grant, so this subclass records the permission
         * and starts nothing.
         */
        @Override
        protected void onPermissionGranted(String permission, int requestCode)
        {
            granted = permission;
        }
    }

    @Test
    public void returnFromSettingsChecksThePendingPermission()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        HookedStartScreen activity = Robolectric.buildActivity(HookedStartScreen.class).setup().get();
        activity.requestPermission(Manifest.permission.CAMERA, 7, "", "", null);
        // No rationale is set for CAMERA, so the denial leads to the settings dialog, whose
        // positive button starts the settings screen for a result.
        activity.onRequestPermissionsResult(7, new String[]{ Manifest.permission.CAMERA }, new int[]{ PackageManager.PERMISSION_DENIED });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The result code is RESULT_CANCELED both times: while CAMERA is still denied the hook is
        // not called, and after the grant the same cancelled result calls it with CAMERA, so the
        // check follows the actual permission state and not the result code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(activity.granted);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Manifest.permission.CAMERA, activity.granted);
    }

    @Test
    public void backFinishesWhenNoExitActionIsShown()
    {
        // A fresh screen is not finishing until back is pressed, and pressing back finishes it.
        MainActivity activity = startScreen();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
