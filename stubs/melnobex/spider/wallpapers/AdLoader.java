/*
 * Stand-in for the ad service, which is not rebuilt here: it loads no ad and leaves the ad area
 * empty.
 */
package melnobex.spider.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {
    public static void loadAd(final Activity activity, final LinearLayout adLayout) {
    }
}
