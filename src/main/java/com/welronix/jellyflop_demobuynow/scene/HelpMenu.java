/*
 * Help menu listing six instruction topics. clickedMenuButton maps tags 0 to 5 to those topics:
 * for each of the first five it builds a titled page with one text area and pushes it onto the
 * parent menu view, and for the last it pushes an AboutMenu. All text comes from the instruction
 * strings.
 */
package com.welronix.jellyflop_demobuynow.scene;

import com.welronix.jellyflop_demobuynow.Strings;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;

class HelpMenu extends Menu{

	HelpMenu(MenuView parent) {
		super(parent,Strings.getString("HELP_STR"));
		// The cases in clickedMenuButton handle the topics in this same order, from 0 for overview
		// to 5 for about, so reordering these calls means reordering the switch too.
		addButton(Strings.getInstructionsString("OVERVIEW_STR"));
		addButton(Strings.getInstructionsString("RULES_STR"));
		addButton(Strings.getInstructionsString("TIPS_STR"));
		addButton(Strings.getInstructionsString("CONTROL_STR"));
		addButton(Strings.getInstructionsString("MAIN_MENU_STR"));
		addButton(Strings.getInstructionsString("ABOUT_THE_GAME_STR"));
	}
	
	public void clickedMenuButton(int tag, Button button) {
		switch (tag) {
			case 0:
			{
				
				Menu overViewMenu = new Menu(parent, Strings.getInstructionsString("OVERVIEW_STR"));
				overViewMenu.addTextArea(Strings.getInstructionsString("OVERVIEW_TEXT_STR"), 0);
				parent.pushMenu(overViewMenu, true);
				break;				
			}
			case 1:
			{
			    Menu rulesMenu = new Menu(parent,Strings.getInstructionsString("RULES_STR")); 
				rulesMenu.addTextArea(Strings.getInstructionsString("RULES_TEXT_STR"), 0);
				parent.pushMenu(rulesMenu, true);
				break;
			}
			case 2:
			{
				Menu tipsMenu = new Menu(parent,Strings.getInstructionsString("TIPS_STR")); 			
				tipsMenu.addTextArea(Strings.getInstructionsString("TIPS_TEXT_STR"), 0);
				parent.pushMenu(tipsMenu, true);
				break;
			}
			case 3:
			{
				Menu controlMenu = new Menu(parent, Strings.getInstructionsString("CONTROL_STR"));
			  
				// Touch devices get a separate controls text, chosen each time the page is opened.
				if(Director.isTouchScreen()){
					controlMenu.addTextArea(Strings.getInstructionsString("CONTROL_TEXT_TOUCHSCREEN_STR"), 0);
				} else {
					controlMenu.addTextArea(Strings.getInstructionsString("CONTROL_TEXT_STR"), 0);
				}
				
				parent.pushMenu(controlMenu, true);
				break;
			}
			case 4:
			{
				Menu mainMenuTextMenu = new Menu(parent,Strings.getInstructionsString("MAIN_MENU_STR"));
				mainMenuTextMenu.addTextArea(Strings.getInstructionsString("MAIN_MENU_TEXT_STR"), 0);
				parent.pushMenu(mainMenuTextMenu, true);
				break;
			}
			case 5:
			{
				// A fresh AboutMenu is built on every click, so its version and demo labels
				// reflect the current application state.
				parent.pushMenu(new AboutMenu(parent), true);
				break;
			}
		}
	}
}
