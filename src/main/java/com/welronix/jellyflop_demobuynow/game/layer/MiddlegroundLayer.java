/*
 * Builds and drives the middle scenery layer of a level. The constructor reads the zone from the
 * Level, fills the visible width with that zone's ground or water art, and loads one animated
 * enemy (the baddie) into offsetView. Each update then moves that enemy toward the jelly's x
 * position. The zone index and the moreZones flag choose the branch in both the constructor and
 * update. The sequence-name fields set in the constructor are the names that update and the
 * animation delegates look up later. Most enemies change state through frame-0 key frames written
 * into a container sequence, and delegates step in when a one-shot sequence finishes.
 */
package com.welronix.jellyflop_demobuynow.game.layer;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Level;
import com.welronix.jellyflop_demobuynow.util.ScrollingSprite;
import com.welronix.system.Image;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;
import com.welronix.ui.animation.AnimatedView;
import com.welronix.ui.animation.Animation;
import com.welronix.ui.animation.AnimationSequence;
import com.welronix.ui.animation.AnimationView;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.particles.ParticleProducer;
import com.welronix.ui.particles.ParticleSystem2D;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.io.IOException;

public class MiddlegroundLayer extends Layer {

    /**
     * Horizontal scroll speed for the volcano lava sprite, multiplied by the global scale in the
     * constructor; with a scale of 2 the lava scrolls at -30.
     */
    public static final int LAVA_FLOW_SPEED = -15;
    public static final int LAVA_FALL_SPEED = 25;

    /**
     * The toad is drawn at this scale, and its y placement multiplies its height by the same
     * factor so its base lands on the intended line.
     */
    public static final float TOAD_SCALE = 0.8f;

    public static final RGBAColor SEA_BOTTOM_COLOR = new RGBAColor(0.0f, 0.69411767f, 0.88235295f, 1.0f);

    /**
     * Signed horizontal speed of the blowfish in pixels per update, clamped to plus or minus
     * maxInertia; a negative value moves it left. The same value also sets its tilt and animation
     * speed.
     */
    private float baddieInertia = 0.0f;
    /**
     * Seconds the zone 0/3/4 enemies must stand still before the idle sequence is queued; the crab
     * branch uses its own literal 15 instead.
     */
    private float attentionSpan = 10.0f;
    /**
     * Seconds the current enemy has gone without moving. Update resets it to 0 whenever the enemy
     * moves, and the zone 3 and crab branches also read it as a short settling delay.
     */
    private float boredCounter = 0.0f;
    /**
     * Upper limit on the blowfish's speed. It is also the divisor that turns inertia into a 0..1
     * ratio for tilt and animation rate.
     */
    private final float maxInertia = 5.0f;
    private final float inertialAccelleration = 0.1f;

    /**
     * Default sequence and view names inside each .animation file. The constructor overwrites some
     * of them per zone before loading, and update and the delegates resolve sequences by these
     * strings, so each must match the loaded file.
     */
    private String normal = "normal",
            chase = "chase",
            chaseLoop = "chaseloop",
            turn = "turn",
            idle = "idle",
            container = "float",
            swapView = "swap",
            walk = "walk";

    /**
     * Which way the enemy's body currently faces. Only the turn-finished delegates flip it, and
     * the chase target in update shifts by baddieWidth when it is false.
     */
    private boolean baddieFacingLeft = true;

    /**
     * Both values are copied from the Level once in the constructor. The switch in update relies
     * on them to match the setup that was built.
     */
    private int zoneIndex = 0;
    private boolean moreZones = false;
    private Animation baddieAnimation;
    private AnimationView baddie;
    /**
     * Child view found by the name in swapView inside the container sequence. It plays
     * normal/turn/chase/idle while the outer baddie view plays the container.
     */
    private AnimationView baddieSwapView;
    /**
     * Body width from the base image divided by the global scale, the full animation frame width,
     * and half the difference between them. The padding is the empty margin on each side of the
     * body inside the frame.
     */
    private float baddieWidth;
    private float baddieAnimationWidth;
    private float baddieLeftPadding;

