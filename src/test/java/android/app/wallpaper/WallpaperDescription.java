/*
 * Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in its methods, so WallpaperManager
 * can't load on SDK 35 without it. Only its name is needed.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
