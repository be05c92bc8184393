/*
 * Draws a bounce line as one OpenGL triangle strip, textured with an image chosen by type, with
 * end caps, a thinned middle and two animatable thickenings. The constructor allocates direct
 * buffers, loads the texture and fills the texture coordinates once. setVertexBuffer recomputes
 * every vertex from the current width, expansion amounts and jiggle state, and is rerun by
 * setWidth and by each animation step. Three inner Action classes animate the jiggle, the node
 * expansion and the line expansion over fixed times. A shadow view linked by setLine also asks its
 * BounceLine to reposition it while expanding; tutorial views skip all animations.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import android.util.FloatMath;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.system.Image;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BounceLineView extends View {

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_SHADOW = 1;
	public static final int TYPE_TUTORIAL = 2;

	/**
	 * The strip has 35 columns of two points each, bottom then top: a left cap column, one at x 0,
	 * 31 inner columns, one at the full width and a right cap column. That makes 70 points and 140
	 * floats.
	 */
	private static final int INNER_SEGMENTS = 32;
	private static final int POINTS = (INNER_SEGMENTS * 2) + 6; // inner
																// segments *
																// points per
																// side + 2
																// lines of 3
																// extra points
	private static final int ELEMENTS = POINTS * 2;
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private boolean isShadow = false;
	private boolean isTutorial = false;
	private float[] vertexArray;
	/**
	 * Expansion that grows along the line from zero at the left column; ExpandNodeAction ramps it
	 * up to expansionMaxLine.
	 */
	public float expansionAmount = 0;
	private int type = TYPE_NORMAL;
	public static final int expansionMaxLine = 10;
	BounceLine line = null;
	/**
	 * Peak jiggle offset in pixels at the middle of the line; jiggle replaces it with the bounce
	 * magnitude.
	 */
	private int power = 20;
	/**
	 * Counts down from totalCount to 0 during a jiggle; at 0 the line is straight.
	 */
	private float jiggleCount = 0;
	private int totalCount = 45;
	/**
	 * Uniform thickening of every column, ramped by ExpandLineAction.
	 */
	public float expansionLineAmount = 0;

	public BounceLineView() {
		this(TYPE_NORMAL);
	}

	public BounceLineView(int lineType) {
		super();
		type = lineType;

		vertexArray = new float[ELEMENTS];
		int bytes = ELEMENTS * 4;
		// Direct buffers in native byte order, as GL pointer calls require; each holds ELEMENTS
		// floats of 4 bytes.
		ByteBuffer tbb = ByteBuffer.allocateDirect(bytes);
		tbb.order(ByteOrder.nativeOrder());
		textureBuffer = tbb.asFloatBuffer();
		ByteBuffer vbb = ByteBuffer.allocateDirect(bytes);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();

		if (type == TYPE_NORMAL) {
			setAsNormal();
		}
		if (type == TYPE_SHADOW) {
			setAsShadow();
		}
		if (type == TYPE_TUTORIAL) {
			setAsTutorial();
		}

	}

	/**
	 * Cap columns map the end regions of the image, each half the image height wide, and the inner
	 * columns spread evenly over the rest. For example, a 128x32 image gives u values 0, 0.125,
	 * 19/128 ... 109/128, 0.875 and 1. Bottom points take v 0 and top points take v 1.
	 */
	private void initTextureBuffer() {
		float[] textureArray = new float[ELEMENTS];

		float imageWidth = texture.getWidth();
		float imageHeight = texture.getHeight();

		textureArray[0] = 0;
		textureArray[1] = 0;
		textureArray[2] = 0;
		textureArray[3] = 1;

		textureArray[4] = imageHeight / 2 / imageWidth;
		textureArray[5] = 0;
		textureArray[6] = imageHeight / 2 / imageWidth;
		textureArray[7] = 1;

		int x = 0;
		for (x = 2; x < INNER_SEGMENTS + 1; x++) {
			float textureX = (imageHeight / 2 + ((imageWidth - imageHeight) / INNER_SEGMENTS * (x - 1))) / imageWidth;
			textureArray[4 * x] = textureX;
			textureArray[4 * x + 1] = 0;
			textureArray[4 * x + 2] = textureX;
			textureArray[4 * x + 3] = 1;
		}

		textureArray[4 * x] = 1 - imageHeight / 2 / imageWidth;
		textureArray[4 * x + 1] = 0;
		textureArray[4 * x + 2] = 1 - imageHeight / 2 / imageWidth;
		textureArray[4 * x + 3] = 1;

		textureArray[4 * x + 4] = 1;
		textureArray[4 * x + 5] = 0;
		textureArray[4 * x + 6] = 1;
		textureArray[4 * x + 7] = 1;

		((Buffer) textureBuffer).rewind();
		textureBuffer.put(textureArray);
		((Buffer) textureBuffer).rewind();
	}

	private void setAsNormal() {
		String imageName = "line_bounce.ctx";
		Image image = Image.getImage(imageName);
		texture = (Texture2D) image.getNativeObject();
		initTextureBuffer();
		setVertexBuffer();
	}

	private void setAsShadow() {
		isShadow = true;
		String imageName = "line_bounce_shadow.ctx";
		Image image = Image.getImage(imageName);
		texture = (Texture2D) image.getNativeObject();
		initTextureBuffer();
		setVertexBuffer();
	}

	public void setAsTutorial() {
		isTutorial = true;
		setScale(1.0f / JellyflopApplication.getGlobalScaleAmount());
		setInteractionEnabled(false);
		String imageName = "line_bounce_tutorial.ctx";
		Image image = Image.getImage(imageName);
		texture = (Texture2D) image.getNativeObject();
		initTextureBuffer();
		setVertexBuffer();
	}

	public void setLine(BounceLine bl) {
		line = bl;
	}

	/**
	 * A running animation is finished before the new one is added; the same pattern is used in
	 * expandNode and expandLine.
	 */
	public void jiggle(int magnitude) {
		if (!isTutorial) {
			power = magnitude;
			finishAllActions();
			addAction(new JiggleAction(0.5f, this));
		}
	}

	public void expandNode() {
		if (!isTutorial) {
			this.finishAllActions();
			addAction(new ExpandNodeAction(0.2f, this));
		}
	}

	public void restoreNode() {
		this.expansionAmount = 0;
	}

	public void expandLine() {
		if (!isTutorial) {
			this.finishAllActions();
			addAction(new ExpandLineAction(.125f, this));
		}
	}

	public void restoreLine() {
		this.expansionLineAmount = 0;
	}

	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		setVertexBuffer();
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		setVertexBuffer();
	}

	private void setVertexBuffer() {
		float imageHeight = texture.getHeight();
		int x = 0;

		// The left cap sits half the image height before x 0. With x at 0, only
		// expansionLineAmount widens it.
		vertexArray[0] = -imageHeight / 2 - getExpansionAmount(x);
		vertexArray[1] = -imageHeight / 2 - getExpansionAmount(x);
		vertexArray[2] = -imageHeight / 2 - getExpansionAmount(x);
		vertexArray[3] = imageHeight / 2 + getExpansionAmount(x);

		vertexArray[4] = 0;
		vertexArray[5] = -imageHeight / 2 - getExpansionAmount(x);
		vertexArray[6] = 0;
		vertexArray[7] = imageHeight / 2 + getExpansionAmount(x);

		float dummyScale = 4;
		float roundFactor = 10;
		float contrast = 2;
		float nudgeFactor = .04f;
		// The rounding is about 0 next to the ends and full at column 17, where the cosine term is
		// 0. For example, with height 32 and width 200, min(8, 8) = 8 is taken off each side, so
		// the middle is 16 tall.
		for (x = 2; x < INNER_SEGMENTS + 1; x++) {
			float xc = ((getWidthf() / INNER_SEGMENTS) * (x - 1));
			// thin the middle of the line, leaving the ends at full height
			float rounding = (1 - (float) Math.pow(
					Math.cos(((x - 1) * 2 * Math.PI / INNER_SEGMENTS)) / contrast + (1 - 1 / contrast),
					roundFactor))
					* Math.min(imageHeight * (1 / dummyScale), getWidthf() * nudgeFactor);

			float curveY = getCurveY(xc);

			vertexArray[4 * x] = xc;
			vertexArray[4 * x + 1] = -imageHeight / 2 + rounding + curveY - getExpansionAmount(x);
			vertexArray[4 * x + 2] = xc;
			vertexArray[4 * x + 3] = imageHeight / 2 - rounding + curveY + getExpansionAmount(x);
		}

		vertexArray[4 * x] = getWidthf();
		vertexArray[4 * x + 1] = -imageHeight / 2 - getExpansionAmount(x);
		vertexArray[4 * x + 2] = getWidthf();
		vertexArray[4 * x + 3] = imageHeight / 2 + getExpansionAmount(x);

		// The right cap uses the expansion at x + 1 for its reach and at x + 5 for its height. A
		// node expansion of 10 therefore pushes it out by 10.625 and widens it by 11.875 on each
		// side.
		vertexArray[4 * x + 4] = getWidthf() + imageHeight / 2 + getExpansionAmount(x + 1);
		vertexArray[4 * x + 5] = -imageHeight / 2 - getExpansionAmount(x + 5);
		vertexArray[4 * x + 6] = getWidthf() + imageHeight / 2 + getExpansionAmount(x + 1);
		vertexArray[4 * x + 7] = imageHeight / 2 + getExpansionAmount(x + 5);

		vertexBuffer.put(vertexArray);
		((Buffer) vertexBuffer).rewind();
	}

	/**
	 * A parabola that is 0 at both ends and 1 at mid-width, times a linearly decaying amplitude
	 * and a sine giving five cycles as jiggleCount falls from 45 to 0. For example, at mid-width
	 * with power 20 and jiggleCount 42.75, the result is 20 * 0.95 * sin(9.5π) = -19.
	 */
	private float getCurveY(float xc) {
		return (1 - (float) Math.pow((1 / (getWidthf() / 2)) * xc - 1, 2)) * power
				* (jiggleCount / totalCount)
				* FloatMath.sin(jiggleCount * 10 * (float) Math.PI / totalCount);
	}

	/**
	 * Node expansion scales with column index, so column 16 gets half of it, while line expansion
	 * is added evenly to every column.
	 */
	private float getExpansionAmount(float x) {
		return expansionAmount * (x / INNER_SEGMENTS) + expansionLineAmount;
	}

	@Override
	public void doRender(GL10 gl) {
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		// All 70 points are drawn as one strip, which forms a quad between each pair of adjacent
		// columns.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, POINTS);
	}

	public class JiggleAction extends Action {
		float totalTime;
		float currentTime;
		BounceLineView jiggler;

		public JiggleAction(float duration, BounceLineView object) {
			totalTime = duration;
			currentTime = 0;
			jiggler = object;
		}

		@Override
		public void update(float timeDelta) {
			currentTime += timeDelta;

			if (currentTime >= totalTime) {
				currentTime = totalTime;
				isDone = true;
			}

			// jiggleCount falls linearly from totalCount to 0 over the duration; for example, at
			// 0.25 s of 0.5 s it is 22.5.
			jiggler.jiggleCount = jiggler.totalCount * (1 - currentTime / totalTime);

			jiggler.setVertexBuffer();
		}

		@Override
		public float getDuration() {
			return totalTime;
		}

		@Override
		public float getElapsed() {
			return currentTime;
		}

		@Override
		public void cancel() {
			// Adding totalTime pushes currentTime past the end, where it is clamped, so the final
			// state is applied and isDone is set.
			update(totalTime);
		}

		@Override
		public Action deepCopy() {
			return new JiggleAction(totalTime, jiggler);
		}

		@Override
		public void rewind() {
			currentTime = 0;
		}

	}

	public class ExpandNodeAction extends Action {
		float totalTime;
		float currentTime;
		BounceLineView jiggler;

		public ExpandNodeAction(float duration, BounceLineView object) {
			totalTime = duration;
			currentTime = 0;
			jiggler = object;
		}

		@Override
		public void update(float timeDelta) {
			currentTime += timeDelta;

			if (currentTime >= totalTime) {
				currentTime = totalTime;
				isDone = true;
			}

			// Ramps from 0 to 10 over the duration; a linked shadow has its angle and length
			// recomputed through getShadowPolar as it grows.
			jiggler.expansionAmount = expansionMaxLine * (currentTime / totalTime);
			if (line != null && isShadow)
				line.resetLinePosition();
			jiggler.setVertexBuffer();
		}

		@Override
		public float getDuration() {
			return totalTime;
		}

		@Override
		public float getElapsed() {
			return currentTime;
		}

		@Override
		public void cancel() {
			update(totalTime);
		}

		@Override
		public Action deepCopy() {
			return new ExpandNodeAction(totalTime, jiggler);
		}

		@Override
		public void rewind() {
			currentTime = 0;
		}

	}

	public class ExpandLineAction extends Action {
		float totalTime;
		float currentTime;
		BounceLineView jiggler;

		public ExpandLineAction(float duration, BounceLineView object) {
			totalTime = duration;
			currentTime = 0;
			jiggler = object;
		}

		@Override
		public void update(float timeDelta) {
			currentTime += timeDelta;

			if (currentTime >= totalTime) {
				currentTime = totalTime;
				isDone = true;
			}

			float prevExpansionAmount = jiggler.expansionLineAmount;
			jiggler.expansionLineAmount = expansionMaxLine * (currentTime / totalTime);
			// Moves the shadow by the change in expansion, so its position stays at the base point
			// plus expansionLineAmount, matching resetLinePosition in BounceLine.
			if (isShadow)
				setPosition(jiggler.getXf() + jiggler.expansionLineAmount - prevExpansionAmount,
						jiggler.getYf() + jiggler.expansionLineAmount - prevExpansionAmount);
			jiggler.setVertexBuffer();
		}

		@Override
		public float getDuration() {
			return totalTime;
		}

		@Override
		public float getElapsed() {
			return currentTime;
		}

		@Override
		public void cancel() {
			update(totalTime);
		}

		@Override
		public Action deepCopy() {
			return new ExpandLineAction(totalTime, jiggler);
		}

		@Override
		public void rewind() {
			currentTime = 0;
		}

	}
}
