// Stand-in for the maker's engine size type (com.welronix.util.Size): a width and height.
package com.welronix.util;

public abstract class Size {
	public abstract int getWidth();

	public abstract int getHeight();

	public float getWidthf() {
		return getWidth();
	}

	public float getHeightf() {
		return getHeight();
	}

	@Override
	public String toString() {
		return getWidth() + "x" + getHeight();
	}

	public static class Int extends Size {
		public int width, height;

		public Int(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}
	}
}
