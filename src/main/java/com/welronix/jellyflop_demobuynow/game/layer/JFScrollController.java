/*
 * Turns touch input into a fractional scroll position measured in pages and pushes that position
 * to each registered Scrollable. The caller feeds updateDown and updateLocation and then calls
 * update(dt) every frame. update selects beginDrag, drag or endDrag from the down and dragging
 * flags, and when idle it runs either free coasting or page snapping. endDrag derives a release
 * velocity from a ring buffer of recent touch samples. All movement passes through
 * setScrollLocation, which clamps the position, applies a half-strength rubber band past the ends,
 * and notifies the scrollables.
 */
package com.welronix.jellyflop_demobuynow.game.layer;

import com.welronix.ui.event.TouchEvent;
import com.welronix.util.MathUtilities;

import java.util.Vector;

/**
 * A controller class for scrolling. The scrollable objects or other classes
 * should update the state of the controller through public methods.
 *
 * This handles all of the scrolling physics.
 */
public class JFScrollController
{
    /**
     * Page size in pixels; a width and height of 1 together mean paging is off, which update and
     * endDrag test to choose coasting over snapping.
     */
    private int pageWidth = 1;
    private int pageHeight = 1;

    private TouchEvent.Touch trackedTouch;

    private boolean verticalScrolling;
    private boolean horizontalScrolling;

    private boolean down;
    /**
     * Starts at -1, so a first setScrollLocation to page 0 counts as a change and reaches the
     * scrollables.
     */
    private float currentPageX = -1;
    private float currentPageY = -1;
    /**
     * Latest touch point from updateLocation; update reads it on the next frame, including the
     * frame that ends a drag.
     */
    private int touchX;
    private int touchY;

    private boolean dragging;

    private boolean onSnapBackX; // Whether the scroll controller is on a spring to the target page
    private boolean onSnapBackY; // Whether the scroll controller is on a spring to the target page
    private float scrollVelocityX;
    private float scrollVelocityY;
    private int pageCountX;
    private int pageCountY;
    private int targetPageX;
    private int targetPageY;
    private float minScrollSpeedX;
    private float normalScrollSpeedX;
    private float minScrollSpeedY;
    private float normalScrollSpeedY;
    private float trackballSpeedX;
    private float trackballSpeedY;
    /**
     * Ring buffers of 45 scaled touch positions and their drag times; drag writes them and
     * computeScrollVelocity reads them backwards.
     */
    private int[] xHistory;
    private int[] yHistory;
    private float[] timeHistory;
    private int downX;
    private int downY;
    private int historyIndex;
    /**
     * Set once historyIndex wraps, which means every slot holds a sample from the current drag.
     */
    private boolean historyWraps;
    private float dragTime;
    private float startPageX;
    private float startPageY;
    /**
     * Set to 1 in the constructor and never reassigned, so each multiplication by it leaves the
     * value unchanged.
     */
    private float scaleAmount;
    /**
     * When delayScrolling is on, a drag moves nothing until deltaExceeded is set, which happens
     * once the finger travels more than 10 scaled pixels mostly along an enabled axis.
     */
    private boolean delayScrolling, deltaExceeded;
    private int startPageIndexX;
    private int startPageIndexY;

    /**
     * Set by the disable...AtNextEnd methods and cleared by endDrag once it has acted on them.
     */
    private boolean shouldEndHorizontal, shouldEndVertical;

    /**
     * coast subtracts 50 pixels per second from the speed each second, plus 50 more for each pixel
     * the page is out of range.
     */
    private static final int LINEAR_DECAY_FACTOR = 50;
    private static final float EXTRA_LINEAR_DECAY_PER_PIXEL_OUT_OF_RANGE = 50.0f;

    /**
     * Cap on free movement in snapToPage, in pages per second.
     */
    private static final float MAX_PAGE_SPEED = 3;
    /**
     * Release speeds below this many pixels per second count as no fling.
     */
    private static final float NOISE_SCROLL_SPEED = 33.333332f;

    private Vector<Scrollable> scrollables = new Vector<Scrollable>();

    /**
     * This is the amount that the page can be scrolled past either end.
     */
    private float extraBufferCutoff;


