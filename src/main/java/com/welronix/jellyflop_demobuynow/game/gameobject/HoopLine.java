/*
 * Shared base for hoop-style lines: it builds the sensor body and the eight-sprite picture of a
 * line between (x1,y1) and (x2,y2). A subclass calls createSprites with its sprite prefix and
 * setPhysics with its own fixture list. resetLinePosition places every sprite from the inherited
 * endpoints, angle and radius, and removeSprites detaches and drops them. Sprite positions rely on
 * the shared scratch PolarCoord.tempCoord, so each result is copied out before its next
 * setWithPolar.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.PhysicsWorld;
import com.welronix.jellyflop_demobuynow.game.layer.GameLayer;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.util.PolarCoord;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;

import java.util.Vector;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;

public abstract class HoopLine extends Line {
    protected AtlasSprite startTransitionBackSprite;
    protected AtlasSprite endTransitionBackSprite;
    protected AtlasSprite stretchableBackSprite;

    protected HoopLine(float srcX, float srcY, Layer layer) {
        super(srcX, srcY, layer);
    }

    /**
     * Any earlier body is destroyed first, so calling this again after the line moves leaves one
     * body and adds one more fixture to fixtureList.
     */
    public void setPhysics(Vector<Fixture> fixtureList) {
        destroyBody();
        BodyDef bodyDef = new BodyDef();
        // The body sits at the line's midpoint, converted from screen units to physics units by
        // dividing by physicsScale.
        bodyDef.position.set((x1 + x2) / 2 / PhysicsWorld.physicsScale, (y1 + y2) / 2 / PhysicsWorld.physicsScale);
        bodyDef.angle = angle;
        body = ((Game) layer.getParentNode()).physics.world.createBody(bodyDef);
        PolygonShape polygonDef = new PolygonShape();

        // setAsBox takes half-extents, so the box is radius long along the line and lineThickness
        // thick.
        polygonDef.setAsBox(radius / 2 / PhysicsWorld.physicsScale, lineThickness / 2 / PhysicsWorld.physicsScale);

        FixtureDef polygonFixture = new FixtureDef();
        polygonFixture.shape = polygonDef;
        polygonFixture.restitution = restitution;
        polygonFixture.density = 1;
        // As a sensor the fixture reports overlaps but makes no collision response.
        polygonFixture.isSensor = true;

        fixtureList.add(body.createFixture(polygonFixture));
    }

    protected void createSprites(String hoopType) {
        // This is for the tiling portion
        stretchableBackSprite = new AtlasSprite("line_" + hoopType + "_tile_back.png", getFrontGroup());
        startTransitionBackSprite = new AtlasSprite("line_" + hoopType + "_trans_back.png", getFrontGroup());
        endTransitionBackSprite = new AtlasSprite("line_" + hoopType + "_trans_back.png", getFrontGroup());
        stretchableSprite = new AtlasSprite("line_" + hoopType + "_tile_front.png", getFrontGroup());

        startAnchorSprite = new AtlasSprite("line_" + hoopType + "_anchor.png", getFrontGroup());
        endAnchorSprite = new AtlasSprite("line_" + hoopType + "_anchor.png", getFrontGroup());

        startTransitionSprite = new AtlasSprite("line_" + hoopType + "_trans_front.png", getFrontGroup());
        endTransitionSprite = new AtlasSprite("line_" + hoopType + "_trans_front.png", getFrontGroup());

        stretchableSprite.setAnchorPoint(.5f, .5f);
        startTransitionSprite.setAnchorPoint(.5f, .5f);
        endTransitionSprite.setAnchorPoint(.5f, .5f);

        stretchableBackSprite.setAnchorPoint(.5f, .5f);
        startTransitionBackSprite.setAnchorPoint(.5f, .5f);
        endTransitionBackSprite.setAnchorPoint(.5f, .5f);

        startAnchorSprite.setAnchorPoint(.5f, .5f);
        endAnchorSprite.setAnchorPoint(.5f, .5f);

        // Positions are set while the end transitions still have scale 1; they are mirrored by
        // scale -1 on x only after that.
        resetLinePosition();

        endTransitionSprite.setScale(-1, 1);
        endTransitionBackSprite.setScale(-1, 1);
    }

    @Override
    protected void resetLinePosition() {
        startTransitionSprite.setScale(1, 1);
        float midX = (x1 + x2) / 2;
        float midY = (y1 + y2) / 2;
        // Set the tiling portion of the line
        PolarCoord.tempCoord.setWithPolar(25.5f, angle + (float) (Math.PI / 2) + spriteAngleOffset);
        stretchableSprite.setPosition((float) PolarCoord.tempCoord.getX() + midX, (float) PolarCoord.tempCoord.getY()
                + midY);

        // The tile spans the gap between the two transitions plus a small overlap, 5 for the front
        // and 10 for the back. Example: radius 100 with 30-wide transitions gives 100 - 60 + 5 =
        // 45.
        stretchableSprite.setWidth(radius - startTransitionSprite.getWidth() * 2 + 5.0f);
        stretchableSprite.setRotation(angle + spriteAngleOffset);

        PolarCoord.tempCoord.setWithPolar(22.5f, angle + (float) (Math.PI / 2) + spriteAngleOffset);

        stretchableBackSprite.setPosition(midX - (float) PolarCoord.tempCoord.getX(),
                midY - (float) PolarCoord.tempCoord.getY());

        stretchableBackSprite
                .setWidth(radius - startTransitionSprite.getWidth() * 2 + 10.0f);
        stretchableBackSprite.setRotation(angle + spriteAngleOffset);

        // Set the anchors
        startAnchorSprite.setPosition(x1, y1);

        endAnchorSprite.setPosition(x2, y2);

        // Set the transitions
        PolarCoord.tempCoord.setWithPolar(20.0f, angle + (float) (Math.PI / 2) + spriteAngleOffset);
        float xOffsetPerpendicular = (float) PolarCoord.tempCoord.getX();
        float yOffsetPerpendicular = (float) PolarCoord.tempCoord.getY();
        // The widths above were sized from this same transition width, before it is reassigned at
        // the end of this method.
        float widthValue = startTransitionSprite.getWidth();
        // When two full transitions would not fit, each shrinks to half the radius and the tiles
        // are hidden. Example: radius 50 with 30-wide transitions gives 60 > 50, so the width is
        // 25 and the tiles' opacity is 0.
        if (widthValue * 2 > radius) {
            widthValue = radius / 2;
            stretchableSprite.setOpacity(0);
            stretchableBackSprite.setOpacity(0);
        } else {
            stretchableSprite.setOpacity(1);
            stretchableBackSprite.setOpacity(1);
        }

        // Each transition's centre lies radius/2 - width/2 from the midpoint along the line, so
        // with a centred anchor its outer edge meets a line end. Example: radius 100 and width 30
        // give an offset of 35.
        PolarCoord.tempCoord.setWithPolar(radius / 2 - widthValue / 2, angle + spriteAngleOffset);
        float xOffsetParallel = (float) PolarCoord.tempCoord.getX();
        float yOffsetParallel = (float) PolarCoord.tempCoord.getY();
        // Front transitions take the + perpendicular side and back transitions the - side,
        // matching the tile layers.
        startTransitionSprite.setPosition(midX - xOffsetParallel + xOffsetPerpendicular, midY - yOffsetParallel
                + yOffsetPerpendicular);
        startTransitionSprite.setRotation(angle + spriteAngleOffset);
        endTransitionSprite.setPosition(midX + xOffsetParallel + xOffsetPerpendicular, midY + yOffsetParallel
                + yOffsetPerpendicular);
        endTransitionSprite.setRotation(angle + spriteAngleOffset);
        startTransitionBackSprite.setPosition(midX - xOffsetParallel - xOffsetPerpendicular, midY - yOffsetParallel
                - yOffsetPerpendicular);
        startTransitionBackSprite.setRotation(angle + spriteAngleOffset);
        endTransitionBackSprite.setPosition(midX + xOffsetParallel - xOffsetPerpendicular, midY + yOffsetParallel
                - yOffsetPerpendicular);
        endTransitionBackSprite.setRotation(angle + spriteAngleOffset);
        startTransitionSprite.setWidth(widthValue);
        startTransitionBackSprite.setWidth(widthValue);
        // The end transitions get negative widths.
        endTransitionSprite.setWidth(-widthValue);
        endTransitionBackSprite.setWidth(-widthValue);
    }

    @Override
    public void removeSprites() {
        stretchableSprite.removeFromParent();
        startAnchorSprite.removeFromParent();
        endAnchorSprite.removeFromParent();
        startTransitionSprite.removeFromParent();
        endTransitionSprite.removeFromParent();
        startTransitionBackSprite.removeFromParent();
        endTransitionBackSprite.removeFromParent();
        stretchableBackSprite.removeFromParent();

        stretchableSprite = null;
        startTransitionSprite = null;
        endTransitionSprite = null;
        startAnchorSprite = null;
        endAnchorSprite = null;
        startTransitionBackSprite = null;
        endTransitionBackSprite = null;
        stretchableBackSprite = null;
    }

    /**
     * Needs the line's layer to be a GameLayer, or the cast throws.
     */
    private AtlasSpriteGroup getFrontGroup() {
        return ((GameLayer) layer).getFrontGroup();
    }
}
