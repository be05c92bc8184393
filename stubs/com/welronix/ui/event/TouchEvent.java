// Stand-in for the maker's 2D engine (com.welronix.ui.event): one touch event and its fingers.
package com.welronix.ui.event;

import com.welronix.ui.View;
import com.welronix.util.Point;

public class TouchEvent {
    // Every pointer is delivered; only a debug scene asks for this.
    public static void setMultitouchEnabled(boolean on) {
    }

    // One finger at screen coordinates. The engine's dispatcher uses a subclass that knows the
    // receiving view; a plain Touch answers in screen coordinates.
    public static class Touch {
        private final int x, y;

        public Touch(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public Point getLocation() {
            return Point.makePoint(x, y);
        }

        public void getLocationInView(View v, Point out) {
            View.convertPoint(null, v, Point.makePoint((float) x, (float) y), out);
        }
    }
}
