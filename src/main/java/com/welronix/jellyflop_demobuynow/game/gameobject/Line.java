package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.PhysicsWorld;
import com.welronix.jellyflop_demobuynow.game.layer.GameLayer;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.scene.GameScene;
import com.welronix.jellyflop_demobuynow.util.PolarCoord;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;

/**
 * A line from (x1, y1) to (x2, y2), where radius is its length and angle its direction from the
 * start. Drags reshape it, and touchUp or finishDraw builds its static physics body.
 */
public class Line extends GameObject
{ 
    protected BounceLineView lineView; 
    
    /**
     * Static, so the flag is shared by every line. finishDraw acts only while it is set.
     */
    public static boolean isEditingLine = false;
    
    
    protected int lineThickness = 20;
    
    public static final float TAP_RADIUS = 40;
    public static final int MIN_LINE_LENGTH = 37;
    protected float radius = 0; 		// This is the actual radius where the physics of two lines meet.
    protected float angle = 0;			// The angle that this line is at from the start point.
    protected Body body;
    protected Body srcBall, endBall;
    protected boolean isDraggingEnd;
    protected float restitution = PhysicsWorld.defaultRestitution;	// A bounce physics value
    protected Point touchOffset = Point.makePoint(0,0);
    public static final int LINE_BOUNCE = 1;
    
    // Rotation offset for the sprite; flipped by PI when the ends of the line are swapped.
    protected float spriteAngleOffset =0;
    
    public static final int FLURRY_TYPE_CREATED = 0;
    public static final int FLURRY_TYPE_DRAG_END = 1;
    public static final int FLURRY_TYPE_DRAG_MIDDLE = 2;
    
    public int touchUpFlurryActionType;
    
    /** The start and end points, in game coordinates */
    protected float x1, y1, x2, y2;
    private static final float OUTER_TOUCH_OFFSET = 30;
    
    /*
     * These will store the last place a body was dragged to.  This is so that when the user first touches the body to drag it, the location of the touch
     * corresponds to the very first point of touch.  Otherwise, every first touch makes the body jump to that first touch location.
     */
    protected float lastDragBodyY;
    protected float lastDragBodyX;
    
    public Line(float srcX, float srcY, Layer layer)
    {
        super(layer);
        x1 = srcX;
        y1 = srcY;
        x2 = srcX;
        y2 = srcY;
        
        // -1 means there is no drag position yet, so the next body drag only records the touch and
        // does not move the line.
        lastDragBodyY = -1;
        lastDragBodyX = -1;
        
        createSprites();
    }
    
    public Body getBody()
    {
        return body;
    }
    
    public float getX1()
    {
        return x1;
    }
    
    public float getY1()
    {
        return y1;
    }
    
    public float getX2()
    {
        return x2;
    }
    
    public float getY2()
    {
        return y2;
    }
    
    public float getRadius()
    {
        return radius;
    }
    
    /**
     * Given the start and end points, find the otherTouch point on the end of the line
     * @param oneOrTwo 1 or 2, representing start or end point.
     * @return outerPoint
     */
    public Point getOuterPointForPoint(int oneOrTwo)
    {
        // Each outer point lies OUTER_TOUCH_OFFSET, scaled by the view, beyond the named end,
        // measured from the opposite end. With radius 100 and scale 1, the point for 2 is 130 from
        // (x1, y1) along the line, 30 past (x2, y2).
        final PolarCoord outerCoord = new PolarCoord();
        //TODO adjust the size of this based upon density (maybe?)
        outerCoord.setPolarWithRadian(radius + OUTER_TOUCH_OFFSET*lineView.getScaleX(), angle);
        
        if(oneOrTwo == 1)
        {
            return new Point.Float(x2 - (float)outerCoord.getX(), y2 - (float)outerCoord.getY());
        }
        else if(oneOrTwo == 2)
        {
            return new Point.Float(x1 + (float)outerCoord.getX(), y1 + (float)outerCoord.getY());
        }
        else
        {
            return null;
        }
    }
    
