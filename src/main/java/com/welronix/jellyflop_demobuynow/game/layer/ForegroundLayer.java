/*
 * Builds the front scenery for a level's zone during construction, with one tiled or scrolling set
 * of pieces per zone. update advances those pieces only while game animations are not paused.
 */
package com.welronix.jellyflop_demobuynow.game.layer;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Level;
import com.welronix.jellyflop_demobuynow.util.ScrollingSprite;
import com.welronix.ui.animation.Animation;
import com.welronix.ui.animation.AnimationView;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Rect;

public class ForegroundLayer extends Layer
{
	
	public ForegroundLayer(Rect rect, Level level) {
		super(rect, null, 0.f, 0.f);
		
		zoneIndex = level.getZoneIndex();
		float globalScaleAmount = JellyflopApplication.getGlobalScaleAmount();
		switch (zoneIndex)
		{
			case 0:
				Animation anim = Animation.load("sea_water.animation");
				// Animated water tiles start 10 units left of the edge and step by width minus one
				// so that neighbours overlap.
				for (int x = -10; x < rect.getWidth();) {
					AnimationView n = new AnimationView();
					n.setSequence(anim.getSequence("front"));
					n.setPosition(x, rect.getHeight()+10);
					x += n.getWidth()-1;
					addChild(n);
				}
			break;
			case 1:
				ScrollingSprite sprite = new ScrollingSprite("level_beach_sand_top.ctx");
				sprite.setPosition(0,rect.getHeight()+30);
				// Expanded to the rect width times the scale and then scaled by 1/scale, so it
				// covers the rect width; zones 3 and 4 use the same -1 vertical scroll offset.
				sprite.expandToSize(rect.getWidthf()*globalScaleAmount, sprite.getHeightf());
				sprite.offsetScroll(0.0f, -1.0f);
				sprite.setScale(1.0f/globalScaleAmount);
				addChild(sprite);
			break;
			case 2:
				for (float x = 0; x < rect.getWidth();) {
					Sprite n = new Sprite("level_jungle_grass_front_front.ctx");
					n.setAnchorPoint(0.0f, 1.0f);
					n.setScale(1/globalScaleAmount);
					n.setPosition(x, rect.getHeight()+228+50*globalScaleAmount);
					// x is a float here, so the 0.1 overlap is kept rather than truncated.
					x += n.getWidth()/globalScaleAmount - 0.1f;
					addChild(n);
				}				
			break;
			case 3:
				ScrollingSprite snowSprite = new ScrollingSprite("level_ice_snow_front_front.ctx");
				snowSprite.setPosition(0,rect.getHeight()+90);
				// Snow is not scaled, so it is expanded to the rect width directly.
				snowSprite.expandToSize(rect.getWidthf(), snowSprite.getHeight());
				snowSprite.offsetScroll(0.0f, -1.0f);
				addChild(snowSprite);
			break;
			case 4:
				ScrollingSprite lavaSprite = new ScrollingSprite("level_volcano_lava_flow_front.ctx");
				// Placed at the layer's own height rather than the rect's.
				lavaSprite.setPosition(0,getHeight());
				lavaSprite.setScale(1/globalScaleAmount);
				lavaSprite.expandToSize(rect.getWidthf()*globalScaleAmount, lavaSprite.getHeightf());
				lavaSprite.offsetScroll(0.0f, -1.0f);
				// Scrolls horizontally at the same speed as the back lava flow in BackgroundLayer.
				lavaSprite.setScrollSpeed(MiddlegroundLayer.LAVA_FLOW_SPEED*globalScaleAmount, 0.0f);
				addChild(lavaSprite);
			break;	
		}
	}
	
	public void update(float dt)
	{
		if (!getGame().getPauseAnimations())
		{
			super.update(dt);
		}
	}
	
	/**
	 * Set in the constructor from the level.
	 */
	private int zoneIndex = 0;
}
