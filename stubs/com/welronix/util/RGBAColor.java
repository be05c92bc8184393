// Stand-in for the maker's engine colour type (com.welronix.util.RGBAColor): components 0..1.
package com.welronix.util;

public class RGBAColor {
	public final float r, g, b, a;

	public RGBAColor(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
