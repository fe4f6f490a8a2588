package ca.milario.SynergisticImageExplorer;

import android.app.WallpaperManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * Live wallpaper whose engines draw with WallpaperRenderer and move to the next image on a tap.
 */
public class WallpaperService extends GLWallpaperService {
	
	// match the method signature from android.service.wallpaper.WallpaperService
	public android.service.wallpaper.WallpaperService.Engine onCreateEngine() {
		return new MyEngine(this);
	}

	// only logs - taps are handled by onCommand in the engine
	public void onTouchEvent(MotionEvent event)
	{
		Log.d("WallpaperService", "got touch event");
	}
	
	/**
	 * Just a normal engine except that we now have the ability to specify the renderer.
	 */
	class MyEngine extends GLEngine
	{
	    WallpaperRenderer renderer = null;

		public MyEngine(Context context)
		{
			super();
			
			// Each engine builds its own renderer, so each has its own position, scale and
			// textures.
			renderer = new WallpaperRenderer(context);
	        //set our renderer to be the main renderer with the current activity context
			setRenderer(renderer); 
			// Position and scale advance once per drawn frame, so animation speed depends on frame
			// rate.
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}

		@Override
		public void onDestroy()
		{			
			super.onDestroy();
			
		    if (renderer != null) {
		            renderer.release();
		    }

		    // After this, a tap only logs that the renderer is not set.
		    renderer = null;
		}

		
		@Override
		/**
		 * Various event callbacks are associated with the View as you would expect here
		 */
		public Bundle onCommand(final String action, final int x, final int y, final int z,
			final Bundle extras, final boolean resultRequested) 
		{
			Log.d("WallpaperService", "got command " + action 
						+ " x=" + String.valueOf(x) + ", y=" + String.valueOf(y));
			// Only taps change the image. Other commands are only logged, and no result Bundle is
			// returned.
			if (action.equals(WallpaperManager.COMMAND_TAP))
			{
				
				if (null != renderer)
				{
					renderer.nextImage();
				} 
				else
				{
					Log.d("ImageExplorer", "renderer not set");
				}
			}
			return null;
		}
	}
}
