/*
 * Caches bitmaps by URL: getImage returns a cached image or, on a miss, starts one
 * ValvobexCachedImageFetcher per URL and returns null; onImageFetched stores the result and
 * notifies the listener so the caller can ask again.
 */
package com.valvobex.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An image repository that handles image fetching
 * 
 *
 */
public class ValvobexImageRepository implements ValvobexImageFetcherListener {
	private Context context;
	Map<String,Bitmap> images = new HashMap<String,Bitmap>();
	/**
	 * URLs whose fetch has started; entries are never removed, so each URL is fetched at most once
	 * per repository.
	 */
	Set<String> pendingImages = new HashSet<String>();
	private ValvobexImageRepositoryListener listener;
	
	public ValvobexImageRepository(Context context, ValvobexImageRepositoryListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	public Bitmap getImage(String url) {
		Bitmap retVal = null;
		if (url != null) {
			// check if we already have the image
			if (images.containsKey(url)) {
				retVal = images.get(url);
			}
			else if (!pendingImages.contains(url)) {
				pendingImages.add(url);
 
				ValvobexCachedImageFetcher imageFetcher = new ValvobexCachedImageFetcher(context, url, this);
				imageFetcher.start();
			}
		}
		
		return retVal;
	}

	@Override
	public void onImageFetched(ValvobexImageFetcher imageFetcher, Bitmap image) {
		images.put(imageFetcher.url, image);
		listener.onImageFetched();
	}
}
