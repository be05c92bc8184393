/*
 * Builds a prompt: wrapping text above one to three buttons picked by a style constant, sized to
 * fit the dialog's content area at a shape close to its aspect ratio. The constructor creates the
 * text node, the buttons with their holder images and focus links, and a listener that records the
 * clicked button's tag, then runs the size search. The static prompt helper makes every button end
 * a modal DialogView, shows it, and returns the recorded tag.
 */
package com.welronix.jellyflop_demobuynow.dialog;

import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;

public class PromptView extends View implements DialogView.DialogListener {
	public static final int STYLE_CLOSE = 0;
	public static final int STYLE_OK_CANCEL = 1;
	public static final int STYLE_OK_CANCEL_FEEDBACK = 2;

	public static final int OK_BUTTON = 0;
	public static final int CANCEL_BUTTON = 1;
	public static final int FEEDBACK_BUTTON = 2;

	/**
	 * Loaded once in the static block and added under the prompt text whenever a candidate height
	 * is computed.
	 */
	private static int buttonTextSpacing;

	protected Button[] buttons;
	private View[] buttonViews;
	protected View prompt;
	private int selectedButton = -1;

	private void layoutButtons() {

	}

	@Override
	public void dialogDidHide(DialogView dialog, boolean animated) {

	}

	@Override
	public void dialogDidShow(DialogView dialog, boolean animated) {
		setInitialFocus();
	}

	public void setInitialFocus() {
	}

	@Override
	public void dialogWillHide(DialogView dialog, boolean animated) {

	}

	@Override
	public void dialogWillShow(DialogView dialog, boolean animated) {

	}

