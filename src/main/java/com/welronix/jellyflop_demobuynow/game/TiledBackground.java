/*
 * Draws one textured rectangle as a View: a four-vertex triangle strip whose positions and texture
 * coordinates both come from UNIT_VERTICES, scaled by the crop rectangle. Setting an image calls
 * setCrop, which stores the image's region of its texture as fractions in cropRect. resetVertices
 * and resetTextureCoordinates then rebuild the direct buffers that doRender hands to GL. The
 * two-argument constructor stretches one axis of UNIT_VERTICES past 1, so the quad and its texture
 * coordinates repeat along that axis.
 */
package com.welronix.jellyflop_demobuynow.game;

import com.welronix.system.Image;
import com.welronix.ui.Director;
import com.welronix.ui.TextureImage;
import com.welronix.ui.View;
import com.welronix.util.Rect;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * a tiled background view
 * 
 */
public class TiledBackground extends View {
    /**
     * Unit quad in triangle-strip order (0,0),(1,0),(0,1),(1,1); not final because the
     * two-argument constructor replaces it with a stretched copy.
     */
    private float[] UNIT_VERTICES = { 0, 0, 1, 0,
                                      0, 1, 1, 1 };
    private final static int VERTEX_COUNT = 4;
    
    public boolean allowsLargerRect;
    
    private TextureImage image;
    
    /**
     * Region of the texture to show, in fractions of the texture's width and height (0 to 1), not
     * in pixels.
     */
    private Rect.Float cropRect = new Rect.Float();
    
    private float[] vertices = new float[8];
    
    private float[] textureCoordinates = new float[8];

    /**
     * GL reads vertex data through native pointers, so both buffers are direct, in native byte
     * order, with 4 bytes per float.
     */
    private FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private FloatBuffer textureBuffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    
    public TiledBackground() {
        super();
        setInteractionEnabled(false);
        
        // Zero crop means zero size until an image sets a real crop.
        cropRect.w = 0;
        cropRect.h = 0;
        cropRect.x = 0;
        cropRect.y = 0;
    }
    
    /**
     * @param imageName the name of the image
     */
    public TiledBackground( String imageName ) {
    	this(imageName, false);
    }

    /**
     * @param imageName the name of the image
     * @param shouldScale whether the image should be scaled up to fill the screen
     */
    public TiledBackground( String imageName, boolean shouldScale ) {
        this();
        
        // Runs setCrop, so cropRect and the buffers already hold the plain unit quad before
        // UNIT_VERTICES is stretched below.
        setImageName(imageName);
        // Tile along the longer screen axis, based on the texture's shape
        if (texture.getWidth() < texture.getHeight()) {
        	// Example: a 64x128 texture on a 480x800 screen with shouldScale gives scaleFactor
        	// 800/128 = 6.25 and numberOfTiles 480/(64*6.25) = 1.2; without scaling it is 480/64 =
        	// 7.5.
        	float scaleFactor = shouldScale ? (float)Director.screenSize.height / texture.getHeight() : 1;
        	float numberOfTiles = Director.screenSize.width / (texture.getWidth() * scaleFactor);
        	UNIT_VERTICES = new float[] { 0, 0, numberOfTiles, 0,
        			0, 1, numberOfTiles, 1 };
        	setScale(scaleFactor);
        } else {
        	float scaleFactor = shouldScale ? (float)Director.screenSize.width / texture.getWidth() : 1;
            float numberOfTiles = Director.screenSize.height / (texture.getHeight() * scaleFactor);
            UNIT_VERTICES = new float[] { 0, 0, 1, 0,
                      0, numberOfTiles, 1, numberOfTiles };
            setScale(scaleFactor);
		}
        // Both buffers are rebuilt because UNIT_VERTICES was replaced after setImageName filled
        // them.
        resetTextureCoordinates();
        resetVertices();
    }

    /**
     * Set the image using its name
     * @param newName the name of the image
     */
    public void setImageName(String newName) {
        if ( newName != null ) {
            setImage(Image.getImage(newName));
        } else {
            setImage(null);
        }
    }
    
