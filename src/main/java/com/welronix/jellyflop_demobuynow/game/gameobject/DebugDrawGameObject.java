/*
 * Draws debug shapes on a layer and moves them to follow a physics pose. The shapes can be a
 * coloured rotated rectangle, a see-through circle sprite or textured polygons. Each constructor
 * records a start position and angle and may create one shape; addCircle, addBox and addPolygon
 * add more polygons at that stored pose. All shapes are kept in three lists, so updateFromPhysics
 * can move them all and destroy can detach them all.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.util.PolygonSprite;
import com.welronix.ui.View;
import com.welronix.ui.node.Sprite;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.util.Vector;

import org.jbox2d.common.Vec2;

public class DebugDrawGameObject extends GameObject {
	private Vector<Sprite> debugCircles = new Vector<Sprite>();
	private Vector<View> debugSquares = new Vector<View>();
	private Vector<PolygonSprite> debugPolygons = new Vector<PolygonSprite>();

	private float x;
	private float y;
	private float angle;

	public DebugDrawGameObject(float xPos, float yPos, float width, float height, float angleDeg, RGBAColor color, Layer parent) {
		super(parent);

		this.x = xPos;
		this.y = yPos;
		// Only this constructor takes degrees; the others take radians.
		this.angle = angleDeg * (float) (Math.PI / 180.0);

		View debugSquare = new View(Rect.makeRect(0, 0, width, height));
		debugSquare.setBackgroundColor(color);
		debugSquare.setAnchorPoint(.5f, .5f);
		parent.addChild(debugSquare);
		debugSquare.setPosition(x, y);
		debugSquare.setRotation(angle);

		debugSquares.add(debugSquare);

	}

	public DebugDrawGameObject(float xPos, float yPos, float radius, float angleInRadians, Layer parent) {
		super(parent);

		this.x = xPos;
		this.y = yPos;
		this.angle = angleInRadians;

		Sprite debugCircle = new Sprite("circle.ctx");
		debugCircle.setOpacity(.4f);
		// Scales the sprite's width to the diameter, e.g. radius 20 on a 64 px texture gives
		// 0.625.
		debugCircle.setScale(2 * radius / debugCircle.getWidth());
		debugCircle.setAnchorPoint(.5f, .5f);
		parent.addChild(debugCircle);
		debugCircle.setPosition(x, y);

		debugCircles.add(debugCircle);

	}

	/**
	 * Creates no shape; shapes come only from the add methods.
	 */
	public DebugDrawGameObject(float xPos, float yPos, float angleInRadians, Layer parent) {
		super(parent);

		this.x = xPos;
		this.y = yPos;
		this.angle = angleInRadians;
	}

	public DebugDrawGameObject(float xPos, float yPos, float angleInRadians, Vec2[] points, String image, Layer parent) {
		super(parent);

		this.x = xPos;
		this.y = yPos;
		this.angle = angleInRadians;

		PolygonSprite debugPolygon = new PolygonSprite(image, points);
		parent.addChild(debugPolygon);
		debugPolygon.setPosition(x, y);
		debugPolygon.setRotation(angle);

		debugPolygons.add(debugPolygon);
	}

	public void destroy() {
		for (int i = 0; i < debugCircles.size(); i++)
			debugCircles.elementAt(i).removeFromParent();

		for (int i = 0; i < debugSquares.size(); i++)
			debugSquares.elementAt(i).removeFromParent();

		for (int i = 0; i < debugPolygons.size(); i++)
			debugPolygons.elementAt(i).removeFromParent();
	}

	/**
	 * Approximates the circle with 360/5 = 72 vertices spaced 2π/72 rad apart. x uses sin and y
	 * uses cos, so the first vertex is (xPos, yPos + radius). The offsets are local to the
	 * polygon, which is then placed at the stored pose.
	 */
	public void addCircle(float xPos, float yPos, float radius) {
		float segAngleDeg = 5.0f;
		int numAngles = (int) (360.0f / segAngleDeg);
		float segmentAngleChange = (float) (Math.PI * 2.0f) / numAngles;
		Vec2[] points = new Vec2[numAngles];
		for (int i = 0; i < numAngles; i++) {
			points[i] = new Vec2((float) Math.sin(segmentAngleChange * i) * radius + xPos, (float) Math.cos(segmentAngleChange * i) * radius + yPos);
		}

		addPolygon(points, "black.ctx");

	}

	public void addBox(float xPos, float yPos, float width, float height, String image) {
		// The corners lie around (xPos, yPos), listed in order around the box.
		Vec2[] points = new Vec2[4];

		points[0] = new Vec2(-width / 2 + xPos, -height / 2 + yPos);
		points[1] = new Vec2(width / 2 + xPos, -height / 2 + yPos);
		points[2] = new Vec2(width / 2 + xPos, height / 2 + yPos);
		points[3] = new Vec2(-width / 2 + xPos, height / 2 + yPos);

		addPolygon(points, image);
	}

	public void addPolygon(Vec2[] shape, String image) {
		PolygonSprite debugPolygon = new PolygonSprite(image, shape);
		layer.addChild(debugPolygon);
		// Uses the construction pose until the next updateFromPhysics call moves it.
		debugPolygon.setPosition(x, y);
		debugPolygon.setRotation(angle);

		debugPolygons.add(debugPolygon);
	}

	@Override
	public void updateFromPhysics(float x, float y, float angle) {
		// Circles are only moved, not rotated, since they look the same at any angle.
		for (int i = 0; i < debugCircles.size(); i++)
			debugCircles.elementAt(i).setPosition(x, y);

		for (int i = 0; i < debugSquares.size(); i++) {
			debugSquares.elementAt(i).setPosition(x, y);
			debugSquares.elementAt(i).setRotation(angle);
		}

		for (int i = 0; i < debugPolygons.size(); i++) {
			debugPolygons.elementAt(i).setPosition(x, y);
			debugPolygons.elementAt(i).setRotation(angle);
		}
	}
}
