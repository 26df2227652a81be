package melnobex.spider.wallpapers;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class Gallery70971$1 implements DialogInterface.OnClickListener
{
    final Gallery70971 gallery;

    Gallery70971$1(final Gallery70971 gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // -1 is BUTTON_POSITIVE. Any other button closes the dialog without requesting.
        if (which != -1) {
            return;
        }
        // Reuses pendingRequestCode so the result reaches case 2 in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this.gallery, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, this.gallery.pendingRequestCode);
    }
}
