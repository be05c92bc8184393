// Stand-in for the maker's 2D engine (com.welronix.ui): the base visual. Frame (position = where
// the anchor sits in the parent's space, unscaled size, anchor, scale, rotation in radians
// clockwise), opacity, children, actions, touches; drawn with an Android Canvas.
package com.welronix.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import com.welronix.ui.action.Action;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.interfaces.Movable;
import com.welronix.ui.interfaces.Scalable;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;
import java.util.ArrayList;
import javax.microedition.khronos.opengles.GL10;

public class View extends Node implements Movable, Scalable {
    public boolean visible = true;
    public int tag;
    protected Texture2D texture;
    protected int uid;
    protected static int lastUID = -1;
    protected static int nextUID = -1;
    protected float[] t = new float[16];

    private static int uidCounter;
    private float x, y, w, h, anchorX, anchorY, scaleX = 1, scaleY = 1, rotation, opacity = 1;
    private boolean interactionEnabled = true, clipping;
    private RectF clipRect; // null = own bounds
    private Integer backgroundColor;
    private int padTop, padBottom, padLeft, padRight;
    final ArrayList<View> children = new ArrayList<>();
    private final ArrayList<Action> actions = new ArrayList<>();

    // Full screen.
    public View() {
        uid = ++uidCounter;
        w = Director.screenSize.width;
        h = Director.screenSize.height;
    }

    // Size from the Rect (the Rect type documents no x/y getters; every caller passes 0,0).
    public View(Rect frame) {
        uid = ++uidCounter;
        w = frame.getWidthf();
        h = frame.getHeightf();
    }

    // ---- tree

    public void addChild(View child) {
        child.detach();
        children.add(child);
        child.parent = this;
    }

    public void addChildNode(Node child) {
        addChild((View) child);
    }

    public void insertChild(View child, int index) {
        child.detach();
        children.add(Math.max(0, Math.min(index, children.size())), child);
        child.parent = this;
    }

    public void removeChild(View child) {
        if (child.parent == this) child.detach();
    }

    public void removeAllChildren() {
        for (View c : children) c.parent = null;
        children.clear();
    }

    public void removeFromParent() {
        detach();
    }

    private void detach() {
        if (parent != null) parent.children.remove(this);
        parent = null;
    }

    public void sendChildToBack(View child) {
        if (children.remove(child)) children.add(0, child);
    }

    public void bringChildToFront(Node child) {
        if (children.remove(child)) children.add((View) child);
    }

    public View getChildAt(int index) {
        return children.get(index);
    }

    public int getNumberOfChildren() {
        return children.size();
    }

    // The Scene at the root of this view's tree, or null.
    public Scene getScene() {
        View v = this;
        while (v.parent != null) v = v.parent;
        return v instanceof Scene ? (Scene) v : null;
    }

    // ---- coordinates; a null view means screen coordinates

    public static void convertPoint(View from, View to, Point in, Point out) {
        float[] p = {in.getXf(), in.getYf()};
        if (from != null) from.localToScreen(p);
        if (to != null) to.screenToLocal(p);
        out.set(p[0], p[1]);
    }

    // Local space -> parent space.
    Matrix matrix() {
        Matrix m = new Matrix();
        m.setTranslate(-anchorX * w, -anchorY * h);
        m.postScale(scaleX, scaleY);
        m.postRotate((float) Math.toDegrees(rotation));
        m.postTranslate(x, y);
        return m;
    }

    // Parent space -> local space, in place; false when the view is squashed to nothing.
    boolean parentToLocal(float[] p) {
        Matrix inv = new Matrix();
        if (!matrix().invert(inv)) return false;
        inv.mapPoints(p);
        return true;
    }

    void screenToLocal(float[] p) {
        if (parent != null) parent.screenToLocal(p);
        parentToLocal(p);
    }

    void localToScreen(float[] p) {
        matrix().mapPoints(p);
        if (parent != null) parent.localToScreen(p);
    }

    // Inside the bounds grown by the click-area padding.
    boolean hitInside(float lx, float ly) {
        return lx >= -padLeft && lx < w + padRight && ly >= -padTop && ly < h + padBottom;
    }

    // Whether children can be hit at this local point (outside a clip they are not shown).
    boolean childrenReachable(float lx, float ly) {
        return !clipping || (clipRect != null ? clipRect.contains(lx, ly) : lx >= 0 && lx < w && ly >= 0 && ly < h);
    }

    // ---- position and size

    public int getX() {
        return Math.round(x);
    }

    public int getY() {
        return Math.round(y);
    }

