// Stand-in for the maker's engine math helpers (com.welronix.util.MathUtilities).
package com.welronix.util;

public final class MathUtilities {
	private MathUtilities() {
	}

	public static double pow(double base, double exp) {
		return Math.pow(base, exp);
	}
}
