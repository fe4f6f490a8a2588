package ca.milario.SynergisticImageExplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws textured quads from one shared index and texture-coordinate set. The two vertex sets give
 * a big square 18 units wide and a small one 4 units wide.
 */
public class Layers {
private FloatBuffer bigvertexBuffer; // buffer holding the vertices
private FloatBuffer smallvertexBuffer; // buffer holding the vertices
private float bigvertices[] = {
		// clockwise
		-9.0f,  9.0f, 0.0f,  // top left
		-9.0f, -9.0f, 0.0f,  // bottom left 
		9.0f, -9.0f, 0.0f,  // bottom right
		9.0f,  9.0f, 0.0f   // top right
};
private float smallvertices[] = {
		// clockwise
		-2.0f,  2.0f, 0.0f,  // top left
		-2.0f, -2.0f, 0.0f,  // bottom left 
		2.0f, -2.0f, 0.0f,  // bottom right
		2.0f,  2.0f, 0.0f   // top right
};
private FloatBuffer textureBuffer;
private float texture[] = {
		// Mapping coordinates for the vertices
		0.0f, 0.0f, 
		0.0f, 1.0f,
		1.0f, 1.0f, 
		1.0f, 0.0f
};
// Our indices, used to set up our quads.
private short[] indices = {	0, 1, 2, 0, 2, 3   };
private ShortBuffer indexBuffer;
// needed for loading the textures
private int[] textures = null;

public Layers()
{
	// GL reads these from native memory, so each buffer is direct and in native byte order. Floats
	// take 4 bytes each.
	ByteBuffer byteBuf = ByteBuffer.allocateDirect(bigvertices.length * 4);
	byteBuf.order(ByteOrder.nativeOrder());
	bigvertexBuffer = byteBuf.asFloatBuffer();
	bigvertexBuffer.put(bigvertices);
	((Buffer) bigvertexBuffer).position(0);
	
	byteBuf = ByteBuffer.allocateDirect(smallvertices.length * 4);
	byteBuf.order(ByteOrder.nativeOrder());
	smallvertexBuffer = byteBuf.asFloatBuffer();
	smallvertexBuffer.put(smallvertices);
	((Buffer) smallvertexBuffer).position(0);

	// Indices are shorts, at 2 bytes each.
	byteBuf = ByteBuffer.allocateDirect(indices.length * 2);
	byteBuf.order(ByteOrder.nativeOrder());
	indexBuffer = byteBuf.asShortBuffer();
	indexBuffer.put(indices);
	((Buffer) indexBuffer).position(0);
	
	byteBuf = ByteBuffer.allocateDirect(texture.length * 4);
	byteBuf.order(ByteOrder.nativeOrder());
	textureBuffer = byteBuf.asFloatBuffer();
	textureBuffer.put(texture);
	((Buffer) textureBuffer).position(0);		
	
}

/* The draw method for the square with the GL context */
public void draw(GL10 gl, int texno, Boolean big) {
    // texno indexes the names made by loadGLTexture, which must run first or textures is null.
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[texno]);

    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
	
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);	

	if (big)
	{
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bigvertexBuffer); 
	}
	else
	{
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, smallvertexBuffer); 
	}
    
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
    
    // Six indices draw two triangles, 0-1-2 and 0-2-3, which together cover the quad.
    gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer); 

    // Disable the client state before leaving
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
}

// loads the textures into gl server
public void loadGLTexture(GL10 gl, Context context, int[] id) {

	// Names are generated only once, sized by the first id array. Later calls reuse them, so they
	// must pass no more ids than the first call.
	if (null == textures)
	{
		textures = new int[id.length]; // Create Texture
		
		// get us some space on the video card for the texture
		gl.glGenTextures(id.length, textures, 0);
	}
	
	for(int i=0; i<id.length; i++) {
		// Get our image as a an input stream
		InputStream is = context.getResources().openRawResource(id[i]);
		try {   
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// Binding first makes the filter settings and the upload below apply to textures[i].
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);

			// scale it
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);    
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);

			// The pixels are copied to GL here, so the bitmap can be recycled right after.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			
			// recycle the bitmap
			bitmap.recycle();
		} finally {
			try {
				// Close failures are ignored, because the upload has either already finished or an
				// exception is already propagating.
				is.close();
			} catch (IOException e1) {
			}
		}
	} 
}

public void ReleaseTexture(GL10 gl, Context context, int[] id)
{
	if (null != textures)
	{
		// Deletes every generated name. context and id are not used.
		gl.glDeleteTextures(textures.length, textures, 0);
	}
	
}

}