    public JFScrollController()
    {
        xHistory = new int[45];
        yHistory = new int[45];
        timeHistory = new float[45];

        // Velocities are in pixels per second, so the normal speed is one page per second and the
        // minimum is half a page per second.
        minScrollSpeedX = pageWidth / 2.0f;
        normalScrollSpeedX = pageWidth;
        minScrollSpeedY = pageHeight / 2.0f;
        normalScrollSpeedY = pageHeight;

        trackballSpeedX = 4;
        trackballSpeedY = 4;

        scaleAmount = 1;

    }

    /**
     * Sets the width of a page.
     * @param newSize the page width
     */
    public void setPageWidth(int newSize)
    {
        pageWidth = newSize;
        minScrollSpeedX = newSize / 2.f;
        normalScrollSpeedX = newSize;

        if (newSize > 1)
            trackballSpeedX = 1;
    }

    public int getPageWidth()
    {
        return pageWidth;
    }

    /**
     * Sets the height of a page.
     * @param newSize the page height
     */
    public void setPageHeight(int newSize)
    {
        pageHeight = newSize;
        minScrollSpeedY = newSize / 2.f;
        normalScrollSpeedY = newSize;

        if (newSize > 1)
            trackballSpeedY = 1;
    }

    public int getPageHeight()
    {
        return pageHeight;
    }

    public boolean allowsHorizontalScrolling()
    {
        return horizontalScrolling;
    }

    public boolean allowsVerticalScrolling()
    {
        return verticalScrolling;
    }

    public void setAllowsHorizontalScrolling(boolean b)
    {
        horizontalScrolling = b;
    }

    public void setAllowsVerticalScrolling(boolean b)
    {
        verticalScrolling = b;
    }

    public void setDelaysScrolling(boolean b)
    {
        delayScrolling = b;
    }

    public boolean getDelaysScrolling()
    {
        return delayScrolling;
    }

    public void abortDrag()
    {
        dragging = false;
        down = false;
        scrollVelocityY = 0;
        scrollVelocityX = 0;
        trackedTouch = null;
    }

    public int getCurrentPageIndexX()
    {
        return getCurrentPageIndex(currentPageX, pageCountX);
    }

    public int getCurrentPageIndexY()
    {
        return getCurrentPageIndex(currentPageY, pageCountY);
    }

    public int getTargetPageX()
    {
        return targetPageX;
    }

    public int getTargetPageY()
    {
        return targetPageY;
    }

    public boolean getSnapToPageX()
    {
        return !dragging && onSnapBackX;
    }

    public boolean getSnapToPageY()
    {
        return !dragging && onSnapBackY;
    }

    private int getCurrentPageIndex(float currentPage, int pageCount)
    {
        // Rounds to the nearest page by adding .5 and truncating: 2.4 gives 2 and 2.6 gives 3. The
        // result is then clamped to the page range, and a page count of 0 yields -1.
        int currentPageIndex = (int) (.5f + currentPage);

        if (currentPageIndex < 0)
        {
            currentPageIndex = 0;
        }
        else if (currentPageIndex >= pageCount)
        {
            currentPageIndex = pageCount - 1;
        }

        return currentPageIndex;
    }

    /**
     * Sets the number of pages in the horizontal direction.
     */
    public void setPageCountX(int count)
    {
        pageCountX = count;
    }

    public void setPageCountY(int count)
    {
        pageCountY = count;
    }

    public int getPageCountX()
    {
        return pageCountX;
    }

    public int getPageCountY()
    {
        return pageCountY;
    }

    /**
     * Sets the current page, based on the scroll location in the horizontal
     * direction.
     * @param scrollLocation the scroll location
     */
    public void setCurrentPageX(float scrollLocation)
    {
        // Shifting startPageX by the same jump keeps the drag offset in drag relative to the new
        // location, so an ongoing drag does not snap back to the old anchor.
        float difference = scrollLocation - currentPageX;
        startPageX += difference;
        setScrollLocation(scrollLocation, currentPageY);
    }

    public void setCurrentPageY(float scrollLocation)
    {
        float difference = scrollLocation - currentPageY;
        startPageY += difference;
        setScrollLocation(currentPageX, scrollLocation);
    }

