// Stand-in for the maker's 2D engine (com.welronix.ui.interfaces): something with a position.
package com.welronix.ui.interfaces;

import com.welronix.util.Point;

public interface Movable {
    void setPosition(int x, int y);

    void setPosition(Point p);

    void setX(int x);

    void setY(int y);

    int getX();

    int getY();

    Point getPosition();
}
