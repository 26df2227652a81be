/*
 * Reads the theme's colorPrimary, which AndromoActivity uses for the status bar color.
 */
package melnobex.spider.wallpapers;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeHelper {
    /**
     * The primary color of the context's theme.
     */
    public static int getThemeColor(final Context context) {
        final TypedValue value = new TypedValue();
        // Passing true resolves a color reference, so data holds the color value itself.
        context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
