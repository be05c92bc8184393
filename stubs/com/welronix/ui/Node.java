// Stand-in for the maker's 2D engine (com.welronix.ui): the scene-graph node type (View is the only
// kind of node).
package com.welronix.ui;

public abstract class Node {
    View parent;

    // The parent, or null when detached.
    public Node getParentNode() {
        return parent;
    }

    // Moves the child to the end of the draw order (drawn last, hit first).
    public abstract void bringChildToFront(Node child);
}