    /* (non-Javadoc)
     * @see com.welronix.ui.View#setRect(float, float, float, float)
     */
    @Override
    public void setRect( float x, float y, float w, float h ) {
        boolean needReset = false;
        
        // Only a size change touches the crop, and only its width and height: the size becomes a
        // texture fraction capped at 1, leaving x and y as they were. Example: 512x128 on a
        // 256x256 texture gives w 2, capped to 1, and h 0.5.
        if (w != getWidth() || h != getHeight()) {
            if ( image != null ) {
                cropRect.w = w / texture.getWidth();
                cropRect.h = h / texture.getHeight();
                if ( cropRect.w > 1 ) {
                    cropRect.w = 1;
                }
                if ( cropRect.h > 1 ) {
                    cropRect.h = 1;
                }
                needReset = true;
            }
        }
        // The parent is updated first so that the setSize inside resetVertices wins, giving the
        // view the rounded size of the capped crop rather than the requested one.
        super.setRect(x, y, w, h);
        if ( needReset ) {
            resetVertices();
            resetTextureCoordinates();
        }
    }
    
    public void setCrop( int left, int right, int top, int bottom ) {
        if ( image != null ) {
            float width = texture.getWidth();
            float height = texture.getHeight();
            
            if ( width == 0 || height == 0 ) {
                // Probably not a valid texture image
                return;
            }
            
            // Example: an image at (32,0), 64 pixels wide, in a 256-pixel-wide texture with left=4
            // and right=4 gives x = 36/256 = 0.140625 and w = 56/256 = 0.21875.
            cropRect.x = (image.getX() + left) / width;
            cropRect.y = (image.getY() + top) / height;
            cropRect.w = (image.getWidth() - left - right) / width;
            cropRect.h = (image.getHeight() - bottom - top) / height;
                      
            resetTextureCoordinates();
            resetVertices();
        }
    }

    /**
     * Get the image
     * @return the image
     */
    public Image getImage() {
        return image;
    }

    /**
     * Set the image
     * @param theImage the image
     */
    public void setImage(Image theImage) {
        // Any non-null image must be a TextureImage, or the cast throws.
        this.image = (TextureImage) theImage;
        if ( this.image == null ) {
            texture = null;
            setSize(0,0);
        } else {
            texture = this.image.getTexture();
            setCrop(0, 0, 0, 0);
        }
    }

    /**
     * Resets the crop to the whole image, which also sets the view's size to the image's pixel
     * size.
     */
    @Override
    public void sizeToFit() {
        setCrop(0, 0, 0, 0);
    }

    @Override
    protected void doRender(GL10 gl) {
        if ( texture != null ) {
            // Array pointers are only given to GL when uid differs from lastUID; otherwise the
            // draw uses the pointers already set.
            if ( uid != lastUID ) {
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
            }
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
        }
    }

    private void resetVertices() {
        if ( texture != null ) {
            // Adding .5 and truncating rounds the non-negative pixel size to the nearest whole
            // number.
            float width = (int)(texture.getWidth() * cropRect.w + .5f);
            float height = (int)(texture.getHeight() * cropRect.h + .5f);
            super.setSize(width, height);
            for ( int i = 0; i < VERTEX_COUNT; i++ ) {
                vertices[i * 2 + 0] = UNIT_VERTICES[i * 2 + 0] * width;
                vertices[i * 2 + 1] = UNIT_VERTICES[i * 2 + 1] * height;
            }
            // put advances the buffer position, so the rewind after it is needed for GL to read
            // from the first float.
            vertexBuffer.put(vertices);
            ((Buffer) vertexBuffer).rewind();
        }
    }
    
    private void resetTextureCoordinates() {
        for ( int i = 0; i < VERTEX_COUNT; i++ ) {
            // Maps each unit corner into the crop rectangle; a stretched corner such as 1.2
            // reaches past the crop's far edge.
            textureCoordinates[i * 2 + 0] = UNIT_VERTICES[i * 2 + 0] * cropRect.w + cropRect.x;
            textureCoordinates[i * 2 + 1] = UNIT_VERTICES[i * 2 + 1] * cropRect.h + cropRect.y;
        }
        textureBuffer.put(textureCoordinates);
        ((Buffer) textureBuffer).rewind();
    }
}
