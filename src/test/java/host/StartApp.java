/*
 * Runs under Robolectric with native graphics and a fixed w360dp-h640dp-xhdpi screen, so the drawn
 * bitmap has that configuration's pixel size. The test starts NightlifeServer and ValvobexServer
 * before building the activity, reads the launcher from the package manager, builds it through
 * setup, runs the main looper's pending work and draws the decor view into an ARGB bitmap.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts the stubs/ servers, then creates and resumes the manifest's launcher
 * activity and saves a PNG of its screen as target/screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		stubs.nightlife.NightlifeServer.start();
		stubs.valvobex.ValvobexServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class name comes from the launch intent's component, so the test follows whichever
		// activity the manifest marks as launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Running posted work first lets layout and posted callbacks finish before drawing;
		// drawing earlier could capture an unfinished screen.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a view with zero width or height would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + "; screen saved to " + png.getAbsolutePath());
	}
}
