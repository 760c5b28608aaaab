/*
 * Stand-in for the CMS library (ads, cross-promotion, remote actions), a service that is not
 * rebuilt here. With no server it answers plainly: on each resume the CMS has failed and the
 * banner has failed; no action or ad is ever shown (show* return false) and there is no banner
 * view. Native ads exist only when a test's own call to setNativeAds supplies them; they are then
 * reported with onNativeAdsLoaded on the next resume.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.data.ads.NativeAdItem;
import com.kovacnicaCmsLibrary.data.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CmsManager
{
    /** Callbacks of the CMS to the screen that resumed it. */
    public interface CmsListener
    {
        void onCmsInitialized();
        void onCmsLoaded(String screenName);
        void onCmsFailed(String screenName);
        void onActionLoaded(String screenName);
        void onActionLoadFailed(String screenName);
        void onActionShown(String screenName);
        void onActionNotShown(String screenName);
        void onActionClosed(String screenName);
        void onExitAction(String exitMessage);
        void onBannerLoaded(String screenName);
        void onBannerFailed(String screenName);
        void onNativeAdsLoaded(String screenName);
    }

    static boolean cmsFromServer;
    static boolean crossPromotion;
    private static final Map<String, ArrayList<NativeAdItem>> nativeAds = new HashMap<String, ArrayList<NativeAdItem>>();

    public static void init(boolean fromServer, boolean withCrossPromotion)
    {
        cmsFromServer = fromServer;
        crossPromotion = withCrossPromotion;
    }

    /** A test's own call: the native ads of a placement (null removes them). */
    public static void setNativeAds(String placement, ArrayList<NativeAdItem> ads)
    {
        if (ads == null)
            nativeAds.remove(placement);
        else
            nativeAds.put(placement, ads);
    }

    /** Reports, after the resume, what a CMS without a server has: failure, and supplied ads. */
    public static void onResume(final Activity activity, final CmsListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity.isFinishing())
                    return;
                String screenName = activity.getClass().getSimpleName();
                listener.onCmsFailed(screenName);
                listener.onBannerFailed(screenName);
                for (String placement : new ArrayList<String>(nativeAds.keySet()))
                    listener.onNativeAdsLoaded(placement);
            }
        });
    }

    public static void onPause(Activity activity)
    {
    }

    /** No action can be loaded without a server. */
    public static void loadAction(Activity activity, String actionName)
    {
    }

    public static boolean showAction(Activity activity, String actionName)
    {
        return false;
    }

    public static boolean showAd(Activity activity, String provider)
    {
        return false;
    }

    public static ViewGroup getBannerView(Activity activity, String placement)
    {
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends NativeAd> ArrayList<T> getNativeAds(Activity activity, String placement)
    {
        ArrayList<NativeAdItem> ads = nativeAds.get(placement);
        return ads == null ? null : (ArrayList<T>) new ArrayList<NativeAd>(ads);
    }
}