    public void setTargetPageX(int page, boolean animate)
    {
        // Moves startPageIndexX by the same amount as the target. For example, changing the target
        // from 2 to 4 raises it by 2, so updatePagingVelocities still compares against a
        // consistent start page.
        int difference = targetPageX - page;
        startPageIndexX -= difference;

        targetPageX = page;
        // Without animation the position jumps at once; with animation the snap-back flag makes
        // the idle update spring toward the target.
        if (!animate)
        {
            setCurrentPageX(page);
        }
        else
        {
            onSnapBackX = true;
        }
    }

    public void setTargetPageY(int page, boolean animate)
    {
        int difference = targetPageY - page;
        startPageIndexY -= difference;
        targetPageY = page;
        if (!animate)
        {
            setCurrentPageY(page);
        }
        else
        {
            onSnapBackY = true;
         }
    }

    public void addScrollable(Scrollable scrollable)
    {
        scrollables.addElement(scrollable);
    }

    public void removeScrollable(Scrollable scrollable)
    {
        scrollables.removeElement(scrollable);
    }

    public void update(float dt)
    {
        // Order of states: the first frame with the touch down starts a drag, later frames
        // continue it, the first frame after release ends it, and idle frames animate.
        if (down && dragging == false)
        {
            beginDrag(touchX, touchY);
        }
        else if (down && dragging == true)
        {
            drag(touchX, touchY, dt);
        }
        else if (down == false && dragging == true)
        {
            endDrag(touchX, touchY, dt);
        }
        else if (dragging == false)
        {
            // Page sizes of exactly 1 by 1 mean free scrolling with decay; any other size uses
            // page snapping.
            if (pageWidth == 1 && pageHeight == 1)
            {
                coast(dt);
            }
            else
            {
                snapToPage(dt);
            }
        }
    }

    public boolean startedScrolling() {
    	// True only in delayed mode once the drag has passed the 10-pixel threshold.
    	return delayScrolling&&deltaExceeded;
    }

    public void updateDown(boolean isDown)
    {
        down = isDown;

    }

    public void updateLocation(int x, int y)
    {
        touchX = x;
        touchY = y;
    }

    public float getCurrentPageX()
    {
        return currentPageX;
    }

    public float getCurrentPageY()
    {
        return currentPageY;
    }

    /**
     * A convenience method to disable horizontal scrolling at the end of the
     * next drag.
     */
    public void disableHorizontalScrollingAtNextEnd()
    {
        shouldEndHorizontal = true;
    }

    public void disableVerticalScrollingAtNextEnd()
    {
        shouldEndVertical = true;
    }

    private void beginDrag(int x, int y)
    {
    	startPageIndexX = getCurrentPageIndexX();
    	startPageIndexY = getCurrentPageIndexY();
        startPageX = currentPageX * scaleAmount;
        startPageY = currentPageY * scaleAmount;
        dragging = true;
        downX = (int) (x * scaleAmount);
        downY = (int) (y * scaleAmount);
        dragTime = 0;
        historyIndex = 0;
        historyWraps = false;
        deltaExceeded = false;

        // Records whether the content was still moving (combined speed above 1) when this touch
        // began.
        forceEventCapture = (Math.abs(scrollVelocityX) + Math.abs(scrollVelocityY) > 1);

        // A drag step with dt 0 stores the first history sample at time 0 and applies the starting
        // position.
        drag(x, y, 0);
    }

    boolean forceEventCapture;

    private void drag(int x, int y, float dt)
    {
        // Offset from the down point in scaled pixels; an offset on a disabled axis is zeroed
        // below so that axis never moves.
        float dx = x * scaleAmount - downX;
        float dy = y * scaleAmount - downY;

        if (horizontalScrolling)
        {
            // A horizontal drag counts as started only past 10 scaled pixels and only when it is
            // more horizontal than vertical.
            if (Math.abs(dx) > 10 * scaleAmount && Math.abs(dx) > Math.abs(dy))
            {
                deltaExceeded = true;
            }
        }
        else
        {
            dx = 0;
        }
        if (verticalScrolling)
        {
            if (Math.abs(dy) > 10 * scaleAmount && Math.abs(dy) > Math.abs(x - downX))
            {
                deltaExceeded = true;
            }
        }
        else
        {
            dy = 0;
        }

        if (!delayScrolling || deltaExceeded)
        {
            // Dividing by page size converts pixels to pages, and subtracting moves the content
            // with the finger. For example, with pageWidth 320, a 160-pixel drag to the right from
            // page 2 gives 1.5.
            setScrollLocation(startPageX - dx / pageWidth, startPageY - dy / pageHeight);
        }

        // Stores every step, including ones that did not move the content, so the release velocity
        // reflects the finger's motion.
        dragTime += dt;
        xHistory[historyIndex] = (int) (x * scaleAmount);
        yHistory[historyIndex] = (int) (y * scaleAmount);
        timeHistory[historyIndex] = dragTime;
        historyIndex++;

        // Wraps around to the start and marks the buffer as full, overwriting the oldest samples.
        if (historyIndex >= xHistory.length)
        {
            historyIndex = 0;
            historyWraps = true;
        }
    }

