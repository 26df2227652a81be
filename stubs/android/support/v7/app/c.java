/*
 * Replacement for the shrunk support-library alert dialog (c) and its builder (c.a), which no
 * registry serves: the builder hands on to the platform's AlertDialog.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class c {
    public static final class a {
        private final AlertDialog.Builder builder;

        public a(final Context context) {
            this.builder = new AlertDialog.Builder(context);
        }

        /** The message. */
        public a b(final CharSequence message) {
            this.builder.setMessage(message);
            return this;
        }

        /** The OK button. */
        public a a(final DialogInterface.OnClickListener listener) {
            this.builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        /** The Cancel button. */
        public a b(final DialogInterface.OnClickListener listener) {
            this.builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        /** Makes the dialog. */
        public AlertDialog a() {
            return this.builder.create();
        }
    }
}
