// Stand-in for the maker's 2D engine (com.welronix.ui): a scrolling container. Its size is the content size and it
// moves itself inside a clipping ancestor. Paging and free scrolling (drag, coast, snap) come from the game's own
// JFScrollController. A drag that starts on a child takes the touch over (the child gets touchCancel).
package com.welronix.ui.control;

import com.welronix.jellyflop_demobuynow.game.layer.JFScrollController;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;

public class ScrollView extends View {
    private static final float DRAG_THRESHOLD = 10;
    private final JFScrollController controller = new JFScrollController();
    private final Point point = Point.makePoint(0f, 0f);
    private float downX, downY, offsetX, offsetY;

    public ScrollView() {
        super();
        controller.setCurrentPageX(0);
        controller.setCurrentPageY(0);
        controller.addScrollable(this::moved);
    }

    public void setPageWidth(int px) {
        controller.setPageWidth(px);
    }

    public void setPageHeight(int px) {
        controller.setPageHeight(px);
    }

    public void setPageCountX(int n) {
        controller.setPageCountX(n);
        controller.setAllowsHorizontalScrolling(n > 1);
        if (n > 0 && controller.getCurrentPageX() < 0)
            controller.setCurrentPageX(0);
    }

    public void setPageCountY(int n) {
        controller.setPageCountY(n);
        controller.setAllowsVerticalScrolling(n > 1);
        if (n > 0 && controller.getCurrentPageY() < 0)
            controller.setCurrentPageY(0);
    }

    public void scrollToPage(int pageX, int pageY, boolean animated) {
        controller.setTargetPageX(pageX, animated);
        controller.setTargetPageY(pageY, animated);
    }

    public void setScrollLocation(float pageX, float pageY) {
        controller.setCurrentPageX(pageX);
        controller.setCurrentPageY(pageY);
    }

    protected void scrolled(float pageX, float pageY) {
    }

    // Controller callback: move this view by the change of the scroll offset.
    private void moved(float pageX, float pageY) {
        float ox = pageX * controller.getPageWidth(), oy = pageY * controller.getPageHeight();
        if (ox == offsetX && oy == offsetY)
            return;
        setPosition(getXf() - (ox - offsetX), getYf() - (oy - offsetY));
        offsetX = ox;
        offsetY = oy;
        scrolled(pageX, pageY);
    }

    protected void update(float dt) {
        controller.update(dt);
        super.update(dt);
    }

    // Touch location in the parent's space, which does not move while scrolling.
    private void locate(TouchEvent.Touch t) {
        t.getLocationInView((View) getParentNode(), point);
    }

    private void press(float x, float y) {
        controller.updateDown(true);
        drag(x, y);
    }

    private void drag(float x, float y) {
        controller.updateLocation((int) x, (int) y);
        controller.update(0);
    }

    private void release() {
        controller.updateDown(false);
        controller.update(0);
    }

    public boolean interceptsTouches() {
        return true;
    }

    public boolean interceptTouchDown(TouchEvent.Touch t, TouchEvent e) {
        locate(t);
        downX = point.getXf();
        downY = point.getYf();
        return false;
    }

    // Takes the touch from the child once it has moved past the threshold along a scrollable axis.
    public boolean interceptTouchMove(TouchEvent.Touch t, TouchEvent e) {
        locate(t);
        float dx = Math.abs(point.getXf() - downX), dy = Math.abs(point.getYf() - downY);
        if (!(controller.allowsHorizontalScrolling() && dx > DRAG_THRESHOLD && dx > dy)
                && !(controller.allowsVerticalScrolling() && dy > DRAG_THRESHOLD && dy > dx))
            return false;
        press(downX, downY);
        drag(point.getXf(), point.getYf());
        return true;
    }

    public boolean touchDown(TouchEvent.Touch t, TouchEvent e) {
        locate(t);
        downX = point.getXf();
        downY = point.getYf();
        press(downX, downY);
        return true;
    }

    public boolean touchMove(TouchEvent.Touch t, TouchEvent e) {
        locate(t);
        drag(point.getXf(), point.getYf());
        return true;
    }

    public boolean touchUp(TouchEvent.Touch t, TouchEvent e) {
        locate(t);
        controller.updateLocation((int) point.getXf(), (int) point.getYf());
        release();
        return true;
    }

    public boolean touchCancel(TouchEvent.Touch t, TouchEvent e) {
        release();
        return true;
    }
}