    private void endDrag(int x, int y, float dt)
    {
        // Processes the release point as a normal drag step first, so the final sample is in the
        // history before the velocity is computed.
        drag(x, y, dt);
        dragging = false;
        boolean pagingEnabled = (pageWidth != 1 || pageHeight != 1);

        // A delayed drag that never passed the threshold is treated as a tap: there is no fling,
        // and when paging it springs back to the current target.
        if (delayScrolling && !deltaExceeded)
        {
            scrollVelocityX = scrollVelocityY = 0;
            if (pagingEnabled)
            {
                onSnapBackX = onSnapBackY = true;
            }
        }
        else
        {
            // Applies a pending disable here: the axis stops scrolling and animates back to page
            // 0.
            if (shouldEndHorizontal)
            {
                setAllowsHorizontalScrolling(false);
                setTargetPageX(0, true);
                shouldEndHorizontal = false;
            }

            if (shouldEndVertical)
            {
                setAllowsVerticalScrolling(false);
                setTargetPageY(0, true);
                shouldEndVertical = false;
            }

            computeScrollVelocity();

            if (pagingEnabled)
            {
                if (horizontalScrolling)
                {
                    updatePagingVelocities(true);
                }
                if (verticalScrolling)
                {
                    updatePagingVelocities(false);
                }
            }
            else
            {
                onSnapBackX = onSnapBackY = false;
                // Axes that are disabled or released below noise speed stop dead instead of
                // coasting.
                if (!horizontalScrolling || Math.abs(scrollVelocityX) < NOISE_SCROLL_SPEED)
                {
                    scrollVelocityX = 0;
                }
                if (!verticalScrolling || Math.abs(scrollVelocityY) < NOISE_SCROLL_SPEED)
                {
                    scrollVelocityY = 0;
                }
            }
        }
    }

    private void updatePagingVelocities(boolean forHorizontal) {
    	float scrollVelocity;
    	float pageSize;
    	float normalScrollSpeed;
    	float minScrollSpeed;
    	float currentPage;
    	int pageCount;
    	int startPageIndex;

    	if (forHorizontal) {
    		scrollVelocity = scrollVelocityX;
    		pageSize = pageWidth;
    		normalScrollSpeed = normalScrollSpeedX * scaleAmount;
    		minScrollSpeed = minScrollSpeedX * scaleAmount;
    		currentPage = currentPageX * scaleAmount;
    		pageCount = (int)(pageCountX * scaleAmount);
    		startPageIndex = startPageIndexX;
    	} else {
    		scrollVelocity = scrollVelocityY;
    		pageSize = pageHeight;
    		normalScrollSpeed = normalScrollSpeedY * scaleAmount;
    		minScrollSpeed = minScrollSpeedY * scaleAmount;
    		currentPage = currentPageY * scaleAmount;
    		pageCount = (int)(pageCountY * scaleAmount);
    		startPageIndex = startPageIndexY;
    	}
    	// Converts the velocity to pages per second and clamps it to ±0.5, so a fling shifts the
    	// rounding by at most one page. For example, currentPage 2.3 with 0.4 pages per second
    	// gives (int)(3.2) = 3.
    	float velocityFactor = scrollVelocity / pageSize;
    	if (velocityFactor > .5f) {
    		velocityFactor = .5f;
    	} else if (velocityFactor < -.5f) {
    		velocityFactor = -.5f;
    	}
    	int targetPage = (int)(currentPage + .5f + velocityFactor);
    	if (targetPage < 0) {
    		targetPage = 0;
    	} else if (targetPage >= pageCount) {
    		targetPage = pageCount - 1;
    	}
    	// When the target lies before the start page, the velocity is forced negative. A
    	// near-still release gets the full normal speed, and a slower fling is raised to the
    	// minimum speed.
    	if (targetPage < startPageIndex) {
    		if (Math.abs(scrollVelocity) < NOISE_SCROLL_SPEED) {
    			scrollVelocity = -normalScrollSpeed;
    		} else if (scrollVelocity > -minScrollSpeed) {
    			scrollVelocity = -minScrollSpeed;
    		}
    	} else if (targetPage > startPageIndex) {
    		if (Math.abs(scrollVelocity) < NOISE_SCROLL_SPEED) {
    			scrollVelocity = normalScrollSpeed;
    		} else if (scrollVelocity < minScrollSpeed) {
    			scrollVelocity = minScrollSpeed;
    		}
    	}
    	// Landing back on the start page uses the spring instead of velocity travel.
    	boolean onSnapBack = targetPage == startPageIndex;
    	if (forHorizontal) {
    		targetPageX = targetPage;
    		scrollVelocityX = scrollVelocity;
    		onSnapBackX = onSnapBack;
    	} else {
    		targetPageY = targetPage;
    		scrollVelocityY = scrollVelocity;
    		onSnapBackY = onSnapBack;
    	}

    }