    public void move(int destX, int destY)
    {
        if (isDraggingEnd)
        {
            // touchOffset keeps the gap between the finger and the outer point, so the end does
            // not jump to the touch.
            x2 = destX-touchOffset.getX();
            y2 = destY-touchOffset.getY();
            
            PolarCoord newCoord = new PolarCoord();
            newCoord.setWithCartesian((int)(x2 - x1), -(int)(y2 - y1));
            
            // The touch sits at the outer point, so the scaled offset is taken back off to get the
            // length, which is then clamped to at least MIN_LINE_LENGTH.
            newCoord.setPolarWithRadian((float)newCoord.getRadius() - OUTER_TOUCH_OFFSET*lineView.getScaleX(), (float)newCoord.getRadians());
            if(newCoord.getRadius() < MIN_LINE_LENGTH)
            {
                newCoord.setPolarWithRadian(MIN_LINE_LENGTH, (float)newCoord.getRadians());
            }
            // lineGrowth may be negative. The jar returns a correction that is added to radius,
            // and x2, y2 are rebuilt from the corrected radius so the end matches the allowed
            // length.
            float lineGrowth = (float)(newCoord.getRadius() - radius);
            radius = (float)newCoord.getRadius();
            // angle is stored with PI/2 added and is reused unchanged here, in
            // getOuterPointForPoint and for the physics body, so all of them depend on this
            // convention.
            angle = (float)newCoord.getRadians()+ ((float)Math.PI/2.0f);

            //reset the x2 and y2 points because we may have moved outside of the jar.
            PolarCoord lineCoord = new PolarCoord();
            float correctionAmount = ((GameScene)getGame().getParentNode()).changeAmountForJar(lineGrowth);
            radius += correctionAmount;
            lineCoord.setPolarWithRadian(radius, angle);
            x2 = (float)(x1 + lineCoord.getX());
            y2 = (float)(y1 + lineCoord.getY());
        }
        else
        {
            // A body drag moves both ends by the finger's movement since the last call, keeping
            // length and angle.
            if(lastDragBodyX != -1)
            {
                x1 +=  ( destX - lastDragBodyX );
                x2 +=  ( destX - lastDragBodyX );
                y1 +=  ( destY - lastDragBodyY );
                y2 +=  ( destY - lastDragBodyY );
            }
            lastDragBodyX = destX;
            lastDragBodyY = destY;
        }
        
        
        resetLinePosition();
    }
    
    protected void resetLinePosition()
    {
        
    }
    
    public void delete()
    {
        // Coordinates are logged before removal, and the whole length goes back to the jar as a
        // negative change before the bodies are destroyed.
        Game game = getGame();
        
        game.deleteLineCallBack();
        
        game.logDeleteLine(x1, y1, x2, y2);
        game.getGameLayer().removeLine(this);
        ((GameScene)game.getParentNode()).changeAmountForJar(-radius);
        destroyBody();
        removeSprites();
        
        
        JellyflopApplication.playHaptic(14);
        
    }
    
    public void removeSprites() {
        
    }
    
    public void setPhysics()
    {
        // Destroy previous body, if we had one.
        destroyBody();

        // Positions are converted from pixels to physics units at 30 pixels per unit.
        BodyDef bodyDef = new BodyDef();
        // Pixels convert to physics units at 30 per unit, and the body sits at the line's
        // midpoint. setAsBox takes half extents, so radius 100 and thickness 20 give 1.67 by 0.33
        // units.
        bodyDef.position.set((x1+x2)/2.0f/PhysicsWorld.physicsScale, (y1+y2)/2.0f/PhysicsWorld.physicsScale);
        bodyDef.angle = angle;
        body = ((Game)layer.getParentNode()).physics.world.createBody(bodyDef);

        PolygonShape bodyShape = new PolygonShape();
        bodyShape.setAsBox(radius/2.0f/PhysicsWorld.physicsScale, lineThickness/2.0f/PhysicsWorld.physicsScale);

        // Define the body fixture.
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = bodyShape;
        fixtureDef.restitution = restitution;
        fixtureDef.density = 1.0f;
        fixtureDef.isSensor = false;
        fixtureDef.filter = PhysicsWorld.noCollisionGroup;
        body.setType(BodyType.STATIC);
        body.createFixture(fixtureDef);
    }

    public void destroyBody()
    {
        if (body != null)
        {
            ((Game)layer.getParentNode()).physics.world.destroyBody(body);
        }
        
        if (srcBall != null)
        {
            ((Game)layer.getParentNode()).physics.world.destroyBody(srcBall);
        }
        
        if(endBall != null)
        {
            ((Game)layer.getParentNode()).physics.world.destroyBody(endBall);
        }
    }