    public MiddlegroundLayer(Rect visibleRect, AtlasSpriteGroup view, float scrollableWidth, float scrollableHeight, Level level) {
        // The base layer is given half of the scrollable width passed in, together with the full
        // height.
        super(visibleRect, view, scrollableWidth / 2, scrollableHeight);

        // Zones 0 to 4 each build their own scene. Any other index adds nothing, which leaves
        // baddie null.
        zoneIndex = level.getZoneIndex();
        moreZones = level.isMoreZones();

        // Art is loaded at this scale, so sprite sizes are divided by it, or sprites are scaled by
        // its inverse, to get layer units.
        float scaleAmount = JellyflopApplication.getGlobalScaleAmount();

        Sprite sprite;
        ScrollingSprite scrollingSprite;
        int i;
        switch (zoneIndex) {

            case 0: // Sea level
                Animation seaAnim = Animation.load("sea_water.animation");
                // Tiles water animations from x=-10 across the visible width. Each tile advances
                // by its width minus 1 so neighbours overlap by a pixel. With 64-pixel tiles the x
                // positions run -10, 53, 116 and so on.
                i = -10;
                while (i < visibleRect.getWidth()) {
                	AnimationView seaWater = new AnimationView();
                	seaWater.setSequence(seaAnim.getSequence("mid"));
                	seaWater.setPosition(i, visibleRect.getHeight() + 10);
                    i += seaWater.getWidth() - 1;
                    addChild(seaWater);
                }
                // In the moreZones sea a blowfish replaces the shark. It uses its own container
                // and swap-view names, and update moves it by inertia instead of the chase logic.
                if(moreZones) {
    				container = "blowfish_swim_main";
    				swapView = "blowfish_base";
    				baddieAnimation = Animation.load("blowfish.animation");
    				baddie = new AnimationView() {
    					// Animate faster the more inertia the blowfish has
    					@Override
    					protected void update(float dt) {
    						// Scales the animation clock by 1 + 3 × |inertia| / maxInertia. At
    						// rest it plays at normal speed, at inertia 2.5 it plays 2.5 times
    						// faster, and at full inertia it plays 4 times faster.
    						super.update((1f + (Math.abs(baddieInertia)/maxInertia * 3)) * dt);
    					};
    					@Override
    					public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
    						System.out.println("Touched Puffer! - Down");
    						return false;
    					}
    					@Override
    					public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
    						System.out.println("Touched Puffer! - Up");
    						return false;
    					}
    				};
    				baddie.setSequence(baddieAnimation.getSequence(container));
    				// The blowfish is centred on offsetView's width, while the shark below is
    				// centred on the visible width.
    				baddie.setPosition(offsetView.getWidth() / 2, visibleRect.getHeight() + 25);
    				// Cast to AnimationView because the delegates and update call sequence methods
    				// on this child.
    				baddieSwapView = (AnimationView) baddie.getView(swapView);
    				offsetView.addChild(baddie);
    				
                } else {
					baddieAnimation = Animation.load("shark.animation");
					baddie = new AnimationView();
					baddie.setSequence(baddieAnimation.getSequence(container));
					baddie.setPosition(visibleRect.getWidth() / 2, visibleRect.getHeight() - 65);
					baddieSwapView = (AnimationView) baddie.getView(swapView);
					offsetView.addChild(baddie);
					// Example: a 300-pixel base image at scale 2 gives a body width of 150. If the
					// frame is 200 wide, the padding is (200 − 150) / 2 = 25.
					baddieWidth = Image.getImage("shark_base_nomouth.ctx").getWidth() / scaleAmount;
					baddieAnimationWidth = baddie.getWidth();
					baddieLeftPadding = (baddieAnimationWidth - baddieWidth) / 2f;
					// The delegate sits on the swap view, so it fires when the inner
					// normal/turn/idle/chase sequences finish, not when the container finishes.
					baddieSwapView.setDelegate(new AnimationView.Delegate() {
						@Override
						public void willLoopSequence(AnimationView view, AnimationSequence sequence) {
						}

						@Override
						public void didFinishSequence(AnimationView view, AnimationSequence sequence) {
							// When a turn finishes, the swap view goes back to normal and the
							// facing flag flips. The container's frame-0 key frame is also reset
							// to normal so the turn is not queued again.
							if(sequence.equals(baddieAnimation.getSequence(turn))) {
								baddieSwapView.setSequence(baddieAnimation.getSequence(normal));
								baddieFacingLeft = !baddieFacingLeft;
								// ScaleX +1 means facing left and −1 means facing right. The sign
								// is changed only when it disagrees with the flag, so repeated
								// calls leave it unchanged.
								if(baddieFacingLeft && baddieSwapView.getScaleX() < 0) {
									baddieSwapView.setScaleX(1.0f);
								} else if (!baddieFacingLeft && baddieSwapView.getScaleX() > 0) {
									baddieSwapView.setScaleX(-1.0f);
								}
								AnimationSequence baddieContainer = baddieAnimation.getSequence(container);
								baddieContainer.addKeyFrame(baddieAnimation.getView(swapView), AnimationSequence.Property.SEQUENCE_NAME, 0, normal);
							} else if(sequence.equals(baddieAnimation.getSequence(idle))) {
								AnimationSequence baddieContainer = baddieAnimation.getSequence(container);
								baddieContainer.addKeyFrame(baddieAnimation.getView(swapView), AnimationSequence.Property.SEQUENCE_NAME, 0, normal);
							} else if(sequence.equals(baddieAnimation.getSequence(chase))) {
								AnimationSequence baddieContainer = baddieAnimation.getSequence(container);
								// The one-shot chase leads into the looping chase sequence by
								// rewriting the container key frame.
								baddieContainer.addKeyFrame(baddieAnimation.getView(swapView), AnimationSequence.Property.SEQUENCE_NAME, 0, chaseLoop);
							}
						}

						@Override
						public View willLoadView(AnimationView view, AnimatedView viewToLoad) {
							return null;
						}

						@Override
						public View didLoadView(AnimationView view, View parentView,AnimatedView subView) {
							return null;
						}
					});
                }
                break;

