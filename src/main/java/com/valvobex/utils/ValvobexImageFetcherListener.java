package com.valvobex.utils;

import android.graphics.Bitmap;

/** Told, on the main thread, what a {@link ValvobexImageFetcher} got (null when it failed). */
public interface ValvobexImageFetcherListener {
	void onImageFetched(ValvobexImageFetcher fetcher, Bitmap image);
}