	protected PromptView(Object promptStuff, int style, Button.Listener listener) {
		prompt = createPrompt(promptStuff);
		addChild(prompt);

		switch (style) {
		case STYLE_CLOSE:
			buttons = new Button[1];
			buttons[0] = new HapticButton("PromptView.cancelButton",false);
			buttons[0].tag = CANCEL_BUTTON;
			break;
		case STYLE_OK_CANCEL:
			buttons = new Button[2];
			buttons[0] = new HapticButton("PromptView.okButton",false);
			buttons[1] = new HapticButton("PromptView.cancelButton",false);
			buttons[1].tag = CANCEL_BUTTON;
			break;
		case STYLE_OK_CANCEL_FEEDBACK:
			buttons = new Button[3];
			buttons[0] = new HapticButton("PromptView.okButton",false);
			buttons[1] = new HapticButton("PromptView.cancelButton",false);
			buttons[1].tag = CANCEL_BUTTON;
			buttons[2] = new HapticButton("Feedback",
				"ui.PrototypeButton");
			buttons[2].tag = FEEDBACK_BUTTON;
			break;
		}

		// Added to every button ahead of the caller's listener; stores the clicked button's tag in
		// selectedButton.
		Button.Listener choiceRecorder = new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				selectedButton = button.tag;
			}
		};

		buttonViews = new View[buttons.length];

		Sprite greenButtonImage = new Sprite("endlevel_dialogue_bottonholder_right.ctx");
		Sprite redButtonImage = new Sprite("endlevel_dialogue_bottonholder_left.ctx");
		for (int i = 0; i < buttons.length; i++) {
			buttonViews[i] = new View();

			// Index 0 gets the green holder and index 1 the red one; index 2, the feedback button,
			// gets no holder at all.
			Sprite buttonImage = redButtonImage;
			if (i == 0)
				buttonImage = greenButtonImage;

			if (i != 2)
				buttonViews[i].addChild(buttonImage);
			buttonViews[i].addChild(buttons[i]);

			// Each button sits 12 down in its view; at index 0 the button shifts right by 6, while
			// at index 1 the holder shifts instead.
			if (i==1){
				buttonImage.setX(6);
				buttons[i].setPosition(0, 12);
			}else	if(i==2){
				buttons[i].setPosition(0, 12);
			}else{
				buttons[i].setPosition(6, 12);
			}

			buttonViews[i].sizeToFit();

			buttons[i].addListener(choiceRecorder);
			if (listener != null)
				buttons[i].addListener(listener);

			// The (-1, 0) and (1, 0) links go to the previous and next button, and point at the
			// button itself at either end; (0, 1) always stays on itself. With three buttons,
			// button 1 links to 0 and 2, and button 0 links back to itself.
			if (i > 0)
				buttons[i].setNextFocusOverride(-1, 0, buttons[i - 1]);
			else
				buttons[i].setNextFocusOverride(-1, 0, buttons[0]);
			if (i + 1 < buttons.length)
				buttons[i].setNextFocusOverride(1, 0, buttons[i + 1]);
			else
				buttons[i].setNextFocusOverride(1, 0, buttons[i]);
			buttons[i].setNextFocusOverride(0, 1, buttons[i]);
		}

		layoutPrompt();
	}

	public PromptView(String text, int style, Button.Listener listener) {
		this((Object) text, style, listener);
	}

	public void addListener(Button.Listener listener) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].addListener(listener);
		}
	}

	public int getSelectedButton() {
		return selectedButton;
	}

	protected View createPrompt(Object promptStuff) {
		Label label = new Label((String) promptStuff);
		label.setWraps(true);
		label.setAlignment(34);
		return label;
	}

	protected int getMaxWidth() {
		return DialogView.getMaxContentWidth();
	}

	protected int getMaxHeight() {
		return DialogView.getMaxContentHeight();
	}

	/**
	 * Only the first one or two button views count, so a third button does not widen the minimum.
	 */
	protected int getMinWidth() {
		return Math.max(
				buttonViews.length == 1 ? buttonViews[0].getWidth() : buttonViews[0].getWidth() + buttonViews[1].getWidth(),
				getPromptMinWidth());
	}

	/**
	 * Returns the widest space-separated word, since a line cannot wrap inside a word; for "go to
	 * it" it is the widest of "go", "to" and "it". A prompt that is not a Label gives 0.
	 */
	private int getPromptMinWidth() {
		int minWidth = 0;
		if (prompt instanceof Label) {
			Label label = (Label) prompt;
			ConcreteFont font = label.getFont();

			// We assume that it will be wrapped on spaces and long words will fit on one line.
			String text = label.getText();
			int length = text.length();
			int runStart = 0;
			for (int i = 0; i < length; i++) {
				if (text.charAt(i) == ' ') {
					int segmentWidth = font.stringWidth(text, runStart, i - runStart);
					if (segmentWidth > minWidth)
						minWidth = segmentWidth;
					runStart = i + 1;
				}
			}
			int segmentWidth = font.stringWidth(text, runStart, length - runStart);
			if (segmentWidth > minWidth)
				minWidth = segmentWidth;
		}
		return minWidth;
	}

	private void layoutPrompt() {
		layoutButtons();

		int maxWidth = getMaxWidth();
		int maxHeight = getMaxHeight();

		float bestAspect = (float) maxWidth / maxHeight;
		int minWidth = getMinWidth();

		// We first find the narrowest possible width that will work.
		int minimumWidth = minWidth;
		int maximumWidth = maxWidth;
		int guessWidth = (minimumWidth + maximumWidth) / 2;
		// Binary search for the narrowest width whose wrapped text, measured without button
		// spacing, fits maxHeight; it relies on the text getting taller as it narrows. With bounds
		// 100 and 300 it tries 200 and, if that fits, 150 next. If no width fits, it ends at
		// maxWidth.
		while (minimumWidth < maximumWidth) {
			prompt.setWidth(guessWidth);
			prompt.sizeToFit();
			if (prompt.getHeight() > maxHeight) {
				minimumWidth = guessWidth + 1;
			}
			else {
				maximumWidth = guessWidth;
			}
			guessWidth = (minimumWidth + maximumWidth) / 2;
		}

		// Then search from that width up to the widest content for the aspect ratio closest to the target.
		minimumWidth = maximumWidth;
		maximumWidth = DialogView.getMaxContentWidth();
		guessWidth = (minimumWidth + maximumWidth) / 2;
		// A wider box has a larger width-to-height ratio, so a ratio under the target raises the
		// lower bound; the loop ends with adjacent bounds, which become the two candidates.
		while (minimumWidth + 1 < maximumWidth) {
			int height = computeHeightForWidth(guessWidth);
			float aspect = (float) guessWidth / height;
			if (aspect < bestAspect) {
				minimumWidth = guessWidth;
			}
			else {
				maximumWidth = guessWidth;
			}
			guessWidth = (minimumWidth + maximumWidth) / 2;
		}
		int maxSizeHeight = computeHeightForWidth(maximumWidth);
		int minSizeHeight = computeHeightForWidth(minimumWidth);

		// The error is positive when the box is narrower than the target and negative when it is
		// wider. The smaller size of error wins, and a tie goes to the narrower width. For example,
		// with a target of 1.5, aspect 1.6 gives -0.067 and aspect 1.45 gives 0.033, so the
		// narrower size is chosen.
		float maxError = 1 - ((float) maximumWidth / maxSizeHeight) / bestAspect;
		float minError = 1 - ((float) minimumWidth / minSizeHeight) / bestAspect;
		if (Math.abs(maxError) < Math.abs(minError))
			setSize(maximumWidth, maxSizeHeight);
		else
			setSize(minimumWidth, minSizeHeight);
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		prompt.setWidth(width);
		prompt.sizeToFit();
	}

	/**
	 * Leaves the text wrapped at the tested width; the final setSize in layoutPrompt rewraps it at
	 * the chosen one.
	 */
	private int computeHeightForWidth(int width) {
		prompt.setWidth(width);
		prompt.sizeToFit();
		return prompt.getHeight() + getButtonTextSpacing();
	}

	protected int getButtonTextSpacing() {
		return buttonTextSpacing;
	}

	public static int prompt(String text, int style) {
		return prompt(new PromptView(text, style, null));
	}

	/**
	 * Returns the tag recorded by the time showModal returns, or -1 if no button was clicked by
	 * then.
	 */
	protected static int prompt(final PromptView promptView) {
		final DialogView view = new DialogView();

		Button.Listener buttonListener = new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				view.endModal();
			}
		};
		promptView.addListener(buttonListener);

		view.setContentView(promptView);
		view.setButtonViews(promptView.buttonViews);
		view.showModal();

		return promptView.getSelectedButton();
	}

	static {
		buttonTextSpacing = Layout.getDefaultProperties().getDictionary("PromptView").getInt("buttonTextSpacing");
	}
}
