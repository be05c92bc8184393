/*
 * Builds the layer behind gameplay for a level's zone. It adds a full-height backdrop image for
 * zones 1, 2 and 4, then background-file sprites for layer 1, then zone-specific tiled or
 * scrolling scenery, and finally background-file sprites for layer 0. All of this is added as
 * children in that order during construction. update advances the children only while the game is
 * not pausing animations.
 */
package com.welronix.jellyflop_demobuynow.game.layer;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Level;
import com.welronix.jellyflop_demobuynow.util.ScrollingSprite;
import com.welronix.system.Image;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Rect;

public class BackgroundLayer extends Layer
{

	public BackgroundLayer(Rect rect, float distanceToObject, Level level) {
		super(rect, null, 0.f, 0.f);
		float globalScaleAmount = JellyflopApplication.getGlobalScaleAmount();
		
		// Load background first
		
		Sprite n;
		
		int zoneIndex = level.getZoneIndex();
		float waterTop = 0;
		if(zoneIndex == 4) {
			ExpandingImageView v = new ExpandingImageView();
			Image p = Image.getImage("level_volcano_background.ctx");
			v.setImage(p);
			v.setPosition(0,0);
			// Scales the backdrop to the rect height and sets its width in image units so it spans
			// the layer: rect height 600 and image height 300 give scale 2, and a 1000-wide layer
			// then gets a size of 500.
			v.setScale(rect.getHeightf()/p.getHeight());
			v.setSize(getWidthf()/v.getScaleX(), p.getHeight());
			addChild(v);
		}
		else if(zoneIndex == 2) {

			ExpandingImageView v = new ExpandingImageView();
			Image p = Image.getImage("jungle_background.ctx");
			v.setImage(p);
			v.setPosition(0,0);
			v.setScale(rect.getHeightf()/p.getHeight());
			v.setSize(getWidthf()/v.getScaleX(), p.getHeight());
			addChild(v);

			
		}
		else if(zoneIndex == 1) {
			// Edge of the scaled water strip; the island, glare and sunshine sprites below are
			// placed relative to it.
			waterTop = rect.getHeight() - Image.getImage("level_beach_water.ctx").getHeight()/globalScaleAmount;
			ExpandingImageView v = new ExpandingImageView();
			Image p = Image.getImage("beach_background.ctx");
			v.setImage(p);
			v.setPosition(0,0);
			v.setScale(rect.getHeightf()/p.getHeight());
			v.setSize(getWidthf()/v.getScaleX(), p.getHeight());
			addChild(v);
		}
		
		BackgroundElements.loadBackground(this, 1, level);
		switch(zoneIndex)
		{
			case 0:
				// Tiles the water across the width with no overlap, each piece placed at the rect
				// height.
				for (int x = 0; x < rect.getWidth();)
				{
					n = new Sprite("sea_water_back.ctx");
					n.setPosition(x, rect.getHeight());
					x += n.getWidth();
					addChild(n);
				}
			break;
			case 1:	
				n = new Sprite("level_beach_island.ctx");
				n.setScale(1/globalScaleAmount);
				n.setAnchorPoint(0.5f,1.0f);
				n.setPosition(rect.getWidth()/2,waterTop+10);
				addChild(n);
				
				// v and p declared here stay in scope for case 4, which assigns them before using
				// them.
				ExpandingImageView v = new ExpandingImageView();
				Image p = Image.getImage("level_beach_water.ctx");
				v.setImage(p);
				v.setScale(1/globalScaleAmount);
				v.setPosition(0, rect.getHeight()-p.getHeight()/globalScaleAmount);
				// Width is multiplied by the scale to cancel the 1/scale scaling, so the water
				// covers the full rect width.
				v.setSize(rect.getWidthf()*globalScaleAmount, p.getHeight());
				addChild(v);
				
				n = new Sprite("level_beach_water_glare.ctx");
				n.setScale(1/globalScaleAmount);
				n.setAnchorPoint(0.5f, 0.0f);
				n.setPosition(rect.getWidth()/2, waterTop+15);
				addChild(n);
				
				n = new Sprite("level_beach_sunshine_water.ctx");
				n.setScale(1/globalScaleAmount);
				n.setAnchorPoint(0.5f, 0.0f);
				n.setPosition(rect.getWidth()/2 + 100, waterTop+5);
				addChild(n);
			break;
			case 2:
				for (int x = 0; x < rect.getWidth();)
				{
					n = new Sprite("level_jungle_grass_back.ctx");
					n.setAnchorPoint(0.0f, 1.0f);
					n.setPosition(x, rect.getHeight()+50*globalScaleAmount);
					n.setScale(1/globalScaleAmount);
					// Steps by the scaled width minus one so tiles overlap by a unit; the compound
					// assignment to int truncates, so a 99.5-wide tile moves x from 0 to 98.
					x += n.getWidth()/globalScaleAmount - 1.0f;
					addChild(n);
				}
				
			break;
			case 3:
				for (int x = 0; x < rect.getWidth();) {
					n = new Sprite("level_ice_mountains_front.ctx");
					n.setAnchorPoint(0.0f, 1.0f);
					n.setScale(1/globalScaleAmount);
					n.setPosition(x, rect.getHeight());
					x += n.getWidth()/globalScaleAmount - 1.0f;
					addChild(n);
				}
				for (int x = 0; x < rect.getWidth();) {
					n = new Sprite("level_ice_mountains_back.ctx");
					n.setAnchorPoint(0.0f, 1.0f);
					n.setScale(1/globalScaleAmount);
					n.setPosition(x, rect.getHeight());
					x += n.getWidth()/globalScaleAmount - 1.0f;
					addChild(n);
				}
				for (int x = 0; x < rect.getWidth();) {
					n = new Sprite("level_ice_trees_back.ctx");
					n.setAnchorPoint(0.0f, 1.0f);
					n.setScale(1/globalScaleAmount);
					n.setPosition(x, rect.getHeight()-25);
					// Trees advance by the full scaled width with no overlap, unlike the mountain
					// rows.
					x += n.getWidth()/globalScaleAmount;
					addChild(n);
				}
				// Snow starts one unit left of the edge and is placed 228 units past the rect
				// height.
				for (int x = -1; x < rect.getWidth();) {
					n = new Sprite("level_ice_snow_mid.ctx");
					n.setAnchorPoint(0.0f, 1.0f);
					n.setScale(1/globalScaleAmount);
					n.setPosition(x, rect.getHeight()+228);
					x += n.getWidth()/globalScaleAmount - 1.0f;
					addChild(n);
				}
			break;
			case 4:
				// The glow is unscaled and drawn at half opacity. Both it and the ledge are
				// shifted by 57 units, the same 57 used in zone 4's offset in BackgroundElements.
				v = new ExpandingImageView();
				p = Image.getImage("level_volcano_background_glow.ctx");
				v.setImage(p);
				v.setPosition(0,rect.getHeight()-p.getHeight()-57);
				v.setSize(rect.getWidthf(), p.getHeight());
				v.setAnchorPoint(0.0f,1.0f);
				v.setOpacity(0.5f);
				addChild(v);
				
				v = new ExpandingImageView();
				p = Image.getImage("level_volcano_ledge.ctx");
				v.setImage(p);
				v.setPosition(0,rect.getHeight()-p.getHeight()/globalScaleAmount-57);
				v.setScale(1/globalScaleAmount);
				v.setSize(rect.getWidthf()*globalScaleAmount, p.getHeight());
				addChild(v);	
				
				ScrollingSprite flow = new ScrollingSprite("level_volcano_lava_flow_back.ctx");
				flow.setPosition(0,rect.getHeight()-20*globalScaleAmount-57);
				flow.setScale(1/globalScaleAmount);
				flow.expandToSize(rect.getWidthf()*globalScaleAmount, flow.getHeight());
				// Lava scrolls horizontally at the middleground flow speed times the scale.
				flow.setScrollSpeed(MiddlegroundLayer.LAVA_FLOW_SPEED*globalScaleAmount, 0.0f);
				addChild(flow);
			break;	
		}
	
		// Layer 0 sprites come last, so they are added after all the zone scenery.
		BackgroundElements.loadBackground(this, 0, level);
	}

	
	/**
	 * Skipping super.update while animations are paused keeps the children from advancing.
	 */
	public void update(float dt)
	{
		if (!getGame().getPauseAnimations())
		{
			super.update(dt);
		}
	}
}
