// Stand-in for the maker's 2D engine (com.welronix.ui.action): moves a node along a Bezier path over
// the columns of controlPoints (row 0 = x, row 1 = y, column 0 = start).
package com.welronix.ui.action;

import com.welronix.ui.View;
import com.welronix.ui.interfaces.Movable;
import com.welronix.util.Point;

public class MoveAction extends TimedAction {
    protected Movable node;
    protected float[][] controlPoints;
    private final boolean isOffset, resetFirstPoint;
    private final float[] values = new float[2];
    private float originX, originY;

    public MoveAction(float duration, Movable target, Point end) {
        this(duration, target, end, false);
    }

    public MoveAction(float duration, Movable target, Point end, boolean isOffset) {
        this(duration, target, new float[][] {{0, end.getXf()}, {0, end.getYf()}}, isOffset, true);
    }

    // isOffset: the points are relative to the start position; shouldResetFirstPoint: column 0
    // becomes the node's position when the action starts.
    public MoveAction(float duration, Movable target, float[][] controlPoints, boolean isOffset,
            boolean shouldResetFirstPoint) {
        this.duration = duration;
        node = target;
        this.controlPoints = controlPoints;
        this.isOffset = isOffset;
        resetFirstPoint = shouldResetFirstPoint;
    }

    void begin() {
        float x = node instanceof View ? ((View) node).getXf() : node.getX();
        float y = node instanceof View ? ((View) node).getYf() : node.getY();
        originX = isOffset ? x : 0;
        originY = isOffset ? y : 0;
        if (resetFirstPoint) {
            controlPoints[0][0] = x - originX;
            controlPoints[1][0] = y - originY;
        }
    }

    void apply(float t) {
        values[0] = originX + bezier(controlPoints[0], t);
        values[1] = originY + bezier(controlPoints[1], t);
        update(values);
    }

    // Called each step with the interpolated position (values[0] = x, values[1] = y).
    protected void update(float[] values) {
        if (node instanceof View)
            ((View) node).setPosition(values[0], values[1]);
        else
            node.setPosition(Math.round(values[0]), Math.round(values[1]));
    }

    public Action deepCopy() {
        return new MoveAction(duration, node, new float[][] {controlPoints[0].clone(), controlPoints[1].clone()},
                isOffset, resetFirstPoint);
    }
}
