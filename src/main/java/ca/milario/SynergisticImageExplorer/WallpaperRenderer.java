package ca.milario.SynergisticImageExplorer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * Draws one textured quad that drifts inside bounds and zooms between minScale and maxScale. Image
 * and speeds come from preferences.
 */
@SuppressWarnings("deprecation")
public class WallpaperRenderer 
  implements GLWallpaperService.Renderer, SharedPreferences.OnSharedPreferenceChangeListener {

	  PointF pos1 = new PointF(0,0);
	  /**
	   * Only this starting direction is kept. The pan speed preference rescales its length.
	   */
	  DirectionF dir1 = new DirectionF(-0.005f,-0.0065f);
	  private float targetWidth = 5.0f;
	  /**
	   * Square-image bounds are 5 * 1.2 = 6 units each way. setImage replaces them for each image
	   * type.
	   */
	  private float maxDisplacementX = targetWidth*1.2f; 
	  private float maxDisplacementY = targetWidth*1.2f;
	  private float z = 0.0f;

	  // see redbook (programming guide to OpenGL) or NeHe (or the OpenGL
	  // spec if you want to know more about this
	  private float[] lightAmbient = { 0.5f, 0.5f, 0.5f, 1.0f }; 
	  private float[] lightDiffuse = { 1.0f, 1.0f, 1.0f, 1.0f };	
	  private float[] lightPosition = { 0.0f, 0.0f, 2.0f, 1.0f };
	  private FloatBuffer lightAmbientBuffer;
	  private FloatBuffer lightDiffuseBuffer;
	  private FloatBuffer lightPositionBuffer;

	  // load the layers that compose our texture
	  private Layers layers;

	  // save the renderer size for saving pictures
	  private int mWidth;
	  private int mHeight;
	  


	// current scale - starts at the minimum
	private float scale = minScale;

	// speed of the zoom
	private float zoomSpeed = 0.002f; // initial direction is into screen
	
	private final static String TAG = "ImageExplorer";
	private int framecount = 0;
	private Bitmap mSavedBM; // holds our screen shot
	private Boolean layersLoaded = false;
	private volatile Boolean updateImage = true;
	private String currentImage = null;
	private Context context;
	
	// allowed zoom range
	private static final float minScale = 0.4f; // zoomed out
	private static final float maxScale = 2.0f; // zoomed in

	// different speeds for panning and zooming
	private float slowPan = 0.005f;
	private float medPan  = 0.01f;
	private float fastPan = 0.02f;
	private float slowZoom = 0.0005f;
	private float medZoom  = 0.001f;
	private float fastZoom = 0.002f;

	
	  // Call back for when the surface is created or recreated. 
	  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    
		  
		    // make sure lighting is configured correctly
		  	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbientBuffer);	
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuseBuffer);
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPositionBuffer);		
			gl.glEnable(GL10.GL_LIGHT0);

			// This alpha is overwritten at the start of every frame.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 0.25f);
			
			// enable transparency
	        gl.glEnable(GL10.GL_BLEND);
	        
	        gl.glDisable(GL10.GL_DEPTH_TEST);
	        
	        // select blending function
	        gl.glBlendFunc(GL10.GL_ONE_MINUS_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	        
	        // disable dithering
		    gl.glDisable(GL10.GL_DITHER);
	        
		    // enable texturing
		    gl.glEnable(GL10.GL_TEXTURE_2D);   
		    
		    // set up shading model
			gl.glShadeModel(GL10.GL_SMOOTH);
			
			// Set the background color to black ( rgba ). with some transparancy
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
			
			// note: we set the background with some transparency, so it's ok for the alpha value to
			// be set or not set
			
			// Depth buffer setup.
			gl.glClearDepthf(1.0f);

			// Really nice perspective calculations.
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
					GL10.GL_NICEST);				
	  
	  }

	  public void setImage(GL10 gl, String image)
	  {		
		String imageres;

		// strip off prefix from the image name
		 imageres = image.substring(2);
		 Log.d(TAG, "Image = " + imageres);
		  if (image.startsWith("l:"))
		  {
			  // Landscape bounds: x is 5/2*2.5 = 6.25 and y is 3.75.
			  maxDisplacementX = targetWidth/2.0f*2.5f; 
			  maxDisplacementY = targetWidth/2.0f*1.5f;
			  Log.d(TAG, "Landscape image!");
		  }
		  else if (image.startsWith("p:"))
		  {
			  // Portrait bounds: x is 3.0 and y is 6.25.
			  maxDisplacementX = targetWidth/2.0f*1.2f;
			  maxDisplacementY = targetWidth/2.0f*2.5f;
			  Log.d(TAG, "portrait image!");
		  }
		  else
		  {
			  maxDisplacementX = targetWidth*1.2f;
			  maxDisplacementY = targetWidth*1.2f;
			  Log.d(TAG, "square image!");
		  }
		  
		  // reset position 
		  pos1.set(0,0);
		  
		  // load up image
		    int resid = context.getResources().getIdentifier(imageres, "drawable", 
		    		"ca.milario.SynergisticImageExplorer");
	        // if we can't find it use the default image
	        if (0 == resid)
	        {
	        	// getIdentifier returns 0 when no drawable has that name in this package.
	        	resid = R.drawable.iris_3_square;
	        }
	        
	        // build up the array to pass
	        int[] resources = {resid};
	        
	        // load / preload the texture
			layers.loadGLTexture(gl, context, resources); 								
			
			// reset the scale for zooming
			scale = minScale;
	  }
	  
	  public void changeImage(GL10 gl)
	  {
			// Cleared before the selection is read, so a selection made while this one loads sets it
			// again and the next frame loads that one.
			updateImage = false;
			// With nothing stored, the first configured value is used.
			String []imageValues = context.getResources().getStringArray(R.array.imageValues);
		  String image;
  		// get the preferences we need
  		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
 		image = prefs.getString("ImageSelection", imageValues[0]);

 			setImage(gl, image);
	      
	  }

	  public void nextImage()
	  {
  		// get the preferences we need
  		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

  		// Tapping cycles images unless the user has turned this off.
  		if(prefs.getBoolean("ChangeWallpaperOnTap", true))
  		{
  			// grab our current selection
  			String str = prefs.getString("ImageSelection", "");
  			// An empty or unknown stored value leaves index 0, so the next image chosen is index
  			// 1.
  			int currentImageNum = 0;
  			
  			// find the image in the array
  			String []imageValues = context.getResources().getStringArray(R.array.imageValues);
  			// This array must match imageValues in length and order, because both are read with
  			// the same index.
  			String []imageNames = context.getResources().getStringArray(R.array.imageArray);
  			for (int i=0; i<imageValues.length; i++)
  			{
  				if (str.equals(imageValues[i]))
  				{
  					Log.d(TAG, "current image is " + str);
  					currentImageNum = i;
  					break;
  				}
  			}
  			
  			// get the next image
  			currentImageNum++;
  			if (currentImageNum >= imageValues.length)
  			{
  				currentImageNum = 0;
  			}

  			// set it
  			SharedPreferences.Editor editor = prefs.edit();
  			// Once committed, this write also fires onSharedPreferenceChanged on this renderer.
  			editor.putString("ImageSelection", imageValues[currentImageNum]);
  			Log.d(TAG, "new image is " + imageValues[currentImageNum]);
  			
  			// toast it
			  Toast.makeText(context, "Changing Wallpaper to " + imageNames[currentImageNum], Toast.LENGTH_SHORT).show();
  			
  			// save it
  			editor.commit();
  			
  			// mark the image as changed so the new one gets rendered
  			updateImage = true;
  		}
  		else
  		{
  			Log.d(TAG, "skipping image change");
  		}
	  }
	  
	// constructor - save the context
	public WallpaperRenderer(Context c)
	{
		
		  // initialize the buffers for the lighting system
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(lightAmbient.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			lightAmbientBuffer = byteBuf.asFloatBuffer();
			lightAmbientBuffer.put(lightAmbient);
			((Buffer) lightAmbientBuffer).position(0);
			
			byteBuf = ByteBuffer.allocateDirect(lightDiffuse.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			lightDiffuseBuffer = byteBuf.asFloatBuffer();
			lightDiffuseBuffer.put(lightDiffuse);
			((Buffer) lightDiffuseBuffer).position(0);

			byteBuf = ByteBuffer.allocateDirect(lightPosition.length *4);
			byteBuf.order(ByteOrder.nativeOrder());
			lightPositionBuffer = byteBuf.asFloatBuffer();
			lightPositionBuffer.put(lightPosition);
			((Buffer) lightPositionBuffer).position(0);
			
		// create the layers object
		layers = new Layers();
		
		context = c; 
		
		// register for change in preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// SharedPreferences holds listeners weakly, so this registration lasts only while the
		// renderer is referenced.
		prefs.registerOnSharedPreferenceChangeListener(this);

	}
	
	  // Call back after onSurfaceCreated() or whenever the window's size changes.
	  public void onSurfaceChanged(GL10 gl, int width, int height) {
	
        // Zero sizes become 1 so the aspect computation below never divides by zero.
        if (height == 0) { 						//Prevent A Divide By Zero By
            height = 1; 						//Making Height Equal One
        }
        if (width == 0) { 						//Prevent A Divide By Zero By
            width = 1; 						//Making Width Equal One
        }
        
        // save height and width
        mHeight = height;
        mWidth = width;
               
        // Sets the current view port to the new size.
		gl.glViewport(0, 0, width, height); 

    	// fix the aspect ratio
        gl.glMatrixMode(GL10.GL_PROJECTION);  //Select The Projection Matrix
        gl.glLoadIdentity();                 //Reset The Projection Matrix		
		
		// The longer side spans ±5 and the shorter side is cut in proportion. At 480x800, x spans
		// ±3 and y spans ±5, which is 80 pixels per unit on both axes.
		float targetHeight = targetWidth;
		float imgWidth = targetWidth;
		
		// compute the view dims to keep things from stretching
		if (height > width)
		{
			// target the width, height is longer
			imgWidth = width * targetWidth / height;
		}
		else
		{
			// target the height, width is longer
			targetHeight = height * targetWidth / width ;
		}
		
		// The z range -5..5 keeps the quad at z=0 inside the clip volume.
		gl.glOrthof(-imgWidth, imgWidth, -targetHeight, targetHeight, -5, 5); //Create Ortho 2D View
		
        gl.glMatrixMode(GL10.GL_MODELVIEW);  //Select The Modelview Matrix
		gl.glLoadIdentity(); 				//Reset The Modelview Matrix
    	
	  }

	  
	  // Call back to draw a frame.
	  public void onDrawFrame(GL10 gl) {
		
		// Texture upload must run on the GL thread. Preference callbacks only set the flag, and
		// the loading happens here.
		if (updateImage)
		{
			changeImage(gl);
		}

		
	    // clear screen and z buffer
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );

		// Clear the current view matrix. Erases all modelview matrix commands from the hardware device.
		gl.glLoadIdentity();

		// set the color
		gl.glColor4f(1.0f, 1.0f, 1.0f, 0.0f);

		// draw the background image
		// -- compute the position with scaling factored in
		  float x = pos1.x;
		  float y = pos1.y; 
		  
		  // fudge the positions based on scaling
		  if (scale < 1.0f)
		  {
			  // The translation is applied after glScalef, so the drift on screen is pos*scale.
			  // Pre-scaling below 1 makes it pos*scale², e.g. 0.16*pos at scale 0.4.
			  x *= scale;
			  y *= scale;
		  }
		  
		  // scale - x,y,z
		  gl.glScalef(scale, scale, 1.0f);
		  
		  // position it
		  gl.glTranslatef(x,  y, z);
		  
		  // draw /display the layer
		  layers.draw(gl, 0, true);
	
		  // compute the new scale
		  scale += zoomSpeed;
		  
		  // check if we hit the scale range and bounce if necessary
		  if(scale > maxScale || scale < minScale)
		   {
			  // Scale has already stepped past the limit when this flips the speed, so it can
			  // leave the range by one step (e.g. 2.002).
			  zoomSpeed *= -1f;		  
		   }	
		
			  // check if we need a new bounce direction in the plane
			  pos1.offset(dir1.dx, dir1.dy);
			  dir1.bounceOnBounds(pos1, maxDisplacementX, maxDisplacementY);
			  
			  framecount++;
			  
			  if((framecount % 200) == 0)
			  { 
				  Log.d(TAG, "Scale is " + String.valueOf(scale) + " - " +
						"frame = " + String.valueOf(framecount) +
						" x= " + String.valueOf(pos1.x) + 
						" y= " + String.valueOf(pos1.y)
						);
				  
			  }
	  }


	// savepixels - public routine
	public void savePixels(int x, int y, int w, int h, GL10 gl)
	{
		// don't continue if you don't have valid openGL
		if (gl != null)
		{
			// close any old bitmaps
			synchronized(this) { 
				// The old bitmap is recycled and cleared under the same lock that later publishes
				// the new one.
				if (null != mSavedBM)
				{
					mSavedBM.recycle();
					mSavedBM = null;
				}
			}

			int b[] = new int[((y+h))*w];
			int bt[] = new int[w*h];
			IntBuffer ib = IntBuffer.wrap(b);
			((Buffer) ib).position(0);

			gl.glReadPixels(x, 0, w, y+h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
			
			for(int i=0, k=0; i<h; i++, k++)
			{
			    // remember, that OpenGL bitmap is incompatible with Android bitmap
			    // and so, some correction need.            
			    for(int j=0; j<w; j++)
			    {
			        // Rows below y were read too, so the frame starts at row y.
			        int pix = b[(i+y)*w+j];
			        // Swaps bits 0-7 with bits 16-23 and keeps alpha and green, turning 0xAABBGGRR
			        // into 0xAARRGGBB.
			        int pb=(pix>>16)&0xff;
			        int pr=(pix<<16)&0x00ff0000;
			        int pix1=(pix&0xff00ff00) | pr | pb;
			        // GL rows start at the bottom, so row k goes to row h-k-1 and the image comes
			        // out upright.
			        bt[(h-k-1)*w+j]=pix1;
			    }
			}
	

			Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);			

			// assign the bitmap to save
			synchronized(this) {
				mSavedBM = sb; 
			}	
		}
	}

	// our screen capture code
	public String saveBitmap(Bitmap bitmap, String directory, String prefix, int count)
	{
	     // Returns the absolute path of the written file, or null if any step throws.
	     String fname = null;
	     FileOutputStream fos = null;

	     try
	     {
	          // image naming and path  to include sd card  appending name you choose for file
	    	 File sdcard = Environment.getExternalStorageDirectory(); 
    		 File file = new File(sdcard, directory); 
    		 // The result is ignored, so a directory that already exists is fine.
    		 file.mkdirs();
    		 
    		 // For example, prefix "shot" and count 3 give shot3.png.
    		 String n = prefix + count + ".png";
    		 file = new File(file, n);
	        
	          fname = file.getAbsolutePath();
	             
	          // Use the compress method on the BitMap object to write image to the OutputStream
	          fos = new FileOutputStream(fname);
	             
	          // Writing the bitmap to the output stream
	          bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); 
	             
	          fos.flush();
	          fos.close();
	     }
	     catch(Exception e) {
	    	 fname = null;
	    	 // A stream that was opened is closed even when writing to it fails.
	    	 if (fos != null) try { fos.close(); } catch (Exception e2) { }
	     }

	     return fname;
	}
	
	// mark the layers as no longer loaded
		public void release()
		{
		 // Only clears the flag. Textures are not deleted here.
		 layersLoaded = false;
		}
		
		// preference - changed
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) 
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			float speed;
				
			// save the new image
			if(currentImage == null || !currentImage.equals(prefs.getString("ImageSelection", "")))
			{
				updateImage = true;
				currentImage = prefs.getString("ImageSelection", "");				
			}
			
			// update the pan speed if needed
			String value = prefs.getString("PanSpeed", "Medium");		
			// Any value other than "Slow" or "Fast" gives medium speed.
			speed = medPan;
			if(value.equals("Slow")) { speed = slowPan; } else if (value.equals("Fast")) { speed = fastPan; } 			
			Log.d(TAG, "Setting pan speed to " + String.valueOf(speed));
			// Only the length changes, so the current drift direction is kept.
			dir1.setLength(speed);
			
			// update the zoom speed if needed
			value = prefs.getString("ZoomSpeed", "Medium");
			speed = medZoom;
			if(value.equals("Slow")) { speed = slowZoom; } else if (value.equals("Fast")) { speed = fastZoom; }
			Log.d(TAG, "Setting zoom speed to " + String.valueOf(speed));
			// Keeps the current zoom direction and replaces only the magnitude.
			if (zoomSpeed < 0)
			{
				zoomSpeed = -1f * speed;
			}
			else
			{
				zoomSpeed = speed;
			}			
		} 
}
