package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.util.Easing;
import com.welronix.ui.node.AtlasSprite;

/**
 * KeyFrameAnimator
 * <p>
 * An animation makes it possible to animate one or more parameters on a single AtlasSprite over multiple frames
 * The frames are defined by key frames, and each key frame has an value associated with it for each parameter the animation is animating.
 * The constructors will let you have one type or many.
 * <p>
 * Examples:
 * (0, 0) Scale-X --> (1, 20) Scale-X --> (4, -20) Scale-X
 * - animates the scale-X from 0 at frame 0 to a value of 20 at frame 1, and then a value of -20 at frame 4
 * (0, 0) Scale-X --> (1, 30) Scale-X
 * - Frame 0 scale-X = 0
 * - Frame 0.5 scale-X = 15
 * - Frame 1 scale-X = 30
 * <p>
 * More Examples using some of the constructor functions:
 * 1. Creating a keyframe that starts at zero opacity, goes to 100 at frame 5, then goes to 0 at frame 12.
 * KeyFrameAnimator fadeInOut = new KeyFrameAnimator(TYPE_OPACITY, false, false, false, new int[] {0, 5, 12}, new float[] {0, 100, 0}, 12, 10);
 * 
 */
public class KeyFrameAnimator
{

    /**
     * Easing styles are used as entries of an easing row, and each entry applies to the segment
     * starting at the keyframe with the same index. Any other value leaves that segment's value at
     * 0.
     */
    public static final int NO_EASE = 0;
    public static final int EASE_IN = 1;
    public static final int EASE_OUT = 2;
    public static final int EASE_IN_OUT = 3;

    /**
     * Sprite parameters that can be driven. TYPE_VALUE has no case in updateValueOfSprite or
     * getValue, so it only shows up in the array returned by update.
     */
    public static final int TYPE_SCALEX = 1;
    public static final int TYPE_SCALEY = 2;
    public static final int TYPE_ROTATION = 3;
    public static final int TYPE_OPACITY = 4;
    public static final int TYPE_X = 5;
    public static final int TYPE_Y = 6;
    public static final int TYPE_VALUE = 0;

    // The types of parameter values we will animate
    private int[] type;

    // offset determines whether we should add onto the current value, or set directly to the value
    private boolean[] offset;

    // markOffsetAtStart determines if we should mark the value of the parameter we're animating when the animation first starts
    // need this for when a parameter isn't modified directly, for example the scale on a drag where we want to modify the scale based on the value of the scale at the start
    // We don't do this by default because in normal cases we want the current value of the parameter
    private boolean markOffsetAtStart[];
    /**
     * Filled only where offset and markOffsetAtStart are both true. Other entries stay 0, and
     * updateValueOfSprite reads them only in that same case.
     */
    private float[] startValues;

    // Determines if we repeat forever or we just stop at the end of the animation
    private boolean repeatForever;

    // The keyFrames is an array of the frames we have values for, in ascending order.
    private int[][] keyFrames;

    // The values of the animation at any of the specified keyFrames. These are animator independent, so this will always be a straight line between these points
    // if you want to do something like easing it in or out, then use the easing[] array.
    private float[][] keyFrameValues;

    // Easing allows you to specify what style of easing from keyframe to keyframe. There are 4 styles
    // NoEase (just linear), EaseIn, EaseOut, and EaseInOut
    private int[][] easing;

    // The frame associated with the end of this animation
    private int totalFrames;

    // The framesPerSecond at which to run the animation
    private float framesPerSecond;

    // the current time of the animation
    private float currentTime;

    // Stored values for reference during animation
    private float[] values;

    // When this animation is finished running, isDone will be true.
    private boolean isDone;

