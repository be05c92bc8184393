package com.welronix.jellyflop_demobuynow.util;

import com.welronix.system.Image;
import com.welronix.ui.TextureImage;
import com.welronix.ui.View;
import com.welronix.util.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.common.Vec2;

public class PolygonSprite extends View {
    private int vertexCount = 4;
    private float[] vertices;
    private FloatBuffer vertexBuffer;
    private float[] unitVertices = new float[] {
            0, 0,
            1, 0,
            1, 1,
            0, 1 };

    private float[] textureCoordinates;
    private FloatBuffer textureBuffer;

    private Rect.Float cropRect = new Rect.Float();

    private TextureImage image;
	private String imageName;
    
    public boolean sliceable = true;

	

    public boolean allowsLargerRect;

	public PolygonSprite(){
		//Need an empty rectangle to start. Will load shape later
		init();
	}
	public PolygonSprite(Image image, Vec2[] shapeArray){
		// vertexCount must be set before init(), which sizes every array and buffer from it.
		vertexCount = shapeArray.length;
		unitVertices = new float[shapeArray.length*2];
		init();
		// The image must be set before setShape, which divides by the texture size.
		setImage(image);
		setShape(shapeArray);
		resetVertices();
	}
	
	public PolygonSprite(String imageName, Vec2[] shapeArray){
		this.imageName = imageName;
		vertexCount = shapeArray.length;
		unitVertices = new float[shapeArray.length*2];
		init();
		// The image must be set before setShape, which divides by the texture size.
		setImageName(imageName);
		setShape(shapeArray);
		// This shifts the crop origin by half the image size but keeps its full width and height.
		// A 64-pixel image at x 0 in a 128 texture gives crop x 0.25 and w 0.5.
		setCrop(getImage().getWidth()/2, -getImage().getWidth()/2, getImage().getHeight()/2, -getImage().getHeight()/2);
		resetTextureCoordinates();
		resetVertices();
	}
	
	private void init() {		
	    vertices = new float[vertexCount * 2];
	    textureCoordinates = new float[vertexCount * 2];

	    // Four bytes per float. The GL pointer calls read direct buffers in native byte order.
	    vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	    textureBuffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	
	    setInteractionEnabled(false);
		
	    // The crop is zero until an image is set.
	    cropRect.w = 0;
	    cropRect.h = 0;
	    cropRect.x = 0;
	    cropRect.y = 0;
	}

	/*
	 * Initializes new PolygonSprite with a name linking to corresponding image file
	 */
    public PolygonSprite(String imageName) {
    	this();
        this.imageName = imageName;
        setImageName(imageName);
    }

    /*
     * Initializes new PolygonSprite with an image
     */
    public PolygonSprite(Image image) {
        this();
        setImage(image);
    }
    
    /*
     * Uses a String containing the name of an image to set the
     * view's image.
     */
    public void setImageName(String newName) {
        if (newName != null) {
            setImage(Image.getImage(newName));
        }
        else {
            setImage(null);
        }
    }
	/*
	 * Sets the rect of the full PolygonSprite; if the size changes,
	 * the crop of the texture is adjusted to match (at most the full texture)
	 * (non-Javadoc)
	 * @see com.welronix.ui.View#setRect(float, float, float, float)
	 */
	@Override
	public void setRect (float x, float y, float w, float h) {
		boolean needReset = false;
        if (w != getWidth() || h != getHeight()) {
            if (image != null) {
                // The crop becomes a fraction of the texture, capped at 1, so the view never grows
                // past the texture. On a 256 texture, w 100 gives 0.390625 and w 300 gives 1.
                cropRect.w = w/texture.getWidth();
                cropRect.h = h/texture.getHeight();
                if (cropRect.w > 1) cropRect.w = 1;
                if (cropRect.h > 1) cropRect.h = 1;
                needReset = true;
            }
        }
        super.setRect(x, y, w, h);
        // This runs after super.setRect, so the rounded size from resetVertices is the one that
        // stays.
        if (needReset) {
        	resetVertices();
            resetTextureCoordinates();
        }
	}
	    
    /*
     * Sets the unit vertexes for generating the shape's vertices in World coordinates.
     * Divides all values by width and height of texture.
     */
    public void setShape(Vec2[] shapeArray) {
    	// This reads the texture size, so texture must be set, and shapeArray needs at least
    	// vertexCount entries.
    	for (int j=0; j<vertexCount; j++){
			unitVertices[j * 2] = shapeArray[j].x/texture.getWidth(); 
			unitVertices[j * 2 + 1] = shapeArray[j].y/texture.getHeight(); 
    	}
    }
    
    /*
     * Sets the crop of the texture rect in PIXELS
     */
    public void setCrop(float left, float right, float top, float bottom) {
    	if (image != null) {
    		float width = texture.getWidth();
    		float height = texture.getHeight();
    		// On a zero size the crop is left unchanged.
    		if (width == 0 || height == 0) {
    			// not loaded yet; don't risk dividing by 0
    			return;
    		}
    		// Each value is the image position plus the pixel inset, as a fraction of the texture
    		// size.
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

    public String getImageName() {
        return imageName;
    }
    /*
     * Sets the image used to generate the texture
     * If image is null, the texture is cleared and the size set to 0
     */
    public void setImage(Image theImage) {
        // Any Image that is not a TextureImage throws ClassCastException here.
        image = (TextureImage)theImage;
        if (image == null) {
            texture = null;
            setSize(0, 0);
        } else {
            texture = image.getTexture();
            // This gives the full, uncropped image and also sizes the view.
            setCrop(0, 0, 0, 0);
        }
    }
    
    @Override
    public void sizeToFit() {
        setCrop(0,0,0,0);
    }
 
    /*
     * Renders the PolygonSprite using the vertex and texture coordinate buffers
     */
    @Override
    protected void doRender(GL10 gl) {
    	if (texture != null) {
	        if (uid != lastUID) {
	            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
	            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
	        }
	        // A fan joins every vertex to the first, so the shape must be convex and listed in
	        // outline order.
	        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, vertexCount);
    	}
    }
    
    /*
     * Sets vertices being passed to the OpenGL pipeline
     */
    private void resetVertices() {
    	if (texture != null){
	    	// This rounds to whole pixels: 256 * 0.390625 + 0.5 gives 100.
	    	float newWidth = (int)((texture.getWidth() * cropRect.w) + 0.5f);
	        float newHeight = (int)((texture.getHeight() * cropRect.h) + 0.5f);
	        super.setSize(newWidth, newHeight);
	        
			for (int j=0; j<vertexCount; j++){
				vertices[j * 2] = (unitVertices[j * 2] * newWidth); 
				vertices[j * 2 + 1] = (unitVertices[j * 2 + 1] * newHeight); 
			}
			// put moves the position to the end. rewind returns it to 0 so GL reads from the start
			// and the next put overwrites.
			vertexBuffer.put(vertices);
			vertexBuffer.rewind();
    	}
    }
    
    /*
     * Sets texture coordinates being passed to the OpenGL pipeline
     */
    private void resetTextureCoordinates() {
		for (int j=0; j<vertexCount; j++){
			textureCoordinates[j * 2] = (unitVertices[j * 2] * cropRect.w) + cropRect.x; 
			textureCoordinates[j * 2 + 1] = (unitVertices[j * 2 + 1] * cropRect.h) + cropRect.y; 
		}

        textureBuffer.put(textureCoordinates);
        textureBuffer.rewind();
    }
}
