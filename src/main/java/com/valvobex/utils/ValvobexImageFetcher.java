/*
 * Runs one fetch per thread. start() leads to run, which calls the overridable fetchImage; by
 * default that downloads and then decodes. Whatever it yields is posted to the main looper for the
 * listener, or null after any exception. Subclasses change how the image is obtained by overriding
 * fetchImage and reusing download.
 */
package com.valvobex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A thread that downloads one image and hands it to its listener on the main thread (null when
 * it could not be had).
 */
public class ValvobexImageFetcher extends Thread {
	public String url;
	private final ValvobexImageFetcherListener listener;

	public ValvobexImageFetcher(String url, ValvobexImageFetcherListener listener) {
		super("valvobex-image");
		// A daemon thread does not keep the process alive while a slow download is pending.
		setDaemon(true);
		this.url = url;
		this.listener = listener;
	}

	@Override
	public void run() {
		Bitmap image = null;
		try {
			image = fetchImage();
		} catch (Exception e) {
			ValvobexLogger.w("image " + url + " not fetched: " + e);
		}
		final Bitmap result = image;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onImageFetched(ValvobexImageFetcher.this, result);
			}
		});
	}

	/** The image, or null when the bytes are no image */
	protected Bitmap fetchImage() throws IOException {
		byte[] bytes = download();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	protected byte[] download() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Connection", "close");
			int status = connection.getResponseCode();
			// Any status other than 200 becomes an IOException, which run logs and turns into a
			// null result.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
