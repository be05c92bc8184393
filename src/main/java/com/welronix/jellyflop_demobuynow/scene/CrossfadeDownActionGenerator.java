/*
 * Menu transition that fades items out and in one after another, and saves or restores each item's
 * opacity as a boxed Float between transitions. Each item waits DELAY_PER_ITEM times its display
 * position, then fades over FADE_DURATION.
 */
package com.welronix.jellyflop_demobuynow.scene;

import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;

public class CrossfadeDownActionGenerator extends Menu.ActionGeneratorAdapter {
	public static final float DELAY_PER_ITEM = 0.125f;
	public static final float FADE_DURATION = 0.5f;

	public Action getOutAction(MenuView menuView, View item, int index, Menu menu, boolean justPushed) {
		// When justPushed is true the order is reversed: with 4 items, index 0 waits 4 × 0.125 =
		// 0.5 s and index 3 waits 0.125 s.
		int displayIndex = justPushed ? menu.getItemCount() - index : index;
		WaitAction wait = new WaitAction(DELAY_PER_ITEM * displayIndex);
		FadeToAction fade = new FadeToAction(FADE_DURATION, item, 0f);
		return new SequenceAction(wait, fade);
	}

	public Action getInAction(MenuView menuView, View item, int index, Menu menu, boolean justPushed, float remainingTimeForOutAction) {
		// The current opacity is kept as the fade target before the item is blanked, so a partly
		// transparent item returns to its own level rather than to full opacity.
		float opacity = item.getOpacity();
		item.setOpacity(0f);
		int displayIndex = justPushed ? menu.getItemCount() - index : index;
		WaitAction wait = new WaitAction(DELAY_PER_ITEM * displayIndex);
		FadeToAction fade = new FadeToAction(FADE_DURATION, item, opacity);
		return new SequenceAction(wait, fade);
	}

	public void loadState(View view, Object state) {
		// state must be a Float, as produced by saveState, or the cast throws.
		float opacity = ((Float)state).floatValue();
		view.setOpacity(opacity);
	}

	public Object saveState(View view) {
		return new Float(view.getOpacity());
	}
}
