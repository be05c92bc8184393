// Stand-in for the maker's 2D engine (com.welronix.ui.interfaces): something with a scale.
package com.welronix.ui.interfaces;

public interface Scalable {
    void setScale(float s);
}