    /**
     * Constructor with arrays for repeated types
     * 
     * @param type A list of the various types you want to animate all at once.
     * @param offset A list of booleans which represent whether you wish to add the animation value to the current animation value, or just set the animation value directly to the value. (ie: scale or not)
     * @param markOffsetAtStart A list of booleans which says whether to store the value of the types being animated when the animation first starts or not, and apply the offset based on them. This
     *            is important in the case where something like scale is being animated by something like a drag.
     * @param repeatForever A boolean representing whether the animation should/shouldn't repeat
     * @param keyFrames A list of the various list of frames you want to use
     * @param keyFrameValues A list for each type containing a list of values that go with each of the key frames in keyFrames.
     * @param totalFrames the total number of frames this animation lasts.
     * @param fps the frames per second the animation runs at
     */
    public KeyFrameAnimator(int[] type, boolean[] offset, boolean[] markOffsetAtStart, boolean repeatForever, int[][] keyFrames, float[][] keyFrameValues, int totalFrames, float fps)
    {
        // All per-type arrays must share one length, and each keyFrames row must match its
        // keyFrameValues row in length, or a RuntimeException is thrown. Ascending keyframe order
        // is not checked, but update's segment search depends on it. easing stays null here, so
        // every segment is linear.
        this.type = type;
        this.offset = offset;
        this.markOffsetAtStart = markOffsetAtStart;
        this.repeatForever = repeatForever;
        this.keyFrames = keyFrames;
        this.keyFrameValues = keyFrameValues;
        this.totalFrames = totalFrames;
        framesPerSecond = fps;
        currentTime = 0;
        isDone = false;
        values = new float[this.type.length];

        // Next we put in some error checks for cases we'll frown upon.

        // Verifying that our animation types array, our offset array, our keyFrames array, and our keyFrameValues array are all the same length
        if (this.type.length != this.offset.length || this.type.length != this.markOffsetAtStart.length || this.type.length != this.keyFrames.length || this.type.length != this.keyFrameValues.length) { throw new RuntimeException("KeyFrameAnimator: Error some array lengths were not the same."); }

        // Verifying that each keyFrame array has an associated keyFrameValues array that is the same length
        for (int i = 0; i < this.keyFrames.length; i++)
        {
            if (this.keyFrames[i].length != this.keyFrameValues[i].length) { throw new RuntimeException("KeyFrameAnimator: Error KeyFrames length didn't match KeyFrameValues length."); }
        }
    }

    /**
     * Constructor with a single type
     * 
     * @param type A type you want to animate.
     * @param offset A boolean representing whether you wish to add the animation value to the current animation value, or just set the animation value directly to the value. (ie: scale or not)
     * @param markOffsetAtStart A boolean which says whether to store the value of the type being animated when the animation first starts or not, and apply the offset based on then. This is important in
     *            the case where something like scale is being animated by something like a drag.
     * @param repeatForever A boolean representing whether the animation should/shouldn't repeat
     * @param keyFrames The list of frames we want to use to base the animation on, in ascending order.
     * @param keyFrameValues A list of values that go with each of the key frames in keyFrames.
     * @param totalFrames the total number of frames this animation lasts.
     * @param fps the frames per second the animation runs at
     */
    public KeyFrameAnimator(int type, boolean offset, boolean markOffsetAtStart, boolean repeatForever, int[] keyFrames, float[] keyFrameValues, int totalFrames, float fps)
    {
        // Wrapping each argument in a one-element array lets update use the same code path as the
        // array constructors. The cross-array length check is skipped because every length is 1.
        this.type = new int[] { type };
        this.offset = new boolean[] { offset };
        this.markOffsetAtStart = new boolean[] { markOffsetAtStart };
        this.repeatForever = repeatForever;
        this.keyFrames = new int[][] { keyFrames };
        this.keyFrameValues = new float[][] { keyFrameValues };
        this.totalFrames = totalFrames;
        framesPerSecond = fps;
        currentTime = 0;
        isDone = false;
        values = new float[this.type.length];

        // Verifying that each keyFrame array has an associated keyFrameValues array that is the same length
        for (int i = 0; i < this.keyFrames.length; i++)
        {
            if (this.keyFrames[i].length != this.keyFrameValues[i].length) { throw new RuntimeException("KeyFrameAnimator: Error KeyFrames length didn't match KeyFrameValues length."); }
        }
    }

