// Stand-in for the maker's 2D engine (com.welronix.ui): the gauge control type; the game only names it and its Listener.
package com.welronix.ui.control;

public class Gauge {
    public interface Listener {
        void gaugeChanged(Gauge g);
    }
}
