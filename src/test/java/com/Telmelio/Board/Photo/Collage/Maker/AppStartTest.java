/*
 * Checks how the app starts under Robolectric. launch() reads the launcher intent that the package
 * manager builds from the manifest, loads that activity class by name and runs only onCreate. This
 * lets the first test see the screen before the rest of the lifecycle, then drive start, resume,
 * visibility and window focus and drain the main looper before it checks the title's size and
 * which views are shown. The second test sets MainActivity up fully and reads back the screen
 * width and the settings that AppConfig holds.
 */
package com.Telmelio.Board.Photo.Collage.Maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;


import com.artstudio.greeting.creator.R;
import com.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    /** Starts the app as the launcher does: the manifest's launcher activity. */
    static ActivityController<? extends Activity> launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next line would then fail.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the launcher class is not an Activity, so a wrong manifest entry
        // fails here rather than in Robolectric.
        Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // Only create() runs here; each test drives the later lifecycle steps itself.
        return Robolectric.buildActivity(activityClass, launcher).create();
    }

    @Test
    public void launcherShowsStartScreenAndHidesLoadingWhenCmsFails() throws Exception
    {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        assertTrue(activity instanceof MainActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingContainerR).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.titleI).getVisibility());
        controller.start().resume().visible();
        activity.onWindowFocusChanged(true);
        // Layout and visibility are checked only after focus is given and queued main-thread work
        // has run.
        ShadowLooper.idleMainLooper();

        View title = activity.findViewById(R.id.titleI);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, title.getLayoutParams().width);
        // The title keeps a 720 by 920 ratio at full width; at a width of 480 this is 480 / 720 *
        // 920 = 613.33, which the cast cuts to 613.
        assertEquals((int) (width / 720f * 920f), title.getLayoutParams().height);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.galeryI).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingContainerR).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void settingsFileReachesAppConfig()
    {
        Robolectric.buildActivity(MainActivity.class).setup();
        // screenWidth is compared after an int cast, so any fraction in it is dropped.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, (int) UIApplication.screenWidth);

        AppConfig config = AppConfig.getInstance();
        assertEquals("NO", config.getValue("embededPictures"));
        assertEquals("YES", config.getValue("systemShare"));
        assertEquals("YES", config.getValue("enableNativeInFooterOnEditor"));
        assertEquals("FFFFFF", config.getValue("nativeAdsTextColorInEditor"));
        assertEquals("212121", config.getValue("nativeAdsTextColorInGallery"));
        // A key that the settings lack yields null, not an empty string.
        assertNull(config.getValue("missing"));
        // The static flag agrees with the NO value read through getValue above.
        assertFalse(AppConfig.embeddedPictures);
    }
}