    public float getXf() {
        return x;
    }

    public float getYf() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(Point p) {
        setPosition(p.getXf(), p.getYf());
    }

    public Point getPosition() {
        return Point.makePoint(x, y);
    }

    public int getWidth() {
        return Math.round(w);
    }

    public int getHeight() {
        return Math.round(h);
    }

    public float getWidthf() {
        return w;
    }

    public float getHeightf() {
        return h;
    }

    public Size getSize() {
        return new Size.Int(getWidth(), getHeight());
    }

    // Size changes keep the position (the anchor point) and go through setRect, which subclasses
    // override.
    private void resize(float nw, float nh) {
        setRect(x - anchorX * nw, y - anchorY * nh, nw, nh);
    }

    public void setWidth(int w) {
        resize(w, h);
    }

    public void setWidth(float w) {
        resize(w, h);
    }

    public void setHeight(float h) {
        resize(w, h);
    }

    public void setSize(int w, int h) {
        resize(w, h);
    }

    public void setSize(float w, float h) {
        resize(w, h);
    }

    // Frame: top-left (x,y) in the parent's space (unscaled) and size.
    public void setRect(float x, float y, float w, float h) {
        this.w = w;
        this.h = h;
        this.x = x + anchorX * w;
        this.y = y + anchorY * h;
    }

    public void setRect(Rect r) {
        setSize(r.getWidthf(), r.getHeightf());
    }

    public Rect getRect() {
        return Rect.makeRect(x - anchorX * w, y - anchorY * h, w, h);
    }

    // Size to the children's bounds (from this view's origin).
    public void sizeToFit() {
        float right = 0, bottom = 0;
        RectF f = new RectF();
        for (View c : children) {
            f.set(0, 0, c.w, c.h);
            c.matrix().mapRect(f);
            right = Math.max(right, f.right);
            bottom = Math.max(bottom, f.bottom);
        }
        setSize(right, bottom);
    }

    // The view keeps its on-screen frame: the position moves to where the new anchor point is.
    public void setAnchorPoint(float ax, float ay) {
        float[] p = {ax * w, ay * h};
        matrix().mapPoints(p);
        x = p[0];
        y = p[1];
        anchorX = ax;
        anchorY = ay;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    // ---- scale, rotation, opacity, look

    public void setScale(float s) {
        scaleX = s;
        scaleY = s;
    }

    public void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
    }

    public void setScaleX(float sx) {
        scaleX = sx;
    }

