/*
 * Volley image request that shares one static LruCache of bitmaps, keyed by URL, across all
 * instances. When cacheImage is set, the listener wrapper stores each downloaded bitmap. add then
 * serves a cached bitmap at once and queues the request only on a cache miss. Every instance sends
 * the SessionManager headers and uses a 60 s timeout with no retries.
 */
package com.ixmelor.app.im.whatsup.network.requests;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.ixmelor.app.im.whatsup.network.SessionManager;

import java.util.Map;

public class ImageRequest extends com.android.volley.toolbox.ImageRequest {

    /* Constants */
    public static final int DEFAULT_MAX_WIDTH = 480;
    public static final int DEFAULT_MAX_HEIGHT = 480;
    public static final ImageView.ScaleType DEFAULT_SCALE = ImageView.ScaleType.CENTER_INSIDE;
    private static final int DEFAULT_TIMEOUT = 60 * 1000;
    /* static members */
    private static LruCache<String, Bitmap> lruImages = new LruCache<String, Bitmap>(
            (int) Runtime.getRuntime().maxMemory() / 6) {
        // Cache size is measured in bytes
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // The cache is sized in bytes, so its limit is a sixth of the maximum heap; for
            // example, with a 192 MB heap it holds about 32 MB of bitmaps before it evicts the
            // least recently used ones.
            return bitmap.getByteCount();
        }
    };

    public ImageRequest(final String url, final Response.Listener<Bitmap> listener,
                        int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig,
                        Response.ErrorListener errorListener, final boolean cacheImage) {
        // Wraps the caller's listener so that caching happens before delivery; a null caller
        // listener still gets the image cached.
        super(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (cacheImage) {
                    // The key is the request URL, so removeCacheImage must be given the exact same
                    // URL string.
                    lruImages.put(url, bitmap);
                }
                if (listener != null) {
                    listener.onResponse(bitmap);
                }
            }
        }, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        // A 60 000 ms timeout with 0 retries and a backoff of 1.0 means one attempt only.
        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT,
                0,
                1.0f
        ));
    }

    public ImageRequest(String url, Response.Listener<Bitmap> listener,
                        int maxWidth, int maxHeight, Bitmap.Config decodeConfig,
                        Response.ErrorListener errorListener) {
        // Images built with this constructor are never cached, since cacheImage is false.
        this(url, listener, maxWidth, maxHeight, ImageRequest.DEFAULT_SCALE,
                decodeConfig, errorListener, false);
    }

    public ImageRequest(String url, Response.Listener<Bitmap> listener,
                        Response.ErrorListener errorListener) {
        // Defaults to 480 by 480 and passes a null decode config through to Volley.
        this(url, listener, ImageRequest.DEFAULT_MAX_WIDTH,
                ImageRequest.DEFAULT_MAX_HEIGHT, null, errorListener);
    }

    /**
     * Returns the requests headers
     *
     * @return a map allowing applications to set custom HTTP headers.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return SessionManager.getHeaders();
    }

    /**
     * Removes the image from memory cache
     *
     * @param path    Remote path of the image
     */
    public void removeCacheImage(String path) {
        // The cache is static, so this and removeAllCacheImages affect every instance, not just
        // this one.
        lruImages.remove(path);
    }


    /**
     * Removes all images from memory cache
     */
    public void removeAllCacheImages() {
        lruImages.evictAll();
    }

    /**
     * Add the request to image queue
     *
     * @param activity Input activity
     */
    public void add(Activity activity) {
        // Looked up by getUrl(), the same key the listener wrapper used when it stored the bitmap.
        Bitmap bm = lruImages.get(getUrl());
        if (bm != null) {
            // A cache hit is delivered at once on the calling thread through the wrapping
            // listener, which puts the bitmap into the cache again if cacheImage is true.
            this.deliverResponse(bm);
        } else {
            RequestManager.add(this);
        }
    }
}
