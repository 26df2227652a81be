package melnobex.spider.wallpapers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes asset pictures on a background thread and keeps the latest ones in memory.
 */
public final class ImageCache {
    private static ImageCache instance;
    private final Resources resources;
    private final LruCache<String, BitmapDrawable> cache = new LruCache<>(64);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache(final Context context) {
        this.resources = context.getApplicationContext().getResources();
    }

    public static synchronized ImageCache getInstance(final Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * Returns the cached picture of the asset at once. Otherwise returns null, decodes it off the
     * main thread and hands it to the callback on the main thread.
     */
    public BitmapDrawable loadDrawable(final String path, final ImageLoadCallback callback) {
        final BitmapDrawable cached = this.cache.get(path);
        if (cached != null) {
            return cached;
        }
        this.executor.execute(() -> {
            BitmapDrawable drawable = null;
            try (InputStream stream = this.resources.getAssets().open(path)) {
                drawable = new BitmapDrawable(this.resources, BitmapFactory.decodeStream(stream));
                this.cache.put(path, drawable);
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            final BitmapDrawable loaded = drawable;
            this.mainHandler.post(() -> callback.imageLoaded(loaded));
        });
        return null;
    }
}
