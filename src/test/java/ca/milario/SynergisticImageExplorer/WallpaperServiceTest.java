/*
 * Runs the wallpaper through its service and GLEngine on Robolectric's main looper. Idling the
 * looper draws a frame at once after the surface change and then one every 16 ms. startEngine is
 * shared with the other test classes, and results are read from the ImageExplorer log, the stored
 * ImageSelection preference and the latest toasts.
 */
package ca.milario.SynergisticImageExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The wallpaper as the host runs it: service, engine, surface, and frames from the GLEngine. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {

	/** Creates the service and its engine as Android does and gives the engine a 480x800 surface. */
	static WallpaperService.MyEngine startEngine() {
		WallpaperService service = Robolectric.setupService(WallpaperService.class);
		WallpaperService.MyEngine engine = (WallpaperService.MyEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The order matters: onSurfaceCreated sets up the renderer, and onSurfaceChanged passes
		// the size and posts the first frame.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		return engine;
	}

	private static void runFrames(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private static boolean logged(String message) {
		return ShadowLog.getLogsForTag("ImageExplorer").stream().anyMatch(log -> log.msg.equals(message));
	}

	private static String selection() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		return prefs.getString("ImageSelection", null);
	}

	private static void tap(WallpaperService.MyEngine engine) {
		engine.onCommand(WallpaperManager.COMMAND_TAP, 100, 200, 0, null, false);
	}

	@Test
	public void drawsTheFirstImageAndDriftsEachFrame() {
		WallpaperService.MyEngine engine = startEngine();
		runFrames(160);

		assertTrue(logged("Image = bodyscape6_square"));
		assertTrue(logged("square image!"));
		DirectionF dir = engine.renderer.dir1;
		float frames = engine.renderer.pos1.x / dir.dx;
		// 160 ms gives frames at 0, 16, ..., 160 ms, which is 11; starting from x = 0 with no
		// bounce, x is 11 steps of dx.
		assertEquals(11, frames, 0.01);
		assertEquals(frames * dir.dy, engine.renderer.pos1.y, 1e-5);
	}

	@Test
	public void tapStoresTheNextImageToastsAndLoadsIt() {
		WallpaperService.MyEngine engine = startEngine();
		runFrames(100);
		tap(engine);

		// The tap stores the next selection at once; the image itself loads on the next frame, 16
		// ms later.
		assertEquals("l:eyes", selection());
		assertEquals("Changing Wallpaper to Eyes", ShadowToast.getTextOfLatestToast());
		runFrames(16);
		assertTrue(logged("Image = eyes"));
	}

	@Test
	public void tapWrapsAroundAndChangesNothingWhenOffOrAfterDestroy() {
		WallpaperService.MyEngine engine = startEngine();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("ImageSelection", "s:iris_3_square").commit();
		tap(engine);
		// iris_3_square is followed by bodyscape6_square, so the sequence wraps around.
		assertEquals("s:bodyscape6_square", selection());

		engine.onCommand(WallpaperManager.COMMAND_DROP, 0, 0, 0, null, false);
		prefs.edit().putBoolean("ChangeWallpaperOnTap", false).commit();
		// Neither the drop command nor a tap with ChangeWallpaperOnTap off changes the selection.
		tap(engine);
		assertEquals("s:bodyscape6_square", selection());

		prefs.edit().putBoolean("ChangeWallpaperOnTap", true).commit();
		engine.onDestroy();
		tap(engine);
		assertEquals("s:bodyscape6_square", selection());
		// Only the first tap showed a toast, so the destroyed engine ignored the last tap.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
