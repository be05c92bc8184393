// Stand-in for the maker's 2D engine (com.welronix.ui.event): a trackball event; only a parameter
// type (no trackball input here).
package com.welronix.ui.event;

public class TrackballEvent {
}