            case 1:
                // Back Dunes - Crab
                scrollingSprite = new ScrollingSprite("level_beach_sand_mid.ctx");
                scrollingSprite.setPosition(0, visibleRect.getHeight() + 30);
                // Expands the sand to the visible width times the scale, then scales it by the
                // inverse of the scale. With a width of 480 and scale 2, it expands to 960 and
                // displays 480 wide.
                scrollingSprite.expandToSize(visibleRect.getWidthf() * scaleAmount, scrollingSprite.getHeight());
                scrollingSprite.offsetScroll(0.0f, -1.0f);
                scrollingSprite.setScale(1.0f/scaleAmount);
                addChild(scrollingSprite);
                if(moreZones) {
					// The clam only plays its idle sequence, renamed to "clam". Update does
					// nothing for it, and no delegate is attached.
					idle = "clam";
					baddieAnimation = Animation.load("clam.animation");
					baddie = new AnimationView();
					baddie.setSequence(baddieAnimation.getSequence(idle));
					// Placed one third of the way across offsetView, shifted left by its own
					// width.
					baddie.setPosition(offsetView.getWidth() / 3 - baddie.getWidth(), visibleRect.getHeight() - baddie.getHeight() / 2 + 40);
					offsetView.addChild(baddie);
                } else {
					// The crab uses chase_repeat for its loop, and its delegate sits on the outer
					// view because the crab has no container or swap view.
					chaseLoop = "chase_repeat";
					baddieAnimation = Animation.load("crab.animation");
					baddie = new AnimationView();
					baddie.setSequence(baddieAnimation.getSequence(idle));
					baddie.setPosition(visibleRect.getWidth()/2 - baddie.getWidth()/2, visibleRect.getHeight() - baddie.getHeight()/2 + 40);
					offsetView.addChild(baddie);
					baddie.setDelegate(new AnimationView.Delegate() {
						@Override
						public void willLoopSequence(AnimationView view, AnimationSequence sequence) {
						}

						@Override
						public void didFinishSequence(AnimationView view, AnimationSequence sequence) {
							if(sequence.equals(baddieAnimation.getSequence(chase))) {
								// Switches to the loop only after the one-shot chase finishes.
								// Update checks both names so that a running chase is not
								// restarted.
								baddie.setSequence(baddieAnimation.getSequence(chaseLoop));
							}
						}

						@Override
						public View willLoadView(AnimationView view, AnimatedView viewToLoad) {
							return null;
						}

						@Override
						public View didLoadView(AnimationView view, View parentView, AnimatedView subView) {
							return null;
						}
					});
                }
                break;

            case 2:
                // Jungle - Toads
                // Grass
                float grassOverlap = 1;
                // Grass sprites are anchored at their bottom-left and tiled across the visible
                // width.
                i = 0;
                while(i < visibleRect.getWidth()) {

                    sprite = new Sprite("level_jungle_grass_front_back.ctx");
                    sprite.setAnchorPoint(0, 1.0f);
                    sprite.setScale(1.0f/scaleAmount);
                    sprite.setPosition(i, visibleRect.getHeight() + 228f + 50f * scaleAmount);
                    // The step uses the displayed width, which is the raw width divided by the
                    // scale, minus a 1-pixel overlap. A 256-pixel sprite at scale 2 advances 127.
                    i += (sprite.getWidth()/scaleAmount) - grassOverlap;
                    addChild(sprite);
                }

