/*
 * Menu transition that slides items horizontally off and onto the screen, and saves or restores
 * item positions between transitions. Each item waits DELAY_PER_ITEM times its index, then moves
 * over MOVE_DURATION.
 */
package com.welronix.jellyflop_demobuynow.scene;

import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.util.Point;

public class FlyInActionGenerator extends Menu.ActionGeneratorAdapter {
	public static final float DELAY_PER_ITEM = 0.125f;
	public static final float MOVE_DURATION = 0.5f;
	
	private boolean fromRight;
	
	public FlyInActionGenerator() {
		this(true);
	}
		
	public FlyInActionGenerator(boolean fromRight) {
		this.fromRight = fromRight;
	}
		
	public Action getOutAction(MenuView menuView, View node, int index, Menu menu, boolean justPushed) {
		// fromRight XOR justPushed picks the exit side: when exactly one of them is true the item
		// leaves past the left edge at -width, otherwise it leaves past the right edge at menu
		// width plus item width. The y position is kept.
		Point p = new Point.Int(fromRight ^ justPushed ? -node.getWidth() : menuView.getWidth() + node.getWidth(), node.getY());
		return getAction(node, index, p);
	}

	public Action getInAction(MenuView menuView, View node, int index, Menu menu, boolean justPushed, float remainingTimeForOutAction) {
		// The resting position is read before setX moves the item offscreen, so the move ends
		// where the item was laid out. For the same flags, the item enters from the side opposite
		// to where getOutAction sends it.
		Point p = node.getPosition();
		node.setX(fromRight ^ justPushed ? menuView.getWidth() + node.getWidth() : -node.getWidth());
		return getAction(node, index, p);
	}

	private Action getAction(View node, int index, Point p) {
		WaitAction wait = new WaitAction(DELAY_PER_ITEM * index);
		MoveAction move = new MoveAction(MOVE_DURATION, node, p);
		return new SequenceAction(wait, move);
	}
		
	public void loadState(View view, Object state) {
		view.setPosition((Point)state);
	}

	public Object saveState(View view) {
		return view.getPosition();
	}
}
