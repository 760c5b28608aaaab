/*
 * Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads), which is not rebuilt here:
 * it only remembers the test devices that the app registers.
 */
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings
{
    private static final List<String> testDevices = new ArrayList<String>();

    public static void addTestDevice(String deviceIdHash)
    {
        if (!testDevices.contains(deviceIdHash))
            testDevices.add(deviceIdHash);
    }
}
