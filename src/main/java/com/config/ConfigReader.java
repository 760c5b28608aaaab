/*
 * Parses the bundled properties file and hands every entry to the shared AppConfig, which then
 * marks itself loaded.
 */
package com.config;

import android.content.Context;

import com.artstudio.greeting.creator.R;
import com.common.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings file shipped with the app (res/raw/config.properties, key=value lines) into
 * AppConfig.
 */
public class ConfigReader
{
    private final Context context;

    public ConfigReader(Context context)
    {
        this.context = context;
    }

    public void read() throws IOException
    {
        Properties settings = new Properties();
        InputStream in = context.getResources().openRawResource(R.raw.config);
        try
        {
            settings.load(in);
        }
        finally
        {
            // Closing in finally releases the resource even when parsing fails; the IOException
            // still propagates and this call then loads nothing.
            in.close();
        }
        AppConfig.getInstance().load(settings);
    }
}
