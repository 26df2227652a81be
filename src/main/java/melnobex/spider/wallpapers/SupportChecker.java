package melnobex.spider.wallpapers;

import android.os.Build;

public final class SupportChecker {
    /**
     * True before API 5, which brought WallpaperManager.
     */
    public static boolean isWallpaperUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
