// Stand-in for the maker's 2D engine (com.welronix.ui): hosts an Android view over the game surface.
package com.welronix.ui.node;

import android.app.Activity;
import android.view.ViewGroup;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.View;

public class NativeViewWrapper extends View {
    public interface NativeViewCreator {
        android.view.View createView();
    }

    private final NativeViewCreator creator;
    private android.view.View nativeView; // touched on the UI thread only

    public NativeViewWrapper(NativeViewCreator creator) {
        super();
        this.creator = creator;
    }

    public void setInstalled(final boolean installed) {
        final Activity activity = ConcreteApplication.getConcreteApplication();
        activity.runOnUiThread(() -> {
            if (installed && nativeView == null) {
                nativeView = creator.createView();
                activity.addContentView(nativeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (!installed && nativeView != null) {
                if (nativeView.getParent() instanceof ViewGroup)
                    ((ViewGroup) nativeView.getParent()).removeView(nativeView);
                nativeView = null;
            }
        });
    }
}
