// Stand-in for the maker's engine point type (com.welronix.util.Point): a mutable 2-D point with int and float kinds.
package com.welronix.util;

public abstract class Point {
	// Both kinds keep floats; they differ in how they are made and read.
	float x, y;

	Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static Point makePoint(int x, int y) {
		return new Int(x, y);
	}

	public static Point makePoint(float x, float y) {
		return new Float(x, y);
	}

	public static Point clone(Point p) {
		if (p instanceof Int) {
			return new Int(p.getX(), p.getY());
		}
		return new Float(p.x, p.y);
	}

	public int getX() {
		return Math.round(x);
	}

	public int getY() {
		return Math.round(y);
	}

	public float getXf() {
		return x;
	}

	public float getYf() {
		return y;
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void subtract(Point p) {
		x -= p.x;
		y -= p.y;
	}

	public float distance(Point p) {
		return (float) Math.hypot(x - p.x, y - p.y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}

	public static class Int extends Point {
		public Int(int x, int y) {
			super(x, y);
		}
	}

	public static class Float extends Point {
		public Float(float x, float y) {
			super(x, y);
		}
	}
}