                // Toad
                idle = "idle";
                // This is a prefix: update and the delegate append "left" or "right" to form the
                // step sequence names.
                walk = "walk_";
				baddieAnimation = Animation.load("toad.animation");
				baddie = new AnimationView();
				baddie.setSequence(baddieAnimation.getSequence(idle));
				baddie.setScale(TOAD_SCALE);
				// The toad is centred horizontally using its unscaled width; its height is scaled
				// by TOAD_SCALE and the position is lifted by 50 × scale.
				baddie.setPosition(visibleRect.getWidth() / 2 - baddie.getWidth() / 2, visibleRect.getHeight() - baddie.getHeight() * TOAD_SCALE + 50f * scaleAmount);
				offsetView.addChild(baddie);
				baddie.setDelegate(new AnimationView.Delegate() {
					@Override
					public void willLoopSequence(AnimationView view, AnimationSequence sequence) {
					}

					@Override
					public void didFinishSequence(AnimationView view, AnimationSequence sequence) {
						// After a walk step, shift the toad by the step length and go back to idle
						if(sequence.equals(baddieAnimation.getSequence(walk + "left"))) {
	                        // Update starts a step only from idle, so each step finishes and moves
	                        // x before the next direction is chosen.
	                        baddie.setX(baddie.getX() - 42.4f);
	                        baddie.setSequence(baddieAnimation.getSequence(idle));
		                } else if(sequence.equals(baddieAnimation.getSequence(walk + "right"))) {   
	                        baddie.setX(baddie.getX() + 42.4f);
	                        baddie.setSequence(baddieAnimation.getSequence(idle));
	                    }
					}

					@Override
					public View willLoadView(AnimationView view, AnimatedView viewToLoad) {
						return null;
					}

					@Override
					public View didLoadView(AnimationView view, View parentView, AnimatedView subView) {
						return null;
					}
				});
                break;

            case 3:
                if (level.getZoneIndex() == 3) {
                    try {
                        ParticleProducer snowProducer = new ParticleProducer("falling_snow.particle");
                        // The emitter is centred horizontally and raised above the top by one of
                        // its float properties plus 10, and property 3 is then set from 0 to the
                        // visible width.
                        snowProducer.setPosition(visibleRect.getWidthf() / 2.0f, -snowProducer.getFloatProperty(1, 0.0f) - 10.0f);
                        snowProducer.setProperty(3, 0.0f, visibleRect.getWidthf());
                        snowProducer.setLoops(true);
                        ParticleSystem2D particleSystem2D = new ParticleSystem2D();
                        particleSystem2D.setAtlas(TextureAtlas.getAtlasNamed("particles.atlas"));
                        particleSystem2D.addProducer(snowProducer);
                        // The system is advanced by 15.0 before it is added, so snow is already
                        // spread across the screen on the first frame.
                        particleSystem2D.update(15.0f);
                        addChild(particleSystem2D);
                    }
    				catch (IOException e) {
    					// A failed particle load is only printed; the snow is skipped, and the ice
    					// ground and porcupine are still built.
    					e.printStackTrace();
    				}
                }
                // Mid Tundra - Porcupine
                scrollingSprite = new ScrollingSprite("level_ice_snow_front_back.ctx");
                scrollingSprite.setPosition(0, visibleRect.getHeight() + 90);
                scrollingSprite.expandToSize(visibleRect.getWidthf(), scrollingSprite.getHeight());
                scrollingSprite.offsetScroll(0.0f, -1.0f);
                addChild(scrollingSprite);
                
                
				// The porcupine uses walkfast for both chase names and main as its container; its
				// walk keeps the default "walk", which update uses in zone 3.
				chase = "walkfast";
				chaseLoop = "walkfast";
				container = "main";
				baddieAnimation = Animation.load("porc.animation");
				baddie = new AnimationView();
				baddie.setSequence(baddieAnimation.getSequence(container));
				baddie.setPosition(visibleRect.getWidth()/2, visibleRect.getHeight() - baddie.getHeight() + 170);
				baddieSwapView = (AnimationView) baddie.getView(swapView);
				offsetView.addChild(baddie);
				// The body width comes from the first turn frame, and the padding is derived in
				// the same way as for the shark.
				baddieWidth = Image.getImage("porc_turn0001.ctx").getWidth() / scaleAmount;
				baddieAnimationWidth = baddie.getWidth();
				baddieLeftPadding = (baddieAnimationWidth - baddieWidth) / 2f;
				baddieSwapView.setDelegate(new AnimationView.Delegate() {
					@Override
					public void willLoopSequence(AnimationView view, AnimationSequence sequence) {
					}

					// This matches the shark's handler except that it has no chase branch; with
					// chase and chaseLoop both set to walkfast, that sequence is left as it is
					// when it ends.
					@Override
					public void didFinishSequence(AnimationView view, AnimationSequence sequence) {
						if(sequence.equals(baddieAnimation.getSequence(turn))) {
							baddieSwapView.setSequence(baddieAnimation.getSequence(normal));
							baddieFacingLeft = !baddieFacingLeft;
							if(baddieFacingLeft && baddieSwapView.getScaleX() < 0) {
								baddieSwapView.setScaleX(1.0f);
							} else if (!baddieFacingLeft && baddieSwapView.getScaleX() > 0) {
								baddieSwapView.setScaleX(-1.0f);
							}
							AnimationSequence baddieContainer = baddieAnimation.getSequence(container);
							baddieContainer.addKeyFrame(baddieAnimation.getView(swapView), AnimationSequence.Property.SEQUENCE_NAME, 0, normal);
						} else if(sequence.equals(baddieAnimation.getSequence(idle))) {
							AnimationSequence baddieContainer = baddieAnimation.getSequence(container);
							baddieContainer.addKeyFrame(baddieAnimation.getView(swapView), AnimationSequence.Property.SEQUENCE_NAME, 0, normal);
						} 
					}

					@Override
					public View willLoadView(AnimationView view, AnimatedView viewToLoad) {
						return null;
					}

					@Override
					public View didLoadView(AnimationView view, View parentView,AnimatedView subView) {
						return null;
					}
				});
                break;