    private void computeScrollVelocity()
    {
        // Use the old values to compute the new values. Remember that
        // if historyWraps is true, all of the old values are valid, but if it
        // is false then only the ones we wrote on the most recent drag are.
        int oldestIndex = 0;
        if (historyWraps)
        {
            oldestIndex = historyIndex;
        }
        // The newest sample sits just before historyIndex and wraps to the last slot when the
        // index is 0.
        int lastIndex = historyIndex - 1;
        if (lastIndex < 0)
        {
            lastIndex = xHistory.length - 1;
        }
        int useIndex = lastIndex;
        while (useIndex != oldestIndex)
        {
            // Stop at the first sample that is at least 0.3 older than the latest.
            if (dragTime - timeHistory[useIndex] >= 0.3f)
            {
                break;
            }
            if (useIndex > 0)
            {
                useIndex--;
            }
            else
            {
                useIndex = xHistory.length - 1;
            }
        }
        // Old position minus new position, so a finger moving left gives a positive velocity,
        // matching a rising page index. For example, x 400 at t=0 and x 250 at t=0.3 give 150 /
        // 0.3 = 500 pixels per second.
        float dt = dragTime - timeHistory[useIndex];
        float dx = (xHistory[useIndex] - xHistory[lastIndex]);
        float dy = (yHistory[useIndex] - yHistory[lastIndex]);
        // A single sample, or samples sharing one time, leave dt at 0; the velocity is then set to
        // zero instead of dividing.
        if (dt == 0)
        {
            scrollVelocityY = scrollVelocityX = 0;
        }
        else
        {
            scrollVelocityX = dx / dt * scaleAmount;
            scrollVelocityY = dy / dt * scaleAmount;
        }
    }

    private void snapToPage(float dt)
    {
        // An axis that is not scrolling keeps its current position.
        float newPageX = currentPageX;
        float newPageY = currentPageY;
        if (horizontalScrolling)
        {
            newPageX = snapToPage(dt, true);
        }
        if (verticalScrolling)
        {
            newPageY = snapToPage(dt, false);
        }
        setScrollLocation(newPageX, newPageY);
    }

