/*
 * Builds the About page in this order: a version line, a demo notice in demo mode only, the
 * credits label, a logo sprite and a URL label. The version line joins the app's version name with
 * the layout build's "buildversion" value, or "(Dev Build)" when that value is absent, followed by
 * a build letter.
 */
package com.welronix.jellyflop_demobuynow.scene;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.Strings;
import com.welronix.system.layout.Layout;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Sprite;

class AboutMenu extends Menu{
	private Sprite concreteLogo;
	
	AboutMenu(MenuView parent){
		super(parent, Strings.getString("APPLICATION_TITLE_STR"), false);
		
		String buildVersion = "";
		buildVersion += Layout.getBuild().getString("buildversion", "(Dev Build)");
		buildVersion += getBuildLetter();
		
		String version = Strings.getString("VERSION_STR") + " ";
		version += JellyflopApplication.getJellyflopApplication().getVersionName() + " " + buildVersion;
		
		addLabel(version, 0);
		
		if(JellyflopApplication.getJellyflopApplication().isDemoMode()){
			addLabel(Strings.getString("DEMO_STR"), 0);
		}
		
		addLabel(Strings.getString("CREATED_BY_STR"), 0);
				
		concreteLogo = new Sprite("logo.ctx");
		addMenuItem(concreteLogo, 0);

		addLabel(Strings.getString("URL_STR"), 0);
	}
	
	/**
	 * Demo builds give "DBN" when a buy-now URL is set and "D" otherwise; non-demo builds give "M"
	 * when isMcg is true and "F" otherwise.
	 */
	private String getBuildLetter(){
		JellyflopApplication app = JellyflopApplication.getJellyflopApplication();
		if(app.isDemoMode()){
			if(app.getBuyNowURL() != null){
				return "DBN";
			} else {
				return "D";
			}
		} 
		if(app.isMcg()){
			return "M";
		}
		else{
			return "F";
		}
	}
}
