/*
 * Replacement for a shrunk support-library name that no registry serves: it hands on to the real
 * ContextCompat.
 */
package android.support.v4.content;

import android.content.Context;

public final class a_2 {
    public static int checkSelfPermission(final Context context, final String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
