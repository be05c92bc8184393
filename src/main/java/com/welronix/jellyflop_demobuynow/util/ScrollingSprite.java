/*
 * Draws one image as a textured quad whose texture coordinates are shifted by a scroll offset, so
 * the picture slides inside a fixed quad. setImage calls setCrop, which sets the crop rectangle in
 * texture units and then rebuilds both GPU buffers; resetVertices also resizes the view to the
 * rounded crop size. Once a nonzero speed is set, update advances the offset by speed times
 * elapsed time divided by the view size and refills the texture buffer. expandToSize reads the
 * current size and scale, so it gives sensible ratios only after an image has set the size.
 */
package com.welronix.jellyflop_demobuynow.util;

import com.welronix.system.Image;
import com.welronix.ui.TextureImage;
import com.welronix.ui.View;
import com.welronix.util.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ScrollingSprite extends View {
    private static final int VERTEX_COUNT = 4;
    private float speedX = 0;
    private float speedY = 0;
    
    private float scrollX = 0;
    private float scrollY = 0;
    private float expandWidth = 1;
    private float expandHeight = 1;
    
    private boolean needsUpdate = false;

    private Rect.Float cropRect = new Rect.Float();

    /**
     * The order (0,0), (1,0), (0,1), (1,1) is what GL_TRIANGLE_STRIP needs for two triangles that
     * cover the unit square; fan order would give a crossed shape.
     */
    static final float[] UNIT_VERTICES = new float[] {
            0, 0,
            1, 0,
            0, 1,
            1, 1 };
    private TextureImage image;

    private float[] vertices;
    private FloatBuffer vertexBuffer;

    private float[] textureCoordinates;
    private FloatBuffer textureBuffer;

    public ScrollingSprite() {
        vertices = new float[VERTEX_COUNT * 2];
        textureCoordinates = new float[VERTEX_COUNT * 2];

        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        
        setInteractionEnabled(false);

        cropRect.w = 0;
        cropRect.h = 0;
        cropRect.x = 0;
        cropRect.y = 0;
    }
    
    public void setScrollSpeed(float pixelsPerSecondX, float pixelsPerSecondY) {
        // Speeds are stored negated, so a positive pixel speed lowers the texture offset over
        // time.
        this.speedX = -pixelsPerSecondX;
        this.speedY = -pixelsPerSecondY;
        // Only a nonzero speed turns on per-frame updates; needsUpdates ORs this flag with the
        // parent's answer.
        if (Math.abs(speedX) + Math.abs(speedY) > 0) {
        	needsUpdate = true;
        } else {
        	needsUpdate = false;
        }        
    }
    
    public void offsetScroll(float xPixels, float yPixels) {
    	// Pixels become fractions of the view size: with a width of 200, xPixels 50 lowers scrollX
    	// by 0.25.
    	this.scrollX -= xPixels/this.getWidth();
    	this.scrollY -= yPixels/this.getHeight();
    	
    	resetTextureCoordinates();
    }
    
    /**
     * Expands the texture to at least the desired size, so if you are expanding along the x axis, you won't see any white
     * at the edges of the texture. 
     * @param width the desired width
     * @param height the desired height
     */
    public void expandToSize(float width, float height) {
    	// Example: width 100, scaleX 2 and desired width 400 give expandWidth 2. Both the vertices
    	// and the texture coordinates are multiplied by it, so the quad grows while each texel
    	// keeps its size on screen.
    	expandWidth = width / (this.getWidth() * this.getScaleX());
    	expandHeight = height / (this.getHeight() * this.getScaleY());

    	resetVertices();
        resetTextureCoordinates();
    }
    
    @Override
    public void update(float dt) {
    	super.update(dt);
    	// Not loaded yet: dividing by the zero size would make the scroll NaN for good.
    	if (this.getWidth() == 0 || this.getHeight() == 0) {
    		return;
    	}
    	
    	// Example: 60 pixels/s stored as -60, dt 0.5 and width 300 lower scrollX by 0.1.
    	this.scrollX += speedX*dt/this.getWidth();
    	this.scrollY += speedY*dt/this.getHeight();
    	// Values past 10 either way are wrapped: 10.3 becomes about 0.3 and -10.3 about -0.3.
    	if (scrollX > 10f || scrollX < -10f) {
    		scrollX %= 10f;
    	}
     	if (scrollY > 10f || scrollY < -10f) {
    		scrollY %= 10f;
    	}
   	
    	resetTextureCoordinates();
    }
    
    @Override
    public boolean needsUpdates() {
    	return needsUpdate || super.needsUpdates();
    }

    public ScrollingSprite(String imageName) {
        this();
        setImageName(imageName);
    }

    public ScrollingSprite(Image image) {
        this();
        setImage(image);
    }

    public void setImageName(String newName) {
        if (newName != null) {
            setImage(Image.getImage(newName));
        }
        else {
            setImage(null);
        }
    }
	/*
	 * Sets the rect, cropping a little bit of the texture
	 * 
	 * (non-Javadoc)
	 * @see com.welronix.ui.View#setRect(float, float, float, float)
	 */
	@Override
	public void setRect (float x, float y, float w, float h) {
		boolean needReset = false;
        if (w != getWidth() || h != getHeight()) {
            if (image != null) {
                // A texture 256 wide and w 128 give a crop width of 0.5; the cap at 1 keeps the
                // crop within the full texture.
                cropRect.w = w/texture.getWidth();
                cropRect.h = h/texture.getHeight();
                if (cropRect.w > 1) cropRect.w = 1;
                if (cropRect.h > 1) cropRect.h = 1;
                needReset = true;
            }
        }
        super.setRect(x, y, w, h);
        if (needReset) {
        	// These run after super.setRect, and resetVertices sets the size again from the
        	// rounded crop size.
        	resetVertices();
            resetTextureCoordinates();
        }
	}
	    
    public void setCrop(int left, int right, int top, int bottom) {
    	if (image != null) {
    		float width = texture.getWidth();
    		float height = texture.getHeight();
    		if (width == 0 || height == 0) {
    			// not loaded yet; don't risk dividing by 0
    			return;
    		}
    		// image.getX/getY place the image inside a larger texture: x 64 in a 256-wide texture
    		// with left 0 gives 0.25.
    		cropRect.x = (image.getX() + left)/width;
    		cropRect.y = (image.getY() + top)/height;
			cropRect.w = (image.getWidth() - left - right)/width;
			cropRect.h = (image.getHeight() - bottom - top)/height;
    		resetTextureCoordinates();
    		resetVertices();
    	}
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image theImage) {
        // The cast throws ClassCastException for any Image that is not a TextureImage.
        image = (TextureImage)theImage;
        if (image == null) {
            texture = null;
            setSize(0, 0);
        } else {
            texture = image.getTexture();
            setCrop(0, 0, 0, 0);
        }
    }
    
    @Override
    public void sizeToFit() {
        setCrop(0,0,0,0);
    }
 
    @Override
    protected void doRender(GL10 gl) {
    	if (texture != null) {
	        // Buffer pointers are rebound only when uid differs from lastUID.
	        if (uid != lastUID) {
	            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
	            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
	        }
	        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
    	}
    }
    
    private void resetVertices() {
    	if (texture != null) {
	    	// Adding 0.5 before the int cast rounds: 256 × 0.3 = 76.8 becomes 77.
	    	float newWidth = (int)((texture.getWidth() * cropRect.w) + 0.5f);
	        float newHeight = (int)((texture.getHeight() * cropRect.h) + 0.5f);
	        super.setSize(newWidth, newHeight);
	        
			for (int j=0; j<VERTEX_COUNT; j++) {
				// View scale and the expand factor are applied here, in the vertex positions
				// themselves.
				vertices[j * 2] = (UNIT_VERTICES[j * 2] * expandWidth * newWidth*this.getScaleX());
				vertices[j * 2 + 1] = (UNIT_VERTICES[j * 2 + 1] * expandHeight * newHeight*this.getScaleY());
			}
			// put writes from position 0 because each fill ends with a rewind, so the same eight
			// floats are overwritten and GL reads them from the start.
			vertexBuffer.put(vertices);
			vertexBuffer.rewind();
    	}
    }
    private void resetTextureCoordinates() {
		for (int j=0; j<VERTEX_COUNT; j++) {
			// Example: crop width 0.5, expandWidth 2, scaleX 1, crop x 0.25 and scrollX -0.1 give
			// u = 0.15 on the left and 1.15 on the right.
			textureCoordinates[j * 2] = (UNIT_VERTICES[j * 2] * cropRect.w * expandWidth * this.getScaleX()) + cropRect.x + scrollX;
			textureCoordinates[j * 2 + 1] = (UNIT_VERTICES[j * 2 + 1] * cropRect.h * expandHeight * this.getScaleY()) + cropRect.y + scrollY;
		}

        textureBuffer.put(textureCoordinates);
        textureBuffer.rewind();
    }
}
