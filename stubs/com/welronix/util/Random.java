// Stand-in for the maker's engine random source (com.welronix.util.Random): java.util.Random with a shared instance.
package com.welronix.util;

public class Random extends java.util.Random {
	public static final Random sharedRandom = new Random();

	// A value in lo..hi, both inclusive; lo when hi <= lo.
	public int nextInt(int lo, int hi) {
		return hi <= lo ? lo : lo + nextInt(hi - lo + 1);
	}
}
