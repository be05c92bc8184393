/*
 * Draws a gauge image as one textured quad whose right edge moves with a fill fraction, shifting
 * the left texture coordinate so the visible width shows the right-hand part of the image at its
 * own scale. Layout defaults give pixel margins for full and empty, and setImage sizes the view
 * from the texture. updateFillValue recomputes the edge and the coordinate and copies both into
 * the direct float buffers that doRender passes to GL as a four-vertex triangle strip.
 */
package com.welronix.jellyflop_demobuynow.game;

import com.welronix.system.Image;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.TextureImage;
import com.welronix.ui.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class JellyJarSprite extends View {
	private TextureImage image;
	private FloatBuffer vertexBuffer;
	private float[] vertices;
	private FloatBuffer textureBuffer;
	private float[] textureVertices;
	private float fillPercent;
	private int vertexCount;
	private float emptyOffset;
	private float fullOffset;
	
	public JellyJarSprite(String imageName) {
		LayoutDictionary defaults = Layout.getDefaultProperties().getChildDictionary("app.game.HUD.Jar", true);
		fullOffset = defaults.getFloat("FullGaugeOffset", 3);
		emptyOffset = defaults.getFloat("EmptyGaugeOffset", 21);
		fillPercent = 1.0f;
		createVerticesForMask();
		// The fill divides by the view width, which the image sets.
		setImage(Image.getImage(imageName));
		updateFillValue(1.0f);
		setInteractionEnabled(false);
	}
	
	private void createVerticesForMask () {
		vertexCount = 4;
		textureVertices = new float[] {
				0.0f, 0.0f,//top left
				1.0f, 0.0f,  //top right
				0.0f, 1.0f, //bottom left
				1.0f, 1.0f //bottom right
		};
		
		vertices = new float[vertexCount * 2];
		
		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		textureBuffer = ByteBuffer.allocateDirect(textureVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	/**
	 * This sets the maskOffset to expose the correct fill percentage starting from 1 to 0
	 */
	public void updateFillValue (float percentage) {
		fillPercent = percentage;
		
		// Example: width 100, offsets 3 and 21, fill 0.5 gives x = 76*0.5+21 = 59 and maskOffset
		// 0.41, so u runs from 0.41 to 1 across 59 pixels; fill 0 keeps 21 pixels visible, and
		// fill 1 hides 3 pixels.
		float maskOffset = 1.0f - ((getWidth() - fullOffset - emptyOffset) * percentage + emptyOffset) / getWidth();
		
		// Indices 0 and 4 are u of the top-left and bottom-left vertices; the right side stays at
		// u = 1.
		textureVertices[0] = maskOffset;
		textureVertices[4] = maskOffset;
		
		resetVertices();
		resetTextureCoordinates();
	}
	
	@Override
	public void setRect (float x, float y, float width, float height) {
		// Computed before super.setRect changes the size, because the comparison needs the old
		// width and height.
		boolean resetVertices = (width != getWidth() || height != getHeight()) && image != null;

		super.setRect(x, y, width, height);

		if (resetVertices) {
			resetVertices();
			resetTextureCoordinates();
		}
	}
	
	public Image getImage () {
		return image;
	}

	@Override
	public void sizeToFit() {
	}
	
	public void setImage (Image theImage) {
		image = (TextureImage)theImage;
		if (image == null) {
			texture = null;
			setSize(0, 0);
		} else {
			texture = image.getTexture();
			vertices = new float[] {
					0, 0,
					0, 0,
					0, texture.getHeight() * 1,
					0, texture.getHeight() * 1
			};
			resetTextureCoordinates();
			resetVertices();
		}
	}
	
	@Override
	protected void doRender (GL10 gl) {
		if(texture == null) return;
		
        // Pointers are rebound only when uid differs from lastUID; otherwise the draw reuses what
        // is already bound.
        if (uid != lastUID) {
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        }
        
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertexCount);
	}
	
	private void resetVertices() {
		if(texture == null) return;
		float width = texture.getWidth();
		float height = texture.getHeight();
		
		// Each rebuild resets the view to the texture's size, which the width division in
		// updateFillValue relies on.
		super.setSize(width, height);
		float x = (getWidth() - fullOffset - emptyOffset) * fillPercent + emptyOffset;
		// Indices 2 and 6 are x of the two right-hand vertices; the left vertices stay at x = 0.
		vertices[2] = x;
		vertices[6] = x;
		vertexBuffer.put(vertices);
		// Rewinding sets the position back to 0, so GL reads from the first float and the next put
		// overwrites the data instead of overflowing.
		vertexBuffer.rewind();
	}
	
	private void resetTextureCoordinates() {
		textureBuffer.put(textureVertices);
		textureBuffer.rewind();
	}
	
	/**
	 * Sets the image using the image name
	 * @param imageName - The name of the image
	 */
	public void setImageName(String imageName){
		this.setImage(Image.getImage(imageName));
	}
}
