package melnobex.spider.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * The wallpaper route for Android versions older than the "set as" chooser (API 9): the
 * platform's wallpaper picker.
 */
public final class WallpaperFallback {
    public static boolean isChooserSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isAvailable() {
        return !isChooserSupported();
    }

    public static void open(final Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
