/*
 * Pairs a water-drop sprite with a body whose box is sized from that sprite, and registers the
 * drop in the static list. destroy always removes the body, and either drops the sprite at once or
 * animates it out first.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.PhysicsWorld;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.util.JFEaseScaleAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.node.AtlasSprite;

import java.util.Vector;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;

public class WaterDrop extends GameObject {
	private static final float OUT_TIME = .5f;
	public static Vector<WaterDrop> list= new Vector<WaterDrop>();
	
	private Fixture waterDropFixture;
	private AtlasSprite waterDropAtlasSprite;
	
	public WaterDrop(float x, float y, Layer parent)
	{
		super(parent);
		
		waterDropAtlasSprite = new AtlasSprite("extra_waterdrop.png", parent.getSpriteGroup());
		waterDropAtlasSprite.setAnchorPoint(0.5f, 0.5f);
		waterDropAtlasSprite.setScale(1 / JellyflopApplication.getGlobalScaleAmount());
		waterDropAtlasSprite.setPosition(x, y);
		
		
		// Apart from its position, which is the sprite's pixel point scaled to world units, the
		// body uses the BodyDef defaults.
		BodyDef waterDropBodyDef = new BodyDef();
		waterDropBodyDef.position.set(x/PhysicsWorld.physicsScale,y/PhysicsWorld.physicsScale);
		Game g = (Game)parent.getParentNode();
		Body waterDropBody = g.physics.world.createBody(waterDropBodyDef);
		
		{
			PolygonShape polygonShape = new PolygonShape();
		    // The box is sized while the sprite has only its 1/global scale; the 0.6 shrink comes
		    // after this.
		    polygonShape.setAsBox((waterDropAtlasSprite.getWidth()/2)/PhysicsWorld.physicsScale, (waterDropAtlasSprite.getHeight()/2)/PhysicsWorld.physicsScale);
		    FixtureDef fixtureDef = new FixtureDef();
		    fixtureDef.shape = polygonShape;
		    fixtureDef.restitution = 0.0f;
		    fixtureDef.density = 1.0f;
		    fixtureDef.isSensor = false;
		    // Same noCollisionGroup filter as the Spike fixtures.
		    fixtureDef.filter = PhysicsWorld.noCollisionGroup;
		    waterDropFixture = waterDropBody.createFixture( fixtureDef );
		}
		
		waterDropAtlasSprite.setScale(waterDropAtlasSprite.getScaleX()*.6f);
		
		list.add(this);
	}
	
	public Fixture getFixture()
	{
		return waterDropFixture;
	}
	
	/**
	 * The body is destroyed in both branches. With animate set, the game's out-animation and
	 * fadeOut both run, and the sprite is removed only when the fade ends.
	 */
	public void destroy(boolean animate)
	{
		if(animate)
		{
			getGame().animateOutWaterDrop(waterDropAtlasSprite);
			fadeOut();
		} else
		{
			waterDropAtlasSprite.removeFromParent();
		}
		getGame().physics.world.destroyBody(waterDropFixture.getBody());
	}
	
	private void fadeOut()
	{
		// The fade to 0 and the scale action run together for 0.5 s, and then the sprite is
		// removed from its parent.
		waterDropAtlasSprite.addAction(new SequenceAction(
				new CompositeAction(
						new FadeToAction(OUT_TIME, waterDropAtlasSprite, 0),
						new JFEaseScaleAction(OUT_TIME, waterDropAtlasSprite, 0.6f, 1.1f, 0)),
						new CommonAction.RemoveFromParentAction(waterDropAtlasSprite)));
	}

}