    private float snapToPage(float dt, boolean horizontal)
    {
    	boolean onSnapBack;
    	int targetPage;
    	float currentPage;
    	float scrollVelocity;
    	int pageSize;
    	if (horizontal) {
    		onSnapBack = onSnapBackX;
    		targetPage = targetPageX;
    		currentPage = currentPageX * scaleAmount;
    		scrollVelocity = scrollVelocityX;
    		pageSize = pageWidth;
    	} else {
    		onSnapBack = onSnapBackY;
    		targetPage = targetPageY;
    		currentPage = currentPageY * scaleAmount;
    		scrollVelocity = scrollVelocityY;
    		pageSize = pageHeight;
    	}

        float scrollAmount;
        if (onSnapBack)
        {
            // The spring covers a fraction 1 - 0.01^dt of the remaining gap each frame, which
            // closes 99% of it per second regardless of frame rate. For example, dt 0.5 covers
            // 90%.
            float diff = (targetPage - currentPage);
            scrollAmount = diff * (float) (1 - MathUtilities.pow(.01, dt));
        }
        else
        {
            // Pages moved this frame, capped at MAX_PAGE_SPEED in either direction.
            scrollAmount = scrollVelocity / pageSize * dt;
            if (scrollAmount > MAX_PAGE_SPEED * dt)
            {
                scrollAmount = MAX_PAGE_SPEED * dt;
            }
            else if (scrollAmount < MAX_PAGE_SPEED * -dt)
            {
                scrollAmount = MAX_PAGE_SPEED * -dt;
            }
        }

        float newScroll = currentPage + scrollAmount;
        if (!onSnapBack)
        {
            float overAmount = scrollAmount * dt * .05f;
            // Switches to the spring once the new position crosses the target in the direction of
            // motion, so the last stretch eases in.
            if ((newScroll < targetPage + overAmount && scrollAmount < 0)
                    || (newScroll > targetPage + overAmount && scrollAmount > 0))
            {
                onSnapBack = true;
            }
        }

        if (horizontal) {
        	onSnapBackX = onSnapBack;
        } else {
        	onSnapBackY = onSnapBack;
        }

        return newScroll;
    }

    private void coast(float dt)
    {
        // Now, move the page according to the current scroll velocity. It
        // decelerates faster when the page is scrolled out of range.
        float scrollAmountX = 0.0f, scrollAmountY = 0.0f;

        // Pass 0 handles the horizontal axis and pass 1 the vertical one; the results are written
        // back after each pass.
        for (int i = 0; i < 2; i++) {
	        float scrollVelocity;
	        float currentPage;
	        int pageSize;
	        int pageCount;
	        boolean onSnapBack;
	        int targetPage;

        	if (i == 0) {
        		scrollVelocity = scrollVelocityX;
        		currentPage = currentPageX;
        		pageSize = pageWidth;
        		pageCount = (int)(pageCountX * scaleAmount);
        		onSnapBack = onSnapBackX;
        		targetPage = targetPageX;
        	} else {
        		scrollVelocity = scrollVelocityY;
        		currentPage = currentPageY;
        		pageSize = pageHeight;
        		pageCount = (int)(pageCountY * scaleAmount);
        		onSnapBack = onSnapBackY;
        		targetPage = targetPageY;
        	}

			float scrollAmount;

			if (onSnapBack)
	        {
				float diff = (targetPage - currentPage);
				scrollAmount = diff * (float) (1 - MathUtilities.pow(.01, dt));
	        }
			else
			{
				scrollAmount = scrollVelocity / pageSize * dt;
				float pixelsOutOfRange = 0;

				// When past either end, measures the overshoot in pixels and makes the nearest end
				// page the snap target.
				if (currentPage > pageCount - 1)
				{
					pixelsOutOfRange = (currentPage - (pageCount - 1)) * pageSize;
					targetPage = pageCount - 1;

				}
				else if (currentPage < 0)
				{
					pixelsOutOfRange = -currentPage * pageSize;
						targetPage = 0;
				}

				float decayFactor;
				if (pixelsOutOfRange > 0.f) {
					// In range, the velocity halves every second; out of range, the base shrinks
					// with the overshoot. For example, 10 pixels out gives 0.5 / 41 per second.
					decayFactor = (float) MathUtilities.pow(.5 / (1 + pixelsOutOfRange * 4), dt);
				} else {
					decayFactor = (float) MathUtilities.pow(.5, dt);
				}

				scrollVelocity *= decayFactor;

				// Linear drag toward zero stops at zero instead of reversing direction, and a stop
				// while out of range starts the spring back.
				if (scrollVelocity > 0)
				{
					scrollVelocity = scrollVelocity - (LINEAR_DECAY_FACTOR + EXTRA_LINEAR_DECAY_PER_PIXEL_OUT_OF_RANGE * pixelsOutOfRange) * dt;
					if (scrollVelocity < 0)
					{
						scrollVelocity = 0;
						if (pixelsOutOfRange > 0)
						{
							onSnapBack = true;
						}
					}
				}
				else
				{
					scrollVelocity = scrollVelocity + (LINEAR_DECAY_FACTOR + EXTRA_LINEAR_DECAY_PER_PIXEL_OUT_OF_RANGE * pixelsOutOfRange) * dt;
					if (scrollVelocity > 0)
					{
						scrollVelocity = 0;
						if (pixelsOutOfRange > 0)
						{
							onSnapBack = true;
						}
					}
				}
			}

	        if (i == 0) {
	        	scrollVelocityX = scrollVelocity;
	        	onSnapBackX = onSnapBack;
	        	targetPageX = targetPage;
	        	scrollAmountX = scrollAmount;
	        } else {
	        	scrollVelocityY = scrollVelocity;
	        	onSnapBackY = onSnapBack;
	        	targetPageY = targetPage;
	        	scrollAmountY = scrollAmount;
	        }
        }

        // Applies both axes in one call, so the scrollables receive one combined update.
        float newPageX = currentPageX + scrollAmountX;
        float newPageY = currentPageY + scrollAmountY;

        setScrollLocation(newPageX, newPageY);
    }

