// Stand-in for the maker's engine edge insets type (com.welronix.util.Insets); argument order left, right, top, bottom.
package com.welronix.util;

public abstract class Insets {
	public abstract int getLeft();

	public abstract int getRight();

	public abstract int getTop();

	public abstract int getBottom();

	public static Insets makeInsets(int left, int right, int top, int bottom) {
		return new Int(left, right, top, bottom);
	}

	public static Insets makeInsets(float left, float right, float top, float bottom) {
		return new Int(Math.round(left), Math.round(right), Math.round(top), Math.round(bottom));
	}

	public static Insets.Int toInt(Insets i) {
		return new Int(i.getLeft(), i.getRight(), i.getTop(), i.getBottom());
	}

	@Override
	public String toString() {
		return "{" + getLeft() + ", " + getRight() + ", " + getTop() + ", " + getBottom() + "}";
	}

	public static class Int extends Insets {
		public int left, right, top, bottom;

		public Int(int left, int right, int top, int bottom) {
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}

		@Override
		public int getLeft() {
			return left;
		}

		@Override
		public int getRight() {
			return right;
		}

		@Override
		public int getTop() {
			return top;
		}

		@Override
		public int getBottom() {
			return bottom;
		}
	}
}
