// Stand-in for the maker's 2D engine (com.welronix.ui.event): a key press (back or menu) handed to
// escapePressed/menuPressed; the game reads nothing from it.
package com.welronix.ui.event;

public class KeyEvent {
}
