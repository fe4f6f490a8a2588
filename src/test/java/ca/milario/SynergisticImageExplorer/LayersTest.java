/*
 * Checks that ReleaseTexture deletes the same texture names that loadGLTexture generated, reading
 * them back from the recorded GL calls.
 */
package ca.milario.SynergisticImageExplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayersTest {

	@Test
	public void releaseTextureDeletesTheNamesThatLoadingMade() {
		RecordingGL gl = new RecordingGL();
		Layers layers = new Layers();
		int[] images = { R.drawable.eyes, R.drawable.tulip_child };
		layers.loadGLTexture(gl.gl, RuntimeEnvironment.getApplication(), images);
		layers.ReleaseTexture(gl.gl, RuntimeEnvironment.getApplication(), images);

		// RecordingGL names textures 1, 2, ... and each recorded call holds the method name first,
		// so index 1 is the count and index 2 the name array.
		Object[] deleted = gl.last("glDeleteTextures");
		assertEquals(2, deleted[1]);
		assertArrayEquals(new int[] { 1, 2 }, (int[]) deleted[2]);
	}
}
