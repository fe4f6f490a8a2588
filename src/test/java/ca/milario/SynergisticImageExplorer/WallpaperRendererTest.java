/*
 * Drives WallpaperRenderer directly on a RecordingGL, with a context whose resources note each raw
 * resource id opened and can run a hook in the middle of a load. Frames are drawn by calling
 * onDrawFrame by hand. Results are read from recorded GL arguments, the renderer's position and
 * direction fields, and a private bitmap field.
 */
package ca.milario.SynergisticImageExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The renderer's rules, driven directly on the tests' GL device. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRendererTest {
	private final RecordingGL gl = new RecordingGL();
	private int opened;
	/**
	 * Runs inside openRawResource, so it sees the renderer in the middle of a load; reassign it to
	 * inject work there.
	 */
	private Runnable whileLoading = () -> {};
	private WallpaperRenderer renderer;

	@Before
	public void createRenderer() {
		Context app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		Resources recording = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				opened = id;
				whileLoading.run();
				return super.openRawResource(id);
			}
		};
		// Wrapping the application context lets the renderer get the recording resources while
		// everything else stays real.
		renderer = new WallpaperRenderer(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return recording;
			}
		});
	}

	/** Draws one frame that steps from (x, y) towards the origin and tells which axes turned back. */
	private String turnsFrom(float x, float y) {
		renderer.pos1.set(x, y);
		renderer.dir1 = new DirectionF(-0.005f, -0.005f);
		renderer.onDrawFrame(gl.gl);
		return (renderer.dir1.dx > 0 ? "x" : "") + (renderer.dir1.dy > 0 ? "y" : "");
	}

	private void assertImage(String image, int drawable, float xBound, float yBound) {
		renderer.setImage(gl.gl, image);
		assertEquals(image, drawable, opened);
		// From 0.01 inside the lower bounds a step of 0.005 stays inside, so nothing turns; from
		// the bounds themselves both axes turn.
		assertEquals(image, "", turnsFrom(-xBound + 0.01f, -yBound + 0.01f));
		assertEquals(image, "xy", turnsFrom(-xBound, -yBound));
	}

	@Test
	public void setImageLoadsTheDrawableAndSetsBoundsByPrefix() {
		renderer.onDrawFrame(gl.gl); // the first frame loads the stored selection
		assertImage("l:eyes", R.drawable.eyes, 6.25f, 3.75f);
		assertImage("p:tulip_child", R.drawable.tulip_child, 3f, 6.25f);
		assertImage("s:bodyscape6_square", R.drawable.bodyscape6_square, 6f, 6f);
		// An unknown name falls back to iris_3_square with the square bounds.
		assertImage("s:no_such_image", R.drawable.iris_3_square, 6f, 6f);
	}

	@Test
	public void tapWhileAnImageLoadsIsLoadedOnTheNextFrame() {
		// Fires during the first frame's load and advances the image mid-load, then clears itself
		// so the next load runs undisturbed.
		whileLoading = () -> {
			whileLoading = () -> {};
			renderer.nextImage();
		};
		renderer.onDrawFrame(gl.gl);
		renderer.onDrawFrame(gl.gl);
		// The second frame loads eyes, the image after the first one, so the change made during
		// the first load is not lost.
		assertEquals(R.drawable.eyes, opened);
	}

	@Test
	public void surfaceChangeKeepsTheAspect() {
		renderer.onSurfaceChanged(gl.gl, 480, 800);
		Object[] ortho = gl.last("glOrthof");
		// The recorded arguments follow the method name, so index 2 is right and index 4 is top:
		// the short side spans 3 and the long one 3 * 800 / 480 = 5.
		assertEquals(3f, (float) ortho[2], 1e-6f);
		assertEquals(5f, (float) ortho[4], 1e-6f);
		renderer.onSurfaceChanged(gl.gl, 800, 480);
		ortho = gl.last("glOrthof");
		assertEquals(5f, (float) ortho[2], 1e-6f);
		assertEquals(3f, (float) ortho[4], 1e-6f);
	}

	/** Draws one frame and returns the scale that it drew at. */
	private float drawScale() {
		renderer.onDrawFrame(gl.gl);
		return (float) gl.last("glScalef")[1];
	}

	@Test
	public void newZoomSpeedKeepsTheZoomDirection() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("ZoomSpeed", "Fast").commit();
		// zooms in until the scale passes 2.0, where the zoom turns back
		float scale = 0;
		// The 1000-frame cap ends the loop even if the scale never passes 2.
		for (int i = 0; i < 1000 && scale <= 2f; i++) {
			scale = drawScale();
		}
		prefs.edit().putString("ZoomSpeed", "Slow").commit();
		float before = drawScale();
		// After the switch to Slow the scale still shrinks, now by 0.0005 a frame.
		assertEquals(-0.0005f, drawScale() - before, 1e-6f);
	}

	@Test
	public void savePixelsTurnsGlRowsIntoAnUprightArgbBitmap() throws Exception {
		// GL's rows start at the bottom, and each pixel's R, G, B, A bytes read as one int 0xAABBGGRR.
		gl.pixels = new int[] { 0xff0000ff, 0xff00ff00, 0xffff0000, 0x80336699 };
		renderer.savePixels(0, 0, 2, 2, gl.gl);

		// The result is read from the private mSavedBM field by reflection, so renaming that field
		// breaks this test.
		Field saved = WallpaperRenderer.class.getDeclaredField("mSavedBM");
		saved.setAccessible(true);
		Bitmap bitmap = (Bitmap) saved.get(renderer);
		// The upright bitmap's top row is GL's row 1: the third int 0xffff0000 reads as A=ff,
		// B=ff, G=0, R=0, which is blue.
		assertEquals(Color.BLUE, bitmap.getPixel(0, 0));
		assertEquals(0x80996633, bitmap.getPixel(1, 0));
		assertEquals(Color.RED, bitmap.getPixel(0, 1));
		assertEquals(Color.GREEN, bitmap.getPixel(1, 1));

		renderer.savePixels(0, 1, 2, 1, gl.gl); // GL's row 1 alone
		bitmap = (Bitmap) saved.get(renderer);
		// Blue is the third recorded int, the first pixel of GL's row 1.
		assertEquals(Color.BLUE, bitmap.getPixel(0, 0));
	}

	@Test
	public void saveBitmapWritesNumberedPngOrReturnsNull() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		File folder = new File(Environment.getExternalStorageDirectory(), "captures");

		// The file is named from the prefix, the number and .png inside the folder under external
		// storage, and its absolute path is returned.
		String path = renderer.saveBitmap(bitmap, "captures", "shot", 3);
		assertEquals(new File(folder, "shot3.png").getAbsolutePath(), path);
		assertTrue(new File(path).length() > 0);

		// A plain file named taken sits where the folder captures/taken would go, so the save
		// cannot create that folder and returns null.
		assertTrue(new File(folder, "taken").createNewFile());
		assertNull(renderer.saveBitmap(bitmap, "captures/taken", "shot", 4));
	}
}
