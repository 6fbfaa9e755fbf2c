/*
 * Stand-in for xUtils3's image loader (org.xutils.ImageManager; xUtils3 is not served): shows the
 * loading drawable, fetches and decodes the image on a worker thread, then shows it (with rounded
 * corners if asked) or the failure drawable.
 */
package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;

import java.util.WeakHashMap;

public class ImageManager {
    private static final ImageOptions PLAIN = new ImageOptions.Builder().build();

    private final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The latest bind of each view (main thread only); an older load that ends later is dropped. */
    private final WeakHashMap<ImageView, Object> latest = new WeakHashMap<ImageView, Object>();

    public void bind(ImageView view, String url) {
        bind(view, url, PLAIN);
    }

    public void bind(final ImageView view, final String url, final ImageOptions options) {
        final Object token = new Object();
        latest.put(view, token);
        Bitmap cached = options.isUseMemCache() && url != null ? memCache.get(url) : null;
        if (cached != null) {
            show(view, cached, options);
            return;
        }
        if (options.getLoadingDrawableId() != 0) {
            view.setImageResource(options.getLoadingDrawableId());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        x.WORKERS.execute(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] data = HttpManager.fetch(url);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    Log.w("ImageManager", "load failed: " + url + " " + e);
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    public void run() {
                        if (latest.get(view) != token) {
                            return;
                        }
                        latest.remove(view);
                        if (result == null) {
                            if (options.getFailureDrawableId() != 0) {
                                view.setImageResource(options.getFailureDrawableId());
                            }
                            return;
                        }
                        if (options.isUseMemCache()) {
                            memCache.put(url, result);
                        }
                        show(view, result, options);
                    }
                });
            }
        });
    }

    private static void show(ImageView view, Bitmap bitmap, ImageOptions options) {
        if (options.getRadius() > 0) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
            drawable.setCornerRadius(options.getRadius());
            view.setImageDrawable(drawable);
        } else {
            view.setImageBitmap(bitmap);
        }
    }
}
