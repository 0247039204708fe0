/*
 * Puts a disk cache in front of the base fetcher's download. The constructor fixes the cache file
 * path from a hash of the url. fetchImage first tries to decode that file, and only when that
 * fails does it download, decode and write the bytes back.
 */
package com.valvobex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An image fetcher that keeps what it downloads in the app's cache folder
 * (cache/valvobex_images, one file per url) and reads it from there next time.
 */
public class ValvobexCachedImageFetcher extends ValvobexImageFetcher {
	private static final String CACHE_FOLDER = "valvobex_images";
	private final File cacheFile;

	public ValvobexCachedImageFetcher(Context context, String url, ValvobexImageFetcherListener listener) {
		super(url, listener);
		cacheFile = new File(new File(context.getCacheDir(), CACHE_FOLDER), fileName(url));
	}

	@Override
	protected Bitmap fetchImage() throws IOException {
		if (cacheFile.isFile()) {
			Bitmap cached = BitmapFactory.decodeFile(cacheFile.getPath());
			// A file that no longer decodes is not deleted; it is bypassed and overwritten by the
			// next successful download.
			if (cached != null) {
				return cached;
			}
		}
		byte[] bytes = download();
		Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Only bytes that decode as an image are cached; an IOException while writing leaves
		// fetchImage, so run reports null for this fetch.
		if (image != null) {
			cacheFile.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(cacheFile);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		}
		return image;
	}

	private static String fileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
			return String.format("%040x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