            case 4:
                // Back Volcano - Lava Monster
                scrollingSprite = new ScrollingSprite("level_volcano_lava_flow_mid.ctx");
                scrollingSprite.setPosition(0, getHeight());
                scrollingSprite.setScale(1.0f/scaleAmount);
                scrollingSprite.expandToSize(visibleRect.getWidthf() * scaleAmount, scrollingSprite.getHeight());
                scrollingSprite.offsetScroll(0.0f, -1.0f);
                // Only the lava texture scrolls, horizontally at LAVA_FLOW_SPEED × scale; its
                // vertical speed is 0.
                scrollingSprite.setScrollSpeed(LAVA_FLOW_SPEED * scaleAmount, 0.0f);
                addChild(scrollingSprite);

                // The lava monster's loop and turn have their own names, and it sits 60 below the
                // layer height minus its own height.
                chaseLoop = "eat repeat";
                turn = "submerge/turn/emerge";
                container = "main";
				baddieAnimation = Animation.load("lava.animation");
				baddie = new AnimationView();
				baddie.setSequence(baddieAnimation.getSequence(container));
				baddie.setPosition(visibleRect.getWidth()/2, getHeight() - baddie.getHeight() + 60);
				baddieSwapView = (AnimationView) baddie.getView(swapView);
				offsetView.addChild(baddie);
				baddieWidth = Image.getImage("lava_base.ctx").getWidth() / scaleAmount;
				baddieAnimationWidth = baddie.getWidth();
				baddieLeftPadding = (baddieAnimationWidth - baddieWidth) / 2f;
				// The same turn/idle/chase handling as the shark, so update can run the same chase
				// code for zones 0, 3 and 4.
				baddieSwapView.setDelegate(new AnimationView.Delegate() {
					@Override
					public void willLoopSequence(AnimationView view, AnimationSequence sequence) {
					}

					@Override
					public void didFinishSequence(AnimationView view, AnimationSequence sequence) {
						if(sequence.equals(baddieAnimation.getSequence(turn))) {
							baddieSwapView.setSequence(baddieAnimation.getSequence(normal));
							baddieFacingLeft = !baddieFacingLeft;
							if(baddieFacingLeft && baddieSwapView.getScaleX() < 0) {
								baddieSwapView.setScaleX(1.0f);
							} else if (!baddieFacingLeft && baddieSwapView.getScaleX() > 0) {
								baddieSwapView.setScaleX(-1.0f);
							}
							AnimationSequence baddieContainer = baddieAnimation.getSequence(container);
							baddieContainer.addKeyFrame(baddieAnimation.getView(swapView), AnimationSequence.Property.SEQUENCE_NAME, 0, normal);
						} else if(sequence.equals(baddieAnimation.getSequence(idle))) {
							AnimationSequence baddieContainer = baddieAnimation.getSequence(container);
							baddieContainer.addKeyFrame(baddieAnimation.getView(swapView), AnimationSequence.Property.SEQUENCE_NAME, 0, normal);
						} else if(sequence.equals(baddieAnimation.getSequence(chase))) {
							AnimationSequence baddieContainer = baddieAnimation.getSequence(container);
							baddieContainer.addKeyFrame(baddieAnimation.getView(swapView), AnimationSequence.Property.SEQUENCE_NAME, 0, chaseLoop);
						}
					}

					@Override
					public View willLoadView(AnimationView view, AnimatedView viewToLoad) {
						return null;
					}

					@Override
					public View didLoadView(AnimationView view, View parentView,AnimatedView subView) {
						return null;
					}
				});
                break;

