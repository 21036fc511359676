package com.drametro.parentImg.cache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps kept in memory by key; the least recently used ones are dropped once the total passes
 * an eighth of the heap.
 */
public class MemoryCache {

	private final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private long size = 0;
	/**
	 * For example, a 256 MB heap limit gives 32 MB.
	 */
	private final long limit = Runtime.getRuntime().maxMemory() / 8;

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// The wrapper is its own lock, so this update and the iteration exclude concurrent get()
		// calls; size changes only here.
		synchronized (cache) {
			Bitmap old = cache.put(key, bitmap);
			if (old != null) {
				// Replacing a key must take the old bitmap's bytes out of the total.
				size -= sizeOf(old);
			}
			size += sizeOf(bitmap);
			Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
			// The newest entry is last and is never evicted, even if it alone passes the limit.
			while (size > limit && cache.size() > 1 && iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				size -= sizeOf(entry.getValue());
				iter.remove();
			}
		}
	}

	private long sizeOf(Bitmap bitmap) {
		// A 1000 × 750 ARGB_8888 bitmap counts 4000 × 750 = 3,000,000 bytes.
		return (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
