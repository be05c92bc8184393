/*
 * Holds one point in both Cartesian and polar form; each of the three setters takes one form,
 * derives the other and overwrites all five stored fields, so the getters reflect only the latest
 * set call.
 */
package com.welronix.jellyflop_demobuynow.util;

import android.util.FloatMath;

public class PolarCoord {
	private double x;
 	private double y;
 	
 	private double radius;
 	private double degrees;
 	private double radians;
 	
 	public double getRadians() {
		return radians;
	}
 	
 	public float getPhysicsToScreenRadians() {		
 		return (float) ((3 * Math.PI / 2) - radians);	
 	}

	public double getDegrees() {
		return degrees;
	}

	public double getRadius() {
		return radius;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public static PolarCoord tempCoord = new PolarCoord();
	
	
 	public void setWithCartesian(float newX, float newY) {
 		x = newX;
 		y = newY;
 		// Examples: (0,-1) gives 0, (1,-1) gives atan(-1) = -π/4, y > 0 adds π, and y == 0 picks
 		// 3π/2 or π/2 by the sign of x.
 		if (y > 0) {
 			radians = Math.PI + Math.atan((float)(x/y));
 		} else if (y < 0) {
 			radians = Math.atan((float)(x/y));
 		} else { //y==0
 			if (x>=0) {
 				radians = 3.0/2.0 * Math.PI;
 			} else {
 				radians = Math.PI/2.0;
 			}
 		}
 		degrees = radians * 180.0 / Math.PI;
 		radius = FloatMath.sqrt((float) (x*x + y*y));
 	}
 	
 	public void setPolarWithRadian(float pRadius, float pRadians) {
 		x = pRadius * FloatMath.cos(pRadians);
 		y = pRadius * FloatMath.sin(pRadians);
 		radians = pRadians;
 		degrees = 180f * pRadians / Math.PI;
 		radius = pRadius;
 	}
 	
 	public void setPolarWithDegrees(float pRadius, int pDegrees) {
 		radians = Math.PI * pDegrees / 180.0;
 		x = pRadius * Math.cos(radians);
 		y = pRadius * Math.sin(radians);
 		degrees = pDegrees;
 		radius = pRadius;
 	}
}
