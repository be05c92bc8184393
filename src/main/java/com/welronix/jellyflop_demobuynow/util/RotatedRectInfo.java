/*
 * Mutable holder for a rectangle given by centre point, rotation, width and height; the
 * constructor copies all five into public fields.
 */
package com.welronix.jellyflop_demobuynow.util;

public class RotatedRectInfo {
	public float midX;
	public float midY;
	public float rotation;
	public float width;
	public float height;
	public RotatedRectInfo(float midX, float midY, float rotation, float width, float height) {
		super();
		this.midX = midX;
		this.midY = midY;

		this.rotation = rotation;

		this.width = width;
		this.height = height;
	}

}
