/*
 * Stand-in for the CMS library's item of a native ad list (see CmsManager and NativeAd).
 */
package com.kovacnicaCmsLibrary.data.ads;

import com.kovacnicaCmsLibrary.data.nativeads.NativeAd;

public class NativeAdItem extends NativeAd
{
    public NativeAdItem(String title, String callToAction, String imageUrl)
    {
        super(title, callToAction, imageUrl);
    }
}
