/*
 * Starts a screen by passing the intent, unchanged, to the activity's startActivity.
 */
package melnobex.spider.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class Navigator {
    public static void navigate(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
    }
}
