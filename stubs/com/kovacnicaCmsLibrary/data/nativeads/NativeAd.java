/*
 * Stand-in for the CMS library's native ad (see CmsManager): the ad's texts and image address;
 * it has no view of its own to add, and a click on the registered view opens nothing.
 */
package com.kovacnicaCmsLibrary.data.nativeads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class NativeAd
{
    private final String title;
    private final String callToAction;
    private final String imageUrl;

    public NativeAd(String title, String callToAction, String imageUrl)
    {
        this.title = title;
        this.callToAction = callToAction;
        this.imageUrl = imageUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public String getCallToAction()
    {
        return callToAction;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void registerView(Activity activity, View view)
    {
    }

    public View getMustView(Context context)
    {
        return null;
    }
}
