package ca.milario.SynergisticImageExplorer;

import android.app.WallpaperManager;
import android.service.wallpaper.WallpaperService.Engine;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: runs the app as Android would, with Robolectric as the host. The
 * wallpaper service comes from the manifest, its engine gets a 480x800 surface and draws for five
 * seconds, a tap moves to the next image, then the settings screen opens. Its name keeps it out
 * of the test run; start it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// Sends the app's log to the console.
		ShadowLog.stream = System.out;
		Engine engine = WallpaperServiceTest.startEngine();
		engine.onVisibilityChanged(true);
		// Advances the main looper five seconds, running every 16 ms frame the engine posts in
		// that time.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

		// Taps the centre of the 480x800 surface.
		engine.onCommand(WallpaperManager.COMMAND_TAP, 240, 400, 0, null, false);
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		// The next frame loads the image the tap chose.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		PromotionActivity settings = Robolectric.buildActivity(PromotionActivity.class).setup().get();
		System.out.println("Settings activity opened with " + settings.getListView().getCount()
				+ " preferences");
	}
}
