/*
 * Test host fix: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * method signatures, and SDK 35's android-all lacks it, so WallpaperManager cannot load without
 * it. Only the name is needed; nothing uses it on SDK 35.
 */
package android.app.wallpaper;

/**
 * Declares no fields, methods or constructors of its own, so the class can only be loaded and
 * named.
 */
public final class WallpaperDescription
{
}
