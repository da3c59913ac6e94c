/*
 * An LruCache of bitmaps keyed by string, where each entry is weighed by Bitmap.getByteCount. The
 * constructor's size is therefore a byte budget, and the least recently used bitmaps are evicted
 * once the total goes over it.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;
import kotlin.jvm.internal.Intrinsics;

public final class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache(int i) {
        super(i);
    }

    @Override // android.util.LruCache
    public final int sizeOf(String str, Bitmap bitmap) {
        Bitmap bitmap2 = bitmap;
        Intrinsics.checkNotNullParameter(str, "key");
        Intrinsics.checkNotNullParameter(bitmap2, "value");
        return bitmap2.getByteCount();
    }
}