            default:
                break;
        }

        // offsetView holds the baddie. Bringing it to the front keeps the enemy above the water,
        // sand, grass, snow or lava that was added directly to the layer.
        bringChildToFront(offsetView);
    }

    @Override
    public boolean needsUpdates() {
        // Always returns true, even in zones whose update branch does nothing.
        return true;
    }

    public float getBaddieX() {
        // Returns the horizontal centre of the enemy, or half the layer width when no enemy was
        // built, which happens only for an unknown zone index.
        return baddie != null ? baddie.getXf() + baddie.getWidthf() / 2.0f : getWidth() / 2;
    }

    @Override
    public void update(float secondsSinceLastUpdate) {
    	// While animations are paused, update returns before super.update, so neither the base
    	// layer nor the enemy advances.
    	if (getGame().getPauseAnimations())
    		return;
        super.update(secondsSinceLastUpdate);
        float delta, direction, movement, jellyPosition, baddiePosition, distance;
        switch(zoneIndex) {
            case 0: // Sea
            // Zones 0, 3 and 4 share one branch; inside it, only the moreZones sea takes the
            // blowfish path.
            case 3:
            case 4:
                if(zoneIndex == 0 && moreZones) {
                	boolean swimRight;
                	boolean swimLeft;
                	// swimRight is true when jelly x − 20 lies past the blowfish's x + half its
                	// width; swimLeft, below, is the mirror test. Between the two tests is a dead
                	// zone where neither is true.
                	if(getGame().jelly.getAtlasSpriteX() - 20 - baddie.getX() - (baddie.getWidth() / 2) > 0) {
                		swimRight = true;
                	} else {
                		swimRight = false;
                	}
                	if(baddie.getX() - (baddie.getWidth() / 2) - getGame().jelly.getAtlasSpriteX() - 20 > 0) {
                		swimLeft = true;
                	} else {
                		swimLeft = false;
                	}
                	
					float inertia = baddieInertia;
					float force = 0.0f;
					// In the dead zone the force opposes the current inertia, so the fish coasts
					// to a stop instead of halting at once.
					if(swimLeft) {
						force = -inertialAccelleration;
					} else if(swimRight) {
						force = inertialAccelleration;
					} else if(baddieInertia > 0) {
						force = -inertialAccelleration;
					} else if(baddieInertia < 0) {
						force = inertialAccelleration;
					}
					inertia += force;
					// Example: from rest, each update while chasing adds 0.1, so about 50 updates
					// bring the speed to the clamp at 5.
					baddieInertia = Math.min(Math.max(-maxInertia, inertia), maxInertia);
					// Snaps tiny leftovers to zero. An inertia of 0.15 braked by 0.1 becomes 0.05
					// and is set to 0, which keeps it from swinging around zero.
					if(Math.abs(baddieInertia) < 0.1f) baddieInertia = 0.0f;
					baddie.setX(baddie.getX() + baddieInertia);
					// The tilt is inertia / maxInertia × π/3: full speed gives π/3, half speed
					// gives π/6, and the sign follows the direction.
					baddieSwapView.setRotation((baddieInertia / maxInertia) * ((float)Math.PI/3f));
                } else {
	                // Target x that puts the body's leading edge at the jelly. Facing left, x +
	                // padding = jelly x; facing right, the target moves a further body width left,
	                // so x + padding + width = jelly x.
	                jellyPosition = getGame().jelly.getAtlasSpriteX() - baddieLeftPadding - (baddieFacingLeft ? 0 : baddieWidth);
	                distance = 0.0f;
	                delta = jellyPosition - baddie.getXf();
	                float distanceToPlayerUnsigned = Math.abs(delta);
	                float directionToPlayer = 0.0f;
	                // delta / |delta| is exactly −1 or 1, which lets the zone 3 check compare it
	                // with ±1 directly.
	                if(distanceToPlayerUnsigned > 0) directionToPlayer = delta / distanceToPlayerUnsigned; // -1 is left of bad guy, 1 is right
	                // Within 5 pixels the enemy stays put. Otherwise it moves |delta| capped at
	                // 250, times the frame time: a gap of 400 at 0.016 s gives 4 pixels.
	                if(distanceToPlayerUnsigned > 5) { // Sweet spot
	                    distance = Math.min(distanceToPlayerUnsigned, 250.0f) * secondsSinceLastUpdate;
	                }
	
					// State is read from the swap view, because the container only carries the key
					// frame that names the next sequence.
					AnimationSequence baddieSequence = baddieSwapView.getSequence();

	                // The enemy moves or turns only from these states, so it stays in place while
	                // a turn, or another sequence not listed, is playing.
	                if(baddieSequence.equals(baddieAnimation.getSequence(normal))
	                		|| baddieSequence.equals(baddieAnimation.getSequence(idle))
	                		|| baddieSequence.equals(baddieAnimation.getSequence(chase))
	                		|| baddieSequence.equals(baddieAnimation.getSequence(chaseLoop))
	                		|| (zoneIndex == 3 && baddieSequence.equals(baddieAnimation.getSequence(walk)))){
	                    if(baddieFacingLeft) {
	                        if(delta < 0 && distance > 0) {
	                            // While the jelly swims off screen the step is tripled, so 4
	                            // pixels become 12.
	                            baddie.setX(baddie.getX() - (getGame().jelly.isSwimmingOffScreen() ? 3 : 1) * distance);
	                            // Swimming off screen switches normal or idle to the chase lead-in
	                            // once; a running chase or chase loop is left alone.
	                            if(getGame().jelly.isSwimmingOffScreen() && !baddieSequence.equals(baddieAnimation.getSequence(chase))
	                            		&& ! baddieSequence.equals(baddieAnimation.getSequence(chaseLoop) ))
	                            	baddieAnimation.getSequence(container).addKeyFrame(baddieAnimation.getView(swapView), AnimationSequence.Property.SEQUENCE_NAME, 0, chase);
	                            else if(baddieSequence.equals(baddieAnimation.getSequence(idle)))
	                            	baddieAnimation.getSequence(container).addKeyFrame(baddieAnimation.getView(swapView), AnimationSequence.Property.SEQUENCE_NAME, 0, normal);
	                        } else if (distanceToPlayerUnsigned > baddieWidth) {
	                        	// The jelly is behind the enemy and farther away than one body
	                        	// width, so a turn is queued; a nearer jelly behind it does not
	                        	// cause a turn.
	                        	baddieAnimation.getSequence(container).addKeyFrame(baddieAnimation.getView(swapView), AnimationSequence.Property.SEQUENCE_NAME, 0, turn);
	                        } else {
	                            // Zeroing distance here makes the boredom counter below treat this
	                            // frame as standing still.
	                            distance = 0;
	                        }
	                    } else {
	                        // The mirror of the facing-left case: the enemy moves only when the
	                        // jelly is to the right.
	                        if(delta > 0 && distance > 0) {
	                            baddie.setX((getGame().jelly.isSwimmingOffScreen() ? 3 : 1) * distance + baddie.getX());
	                            if(getGame().jelly.isSwimmingOffScreen() && !baddieSequence.equals(baddieAnimation.getSequence(chase))
	                            		&& ! baddieSequence.equals(baddieAnimation.getSequence(chaseLoop) ))
	                            	baddieAnimation.getSequence(container).addKeyFrame(baddieAnimation.getView(swapView),
		                            		AnimationSequence.Property.SEQUENCE_NAME, 0, chase);
	                            else if(baddieSequence.equals(baddieAnimation.getSequence(idle)))
	                            	baddieAnimation.getSequence(container).addKeyFrame(baddieAnimation.getView(swapView),
		                            		AnimationSequence.Property.SEQUENCE_NAME, 0, normal);
	                        } else if (distanceToPlayerUnsigned > baddieWidth) {
	                        	baddieAnimation.getSequence(container).addKeyFrame(baddieAnimation.getView(swapView),
	                            		AnimationSequence.Property.SEQUENCE_NAME, 0, turn);
	                        } else {
	                            distance = 0;
	                        }
	                    }
	                }
	                // Once the jelly stops swimming off screen, any chase state is sent back to
	                // normal.
	                if(!getGame().jelly.isSwimmingOffScreen()
	                		&& (baddieSequence.equals(baddieAnimation.getSequence(chase))
	                				|| baddieSequence.equals(baddieAnimation.getSequence(chaseLoop)) ))
	                	baddieAnimation.getSequence(container).addKeyFrame(baddieAnimation.getView(swapView), 
	                			AnimationSequence.Property.SEQUENCE_NAME, 0, normal);
	
	                if(zoneIndex == 3) {
		                // The porcupine plays walk only while it is actually moving toward the
		                // jelly in the direction it faces.
		                if(distance > 0 && ((baddieFacingLeft) ? -1 : 1) == directionToPlayer) {
		                	if(baddieSequence.equals(baddieAnimation.getSequence(normal))
		                			|| baddieSequence.equals(baddieAnimation.getSequence(idle)))
		                    	baddieAnimation.getSequence(container).addKeyFrame(baddieAnimation.getView(swapView),
		                    			AnimationSequence.Property.SEQUENCE_NAME, 0, walk);
		                } else if(boredCounter > 0.1f
		                		&& !baddieSequence.equals(baddieAnimation.getSequence(normal))
		                		&& !baddieSequence.equals(baddieAnimation.getSequence(idle)) ) {
		                	// After more than 0.1 s without moving, a walk or other non-normal
		                	// state settles back to normal.
		                	baddieAnimation.getSequence(container).addKeyFrame(baddieAnimation.getView(swapView), 
		                			AnimationSequence.Property.SEQUENCE_NAME, 0, normal);
		                }
	                }
	
	                // Every frame without movement adds to the counter. Past attentionSpan (10 s,
	                // about 600 frames at 60 fps) idle is queued once and the counter restarts.
	                if(distance == 0) {
	                    if(boredCounter > attentionSpan) {
	                    	baddieAnimation.getSequence(container).addKeyFrame(baddieAnimation.getView(swapView), 
	                    			AnimationSequence.Property.SEQUENCE_NAME, 0, idle);
	                        boredCounter = 0;
	                    } else {
	                        boredCounter += secondsSinceLastUpdate;
	                    }
	                } else {
	                    boredCounter = 0;
	                }
                }
                break;

            case 1: // Crab
            	// The clam variant has no movement, so this branch runs only for the crab.
            	if(!moreZones) {
	                // Aims the crab's x so that its centre sits under the jelly's x.
	                jellyPosition = getGame().jelly.getAtlasSpriteX() - (baddie.getWidth() / 2);
	                distance = jellyPosition - baddie.getXf();
	                direction = 0.0f;
	                float absDistance = Math.abs(distance);
	                
	                // A 100-pixel dead zone: inside it direction stays 0, so the crab does not
	                // move this frame.
	                if(Math.abs(distance) > 100f) {
	                    direction = distance / absDistance;
	                }
	                // The speed is the gap capped at 300, times the frame time. A 250-pixel gap at
	                // 0.02 s gives 5 pixels, or 10 while the jelly swims off screen.
	                movement = Math.min(absDistance, 300.0f) * secondsSinceLastUpdate;
	
	                if(direction != 0) {
	                    if(getGame().jelly.isSwimmingOffScreen()) {
	                        movement *= 2.0f;
	                        if(!baddie.getSequence().equals(baddieAnimation.getSequence(chase))
	                        		&& !baddie.getSequence().equals(baddieAnimation.getSequence(chaseLoop))) {
	                            baddie.setSequence(baddieAnimation.getSequence(chase));
	                        }
	                    } else {
	                        if(!baddie.getSequence().equals(baddieAnimation.getSequence(walk))) {
	                            baddie.setSequence(baddieAnimation.getSequence(walk));
	                        }
	                    }
	                    boredCounter = 0;
	                } else if(boredCounter < 15) {
	                    boredCounter += secondsSinceLastUpdate;
	                    if((baddie.getSequence().equals(baddieAnimation.getSequence(walk))
		                    || baddie.getSequence().equals(baddieAnimation.getSequence(chase))
		                    || baddie.getSequence().equals(baddieAnimation.getSequence(chaseLoop)))
		                    && boredCounter > 0.1) {
		                    baddie.setSequence(baddieAnimation.getSequence(normal));
		                }
	                } else {
	                    if(!baddie.getSequence().equals(baddieAnimation.getSequence(idle))) {
	                        baddie.setSequence(baddieAnimation.getSequence(idle));
	                    }
	                }
					// With direction 0 this adds 0, so the crab does not move during the still and
					// idle phases.
					baddie.setX(baddie.getX() + (movement * direction));
            	}
                break;

            case 2: // Toad
                // Walk to jelly
                jellyPosition = getGame().jelly.getAtlasSpriteX() - baddieLeftPadding;
                baddiePosition = baddie.getXf() + (baddie.getWidth() / 2);
                delta = jellyPosition - baddiePosition;
                distance = Math.abs(delta);
                direction = 0.0f;
                // Within half the toad's width no step starts. With a 100-wide toad, a gap of 30
                // is ignored.
                if(distance > baddie.getWidth() / 2) {
                    direction = delta / distance;
                }

                // A new step starts only from idle; the delegate moves the toad and returns it to
                // idle when the step ends.
                if(baddie.getSequence().equals(baddieAnimation.getSequence(idle))) {
	                // Move toad at ground level
	                if(direction > 0) {
	                    baddie.setSequence(baddieAnimation.getSequence(walk + "right"));
	                } else if(direction < 0) {
	                    baddie.setSequence(baddieAnimation.getSequence(walk + "left"));
	                }
                }
                break;

            default:
                break;
        }
    }
}
