/*
 * Tests ValvobexImageRepository. The first getImage for a URL returns null and starts a download.
 * The callback given to the constructor fires when the image arrives, and later calls return it.
 * The stub server counts photo downloads, and files land in the cache folder "valvobex_images",
 * where a second repository finds them without a new request.
 */
package com.valvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.valvobex.utils.ValvobexImageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.valvobex.ValvobexServer;

/** V11: user photos fetched, cached, and announced when they arrive */
@RunWith(RobolectricTestRunner.class)
public class ValvobexImageTest extends ValvobexTestSupport {

	@Test
	public void photoIsFetchedOnceThenComesFromTheCache() {
		Context context = RuntimeEnvironment.getApplication();
		String url = ValvobexServer.BASE_URL + "/photos/u-anna.png";
		final int[] arrived = { 0 };
		ValvobexImageRepository repository = new ValvobexImageRepository(context, () -> arrived[0]++);
		assertNull(repository.getImage(url));
		// A second miss while the download is still running starts no new request, since
		// photoRequests ends at 1.
		assertNull(repository.getImage(url));
		waitFor(() -> arrived[0] == 1);
		assertNotNull(repository.getImage(url));
		assertEquals(1, ValvobexServer.photoRequests());
		File[] cached = new File(context.getCacheDir(), "valvobex_images").listFiles();
		assertEquals(1, cached.length);

		// another repository (e.g. the next screen) gets it from the cache folder
		ValvobexImageRepository next = new ValvobexImageRepository(context, () -> arrived[0]++);
		// The new repository has nothing in memory, so it returns null at first and calls back
		// once the cached file is loaded. The server count stays at 1.
		assertNull(next.getImage(url));
		waitFor(() -> arrived[0] == 2);
		assertNotNull(next.getImage(url));
		assertEquals(1, ValvobexServer.photoRequests());
	}

	@Test
	public void missingPhotoIsAnnouncedWithoutImageAndNotAskedAgain() {
		final int[] arrived = { 0 };
		ValvobexImageRepository repository = new ValvobexImageRepository(RuntimeEnvironment.getApplication(), () -> arrived[0]++);
		String url = ValvobexServer.BASE_URL + "/photos/u-nobody.png";
		// For an unknown user the callback still fires once, but the image stays null. Asking
		// again causes neither a new callback nor an image.
		repository.getImage(url);
		waitFor(() -> arrived[0] == 1);
		assertNull(repository.getImage(url));
		assertEquals(1, arrived[0]);
	}
}