    /**
     * Constructor for arrays with easing
     * 
     * @param type A list of the various types you want to animate all at once.
     * @param offset A list of booleans which represent whether you wish to add the animation value to the current animation value, or just set the animation value directly to the value. (ie: scale or not)
     * @param markOffsetAtStart A list of booleans which says whether to store the value of the types being animated when the animation first starts or not, and apply the offset based on them. This is
     *            important in the case where something like scale is being animated by something like a drag.
     * @param repeatForever A boolean representing whether the animation should/shouldn't repeat
     * @param keyFrames A list of the various list of frames you want to use
     * @param keyFrameValues A list for each type containing a list of values that go with each of the key frames in keyFrames.
     * @param easing An array for each type with one value less than there are keyFrames. Easing defines the easing function going from keyframe to keyframe.
     * @param totalFrames the total number of frames this animation lasts.
     * @param fps the frames per second the animation runs at
     */
    public KeyFrameAnimator(int[] type, boolean[] offset, boolean[] markOffsetAtStart, boolean repeatForever, int[][] keyFrames, float[][] keyFrameValues, int[][] easing, int totalFrames, float fps)
    {
        // Same rules as the array constructor without easing, plus one easing entry per gap
        // between keyframes. For example, keyframes {0, 5, 12} take 2 easing values.
        this.type = type;
        this.offset = offset;
        this.markOffsetAtStart = markOffsetAtStart;
        this.repeatForever = repeatForever;
        this.keyFrames = keyFrames;
        this.keyFrameValues = keyFrameValues;
        this.easing = easing;
        this.totalFrames = totalFrames;
        framesPerSecond = fps;
        currentTime = 0;
        isDone = false;
        values = new float[this.type.length];

        // Next we put in some error checks for cases we'll frown upon.

        // Verifying that our animation types array, our offset array, our keyFrames array, and our keyFrameValues array are all the same length
        if (this.type.length != this.offset.length || this.type.length != this.markOffsetAtStart.length || this.type.length != this.keyFrames.length || this.type.length != this.keyFrameValues.length
                || this.type.length != this.easing.length) { throw new RuntimeException("KeyFrameAnimator: Error some array lengths were not the same."); }

        // Verifying that each keyFrame array has an associated keyFrameValues array that is the same length, and the easing is one less than the total number of points...
        // totalFrames, numEasing+1
        for (int i = 0; i < this.keyFrames.length; i++)
        {
            if (this.keyFrames[i].length != this.keyFrameValues[i].length) { throw new RuntimeException("KeyFrameAnimator: Error KeyFrames length didn't match KeyFrameValues length."); }
            if (this.keyFrames[i].length != this.easing[i].length + 1) { throw new RuntimeException("KeyFrameAnimator: Error KeyFrames length didn't match easing length +1."); }
        }
    }

