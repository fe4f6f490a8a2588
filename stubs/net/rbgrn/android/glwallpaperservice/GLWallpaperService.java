/*
 * Stand-in replacement for the GLWallpaperService library, which no registry serves: only the
 * members that this app calls. GLEngine drives its renderer from the engine's own surface
 * callbacks and draws a frame about every 16 ms on the engine's looper. The GL it hands over is a
 * plain stand-in for the GL device (there is no EGL here): every call does nothing; glGetError
 * answers 0 and glGetString null.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public class GLEngine extends Engine {
		private static final long FRAME_MILLIS = 16;

		private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable frame = this::drawFrame;
		private Renderer renderer;
		private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
		private boolean hasSurface;

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		public void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			hasSurface = true;
			// The EGLConfig is always null in this stub, where the library passes its chosen
			// config.
			renderer.onSurfaceCreated(gl, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			renderer.onSurfaceChanged(gl, width, height);
			handler.removeCallbacks(frame);
			handler.post(frame);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
			handler.removeCallbacks(frame);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			hasSurface = false;
			handler.removeCallbacks(frame);
			super.onDestroy();
		}

		private void drawFrame() {
			if (!hasSurface) {
				return;
			}
			renderer.onDrawFrame(gl);
			if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
				handler.postDelayed(frame, FRAME_MILLIS);
			}
		}
	}
}
