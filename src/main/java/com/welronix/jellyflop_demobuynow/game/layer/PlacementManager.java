/*
 * Picks random horizontal slots for sprites between min and max so that no two placed slots
 * overlap. tryToPlace first counts the gaps strictly wider than the sprite: the gap from min to
 * the first range, the gaps between neighbouring ranges, and the gap from the last range to max.
 * It then draws one of those gaps at random and walks the list again to find it. The new range is
 * inserted at that gap's index, which keeps rangesPlaced in left-to-right order for the next call.
 */
package com.welronix.jellyflop_demobuynow.game.layer;

import com.welronix.ui.node.AtlasSprite;
import com.welronix.util.Random;

import java.util.Vector;

public class PlacementManager {
    private int min;
    private int max;

    // Sorted, non-overlapping.
    Vector<PlacementRange> rangesPlaced;

    public PlacementManager(int min, int max) {
        this.min = min;
        this.max = max;
        rangesPlaced = new Vector<PlacementRange>();
    }

    public PlacementRange tryToPlace(AtlasSprite sprite) {
        PlacementRange foundRange = null;
        float spriteWidth = sprite.getWidth();
        int ranges = 0;
        int lastLocation = min;
        int doableRanges = 0;

        for (int i = 0; i < rangesPlaced.size(); i++) {
            PlacementRange range = rangesPlaced.elementAt(i);

            // A gap counts only if it is strictly wider than the sprite, so a 40-wide sprite fits
            // the gap between ranges ending at 100 and starting at 150, but not a gap of exactly
            // 40.
            if (spriteWidth < range.getX() - lastLocation) {
                doableRanges++;
            }

            lastLocation = range.getX() + range.getWidth();
        }
        
        // End of the line.
        if (spriteWidth < max - lastLocation) {
            doableRanges++;
        }
        
        if (doableRanges > 0) {
            // Pick one of the gaps wide enough for the sprite.
            int rangeToFill = Random.sharedRandom.nextInt(doableRanges);
            lastLocation = min;

            for (int i = 0; i < rangesPlaced.size(); i++) {
                PlacementRange range = rangesPlaced.elementAt(i);
                float space = range.getX() - lastLocation;

                if (spriteWidth < space) {                    
                    // ranges counts only the gaps that qualify, so it lines up with the index
                    // drawn from doableRanges; with 3 such gaps and a draw of 1, the second
                    // wide-enough gap is used.
                    if (ranges == rangeToFill) {
                        // Add it in the middle someplace.
                        int leftEdge = (int)(range.getX() - spriteWidth);
                        
                        // When leftEdge is not above zero, nothing is inserted and null is
                        // returned, so callers must handle a null result.
                        if (leftEdge > 0) {
                            int location = Random.sharedRandom.nextInt(lastLocation, leftEdge);

                            foundRange = new PlacementRange(location, (int)spriteWidth);
                            // Inserting at i puts the new range just before the range that bounds
                            // the gap on its right, which keeps the list sorted.
                            rangesPlaced.add(i, foundRange);
                        }
                        
                        return foundRange;
                    }

                    ranges++;
                }

                lastLocation = range.getX() + range.getWidth();
            }

            // Looks like at the end of the list.
            int leftEdge = (int)(max - spriteWidth);
            
            if (leftEdge > 0) {
                int location = Random.sharedRandom.nextInt(lastLocation, leftEdge);

                foundRange = new PlacementRange(location, (int)spriteWidth);
                rangesPlaced.add(foundRange);
            }
        }

        // Null when no gap is wide enough for the sprite.
        return foundRange;
    }
}