    /**
     * Constructor for a single type with easing
     * 
     * @param type A type you want to animate.
     * @param offset A boolean representing whether you wish to add the animation value to the current animation value, or just set the animation value directly to the value. (ie: scale or not)
     * @param markOffsetAtStart A boolean which says whether to store the value of the type being animated when the animation first starts or not, and apply the offset based on then. This is important in
     *            the case where something like scale is being animated by something like a drag.
     * @param repeatForever A boolean representing whether the animation should/shouldn't repeat
     * @param keyFrames The list of frames we want to use to base the animation on, in ascending order.
     * @param keyFrameValues A list of values that go with each of the key frames in keyFrames.
     * @param easing An array with one value less than there are keyFrames. Easing defines the easing function going from keyframe to keyframe.
     * @param totalFrames the total number of frames this animation lasts.
     * @param fps the frames per second the animation runs at
     */
    public KeyFrameAnimator(int type, boolean offset, boolean markOffsetAtStart, boolean repeatForever, int[] keyFrames, float[] keyFrameValues, int[] easing, int totalFrames, float fps)
    {
        this.type = new int[] { type };
        this.offset = new boolean[] { offset };
        this.markOffsetAtStart = new boolean[] { markOffsetAtStart };
        this.repeatForever = repeatForever;
        this.keyFrames = new int[][] { keyFrames };
        this.keyFrameValues = new float[][] { keyFrameValues };
        this.easing = new int[][] { easing };
        this.totalFrames = totalFrames;
        framesPerSecond = fps;
        currentTime = 0;
        isDone = false;
        values = new float[this.type.length];

        // Verifying that each keyFrame array has an associated keyFrameValues array that is the same length, and the easing is one less than the total number of points...
        // totalFrames, numEasing+1
        for (int i = 0; i < this.keyFrames.length; i++)
        {
            if (this.keyFrames[i].length != this.keyFrameValues[i].length) { throw new RuntimeException("KeyFrameAnimator: Error KeyFrames length didn't match KeyFrameValues length."); }
            if (this.keyFrames[i].length != this.easing[i].length + 1) { throw new RuntimeException("KeyFrameAnimator: Error KeyFrames length didn't match easing length +1."); }
        }
    }

    /**
     * finished()
     * Basically asks the question of whether the animation is done or not
     * 
     * @return The boolean value of isDone, which represents if the animation is finished running or not.
     */
    public boolean finished()
    {
        // Never becomes true while repeatForever is set, since running past the end rewinds
        // instead.
        return isDone;
    }

    /**
     * rewind
     * Aptly named method to rewind the timer of the animation, and undo any isDone
     */
    private void rewind()
    {
        currentTime = 0;
        isDone = false;
    }

    /**
     * resetAnimation
     * 
     * A public function for restarting an animation so you don't have do do logic to perform a rewind
     */
    public void resetAnimation()
    {
        // Because currentTime returns to 0, the next update captures marked start values again.
        rewind();
    }

