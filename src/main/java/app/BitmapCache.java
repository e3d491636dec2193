/*
 * Keeps bitmaps in one process-wide in-memory LRU cache, measured in kilobytes and reached through
 * a lazily created shared instance. Size accounting, lookups and removal all go through the single
 * LruCache built in the constructor.
 */
package app;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    public static BitmapCache single = null;
    public LruCache memoryCache;
    /**
     * maxMemory is in bytes, so this is the heap limit in KB. For example, a 256 MB limit gives
     * 262144, and the cache below gets one eighth of that, 32768 KB.
     */
    public int mCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L);

    public BitmapCache(){

        if (memoryCache == null) {
            memoryCache = new LruCache<String, Bitmap>(mCacheSize / 8) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return measureBitmap(key, value);
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    onItemRemoved(evicted, key, oldValue, newValue);
                }

                public void onItemRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {

                }

                public int measureBitmap(String key, Bitmap bitmap) {
                    // Measures each entry in KB to match the budget. A 100x100 ARGB_8888 bitmap
                    // has 400 row bytes, so 400*100/1024 = 39.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }

    }

    /**
     * 获取BitmapCache类的单例对象
     */
    public static BitmapCache getInstance() {
        if (single == null) {
            single = new BitmapCache();
        }
        return single;
    }

    /**
     * Adds only when the key is absent, so a bitmap already stored under the same key is kept
     * rather than replaced.
     */
    public synchronized void putBitmap(String key, Bitmap bitmap) {
        if(memoryCache.get(key)==null) {
            if (key != null && bitmap != null) {
                memoryCache.put(key, bitmap);
            }
        }
    }

    public void clear(){
        if (memoryCache!=null){
            if (memoryCache.size()>0){
                memoryCache.evictAll();
            }
        }
    }

    public Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        synchronized (this) {
            bitmap = (Bitmap) memoryCache.get(key);
        }
        if (key != null)
            return bitmap;
        return null;
    }

    public synchronized void removeBitmap(String key) {
        if (key != null) {
            if (memoryCache != null) {
                Bitmap bitmap = (Bitmap) memoryCache.remove(key);
                if (bitmap != null) {
                    // The removed bitmap is recycled, so any caller still holding it must not draw
                    // it afterwards. By contrast, clear() evicts entries without recycling them.
                    bitmap.recycle();
                }
            }
        }
    }
}
