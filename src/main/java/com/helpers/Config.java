package com.helpers;

import com.common.AppConfig;

/**
 * The app's settings (AppConfig) as the editor reads them, with the editor's own switch.
 */
public class Config extends AppConfig
{
    /** Whether pictures may be removed from the collage. */
    public static boolean removeEnabled = true;
}