    /**
     * update - The meat of the animation call...
     * - Determines where how far through the animation we are, and applies that information to how to determine the correct animated value for this time
     * 
     * @param dT the delta of time to advance the animator
     * @param sprite the AtlasSprite we are animating
     * @return the value of the animation, can be used for many things
     */
    public float[] update(float dT, AtlasSprite sprite)
    {

        // Determine if we should mark the start value or not, and mark it.
        if (currentTime == 0)
        {
            // Runs on the first update and again after every rewind, so marked start values are
            // re-read each cycle of a repeating animation. A dT of 0 leaves currentTime at 0, so
            // the capture also repeats on the next call.
            if (startValues == null)
            {
                startValues = new float[offset.length];
            }
            for (int i = 0; i < offset.length; i++)
            {
                if (offset[i] == true && markOffsetAtStart[i] == true)
                {
                    startValues[i] = getValue(sprite, type[i]);
                }
            }
        }

        // advance our total animation time by the deltaT that was passed in
        currentTime += dT;

        // Determine what frame we are in now
        float currentFrame = framesPerSecond * currentTime;

        // If the current frame is over the total number of frames for the animation, we have finished the animation
        if (currentFrame >= totalFrames)
        {
            // Frames come from elapsed seconds, so at 10 fps 0.25 s is frame 2.5, and 12 frames
            // last 1.2 s. On repeat the overshoot is dropped rather than wrapped, so a step ending
            // at frame 12.4 of 12 shows frame 0.
            if (repeatForever)
            {
                rewind();
                currentFrame = 0;
            }
            else
            {
                // Clamping to totalFrames holds the last value. Later updates keep adding to
                // currentTime but stay at this frame.
                isDone = true;
                currentFrame = totalFrames;
            }
        }

        // Do the animation
        for (int i = 0; i < keyFrames.length; i++)
        {
            // These zeros remain when no segment matches, as when currentFrame is before the first
            // keyframe or a keyframe row is empty, and the value is then 0.
            float prevFrame = 0;
            float prevFrameVal = 0;
            float nextFrame = 0;
            float nextFrameVal = 0;
            int ease = 0;

            int[] myKeyFrame = keyFrames[i];
            float[] myKeyFrameValues = keyFrameValues[i];
            int[] myEasing = null;
            if (easing != null)
            {
                myEasing = easing[i];
            }

            // Now we find which two frames we're in between. In the general case there will be at least 2 keyFrames in each animation array.
            for (int j = 0; j < myKeyFrame.length; j++)
            {
                // Picks j with keyFrame[j] <= currentFrame < keyFrame[j+1], or the last keyframe
                // once currentFrame reaches it. The j+1 read happens only when j is not last.
                if (currentFrame >= myKeyFrame[j] && (j >= myKeyFrame.length - 1 || currentFrame < myKeyFrame[j + 1]))
                {
                    // On a keyframe, or past the last one, the value is held. Both frames are set
                    // to currentFrame, giving a zero-length segment that the equal-values test
                    // below keeps away from the easing calls.
                    if (currentFrame <= myKeyFrame[j] || j == myKeyFrame.length - 1)
                    {
                        nextFrameVal = myKeyFrameValues[j];
                        prevFrameVal = nextFrameVal;
                        nextFrame = currentFrame;
                        prevFrame = currentFrame;
                        ease = NO_EASE;
                    }
                    else
                    {
                        prevFrameVal = myKeyFrameValues[j];
                        nextFrameVal = myKeyFrameValues[j + 1];
                        prevFrame = myKeyFrame[j];
                        nextFrame = myKeyFrame[j + 1];
                        ease = NO_EASE;
                        if (myEasing != null)
                        {
                            // Easing index j covers the segment starting at keyframe j. With {0,
                            // 5, 12}, easing[0] covers frames 0 to 5 and easing[1] covers 5 to 12.
                            ease = myEasing[j];
                        }
                    }
                    break;
                }
            }

            // Yay, we found the correct set of frames to animate between. Get value based on easing.
            float myValue = 0;
            // Flat or held segments skip easing, which also avoids dividing by a zero segment
            // length.
            if (prevFrameVal == nextFrameVal)
            {
                myValue = prevFrameVal;
            }
            else
            {
                // The arguments are time into the segment, start value, change and segment length.
                // At frame 2.5 between (0, 0) and (5, 100) this passes 2.5, 0, 100, 5.
                if (ease == NO_EASE)
                    myValue = Easing.getTweenValue(currentFrame - prevFrame, prevFrameVal, nextFrameVal - prevFrameVal, nextFrame - prevFrame);
                else if (ease == EASE_IN)
                    myValue = Easing.getEaseInValue(currentFrame - prevFrame, prevFrameVal, nextFrameVal - prevFrameVal, nextFrame - prevFrame);
                else if (ease == EASE_OUT)
                    myValue = Easing.getEaseOutValue(currentFrame - prevFrame, prevFrameVal, nextFrameVal - prevFrameVal, nextFrame - prevFrame);
                else if (ease == EASE_IN_OUT) myValue = Easing.getEaseInEaseOutValue(currentFrame - prevFrame, prevFrameVal, nextFrameVal - prevFrameVal, nextFrame - prevFrame);
            }

            // Store a copy of our current value
            values[i] = myValue;

            // Assuming we have a sprite we can use, lets apply the animated change...
            updateValueOfSprite(myValue, sprite, type[i], offset[i], markOffsetAtStart[i], startValues[i]);
        }

        // The same values array is returned on every call, so a caller that keeps it sees the next
        // update's numbers.
        return values;
    }

