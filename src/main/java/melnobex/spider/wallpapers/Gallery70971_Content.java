/*
 * Shows one full-size photo. onCreate reads the index from the intent and builds the asset path
 * from the photo file list. It then fills the image view from ImageCache: at once on a cache hit,
 * or later through ImageLoadCallback. As a detail screen, its Up button closes it.
 */
package melnobex.spider.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the full photo at the index that the gallery hands on in "index_position".
 */
public class Gallery70971_Content extends AndromoActivity {

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // A missing extra gives 0, the first photo. An index outside the photo file array makes
        // the lookup throw.
        final int index = this.getIntent().getIntExtra("index_position", 0);
        final String path = "Gallery70971/gallery_518762_182190_70971/" + this.getResources().getStringArray(melnobex.spider.wallpapers.R.array.Gallery70971_photo_files)[index];
        final ImageView photo = this.findViewById(melnobex.spider.wallpapers.R.id.photo);
        // The tag is set before loading because ImageLoadCallback matches it against its own path.
        photo.setTag(path);
        final BitmapDrawable drawable = ImageCache.getInstance(this).loadDrawable(path, new ImageLoadCallback(photo, path));
        // A cache hit returns here and queues no callback, so this code sets the picture and
        // clears the tag itself.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(melnobex.spider.wallpapers.R.string.Gallery70971_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(melnobex.spider.wallpapers.R.array.activity_000_classes);
    }

    /**
     * True makes Up call finish instead of starting the first class of the parent array.
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // True makes AndromoActivity show the Up arrow in the action bar.
        return true;
    }

    @Override
    protected void setContentView() {
        this.setContentView(melnobex.spider.wallpapers.R.layout.photo_content);
    }
}
