/*
 * Keeps at most maxSize thumbnails keyed by path, evicting the least recently cached or retrieved
 * key first.
 */
package com.mirazo.widget.gallery;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ThumbCache {

	int maxSize;
	Map<String, Bitmap> pool = new ConcurrentHashMap<String, Bitmap>();
	Queue<String> queue = new ConcurrentLinkedQueue<String>();

	public ThumbCache(int maxSize) {
		this.maxSize = maxSize;
	}

	public synchronized Bitmap retrieve(String key) {
		// A hit moves the key to the queue's tail, so it is evicted last.
		if (queue.contains(key)) {
			queue.remove(key);
			queue.add(key);
		}
		return pool.get(key);
	}

	public synchronized void cache(String key, Bitmap value) {
		if (!pool.containsKey(key)) {
			// Only a new key evicts: with maxSize 10, the eleventh distinct key drops the queue
			// head. A known key keeps its place.
			while (pool.size() >= maxSize) {
				String oldestKey = queue.poll();
				if (oldestKey != null) {
					pool.remove(oldestKey);
				}
			}
			queue.add(key);
			pool.put(key, value);
		} else {
			pool.put(key, value);
		}
	}
}
