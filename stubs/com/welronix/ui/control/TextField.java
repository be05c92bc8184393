// Stand-in for the maker's 2D engine (com.welronix.ui): the text field type; the game only tests for it.
package com.welronix.ui.control;

import com.welronix.ui.View;

public class TextField extends View {
}
