package com.Telmelio.Board.Photo.Collage.Maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.artstudio.greeting.creator.R;
import com.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    @Test
    public void launcherShowsStartScreenAndHidesLoadingWhenCmsFails()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.titleI).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.galeryI).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingContainerR).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void settingsFileReachesAppConfig()
    {
        Robolectric.buildActivity(MainActivity.class).setup();

        AppConfig config = AppConfig.getInstance();
        assertEquals("NO", config.getValue("embededPictures"));
        assertEquals("YES", config.getValue("systemShare"));
        assertEquals("YES", config.getValue("enableNativeInFooterOnEditor"));
        assertEquals("FFFFFF", config.getValue("nativeAdsTextColorInEditor"));
        assertEquals("212121", config.getValue("nativeAdsTextColorInGallery"));
        assertNull(config.getValue("missing"));
        assertFalse(AppConfig.embeddedPictures);
    }
}
