// Stand-in for the maker's 2D engine (com.welronix.ui): an on/off control; a tap toggles it (green = on, grey = off).
package com.welronix.ui.control;

import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.RGBAColor;

public class Switch extends View {
    public interface Listener {
        void switchToggled(Switch s);
    }

    private boolean on;
    private Listener listener;

    public Switch(boolean initiallyOn) {
        super();
        setSize(60f, 30f);
        on = initiallyOn;
        show();
    }

    public boolean isOn() {
        return on;
    }

    public void setListener(Listener l) {
        listener = l;
    }

    public boolean touchUp(TouchEvent.Touch t, TouchEvent e) {
        on = !on;
        show();
        if (listener != null)
            listener.switchToggled(this);
        return true;
    }

    private void show() {
        setBackgroundColor(on ? new RGBAColor(.2f, .7f, .2f, 1) : new RGBAColor(.5f, .5f, .5f, 1));
    }
}