    /**
     * Method which is used to apply the new animated value
     */
    private void updateValueOfSprite(float value, AtlasSprite sprite, int currentType, boolean currentOffset, boolean currentOffsetAtStart, float currentStartValue)
    {
        // If we have a sprite that can apply the animation values...
        if (sprite != null)
        {
            // There are three modes per type. Without offset the value is set directly. With
            // offset and a marked start the result is start + value. With offset and no mark,
            // value is added to the sprite's current value on every update and accumulates, so a
            // constant 2 over three updates adds 6. A null sprite or an unlisted type changes
            // nothing.
            switch (currentType)
            {
                case TYPE_SCALEX:
                    if (currentOffset)
                    {
                        if (currentOffsetAtStart)
                        {
                            sprite.setScale(value + currentStartValue, sprite.getScaleY());
                        }
                        else
                        {
                            sprite.setScale(value + sprite.getScaleX(), sprite.getScaleY());
                        }
                    }
                    else
                    {
                        sprite.setScale(value, sprite.getScaleY());
                    }
                    break;
                case TYPE_SCALEY:
                    if (currentOffset)
                    {
                        if (currentOffsetAtStart)
                        {
                            sprite.setScale(sprite.getScaleX(), value + currentStartValue);
                        }
                        else
                        {
                            sprite.setScale(sprite.getScaleX(), value + sprite.getScaleY());
                        }
                    }
                    else
                    {
                        sprite.setScale(sprite.getScaleX(), value);
                    }
                    break;
                case TYPE_ROTATION:
                    if (currentOffset)
                    {
                        if (currentOffsetAtStart)
                        {
                            sprite.setRotation(value + currentStartValue);
                        }
                        else
                        {
                            sprite.setRotation(value + sprite.getRotation());
                        }
                    }
                    else
                    {
                        sprite.setRotation(value);
                    }
                    break;
                case TYPE_OPACITY:
                    if (currentOffset)
                    {
                        if (currentOffsetAtStart)
                        {
                            sprite.setOpacity(value + currentStartValue);
                        }
                        else
                        {
                            sprite.setOpacity(value + sprite.getOpacity());
                        }
                    }
                    else
                    {
                        sprite.setOpacity(value);
                    }
                    break;
                case TYPE_X:
                    if (currentOffset)
                    {
                        if (currentOffsetAtStart)
                        {
                            sprite.setX(value + currentStartValue);
                        }
                        else
                        {
                            sprite.setX(value + sprite.getXf());
                        }
                    }
                    else
                    {
                        sprite.setX(value);
                    }
                    break;
                case TYPE_Y:
                    if (currentOffset)
                    {
                        if (currentOffsetAtStart)
                        {
                            sprite.setY(value + currentStartValue);
                        }
                        else
                        {
                            sprite.setY(value + sprite.getYf());
                        }
                    }
                    else
                    {
                        sprite.setY(value);
                    }
                    break;
            }
        }
    }

    /**
     * Method which is used to fetch a sprite's current value for the given type
     * 
     * @return the start value of the sprite
     */
    private float getValue(AtlasSprite sprite, int currentType)
    {
        // Returns 0 for a null sprite or for a type with no case, such as TYPE_VALUE.
        if (sprite != null)
        {
            switch (currentType)
            {
                case TYPE_SCALEX:
                    return sprite.getScaleX();
                case TYPE_SCALEY:
                    return sprite.getScaleY();
                case TYPE_ROTATION:
                    return sprite.getRotation();
                case TYPE_OPACITY:
                    return sprite.getOpacity();
                case TYPE_X:
                    return sprite.getXf();
                case TYPE_Y:
                    return sprite.getYf();
            }
        }
        return 0;
    }

    public void setFPS(float newValue)
    {
        // The frame is recomputed from currentTime, so changing fps mid-run jumps the position. At
        // 1 s, going from 10 to 20 fps moves from frame 10 to frame 20.
        framesPerSecond = newValue;
    }
}
