/*
 * Process-wide setup that runs before any activity starts. It initialises CmsManager with flags
 * from string resources, stores screen measurements in static fields, registers ad test devices,
 * configures ImageLoader, loads the local config and sets AppConfig.embeddedPictures. The order
 * matters: initLocalData runs before embeddedPictures is read from AppConfig, and the activities
 * branch on that flag.
 */
package com.Telmelio.Board.Photo.Collage.Maker;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.artstudio.greeting.creator.R;
import com.common.AppConfig;
import com.config.ConfigReader;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.facebook.ads.AdSettings;
import com.kovacnicaCmsLibrary.CmsManager;

public class UIApplication extends Application
{
    /**
     * Static fields written by measureScreen when the application is created.
     */
    public static float density;
    public static float screenWidth, screenHeight;
    public static double diagonalInches, screenSize;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Each flag is true only when its string resource equals "YES", ignoring case.
        CmsManager.init(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));
        diagonalInches = measureScreen(getApplicationContext());
        
        // Each string is passed to AdSettings as a test device id.
        AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
        AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
        AdSettings.addTestDevice("410280d2fe58bdb324d418d17bdab050");
        AdSettings.addTestDevice("537DB7B75D936D3B9309FC171CF732C6");
        AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E");
        AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
        AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
        
        AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
        AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");
        AdSettings.addTestDevice("fbbc6bef1e400b99fdaf3d1c206f7dae");
        
        initImageLoader();
        initLocalData();

        //Remember whether the pictures are embedded in the app
        AppConfig.embeddedPictures = AppConfig.getInstance().getValue("embededPictures").equals("YES");
    }
    
    //Read the local config file unless it is already loaded.
    protected void initLocalData()
    {
        if(!AppConfig.getInstance().isLoaded())
        {
            ConfigReader reader = new ConfigReader(getApplicationContext());
            try
            {
                // Read errors are printed and swallowed, so start-up continues with whatever
                // AppConfig holds.
                reader.read();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    //Do the initial work for ImageLoader
    protected void initImageLoader()
    {
        // Images are cached in memory and scaled exactly, and RGB_565 uses 2 bytes per pixel
        // instead of 4 for ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        // With WeakMemoryCache the cached bitmaps can be reclaimed by the garbage collector.
        // denyCacheImageMultipleSizesInMemory keeps one size of each image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory().build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns the diagonal in inches from the display metrics and fills the static fields as a
     * side effect. For example, 1080 x 1920 at 480 dpi gives 2.25 and 4.0 inches per side, so
     * sqrt(5.0625 + 16) ≈ 4.59.
     */
    public static double measureScreen(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);

        //Calculate the screen size
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPixelsO = metrics.widthPixels;
        int heightPixelsO = metrics.heightPixels;
        // Computes the same diagonal again, this time from the resource metrics, and stores it in
        // screenSize.
        screenSize = Math.sqrt(widthPixelsO * widthPixelsO + heightPixelsO * heightPixelsO) / metrics.densityDpi;
        density = metrics.density;

        // The density is scaled up for larger screens: by 2 above 9 inches and by 1.5 above 6
        // inches. For example, a 10-inch screen at density 2.0 stores 4.0.
        if (screenSize > 9.0)
            density *= 2.0;
        else if (screenSize > 6.0 )
            density *= 1.5;

        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        return screenInches;
    }
}