    public void setScaleY(float sy) {
        scaleY = sy;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setRotation(float radians) {
        rotation = radians;
    }

    public float getRotation() {
        return rotation;
    }

    public void setOpacity(float a) {
        opacity = a;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public void setBackgroundColor(RGBAColor c) {
        backgroundColor = c == null ? null
                : Color.argb(channel(c.a), channel(c.r), channel(c.g), channel(c.b));
    }

    private static int channel(float v) {
        return Math.round(Math.max(0, Math.min(1, v)) * 255);
    }

    // A plain view has no tint; Sprite overrides this.
    public void setColor(float r, float g, float b, float a) {
    }

    public void setClippingEnabled(boolean on) {
        clipping = on;
    }

    public void setClipRect(int x, int y, int w, int h) {
        clipRect = new RectF(x, y, x + w, y + h);
        clipping = true;
    }

    // ---- interaction

    public void setInteractionEnabled(boolean on) {
        interactionEnabled = on;
    }

    public boolean isInteractionEnabled() {
        return interactionEnabled;
    }

    public void setClickAreaPadding(int top, int bottom, int left, int right) {
        padTop = top;
        padBottom = bottom;
        padLeft = left;
        padRight = right;
    }

    public Insets getClickAreaPadding() {
        return new Insets.Int(padLeft, padRight, padTop, padBottom);
    }

    // Key focus is not modelled (touch only).
    public void setFocusable(boolean f) {
    }

    protected void setFocusedNode(Node focused, boolean force) {
    }

    // ---- actions

    public void addAction(Action a) {
        actions.add(a);
    }

    public void removeAction(Action a) {
        actions.remove(a);
    }

    public void removeAllActions() {
        actions.clear();
    }

    public void cancelAllActions() {
        Action[] now = actions.toArray(new Action[0]);
        for (Action a : now) a.cancel();
        for (Action a : now) actions.remove(a);
    }

    public void finishAllActions() {
        Action[] now = actions.toArray(new Action[0]);
        for (Action a : now) if (actions.contains(a)) a.finish();
        for (Action a : now) actions.remove(a);
    }

    public void finishActions() {
        finishAllActions();
    }

    // Runs this view's actions, then updates the children still attached.
    protected void update(float dt) {
        if (!actions.isEmpty()) {
            for (Action a : actions.toArray(new Action[0])) {
                if (!actions.contains(a)) continue;
                a.update(dt);
                if (a.isDone()) actions.remove(a);
            }
        }
        if (!children.isEmpty()) {
            for (View c : children.toArray(new View[0])) if (c.parent == this) c.update(dt);
        }
    }

    public boolean needsUpdates() {
        return !actions.isEmpty();
    }

    protected void layout() {
    }

    // ---- drawing

    // Draws this view's own content in local space; paint alpha = accumulated opacity.
    protected void draw(Canvas canvas, Paint paint) {
        if (backgroundColor != null) {
            int saved = paint.getColor();
            int alpha = paint.getAlpha();
            paint.setColor(backgroundColor);
            paint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
            canvas.drawRect(0, 0, w, h, paint);
            paint.setColor(saved);
        }
        if (texture != null) doRender(CanvasGL.on(canvas, paint, texture)); // a GL view draws itself
    }

    // Draws this subtree; the canvas is in the parent's space.
    void drawTree(Canvas canvas, Paint paint, float parentOpacity) {
        float a = parentOpacity * Math.max(0, Math.min(1, opacity));
        if (!visible || a <= 0) return;
        int save = canvas.save();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setAlpha(Math.round(a * 255));
        if (texture != null && rendersItself()) { // render(GL10) applies its own transform
            updateT();
            render(CanvasGL.on(canvas, paint, texture));
        }
        canvas.concat(matrix());
        draw(canvas, paint);
        if (clipping) {
            if (clipRect != null) canvas.clipRect(clipRect);
            else canvas.clipRect(0, 0, w, h);
        }
        for (View c : children.toArray(new View[0])) c.drawTree(canvas, paint, a);
        canvas.restoreToCount(save);
    }

    // Fills t with the local transform as a column-major GL matrix.
    void updateT() {
        float[] m = new float[9];
        matrix().getValues(m);
        java.util.Arrays.fill(t, 0);
        t[0] = m[Matrix.MSCALE_X];
        t[1] = m[Matrix.MSKEW_Y];
        t[4] = m[Matrix.MSKEW_X];
        t[5] = m[Matrix.MSCALE_Y];
        t[10] = 1;
        t[12] = m[Matrix.MTRANS_X];
        t[13] = m[Matrix.MTRANS_Y];
        t[15] = 1;
    }

    private boolean rendersItself() {
        try {
            return getClass().getMethod("render", GL10.class).getDeclaringClass() != View.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    // GL drawing: a view with a texture is drawn through CanvasGL from drawTree and draw.
    public void render(GL10 gl) {
        doRender(gl);
        renderChildren(gl);
    }

    protected void renderChildren(GL10 gl) {
        for (View c : children.toArray(new View[0])) {
            if (!c.visible) continue;
            c.updateT();
            c.render(gl);
        }
    }

    protected void doRender(GL10 gl) {
    }

    // ---- touches (single-touch forms decide; Touch[] forms are called first)

    public boolean touchDown(TouchEvent.Touch t, TouchEvent e) {
        return true;
    }

    public boolean touchMove(TouchEvent.Touch t, TouchEvent e) {
        return false;
    }

    public boolean touchUp(TouchEvent.Touch t, TouchEvent e) {
        return false;
    }

    public boolean touchCancel(TouchEvent.Touch t, TouchEvent e) {
        return false;
    }

    public boolean touchDown(TouchEvent.Touch[] touches, TouchEvent e) {
        return false;
    }

    public boolean touchMove(TouchEvent.Touch[] touches, TouchEvent e) {
        return false;
    }

    public boolean touchUp(TouchEvent.Touch[] touches, TouchEvent e) {
        return false;
    }

    public boolean touchCancel(TouchEvent.Touch[] touches, TouchEvent e) {
        return false;
    }

    // A view that must see touches before its children (a scroller) answers true.
    protected boolean interceptsTouches() {
        return false;
    }

    // Called before the children are searched; true takes the touch at once.
    protected boolean interceptTouchDown(TouchEvent.Touch t, TouchEvent e) {
        return false;
    }

    // Called for each move while a child holds the touch; true takes it over (the child gets
    // touchCancel).
    protected boolean interceptTouchMove(TouchEvent.Touch t, TouchEvent e) {
        return false;
    }

    public boolean escapePressed(KeyEvent e) {
        return false;
    }
}
