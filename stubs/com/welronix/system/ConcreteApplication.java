// Stand-in for the maker's engine (com.welronix.system): the app's single Activity. It sets the
// screen size, shows the game's Android view and runs the game thread (about 60 frames a second).
package com.welronix.system;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import com.welronix.ui.Director;
import com.welronix.ui.GameSurface;
import com.welronix.util.Size;

public class ConcreteApplication extends Activity {
    private static ConcreteApplication instance;
    private static volatile Thread gameThread; // one at a time; its loop ends when replaced
    private Runnable beforePause, beforeFocusGained;

    public static ConcreteApplication getConcreteApplication() {
        return instance;
    }

    public String getPackage() {
        return getPackageName();
    }

    // Runs once in the next onPause.
    public void runBeforePause(Runnable r) {
        beforePause = r;
    }

    // Runs once when the window next gains focus.
    public void runBeforeFocusGained(Runnable r) {
        beforeFocusGained = r;
    }

    // Runs first on the game thread; the app sets itself up and pushes its first scene here.
    protected void applicationDidFinishLaunching() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopGame(); // a new launch starts a new game
        Director.reset();
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Director.screenSize = new Size.Int(dm.widthPixels, dm.heightPixels);
        setContentView(new GameSurface(this));
        gameThread = new Thread(this::runGame, "game");
        gameThread.start();
    }

    private void runGame() {
        try {
            applicationDidFinishLaunching();
        } catch (Throwable t) {
            Director.lastError = t;
            t.printStackTrace();
        }
        long last = System.nanoTime();
        while (gameThread == Thread.currentThread()) {
            long now = System.nanoTime();
            Director.tick(Math.min((now - last) / 1e9f, 0.1f));
            last = now;
            long wait = Director.FRAME_NANOS - (System.nanoTime() - now);
            try {
                if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Runnable r = beforePause;
        beforePause = null;
        if (r != null) r.run();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Runnable r = beforeFocusGained;
        if (!hasFocus || r == null) return;
        beforeFocusGained = null;
        r.run();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) stopGame();
        super.onDestroy();
    }

    private static void stopGame() {
        Thread t = gameThread;
        gameThread = null;
        if (t == null) return;
        t.interrupt();
        try {
            t.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Back and menu go to the game while its view is shown (a video view handles its own keys).
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        int k = e.getKeyCode();
        GameSurface s = GameSurface.current;
        if ((k == KeyEvent.KEYCODE_BACK || k == KeyEvent.KEYCODE_MENU) && s != null && s.getParent() != null) {
            if (e.getAction() == KeyEvent.ACTION_DOWN) s.onKeyDown(k, e);
            return true;
        }
        return super.dispatchKeyEvent(e);
    }
}
