// Stand-in for the maker's 2D engine (com.welronix.ui.action): holder of small instant actions.
package com.welronix.ui.action;

import com.welronix.ui.View;

public class CommonAction {
    // Instant: detaches the target from its parent.
    public static class RemoveFromParentAction extends Action {
        private final View target;

        public RemoveFromParentAction(View target) {
            this.target = target;
        }

        public void update(float dt) {
            if (isDone) return;
            isDone = true;
            target.removeFromParent();
        }

        public void cancel() {
            isDone = true;
        }

        public void finish() {
            update(0);
        }

        public Action deepCopy() {
            return new RemoveFromParentAction(target);
        }

        public void rewind() {
            isDone = false;
        }

        public float getDuration() {
            return 0;
        }

        public float getElapsed() {
            return 0;
        }
    }
}