    private void setScrollLocation(float pageX, float pageY)
    {
        // Hard limit of extraBufferCutoff pages past either end; hitting it zeroes that axis's
        // velocity.
        if (pageX < -extraBufferCutoff)
        {
            pageX = -extraBufferCutoff;
            scrollVelocityX = 0;
        }
        if (pageX > pageCountX - 1 + extraBufferCutoff)
        {
            pageX = pageCountX - 1 + extraBufferCutoff;
            scrollVelocityX = 0;
        }

        if (pageY < -extraBufferCutoff)
        {
            pageY = -extraBufferCutoff;
            scrollVelocityY = 0;
        }
        if (pageY > pageCountY - 1 + extraBufferCutoff)
        {
            pageY = pageCountY - 1 + extraBufferCutoff;
            scrollVelocityY = 0;
        }

        // The scrollables are notified only on an actual change.
        if (pageX != currentPageX || pageY != currentPageY)
        {
            currentPageX = pageX;
            currentPageY = pageY;

            // The stored position keeps the full overshoot, but the notified one halves it as a
            // rubber band: with 3 pages, 2.4 becomes (3 + 2.4 - 1) * .5 = 2.2, and -0.4 becomes
            // -0.2. A page count of 0 pins the axis at 0.
            if (pageCountX == 0)
            {
                pageX = 0;
            }
            else if (pageX < 0)
            {
                pageX = pageX * .5f;
            }
            else if (pageX > pageCountX - 1)
            {
                pageX = (pageCountX + pageX - 1) * .5f;
            }

            if (pageCountY == 0)
            {
                pageY = 0;
            }
            else if (pageY < 0)
            {
                pageY = pageY * .5f;
            }
            else if (pageY > pageCountY - 1)
            {
                pageY = (pageCountY + pageY - 1) * .5f;
            }

            int max = scrollables.size();
            for(int i = 0; i < max; i++)
            {
                Scrollable scrollable = scrollables.elementAt(i);
                scrollable.setScrollLocation(pageX, pageY);
            }
        }
    }

    public void updateZoom(float scale)
    {
    }

    public void setExtraBufferCutoff(float newVal)
    {
        extraBufferCutoff = newVal;
        // Values below 20 are raised to 20; the cutoff is in pages, as setScrollLocation compares
        // it with page positions.
        if (extraBufferCutoff < 20)
            extraBufferCutoff = 20;
    }

    /**
     * Pulls each axis back inside 0 to pageCount-1 and adds the removed overshoot to the stored
     * touch coordinate. It does not call setScrollLocation, so the scrollables are not notified.
     */
    public void clipCurrentPageInRange()
    {
        if (currentPageX < 0)
        {
            touchX += currentPageX;
            currentPageX = 0;
        }
        if (currentPageX > pageCountX - 1)
        {
            touchX += currentPageX - pageCountX + 1;
            currentPageX = pageCountX - 1;
        }
        if (currentPageY < 0)
        {
            touchY += currentPageY;
            currentPageY = 0;
        }
        if (currentPageY > pageCountY - 1)
        {
            touchY += currentPageY - pageCountY + 1;
            currentPageY = pageCountY - 1;
        }
    }

    /**
     * Receives the rubber-banded position from setScrollLocation, in pages, and only when that
     * position changes.
     */
    public static interface Scrollable
    {
        /**
         * Sets the scroll location in both directions
         * @param pageX the horizontal scroll location
         * @param pageY the vertical scroll location
         */
        public void setScrollLocation(float pageX, float pageY);
    }
}