    protected void createSprites() {
    }

    public boolean touchDown(TouchEvent.Touch touch, TouchEvent e, boolean dragEndOfLine)
    {
        Game game;
        game = (Game)layer.getParentNode();
        
        float tempX, tempY;
        
        // We are dragging the end of the line...
        if (dragEndOfLine && isDraggingEnd)
        {
            //Find the correct point for the new touchOffset.
            
            touch.getLocationInView(game.getGameLayer().getOffsetView(), touchOffset);
            // The offset is taken from outer point 1 before the swap. After the swap that point
            // lies past the new end (x2, y2), which is the end move() drags.
            touchOffset.subtract(getOuterPointForPoint(1));
         
            //switching the points around because the end of the line is actually the 'start' of the line.
            tempX = x1;
            // move() only drags (x2, y2), so grabbing the start swaps the ends. spriteAngleOffset
            // switches between 0 and PI.
            tempY = y1;
            x1 = x2;
            y1 = y2;
            x2 = tempX;
            y2 = tempY;
            spriteAngleOffset = Math.abs(spriteAngleOffset - (float)Math.PI);
        }
        else
        {
            touch.getLocationInView(game.getGameLayer().getOffsetView(), touchOffset);
            touchOffset.subtract( getOuterPointForPoint(2));
            
        }
        
        isEditingLine = true;
        // Applies the first move at once so the line follows from the touch-down point.
        return touchMove(touch, e);
    }
    
    public boolean touchMove(TouchEvent.Touch touch, TouchEvent e)
    {
        Game game;
        game = (Game)layer.getParentNode();
        Point touchPoint = Point.makePoint(0,0);
        touch.getLocationInView(game.getGameLayer().getOffsetView(), touchPoint);
        
        move(touchPoint.getX(), touchPoint.getY());
        return true;
        
    }
    
    public boolean touchUp(TouchEvent.Touch touch, TouchEvent e)
    {
        Point touchPoint = Point.makePoint(0,0);
        
        touch.getLocationInView(getGame().getGameLayer().getOffsetView(), touchPoint);
        

        // The body is rebuilt before the double-tap check, so delete() destroys the current one.
        setPhysics();
        isEditingLine = false;
        
        // TODO add some sort of threshold for what makes a swipe vs a touch.
        if (((GameLayer)layer).checkForDoubleTap(-1,-1))
        {
            getGame().pDoubleTapsUsed++;
            delete();
        }
        
        // Cleared so the next body drag starts fresh instead of jumping by the distance since this
        // one.
        lastDragBodyX = -1;
        lastDragBodyY = -1;
        
        return true;
        
    }
    
    public void finishDraw() {
    	
    	if (isEditingLine)
        {
            setPhysics();
            isEditingLine = false;
            lastDragBodyX = -1;
            lastDragBodyY = -1;
        }
    }
    
    
    protected void addEndPhysicsBalls()
    {
        srcBall = addCircle(x1,y1);
        endBall = addCircle(x2,y2);
    }
    
    protected Body addCircle(float startX, float startY)
    {
        Body roundBody;
        // 23 px is about 0.77 physics units at 30 px per unit.
        float ballPixelRadius = 23.0f;
        
        // Create the static ball body
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(startX / PhysicsWorld.physicsScale, startY / PhysicsWorld.physicsScale);
        bodyDef.fixedRotation=true;
        roundBody = ((Game)layer.getParentNode()).physics.world.createBody(bodyDef);

        CircleShape circleShape = new CircleShape();
        circleShape.m_radius = ballPixelRadius / PhysicsWorld.physicsScale;
        
        // Define the body fixture.
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circleShape;
        fixtureDef.restitution = 0.5f;
        fixtureDef.density = 1.0f;
        fixtureDef.friction = PhysicsWorld.friction;
        fixtureDef.filter = PhysicsWorld.noCollisionGroup;

        roundBody.createFixture(fixtureDef);
        roundBody.setType(BodyType.STATIC);
        return roundBody;
    }
    
    public void draggingEnd(boolean draggingEnd)
    {
        isDraggingEnd = draggingEnd;
    }
    
}
