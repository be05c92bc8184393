/*
 * Builds a textured strip that follows a cubic Bezier curve and draws it with OpenGL ES, along
 * with a flat float array of four-corner polygons laid along the same curve, exposed through
 * getPhysicsArray. The constructor first samples the curve into a polyline with getLineArray.
 * setupBuffer then turns each straight piece into two triangles, with a mitred corner and a wedge
 * triangle at each bend, and records the start and end angles. After that the constructor adds a
 * sprite at each end rotated by those angles and builds the polygon array with makePhysicsArray.
 * getPointAOffset and getIntersectionOfTwoLines supply the perpendicular offsets and corner points
 * that both builders use, and render draws the filled buffers and then the end sprites under one
 * pushed matrix.
 */
package com.welronix.jellyflop_demobuynow.util;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.system.Image;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BezierView extends View {

	
	public static final int TEXTURE_STRETCH = 0;
	public static final int TEXTURE_REPEAT = 1;
	public static final int TEXTURE_SEGMENT = 2;
	
	private float startAngle = 0f;
	private float endAngle = 0f;
	/**
	 * Number of straight pieces the curve is cut into; the curve is sampled at TOTAL_SEGMENTS + 1
	 * points.
	 */
	private final int TOTAL_SEGMENTS;
	/**
	 * Largest number of vertices setupBuffer can write, and the count render draws.
	 */
	private final int POINTS;
	private final int ELEMENTS;
	private final float SCALE_AMOUNT;
	
	/**
	 * Interleaved x,y pairs of the curve samples, so sample k sits at indices 2k and 2k+1.
	 */
	private float[] pointArray;
	/**
	 * One record of 11 floats per segment, filled once by the constructor.
	 */
	private float[] physicsArray;
	
	/**
	 * Direct buffers holding one (u,v) pair per vertex, matched index for index with the (x,y)
	 * pair in vertexBuffer.
	 */
	private FloatBuffer textureBuffer;
	private FloatBuffer vertexBuffer;

	public BezierView(String bezierTileImage, String endImage, float sx, float sy, float c1x, float c1y, float c2x, float c2y, float ex, float ey, int totalSegments){
		
		TOTAL_SEGMENTS = totalSegments;
	
		// Counts 9 vertices for the first segment and for each of the n-2 joints handled in the
		// setupBuffer loop (quad plus wedge), and 6 for the final quad, so 9n-3. For example n=3
		// gives 24, and n=1 gives 6, exactly one quad.
		POINTS = (TOTAL_SEGMENTS*9-3);
		ELEMENTS = POINTS * 2;
		
		SCALE_AMOUNT = JellyflopApplication.getGlobalScaleAmount();
		
		// Each float takes Float.SIZE/8 = 4 bytes, so n=3 needs 48 floats in 192 bytes. A
		// totalSegments below 1 makes POINTS negative, and allocateDirect then throws
		// IllegalArgumentException.
		ByteBuffer textureBB = ByteBuffer.allocateDirect(ELEMENTS * Float.SIZE / 8);
		textureBB.order(ByteOrder.nativeOrder());
		textureBuffer = textureBB.asFloatBuffer();
		ByteBuffer vertexBB = ByteBuffer.allocateDirect(ELEMENTS * Float.SIZE / 8);
		vertexBB.order(ByteOrder.nativeOrder());
		vertexBuffer = vertexBB.asFloatBuffer();

		// Must be filled before setupBuffer runs, because setupBuffer reads the samples from this
		// field.
		pointArray = getLineArray(sx,sy,c1x,c1y,c2x,c2y,ex,ey);
			
		
		Image textureImage = Image.getImage(bezierTileImage);
		texture = (Texture2D) textureImage.getNativeObject();
		
		// Has to run before the sprites below are made, because it is what sets startAngle and
		// endAngle; otherwise both sprites would be rotated by 0.
		setupBuffer();
		
		// Both end sprites are scaled by 1/SCALE_AMOUNT and anchored a quarter of the way in along
		// x, then placed exactly on the curve's first and last points.
		Sprite startImageSprite = new Sprite(endImage);
		startImageSprite.setAnchorPoint(.25f,.5f);
		startImageSprite.setScale(1/SCALE_AMOUNT);
		startImageSprite.setRotation(startAngle);
		startImageSprite.setPosition(sx, sy);
		addChild(startImageSprite);

		Sprite endImageSprite = new Sprite(endImage);
		endImageSprite.setAnchorPoint(.25f,.5f);
		endImageSprite.setScale(1/SCALE_AMOUNT);
		endImageSprite.setRotation(endAngle);
		endImageSprite.setPosition(ex, ey);
		addChild(endImageSprite);

		// Resamples the curve itself rather than reusing pointArray, and uses its own fixed width
		// instead of the texture size.
		physicsArray = makePhysicsArray(sx,sy,c1x,c1y,c2x,c2y,ex,ey);
	}
	
	/**
	 * Returns the field itself, so callers share the array the constructor built.
	 */
	public float [] getPhysicsArray(){
		return physicsArray;
	}
	
	/**
	 * Fills both buffers from pointArray. For each segment it offsets the centreline to both sides
	 * by half the strip width. At a bend it trims the inner side at the crossing of the two inner
	 * edges and fills the outer gap with a wedge triangle, so consecutive quads meet without
	 * overlap.
	 */
	private  void setupBuffer(){
		
		textureBuffer.rewind();
		vertexBuffer.rewind();
		
		// Half the strip width: each edge lies this far from the centreline. For example a texture
		// height of 32 with SCALE_AMOUNT 2 gives 8 on each side, 16 across.
		float textureWidth = texture.getHeight()/SCALE_AMOUNT/2f;
		
		// With one segment there is no joint, so the else branch draws a single quad.
		if (TOTAL_SEGMENTS > 1){
			
			// Heading from sample 0 toward sample 2, used for the start sprite's rotation.
			startAngle = (float) Math.atan2(pointArray[5] - pointArray[1], pointArray[4] - pointArray[0]);
			
			Point point1 = Point.makePoint(pointArray[0 ], pointArray[1]);
			Point point2 = Point.makePoint(pointArray[2], pointArray[3]);
			Point point3 = Point.makePoint(pointArray[4], pointArray[5]);

			// The A corners are the sample plus the perpendicular offset and the B corners are the
			// sample minus it, so p1A/p2A form one edge of the first quad and p1B/p2B the other.
			Point offSetA = getPointAOffset(point1, point2, textureWidth);
			Point p1A = Point.makePoint(point1.getXf() + offSetA.getXf(),point1.getYf() + offSetA.getYf());
			Point p1B = Point.makePoint(point1.getXf() - offSetA.getXf(),point1.getYf() - offSetA.getYf());
			Point p2A = Point.makePoint(point2.getXf() + offSetA.getXf(),point2.getYf() + offSetA.getYf());
			Point p2B = Point.makePoint(point2.getXf() - offSetA.getXf(),point2.getYf() - offSetA.getYf());
			offSetA = getPointAOffset(point2, point3, textureWidth);
			Point p3A = Point.makePoint(point3.getXf() + offSetA.getXf(),point3.getYf() + offSetA.getYf());
			Point p3B = Point.makePoint(point3.getXf() - offSetA.getXf(),point3.getYf() - offSetA.getYf());
			// p4A/p4B are the next segment's own edge points at the shared sample point2, and
			// p3A/p3B are at its far end. Whenever the path bends they differ from p2A/p2B, which
			// is the gap the corner code closes.
			Point p4A = Point.makePoint(point2.getXf() + offSetA.getXf(),point2.getYf() + offSetA.getYf());
			Point p4B = Point.makePoint(point2.getXf() - offSetA.getXf(),point2.getYf() - offSetA.getYf());
			
			//Find angle between line 1 and line 2 in Radians
			double angle = Math.atan2(point3.getYf() - point2.getYf(), point3.getXf() - point2.getXf()) - Math.atan2(point2.getYf() - point1.getYf(), point2.getXf() - point1.getXf());
			
			// Normalizing the turn to [0, 2π) separates the cases by range: (π, 2π) turns toward
			// the A side and (0, π) toward the B side. Exactly 0 or π gets a plain quad. For
			// example a heading of 0 followed by -π/2 gives -π/2, which becomes 3π/2.
			if(angle < 0){
				angle+=(2*Math.PI);
			}
			
			// The path turns toward the A side, so the two A edges overlap and their crossing is
			// the inner corner.
			if (angle > Math.PI && angle < (2*Math.PI) ){
					// Crossing of the infinite lines through the first quad's A edge and the next
					// quad's A edge.
					Point vertice1 = getIntersectionOfTwoLines(p1A, p2A, p4A, p3A);
					
					
					// The first quad is emitted as triangles (p1A, vertice1, p2B) and (p1A, p2B,
					// p1B), with its inner edge cut short at vertice1.
					vertexBuffer.put(p1A.getXf());
					vertexBuffer.put(p1A.getYf());
					textureBuffer.put(0f);
					textureBuffer.put(0f);
					
					vertexBuffer.put(vertice1.getXf());
					vertexBuffer.put(vertice1.getYf());
					textureBuffer.put(1f);
					textureBuffer.put(0f);

					vertexBuffer.put(p2B.getXf());
					vertexBuffer.put(p2B.getYf());
					textureBuffer.put(1f);
					textureBuffer.put(1f);
					
					vertexBuffer.put(p1A.getXf());
					vertexBuffer.put(p1A.getYf());
					textureBuffer.put(0f);
					textureBuffer.put(0f);
					
					vertexBuffer.put(p2B.getXf());
					vertexBuffer.put(p2B.getYf());
					textureBuffer.put(1f);
					textureBuffer.put(1f);
					
					vertexBuffer.put(p1B.getXf());
					vertexBuffer.put(p1B.getYf());
					textureBuffer.put(0f);
					textureBuffer.put(1f);
					
					// The wedge (vertice1, p4B, p2B) fills the outer-side gap between where this
					// quad's B edge ends and where the next quad's B edge starts. It samples the
					// texture at the top middle and the two bottom corners.
					vertexBuffer.put(vertice1.getXf());
					vertexBuffer.put(vertice1.getYf());
					textureBuffer.put(.5f);
					textureBuffer.put(0f);
					
					vertexBuffer.put(p4B.getXf());
					vertexBuffer.put(p4B.getYf());
					textureBuffer.put(1f);
					textureBuffer.put(1f);
					
					vertexBuffer.put(p2B.getXf());
					vertexBuffer.put(p2B.getYf());
					textureBuffer.put(0f);
					textureBuffer.put(1f);
				
					// The next quad starts at the inner corner and the next segment's outer start,
					// so it shares both points with what was just drawn.
					p1A=vertice1;
					p1B=p4B;
					p2A=p3A;
					p2B=p3B;
					
			}else if(angle > 0 && angle < Math.PI){
					// This is the mirror case: B is the inner side, so the B edges are crossed.
					// The wedge (p2A, p4A, vertice1) covers the outer A side.
					Point vertice1 = getIntersectionOfTwoLines(p1B, p2B, p4B, p3B);

					vertexBuffer.put(p1A.getXf());
					vertexBuffer.put(p1A.getYf());
					textureBuffer.put(0f);
					textureBuffer.put(0f);
					
					vertexBuffer.put(p2A.getXf());
					vertexBuffer.put(p2A.getYf());
					textureBuffer.put(1f);
					textureBuffer.put(0f);

					vertexBuffer.put(vertice1.getXf());
					vertexBuffer.put(vertice1.getYf());
					textureBuffer.put(1f);
					textureBuffer.put(1f);
					
					vertexBuffer.put(p1A.getXf());
					vertexBuffer.put(p1A.getYf());
					textureBuffer.put(0f);
					textureBuffer.put(0f);
					
					vertexBuffer.put(vertice1.getXf());
					vertexBuffer.put(vertice1.getYf());
					textureBuffer.put(1f);
					textureBuffer.put(1f);
				
					vertexBuffer.put(p1B.getXf());
					vertexBuffer.put(p1B.getYf());
					textureBuffer.put(0f);
					textureBuffer.put(1f);
				
					// The wedge on the A side, between the end of this quad's A edge and the start
					// of the next one.
					vertexBuffer.put(p2A.getXf());
					vertexBuffer.put(p2A.getYf());
					textureBuffer.put(0f);
					textureBuffer.put(0f);
					
					vertexBuffer.put(p4A.getXf());
					vertexBuffer.put(p4A.getYf());
					textureBuffer.put(1f);
					textureBuffer.put(0f);
					
					vertexBuffer.put(vertice1.getXf());
					vertexBuffer.put(vertice1.getYf());
					textureBuffer.put(.5f);
					textureBuffer.put(1f);
					
					// The A side continues from the next segment's own edge start, and the B side
					// from the inner corner.
					p1A=p4A;
					p1B=vertice1;
					p2A=p3A;
					p2B=p3B;
		
		}else{
			
				// An exactly straight or exactly reversed joint emits only the quad; the next
				// segment then starts on its own offset edges p4A/p4B.
				vertexBuffer.put(p1A.getXf());
				vertexBuffer.put(p1A.getYf());
				textureBuffer.put(0f);
				textureBuffer.put(0f);
				
				vertexBuffer.put(p2A.getXf());
				vertexBuffer.put(p2A.getYf());
				textureBuffer.put(1f);
				textureBuffer.put(0f);
		
				vertexBuffer.put(p2B.getXf());
				vertexBuffer.put(p2B.getYf());
				textureBuffer.put(1f);
				textureBuffer.put(1f);
				
				vertexBuffer.put(p1A.getXf());
				vertexBuffer.put(p1A.getYf());
				textureBuffer.put(0f);
				textureBuffer.put(0f);
				
				vertexBuffer.put(p2B.getXf());
				vertexBuffer.put(p2B.getYf());
				textureBuffer.put(1f);
				textureBuffer.put(1f);

				vertexBuffer.put(p1B.getXf());
				vertexBuffer.put(p1B.getYf());
				textureBuffer.put(0f);
				textureBuffer.put(1f);
			
				p1A=p4A;
				p1B=p4B;
				p2A=p3A;
				p2B=p3B;
			}
			
			
			
			
			
			
			
			
			
			// Each pass slides the three-sample window one sample along, builds the corners of the
			// segment point2→point3, and emits the quad of the previous segment together with its
			// joint at point2. The loop stops when i reaches the sample count n+1.
			int i;
			for(i = 3 ; i < pointArray.length/2; i++){
		
				point1=point2;
				point2=point3;
				// Samples 0 to 2 were consumed before the loop, so the first pass reads sample 3.
				point3 = Point.makePoint(pointArray[i*2], pointArray[i*2+1]);
				offSetA = getPointAOffset(point2, point3, textureWidth);
				p3A = Point.makePoint(point3.getXf() + offSetA.getXf(),point3.getYf() + offSetA.getYf());
				p3B = Point.makePoint(point3.getXf() - offSetA.getXf(),point3.getYf() - offSetA.getYf());
				p4A = Point.makePoint(point2.getXf() + offSetA.getXf(),point2.getYf() + offSetA.getYf());
				p4B = Point.makePoint(point2.getXf() - offSetA.getXf(),point2.getYf() - offSetA.getYf());
				
				angle = (float) (Math.atan2(point3.getYf() - point2.getYf(), point3.getXf() - point2.getXf()) - Math.atan2(point2.getYf() - point1.getYf(), point2.getXf() - point1.getXf()));
				
				if(angle < 0){
					angle+=(2*Math.PI);
				}
				angle = (float) angle;
				
				Point vertice1 = null;
				// The intersection is only computed for a turn toward A. If it is null (parallel
				// edges), the else-if below is also false for this angle, and the plain quad is
				// used.
				if ( angle > Math.PI && angle < (2*Math.PI) && (vertice1 = getIntersectionOfTwoLines(p1A, p2A, p4A, p3A))!= null ){
					
					vertexBuffer.put(p1A.getXf());
					vertexBuffer.put(p1A.getYf());
					textureBuffer.put(0f);
					textureBuffer.put(0f);
					
					vertexBuffer.put(vertice1.getXf());
					vertexBuffer.put(vertice1.getYf());
					textureBuffer.put(1f);
					textureBuffer.put(0f);

					vertexBuffer.put(p2B.getXf());
					vertexBuffer.put(p2B.getYf());
					textureBuffer.put(1f);
					textureBuffer.put(1f);
					
					vertexBuffer.put(p1A.getXf());
					vertexBuffer.put(p1A.getYf());
					textureBuffer.put(0f);
					textureBuffer.put(0f);
					
					vertexBuffer.put(p2B.getXf());
					vertexBuffer.put(p2B.getYf());
					textureBuffer.put(1f);
					textureBuffer.put(1f);
					
					vertexBuffer.put(p1B.getXf());
					vertexBuffer.put(p1B.getYf());
					textureBuffer.put(0f);
					textureBuffer.put(1f);
					
					vertexBuffer.put(vertice1.getXf());
					vertexBuffer.put(vertice1.getYf());
					textureBuffer.put(.5f);
					textureBuffer.put(0f);
					
					vertexBuffer.put(p4B.getXf());
					vertexBuffer.put(p4B.getYf());
					textureBuffer.put(1f);
					textureBuffer.put(1f);
					
					vertexBuffer.put(p2B.getXf());
					vertexBuffer.put(p2B.getYf());
					textureBuffer.put(0f);
					textureBuffer.put(1f);
				
					p1A=vertice1;
					p1B=p4B;
					p2A=p3A;
					p2B=p3B;
					// Skips the plain quad below, so each joint writes either 9 vertices or 6,
					// never both.
					continue;
					
				}else if(angle > 0 && angle < Math.PI) {
					vertice1 = getIntersectionOfTwoLines(p1B, p2B, p4B, p3B);
					// When the B edges are parallel there is no corner, and control falls through
					// to the plain quad.
					if (vertice1 != null){
						vertexBuffer.put(p1A.getXf());
						vertexBuffer.put(p1A.getYf());
						textureBuffer.put(0f);
						textureBuffer.put(0f);
						
						vertexBuffer.put(p2A.getXf());
						vertexBuffer.put(p2A.getYf());
						textureBuffer.put(1f);
						textureBuffer.put(0f);

						vertexBuffer.put(vertice1.getXf());
						vertexBuffer.put(vertice1.getYf());
						textureBuffer.put(1f);
						textureBuffer.put(1f);
						
						vertexBuffer.put(p1A.getXf());
						vertexBuffer.put(p1A.getYf());
						textureBuffer.put(0f);
						textureBuffer.put(0f);
						
						vertexBuffer.put(vertice1.getXf());
						vertexBuffer.put(vertice1.getYf());
						textureBuffer.put(1f);
						textureBuffer.put(1f);
					
						vertexBuffer.put(p1B.getXf());
						vertexBuffer.put(p1B.getYf());
						textureBuffer.put(0f);
						textureBuffer.put(1f);
					
						vertexBuffer.put(p2A.getXf());
						vertexBuffer.put(p2A.getYf());
						textureBuffer.put(0f);
						textureBuffer.put(0f);
						
						vertexBuffer.put(p4A.getXf());
						vertexBuffer.put(p4A.getYf());
						textureBuffer.put(1f);
						textureBuffer.put(0f);
						
						vertexBuffer.put(vertice1.getXf());
						vertexBuffer.put(vertice1.getYf());
						textureBuffer.put(.5f);
						textureBuffer.put(1f);
						
						p1A=p4A;
						p1B=vertice1;
						p2A=p3A;
						p2B=p3B;
						continue;
					}	
				}
				
				// No usable corner: plain quad for this segment
				vertexBuffer.put(p1A.getXf());
				vertexBuffer.put(p1A.getYf());
				textureBuffer.put(0f);
				textureBuffer.put(0f);
				
				vertexBuffer.put(p2A.getXf());
				vertexBuffer.put(p2A.getYf());
				textureBuffer.put(1f);
				textureBuffer.put(0f);
		
				vertexBuffer.put(p2B.getXf());
				vertexBuffer.put(p2B.getYf());
				textureBuffer.put(1f);
				textureBuffer.put(1f);
				
				vertexBuffer.put(p1A.getXf());
				vertexBuffer.put(p1A.getYf());
				textureBuffer.put(0f);
				textureBuffer.put(0f);
				
				vertexBuffer.put(p2B.getXf());
				vertexBuffer.put(p2B.getYf());
				textureBuffer.put(1f);
				textureBuffer.put(1f);

				vertexBuffer.put(p1B.getXf());
				vertexBuffer.put(p1B.getYf());
				textureBuffer.put(0f);
				textureBuffer.put(1f);
			
				// After a plain quad the next quad starts on the next segment's offset edges, as
				// in the straight case before the loop.
				p1A=p4A;
				p1B=p4B;
				p2A=p3A;
				p2B=p3B;
			
		}
			
			// The loop left i at the sample count n+1, and stepping back makes it the index n of
			// the last sample.
			i--;
				// Heading from the last sample back toward the sample two before it. For example
				// n=4 uses samples 4 and 2, mirroring startAngle, which looks from sample 0 toward
				// sample 2.
				endAngle = (float) Math.atan2(pointArray[(i*2+1-4)]-pointArray[i*2+1],pointArray[i*2-4]-pointArray[i*2]);
			
				// The last segment has no joint after it, so its pending corners are closed with a
				// plain quad.
				vertexBuffer.put(p1A.getXf());
				vertexBuffer.put(p1A.getYf());
				textureBuffer.put(0f);
				textureBuffer.put(0f);
				
				vertexBuffer.put(p2A.getXf());
				vertexBuffer.put(p2A.getYf());
				textureBuffer.put(1f);
				textureBuffer.put(0f);
		
				vertexBuffer.put(p2B.getXf());
				vertexBuffer.put(p2B.getYf());
				textureBuffer.put(1f);
				textureBuffer.put(1f);
				
				vertexBuffer.put(p1A.getXf());
				vertexBuffer.put(p1A.getYf());
				textureBuffer.put(0f);
				textureBuffer.put(0f);
				
				vertexBuffer.put(p2B.getXf());
				vertexBuffer.put(p2B.getYf());
				textureBuffer.put(1f);
				textureBuffer.put(1f);

				vertexBuffer.put(p1B.getXf());
				vertexBuffer.put(p1B.getYf());
				textureBuffer.put(0f);
				textureBuffer.put(1f);
			
		}else{
			
			// With one segment the two samples are exactly the start and end points, and the
			// single 6-vertex quad fills all POINTS slots.
			Point point1 = Point.makePoint(pointArray[0 ], pointArray[1]);
			Point point2 = Point.makePoint(pointArray[2], pointArray[3]);

			startAngle = (float) Math.atan2(pointArray[3] - pointArray[1], pointArray[2] - pointArray[0]);
			// endAngle points the opposite way from startAngle, from the end back toward the
			// start.
			endAngle = (float) Math.atan2(pointArray[1]-pointArray[3],pointArray[0]-pointArray[2]);
			
			Point offSetA = getPointAOffset(point1, point2, textureWidth);
			Point p1A = Point.makePoint(point1.getXf() + offSetA.getXf(),point1.getYf() + offSetA.getYf());
			Point p1B = Point.makePoint(point1.getXf() - offSetA.getXf(),point1.getYf() - offSetA.getYf());
			Point p2A = Point.makePoint(point2.getXf() + offSetA.getXf(),point2.getYf() + offSetA.getYf());
			Point p2B = Point.makePoint(point2.getXf() - offSetA.getXf(),point2.getYf() - offSetA.getYf());
			
			vertexBuffer.put(p1A.getXf());
			vertexBuffer.put(p1A.getYf());
			textureBuffer.put(0f);
			textureBuffer.put(0f);
			
			vertexBuffer.put(p2A.getXf());
			vertexBuffer.put(p2A.getYf());
			textureBuffer.put(1f);
			textureBuffer.put(0f);
	
			vertexBuffer.put(p2B.getXf());
			vertexBuffer.put(p2B.getYf());
			textureBuffer.put(1f);
			textureBuffer.put(1f);
			
			vertexBuffer.put(p1A.getXf());
			vertexBuffer.put(p1A.getYf());
			textureBuffer.put(0f);
			textureBuffer.put(0f);
			
			vertexBuffer.put(p2B.getXf());
			vertexBuffer.put(p2B.getYf());
			textureBuffer.put(1f);
			textureBuffer.put(1f);
			
			vertexBuffer.put(p1B.getXf());
			vertexBuffer.put(p1B.getYf());
			textureBuffer.put(0f);
			textureBuffer.put(1f);
			
		}
		
		// render hands these buffers to the pointer calls, which read from the buffer's current
		// position, so both are left at 0.
		textureBuffer.rewind();
		vertexBuffer.rewind();
	}
	
	
	/**
	 * Each record is centre x, centre y, an angle, and then four corners as offsets from the
	 * centre rotated by that angle, for 3 + 8 = 11 floats. The half-width is a fixed 20. For more
	 * than one segment, neighbouring records share their mitred end edges.
	 */
	public float [] makePhysicsArray(float sx, float sy, float c1x, float c1y, float c2x, float c2y, float ex, float ey){
		
		float textureWidth = 20f;
		float[] physicsArray;
		
		
		if (TOTAL_SEGMENTS > 1){

			float[] pointArray = getLineArray(sx,sy,c1x,c1y,c2x,c2y,ex,ey);
			// There are n records: the first segment, n-2 from the loop and one closing record.
			// For example n=4 gives 44 floats.
			physicsArray = new float[11*TOTAL_SEGMENTS];
			int num = 0;
			

			Point point1 = Point.makePoint(pointArray[0 ], pointArray[1]);
			Point point2 = Point.makePoint(pointArray[2], pointArray[3]);
			Point point3 = Point.makePoint(pointArray[4], pointArray[5]);

			Point offSetA = getPointAOffset(point1, point2, textureWidth);
			Point p1A = Point.makePoint(point1.getXf() + offSetA.getXf(),point1.getYf() + offSetA.getYf());
			Point p1B = Point.makePoint(point1.getXf() - offSetA.getXf(),point1.getYf() - offSetA.getYf());
			Point p2A = Point.makePoint(point2.getXf() + offSetA.getXf(),point2.getYf() + offSetA.getYf());
			Point p2B = Point.makePoint(point2.getXf() - offSetA.getXf(),point2.getYf() - offSetA.getYf());

			offSetA = getPointAOffset(point2, point3, textureWidth);
			Point p3A = Point.makePoint(point3.getXf() + offSetA.getXf(),point3.getYf() + offSetA.getYf());
			Point p3B = Point.makePoint(point3.getXf() - offSetA.getXf(),point3.getYf() - offSetA.getYf());
			Point p4A = Point.makePoint(point2.getXf() + offSetA.getXf(),point2.getYf() + offSetA.getYf());
			Point p4B = Point.makePoint(point2.getXf() - offSetA.getXf(),point2.getYf() - offSetA.getYf());
			
			// Unlike setupBuffer, both sides are mitred, vertice1 on the A side and vertice2 on
			// the B side. This gives each record a clean end edge that the next record starts
			// from.
			Point vertice1 = getIntersectionOfTwoLines(p1A, p2A, p4A, p3A);
			Point vertice2 = getIntersectionOfTwoLines(p1B, p2B, p4B, p3B);
			// Parallel segments do not cross: the miter is the shared corner.
			if (vertice1 == null) vertice1 = p2A;
			if (vertice2 == null) vertice2 = p2B;
			
			// The stored angle is π minus the segment heading, kept in [0, 2π). A heading of 0
			// stores π, and a heading of π/2 stores π/2.
			float angle = (float) (Math.PI - Math.atan2(point2.getYf() - point1.getYf(), point2.getXf() - point1.getXf()));
			if(angle < 0){
				angle+=(2*Math.PI);
			}
			
			// The record's centre is the midpoint of the segment's two samples, not of its mitred
			// corners.
			float x = (point1.getXf()+point2.getXf())/2;
			float y = (point1.getYf()+point2.getYf())/2;
			
			physicsArray[num++] = x;
			physicsArray[num++] = y;
			physicsArray[num++] = angle;
			
			Point p = p1A;
			
			float xDiff = p.getXf()-x;
			float yDiff = p.getYf()-y;
			
			// Rotates the corner's offset from the centre by angle. For example, with segment
			// (0,0)→(10,0) and width 20: angle is π, the centre is (5,0), p1A is (0,-20), the
			// offset is (-5,-20), and it rotates to about (5,20).
			float x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
			float y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
			
			physicsArray[num++] = x1;
			physicsArray[num++] = y1;
			
			p = vertice1;
			xDiff = p.getXf()-x;
			yDiff = p.getYf()-y;
			
			x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
			y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
			
			physicsArray[num++] = x1;
			physicsArray[num++] = y1;
			
			
			p = vertice2;
			xDiff = p.getXf()-x;
			yDiff = p.getYf()-y;
			
			x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
			y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
			
			physicsArray[num++] = x1;
			physicsArray[num++] = y1;
			
			
			p = p1B;
			xDiff = p.getXf()-x;
			yDiff = p.getYf()-y;
			
			x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
			y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
			
			physicsArray[num++] = x1;
			physicsArray[num++] = y1;
			
			// The next record starts at this record's end mitres, so neighbouring outlines share
			// an edge.
			p1A = vertice1;
			p1B = vertice2;
			p2A = p3A;
			p2B = p3B;

			// Each pass writes the record for point1→point2 with corners start A, end A, end B,
			// start B, the same order as the first record.
			for(int i = 3 ; i < pointArray.length/2; i++){

				point1=point2;
				point2=point3;
				point3 = Point.makePoint(pointArray[i*2], pointArray[i*2+1]);
				offSetA = getPointAOffset(point2, point3, textureWidth);
				p3A = Point.makePoint(point3.getXf() + offSetA.getXf(),point3.getYf() + offSetA.getYf());
				p3B = Point.makePoint(point3.getXf() - offSetA.getXf(),point3.getYf() - offSetA.getYf());
				p4A = Point.makePoint(point2.getXf() + offSetA.getXf(),point2.getYf() + offSetA.getYf());
				p4B = Point.makePoint(point2.getXf() - offSetA.getXf(),point2.getYf() - offSetA.getYf());
				
				vertice1 = getIntersectionOfTwoLines(p1A, p2A, p4A, p3A);
				vertice2 = getIntersectionOfTwoLines(p1B, p2B, p4B, p3B);
				// Parallel segments do not cross: the miter is the shared corner.
				if (vertice1 == null) vertice1 = p2A;
				if (vertice2 == null) vertice2 = p2B;
				
				angle = (float) (Math.PI - Math.atan2(point2.getYf() - point1.getYf(), point2.getXf() - point1.getXf()));
				if(angle < 0){
					angle+=(2*Math.PI);
				}
				
				 x = (point1.getXf()+point2.getXf())/2;
				 y = (point1.getYf()+point2.getYf())/2;
				
				physicsArray[num++] = x;
				physicsArray[num++] = y;
				physicsArray[num++] = angle;
				
				p = p1A;
				
				xDiff = p.getXf()-x;
				yDiff = p.getYf()-y;
				
				x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
				y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
				
				physicsArray[num++] = x1;
				physicsArray[num++] = y1;
				
				p = vertice1;
				xDiff = p.getXf()-x;
				yDiff = p.getYf()-y;
				
				x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
				y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
				
				physicsArray[num++] = x1;
				physicsArray[num++] = y1;
				
				
				p = vertice2;
				xDiff = p.getXf()-x;
				yDiff = p.getYf()-y;
				
				x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
				y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
				
				physicsArray[num++] = x1;
				physicsArray[num++] = y1;


				p = p1B;
				xDiff = p.getXf()-x;
				yDiff = p.getYf()-y;
				
				x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
				y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
				
				physicsArray[num++] = x1;
				physicsArray[num++] = y1;
				
				p1A = vertice1;
				p1B = vertice2;
				p2A = p3A;
				p2B = p3B;
			}
			
			// Closing shape for the last segment
			x = (point2.getXf()+point3.getXf())/2;
			y = (point2.getYf()+point3.getYf())/2;
			
			// After the loop point2→point3 is the last segment. Its record runs from the carried
			// mitres to the plain end corners p3A/p3B, keeping the same corner order.
			angle = (float) (Math.PI - Math.atan2(point3.getYf() - point2.getYf(), point3.getXf() - point2.getXf()));
			if(angle < 0){
				angle+=(2*Math.PI);
			}
			
			physicsArray[num++] = x;
			physicsArray[num++] = y;
			physicsArray[num++] = angle;
			
			p = vertice1;
			
			xDiff = p.getXf()-x;
			yDiff = p.getYf()-y;
			
			x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
			y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
			
			physicsArray[num++] = x1;
			physicsArray[num++] = y1;
			
			p = p3A;
			xDiff = p.getXf()-x;
			yDiff = p.getYf()-y;
			
			x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
			y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
			
			physicsArray[num++] = x1;
			physicsArray[num++] = y1;
			
			
			p = p3B;
			xDiff = p.getXf()-x;
			yDiff = p.getYf()-y;
			
			x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
			y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
			
			physicsArray[num++] = x1;
			physicsArray[num++] = y1;
			
			p = vertice2;
			xDiff = p.getXf()-x;
			yDiff = p.getYf()-y;
			
			x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
			y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
			
			physicsArray[num++] = x1;
			// This is the last slot, index 11n-1, so no increment is needed.
			physicsArray[num] = y1;
		

		}else{

			// With at most one segment the control points are not used: the straight line from
			// start to end is cut into 20 equal pieces, giving 220 floats.
			int count = 0;
			physicsArray = new float [11*20];
			// For example a start x of 0 and an end x of 100 give steps of 5.
			float xSegDif = (ex - sx) / 20;
			float ySegDif = (ey - sy) / 20;
			
			for(int index = 0; index < 20; index++){

				float point1X=index*xSegDif+sx;
				float point1Y=index*ySegDif+sy;
				float point2X=(index+1)*xSegDif+sx;
				float point2Y=(index+1)*ySegDif+sy;
				
				Point offSetA = getPointAOffset(Point.makePoint(point1X, point1Y), Point.makePoint(point2X,point2Y), textureWidth);
				Point p1A = Point.makePoint(point1X + offSetA.getXf(),point1Y + offSetA.getYf());
				Point p1B = Point.makePoint(point1X - offSetA.getXf(),point1Y - offSetA.getYf());
				Point p2A = Point.makePoint(point2X + offSetA.getXf(),point2Y + offSetA.getYf());
				Point p2B = Point.makePoint(point2X - offSetA.getXf(),point2Y - offSetA.getYf());

				// Every piece has the same heading, so every record stores the same angle.
				float angle = (float) (Math.PI - Math.atan2(point2Y - point1Y,point2X - point1X));
				
				if(angle < 0){
					angle+=(2*Math.PI);
				}
				
				float x = (point1X+point2X)/2;
				float y = (point1Y+point2Y)/2;
				
				physicsArray[count++] = x;
				physicsArray[count++] = y;
				physicsArray[count++] = angle;
				
				Point p = p1A;
				
				float xDiff = p.getXf()-x;
				float yDiff = p.getYf()-y;
				
				float x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
				float y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
				
				physicsArray[count++] = x1;
				physicsArray[count++] = y1;
				
				// Corners are p1A, p2A, p2B, p1B without mitres; collinear pieces already meet
				// edge to edge.
				p = p2A;
				xDiff = p.getXf()-x;
				yDiff = p.getYf()-y;
				
				x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
				y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
				
				physicsArray[count++] = x1;
				physicsArray[count++] = y1;
				
				
				p = p2B;
				xDiff = p.getXf()-x;
				yDiff = p.getYf()-y;
				
				x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
				y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
				
				physicsArray[count++] = x1;
				physicsArray[count++] = y1;


				p = p1B;
				xDiff = p.getXf()-x;
				yDiff = p.getYf()-y;
				
				x1 = (float) ((xDiff*(Math.cos(angle))) - (yDiff*Math.sin(angle)));
				y1 = (float) ((xDiff*(Math.sin(angle))) + (yDiff*Math.cos(angle)));
				
				physicsArray[count++] = x1;
				physicsArray[count++] = y1;
				
			}
		}
		
		return physicsArray;
	}
	
	/**
	 * Returns a vector of length textureWidth perpendicular to point1→point2. Because sin(π-θ) =
	 * sin θ and cos(π-θ) = -cos θ, the result is (w·sin θ, -w·cos θ), the heading turned a quarter
	 * turn clockwise. A heading along +x with w=8 gives (0,-8), and along +y gives (8,0).
	 */
	private Point getPointAOffset(Point point1, Point point2, float textureWidth){
		
		float angle = (float) (Math.PI - Math.atan2(point2.getYf() - point1.getYf(), point2.getXf() - point1.getXf()));
		 if(angle < 0){
			 angle+=(2*Math.PI);
		 }
		
		// For a zero-length segment atan2(0,0) is 0, so the offset comes out as about (0,-w).
		float x = (float) (textureWidth*Math.sin( angle));
		float y = (float) (textureWidth*Math.cos( angle));
		
		return Point.makePoint(x, y);
	}
	
	/**
	 * Intersects the infinite lines through A,B and through C,D using the determinant formula, so
	 * the point can lie beyond both segments. For example A(0,0), B(2,0), C(1,-1), D(1,1) give a
	 * denominator of 4 and the point (1,0).
	 */
	private Point getIntersectionOfTwoLines(Point A, Point B, Point C, Point D){
		
		// A zero denominator means the lines are parallel or coincident, and null is returned. The
		// setupBuffer loop then falls back to a plain quad, and makePhysicsArray substitutes the
		// shared corner. Only an exact zero counts.
		if (((A.getXf() - B.getXf()) * (C.getYf() - D.getYf())) - 
				((A.getYf() - B.getYf()) * (C.getXf() - D.getXf())) == 0 || 
				((A.getXf() - B.getXf()) * (C.getYf() - D.getYf())) - 
				((A.getYf() - B.getYf()) * (C.getXf() - D.getXf())) == 0){
		
				return null;
		}
		
		float x = (((A.getXf() * B.getYf()) - (A.getYf() * B.getXf())) * (C.getXf() - D.getXf()) - 
				(A.getXf() - B.getXf()) * ((C.getXf() * D.getYf()) - (C.getYf() * D.getXf())) ) / 
				(((A.getXf() - B.getXf()) * (C.getYf() - D.getYf())) - 
				((A.getYf() - B.getYf()) * (C.getXf() - D.getXf())));
		
		float y = (((A.getXf() * B.getYf()) - (A.getYf() * B.getXf())) * (C.getYf() - D.getYf()) - 
				(A.getYf() - B.getYf()) * ((C.getXf() * D.getYf()) - (C.getYf() * D.getXf())) ) / 
				(((A.getXf() - B.getXf()) * (C.getYf() - D.getYf())) - 
				((A.getYf() - B.getYf()) * (C.getXf() - D.getXf())));

		return Point.makePoint(x, y);
	}
	
	public float[] getLineArray(float sx, float sy, float c1x, float c1y, float c2x, float c2y, float ex, float ey){

		// Holds n+1 interleaved x,y samples, for example 6 floats when n=2.
		float[] lineArray = new float [((TOTAL_SEGMENTS+1) *2)];

		// Samples the cubic Bezier curve at TOTAL_SEGMENTS + 1 evenly spaced parameter values
		for(float t = 0; t <= TOTAL_SEGMENTS; t++){
			// Uses the expanded cubic with u = t/n: s + 3u(c1-s) + 3u²(s-2c1+c2) +
			// u³(e-s+3c1-3c2). u=0 gives s and u=1 gives e. With n=2 the middle sample is (s + 3c1
			// + 3c2 + e)/8. The float counter only takes whole values, so (int)t is an exact
			// index.
			lineArray[((int)t*2+0)] = (float) ((3*(t/TOTAL_SEGMENTS)*(c1x-sx)) + sx + (3*(Math.pow((t/TOTAL_SEGMENTS),2))*(sx+c2x-(2*c1x))) + (Math.pow((t/TOTAL_SEGMENTS),3)*(ex-sx+(3*c1x)-(3*c2x))));
			lineArray[((int)t*2+1)] = (float) ((3*(t/TOTAL_SEGMENTS)*(c1y-sy)) + sy + (3*(Math.pow((t/TOTAL_SEGMENTS),2))*(sy+c2y-(2*c1y))) + (Math.pow((t/TOTAL_SEGMENTS),3)*(ey-sy+(3*c1y)-(3*c2y))));
		}

		return lineArray;
	}

	
	/**
	 * Draws the strip and then the children inside one push/pop, so the end sprites are drawn
	 * under the same matrix as the strip.
	 */
	@Override
	public void render(GL10 gl) {

		gl.glPushMatrix();
		gl.glMultMatrixf(t, 0);
		// Two floats per vertex with stride 0 match the packed pairs setupBuffer writes: vertex i
		// reads floats 2i and 2i+1 of each buffer.
		gl.glTexCoordPointer(2,GL10.GL_FLOAT, 0, textureBuffer);
		gl.glVertexPointer(2,GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        nextUID = -1;
		lastUID = -1;
		texture.bind();
		// POINTS = 9n-3 = 3(3n-1) is always a multiple of three. For example n=3 draws 24
		// vertices, which is 8 triangles.
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, POINTS);
        texture.unbind();
        
		// The end sprites are drawn after the strip, so they appear on top of its ends.
		renderChildren(gl);
		gl.glPopMatrix();
	}
	
	

}
