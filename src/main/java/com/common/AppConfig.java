/*
 * Holds one shared set of text settings and a list of embedded drawable names. getInstance lazily
 * creates the single instance that every caller shares. ConfigReader fills it through load, after
 * which isLoaded is true and getValue answers from the map. loadImagesWithPrefix works apart from
 * the settings: it scans the generated drawable class by reflection.
 */
package com.common;

import android.content.Context;

import com.artstudio.greeting.creator.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings, read once from the local settings file, and the names of the embedded
 * pictures.
 */
public class AppConfig
{
    /** True when the pictures come from the app's own drawables instead of the device. */
    public static boolean embeddedPictures;

    private static AppConfig instance;

    /** Names of the drawables found by loadImagesWithPrefix, in the order they were found. */
    public ArrayList<String> customImageNames = new ArrayList<String>();

    private final Map<String, String> values = new HashMap<String, String>();
    private boolean loaded;

    protected AppConfig()
    {
    }

    public static AppConfig getInstance()
    {
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /** The setting's value, or null when it is not set. */
    public String getValue(String key)
    {
        return values.get(key);
    }

    /** Takes all the settings read and marks the settings as loaded. */
    public void load(Map<?, ?> settings)
    {
        // Keys and values become strings through String.valueOf. A key already present is
        // overwritten and nothing earlier is cleared, so repeated loads merge.
        for (Map.Entry<?, ?> entry : settings.entrySet())
            values.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        loaded = true;
    }

    /**
     * Finds the app's drawables whose names start with prefix: their names replace
     * customImageNames and their ids are added to ids.
     */
    public void loadImagesWithPrefix(String prefix, Context context, ArrayList<Integer> ids)
    {
        // Only the names are cleared while ids is appended to, so names and ids line up by index
        // only when the caller passes an empty list.
        customImageNames.clear();
        // Fields come in the order reflection returns them, and that sets the order of both lists.
        for (Field field : R.drawable.class.getFields())
        {
            if (field.getName().startsWith(prefix))
            {
                customImageNames.add(field.getName());
                ids.add(context.getResources().getIdentifier(field.getName(), "drawable", context.getPackageName()));
            }
        }
    }
}
