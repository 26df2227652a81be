package melnobex.spider.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Receives a picture that ImageCache decoded in the background, on the main thread.
 */
public class ImageLoadCallback {
    private final ImageView imageView;
    private final String path;

    public ImageLoadCallback(final ImageView imageView, final String path) {
        this.imageView = imageView;
        this.path = path;
    }

    /**
     * Sets the picture only while the view's tag still holds its path: a view that was bound to
     * another path since keeps the later picture.
     */
    public void imageLoaded(final BitmapDrawable drawable) {
        if (drawable != null && this.path.equals(this.imageView.getTag())) {
            this.imageView.setImageDrawable(drawable);
            this.imageView.setTag(null);
        }
    }
}
