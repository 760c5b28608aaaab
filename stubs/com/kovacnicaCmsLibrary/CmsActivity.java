/*
 * Stand-in for the CMS library's base activity (see CmsManager): it hands its resume and pause to
 * CmsManager, hands loaded native ads to loadNativeAd, and leaves every other callback empty.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CmsActivity extends Activity implements CmsManager.CmsListener
{
    @Override
    protected void onResume()
    {
        super.onResume();
        CmsManager.onResume(this, this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        CmsManager.onPause(this);
    }

    @Override
    public void onNativeAdsLoaded(String screenName)
    {
        loadNativeAd(screenName);
    }

    public void loadNativeAd(String type)
    {
    }

    public void onAdDismissed(String provider)
    {
    }

    @Override
    public void onCmsInitialized()
    {
    }

    @Override
    public void onCmsLoaded(String screenName)
    {
    }

    @Override
    public void onCmsFailed(String screenName)
    {
    }

    @Override
    public void onActionLoaded(String screenName)
    {
    }

    @Override
    public void onActionLoadFailed(String screenName)
    {
    }

    @Override
    public void onActionShown(String screenName)
    {
    }

    @Override
    public void onActionNotShown(String screenName)
    {
    }

    @Override
    public void onActionClosed(String screenName)
    {
    }

    @Override
    public void onExitAction(String exitMessage)
    {
    }

    @Override
    public void onBannerLoaded(String screenName)
    {
    }

    @Override
    public void onBannerFailed(String screenName)
    {
    }
}
