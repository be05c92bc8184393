// Stand-in for the maker's engine rectangle type (com.welronix.util.Rect): origin x,y and size w,h.
package com.welronix.util;

public abstract class Rect {
	public float x, y, w, h;

	Rect(float x, float y, float w, float h) {
		set(x, y, w, h);
	}

	public static Rect makeRect(int x, int y, int w, int h) {
		return new Int(x, y, w, h);
	}

	public static Rect makeRect(float x, float y, float w, float h) {
		return new Float(x, y, w, h);
	}

	public void set(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public int getWidth() {
		return Math.round(w);
	}

	public int getHeight() {
		return Math.round(h);
	}

	public float getWidthf() {
		return w;
	}

	public float getHeightf() {
		return h;
	}

	public int rightEdge() {
		return Math.round(x + w);
	}

	public boolean contains(Point p) {
		return p.x >= x && p.x < x + w && p.y >= y && p.y < y + h;
	}

	@Override
	public String toString() {
		return "[" + x + ", " + y + ", " + w + " x " + h + "]";
	}

	public static class Int extends Rect {
		public Int(int x, int y, int w, int h) {
			super(x, y, w, h);
		}
	}

	public static class Float extends Rect {
		public Float() {
			super(0, 0, 0, 0);
		}

		public Float(float x, float y, float w, float h) {
			super(x, y, w, h);
		}
	}
}
