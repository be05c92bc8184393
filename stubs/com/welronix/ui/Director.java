// Stand-in for the maker's 2D engine (com.welronix.ui): the scene stack, the overlay scene, the
// frame tick on the game thread (input, updates, drawing into a Bitmap), touch and key routing,
// and the nested modal loop.
package com.welronix.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import com.welronix.system.ConcreteApplication;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.scene.SceneDelegateAdapter;
import com.welronix.util.Point;
import com.welronix.util.Size;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class Director {
    public static Size.Int screenSize;

    // Internal hooks for the app and tests.
    public static volatile Throwable lastError;

    static final int DOWN = 0, MOVE = 1, UP = 2, CANCEL = 3;
    static final ConcurrentLinkedQueue<Runnable> input = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public static final long FRAME_NANOS = 16_666_667L;
    private static final ArrayList<Scene> stack = new ArrayList<>();
    private static final ArrayList<boolean[]> modalLoops = new ArrayList<>();
    private static final HashMap<Integer, Capture> captures = new HashMap<>();
    private static final Paint paint = new Paint();
    private static Scene overlay;
    private static boolean mainSceneReceivesEvents = true;
    private static volatile Thread gameThread;
    private static volatile Bitmap frame;
    private static Bitmap backFrame;
    private static String lastPrinted;

    private Director() {
    }

    // Internal hook: forget the previous game (a new activity starts a new one).
    public static void reset() {
        for (boolean[] loop : modalLoops) loop[0] = false;
        modalLoops.clear();
        stack.clear();
        // Views left in the old overlay are detached, so code waiting for them to go sees it.
        while (overlay != null && overlay.getNumberOfChildren() > 0) overlay.getChildAt(0).removeFromParent();
        overlay = null;
        captures.clear();
        tasks.clear();
        input.clear();
        mainSceneReceivesEvents = true;
        frame = null;
        backFrame = null;
        lastError = null;
    }

    // ---- scenes

    public static void pushScene(Scene s) {
        Scene old = getCurrentScene();
        if (old != null) old.sceneWillDisappear(false);
        stack.add(s);
        s.sceneDidAppear(false);
    }

    public static void popScene() {
        if (stack.isEmpty()) return;
        stack.get(stack.size() - 1).sceneWillDisappear(false);
        stack.remove(stack.size() - 1);
        Scene now = getCurrentScene();
        if (now != null) now.sceneDidAppear(false);
    }

    public static Scene getCurrentScene() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private static Scene overlay() {
        if (overlay == null) overlay = new Scene();
        return overlay;
    }

    // Internal hook for tests: the scene that holds the overlay views.
    public static Scene getOverlayScene() {
        return overlay();
    }

    public static void addOverlayView(View v) {
        overlay().addChild(v);
    }

    public static void removeOverlayView(View v) {
        if (v.getParentNode() == overlay) v.removeFromParent();
    }

    // The overlay is always updated and touched first: banners animate and take touches outside
    // dialogs too, so these two switches change nothing.
    public static void setOverlaySceneReceivesEvents(boolean b) {
    }

    public static void setOverlaySceneReceivesUpdates(boolean b) {
    }

    // false: the current scene gets no touches and no keys (a modal dialog is up).
    public static void setMainSceneReceivesEvents(boolean b) {
        mainSceneReceivesEvents = b;
    }

    // ---- threads

    // Modal loop: runs frames on the calling (game) thread until the matching stop.
    public static void startRunningInputHandlerThead() {
        boolean[] running = {true};
        modalLoops.add(running);
        try {
            long last = System.nanoTime();
            while (running[0]) {
                long now = System.nanoTime();
                tick(Math.min((now - last) / 1e9f, 0.1f));
                last = now;
                long wait = FRAME_NANOS - (System.nanoTime() - now);
                if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                if (Thread.currentThread().isInterrupted()) break;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // the app is stopping
        } finally {
            modalLoops.remove(running);
        }
    }

    // Ends the innermost modal loop.
    public static void stopRunningInputHandlerThread() {
        if (!modalLoops.isEmpty()) modalLoops.get(modalLoops.size() - 1)[0] = false;
    }

    // Runs r on the game thread at the start of the next frame.
    public static void runOnMainThread(Runnable r) {
        tasks.add(r);
    }

    // Runs c on the game thread and waits (up to 10 s) for its result; runs it directly when
    // called on the game thread.
    public static <T> T callOnGameThread(Callable<T> c) throws Exception {
        if (Thread.currentThread() == gameThread) return c.call();
        FutureTask<T> task = new FutureTask<>(c);
        tasks.add(task);
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw e;
        }
    }

    // Puts the game's Android view back as the activity content (after a video).
    public static void restoreDisplay() {
        ConcreteApplication app = ConcreteApplication.getConcreteApplication();
        app.runOnUiThread(() -> {
            GameSurface s = GameSurface.current;
            if (s.getParent() instanceof ViewGroup) ((ViewGroup) s.getParent()).removeView(s);
            app.setContentView(s);
            s.requestFocus();
        });
    }

    public static boolean isTouchScreen() {
        return config().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
    }

    public static boolean hasPhysicalKeyboard() {
        return config().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    private static Configuration config() {
        return ConcreteApplication.getConcreteApplication().getResources().getConfiguration();
    }

    // ---- the frame

    // One frame: queued Runnables, queued input, updates (current scene, overlay), drawing.
    public static void tick(float dt) {
        gameThread = Thread.currentThread();
        for (int n = tasks.size(); n > 0; n--) safely(tasks.poll());
        for (int n = input.size(); n > 0; n--) safely(input.poll());
        Scene current = getCurrentScene();
        if (current != null) safely(() -> current.update(dt));
        safely(() -> overlay().update(dt));
        safely(Director::render);
    }

    private static void safely(Runnable r) {
        if (r == null) return;
        try {
            r.run();
        } catch (Throwable t) {
            lastError = t;
            if (!String.valueOf(t).equals(lastPrinted)) t.printStackTrace(); // once per repeat
            lastPrinted = String.valueOf(t);
        }
    }

    // The last drawn frame (screen sized), or null before the first.
    public static Bitmap getFrame() {
        return frame;
    }

    private static void render() {
        Bitmap target = backFrame;
        if (target == null || target.getWidth() != screenSize.width || target.getHeight() != screenSize.height)
            target = Bitmap.createBitmap(screenSize.width, screenSize.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawColor(Color.BLACK);
        ArrayList<Scene> scenes = new ArrayList<>(stack); // scenes below show under translucent ones
        scenes.add(overlay());
        for (Scene s : scenes) s.drawTree(canvas, paint, 1);
        backFrame = frame;
        frame = target;
        GameSurface surface = GameSurface.current;
        if (surface != null) surface.postInvalidate();
    }

    // ---- input (queued by GameSurface, run in tick)

    // The dispatcher's touch: screen position and the view receiving it.
    private static final class EngineTouch extends TouchEvent.Touch {
        float screenX, screenY;
        View receiver;

        EngineTouch(float x, float y) {
            super(Math.round(x), Math.round(y));
            screenX = x;
            screenY = y;
        }

        // In the receiving view's parent space.
        public Point getLocation() {
            Point p = Point.makePoint(screenX, screenY);
            View.convertPoint(null, receiver == null ? null : receiver.parent, p, p);
            return p;
        }

        public void getLocationInView(View v, Point out) {
            View.convertPoint(null, v, Point.makePoint(screenX, screenY), out);
        }
    }

    private static final class Capture {
        final EngineTouch touch;
        final ArrayList<View> interceptors = new ArrayList<>(); // scrollers on the path, outer first
        View view;

        Capture(EngineTouch touch) {
            this.touch = touch;
        }
    }

    static void touch(int kind, int id, float x, float y) {
        TouchEvent e = new TouchEvent();
        if (kind == DOWN) {
            captures.remove(id);
            Capture c = new Capture(new EngineTouch(x, y));
            Scene current = mainSceneReceivesEvents ? getCurrentScene() : null;
            for (Scene root : new Scene[] {overlay(), current}) {
                if (root != null && hit(root, x, y, c, e, true)) {
                    captures.put(id, c);
                    return;
                }
            }
            return;
        }
        Capture c = captures.get(id);
        if (c == null) return;
        c.touch.screenX = x;
        c.touch.screenY = y;
        if (kind == MOVE) {
            for (View v : c.interceptors.toArray(new View[0])) {
                c.touch.receiver = v;
                if (v.interceptTouchMove(c.touch, e)) {
                    send(c.view, CANCEL, c.touch, e);
                    c.view = v;
                    c.interceptors.clear();
                    return;
                }
            }
            send(c.view, MOVE, c.touch, e);
        } else {
            captures.remove(id);
            send(c.view, kind, c.touch, e);
        }
    }

    private static void send(View v, int kind, EngineTouch t, TouchEvent e) {
        t.receiver = v;
        TouchEvent.Touch[] all = {t};
        if (kind == MOVE) {
            v.touchMove(all, e);
            v.touchMove(t, e);
        } else if (kind == UP) {
            v.touchUp(all, e);
            v.touchUp(t, e);
        } else {
            v.touchCancel(all, e);
            v.touchCancel(t, e);
        }
    }

    // Front-to-back search below v; (px,py) is in v's parent space. A scene root is never a
    // candidate itself.
    private static boolean hit(View v, float px, float py, Capture c, TouchEvent e, boolean root) {
        if (!v.visible || !v.isInteractionEnabled()) return false;
        float[] p = {px, py};
        if (!v.parentToLocal(p)) return false;
        boolean inside = !root && v.hitInside(p[0], p[1]);
        boolean intercepts = inside && v.interceptsTouches();
        if (intercepts) {
            c.interceptors.add(v);
            c.touch.receiver = v;
            if (v.interceptTouchDown(c.touch, e)) {
                c.interceptors.remove(v);
                c.view = v;
                return true;
            }
        }
        if (v.childrenReachable(p[0], p[1])) {
            View[] kids = v.children.toArray(new View[0]);
            for (int i = kids.length - 1; i >= 0; i--)
                if (hit(kids[i], p[0], p[1], c, e, false)) return true;
        }
        if (intercepts) c.interceptors.remove(v);
        if (!inside) return false;
        c.touch.receiver = v;
        v.touchDown(new TouchEvent.Touch[] {c.touch}, e);
        if (!v.touchDown(c.touch, e)) return false;
        c.view = v;
        return true;
    }

    // Back: the overlay's delegates, then the current scene's delegates and escapePressed; not
    // consumed = the activity finishes. Menu: the current scene's menuPressed.
    static void key(int keyCode) {
        KeyEvent e = new KeyEvent();
        Scene current = mainSceneReceivesEvents ? getCurrentScene() : null;
        if (keyCode == android.view.KeyEvent.KEYCODE_MENU) {
            if (current != null) current.menuPressed(e);
            return;
        }
        for (Scene s : new Scene[] {overlay(), current}) {
            if (s == null) continue;
            for (SceneDelegateAdapter d : s.delegates.toArray(new SceneDelegateAdapter[0]))
                if (d.escapePressed(s, e)) return;
        }
        if (!mainSceneReceivesEvents || (current != null && current.escapePressed(e))) return;
        ConcreteApplication app = ConcreteApplication.getConcreteApplication();
        app.runOnUiThread(app::finish);
    }
}
