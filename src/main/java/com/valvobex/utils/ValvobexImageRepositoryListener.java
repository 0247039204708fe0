package com.valvobex.utils;

/** Told, on the main thread, that an image of a {@link ValvobexImageRepository} has arrived. */
public interface ValvobexImageRepositoryListener {
	void onImageFetched();
}
