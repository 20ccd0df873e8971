/*
 * Animation that scrolls the gallery's three pages from their current offset to the offset of a
 * target tab. moveToTab must run before each start, because it records the start offset, end
 * offset, distance and timing. applyTransformation then moves the pages by the interpolated
 * distance on each frame. getTransformation snaps all three pages to the exact end offset when the
 * run finishes. It also reports no further frames while the gallery reports touching or scrolling.
 * All positions are read from and written to the shared gallery.pages array.
 */
package qunar.platform.kit.search;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class GalleryTransitionAnimation extends Animation {
    final GalleryContainer gallery;

    public GalleryTransitionAnimation(GalleryContainer gallery) {
        super();
        this.gallery = gallery;
    }

    private boolean running = false;
    private int currentTab = 0;
    private int startOffset = 0;
    private int endOffset = 0;
    private int distance = 0;

    public void moveToTab(int targetTab) {
        if (this.currentTab != targetTab) {
            if (this.running) {
                // if currently running, skip to end
                int directionLeft = (targetTab == gallery.leftIndex(currentTab)) ? 1 : -1;
                int directionCurrent = distance < 0 ? 1 : -1;
                // The pages are first snapped to the old end offset only when the new target lies
                // in the direction the running move already takes (negative distance with a left
                // target, non-negative otherwise). In other cases the new run starts from wherever
                // the current page stands.
                if (directionCurrent == directionLeft) {
                    gallery.pages[0].scrollToOffset(endOffset, 0, this.currentTab);
                    gallery.pages[1].scrollToOffset(endOffset, 0, this.currentTab);
                    gallery.pages[2].scrollToOffset(endOffset, 0, this.currentTab);
                }
            }
            this.currentTab = targetTab;
        }
        // Offsets are taken after currentTab is updated, so a repeated call with the same tab
        // restarts from the live offset. For example, start 300 and end 0 give a distance of -300.
        this.startOffset = gallery.pages[this.currentTab].getScrollOffset();
        this.endOffset = gallery.computeOffset(this.currentTab, this.currentTab);
        this.distance = this.endOffset - this.startOffset;
        this.setDuration(gallery.animationDuration);
        this.setInterpolator(gallery.interpolator);
        this.running = true;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Clamping stops an interpolator that overshoots past 1.0 from carrying the pages beyond
        // endOffset.
        interpolatedTime = (interpolatedTime > 1.0f) ? 1.0f : interpolatedTime;
        // Worked example: start 300, distance -300, interpolated time 0.5 gives a target of 150.
        // The int cast truncates, so the final frame can be off by a pixel until getTransformation
        // snaps the pages.
        int targetOffset = this.startOffset + (int) (this.distance * interpolatedTime);
        for (int i = 0; i < 3; ++i) {
            // A positive distance skips the page at rightIndex, and a negative one skips the page
            // at leftIndex. A zero distance matches neither condition, so no page is scrolled.
            if ((this.distance > 0 && i != gallery.rightIndex(this.currentTab))
                    || (this.distance < 0 && i != gallery.leftIndex(this.currentTab))) {
                gallery.pages[i].scrollToOffset(targetOffset, 0, this.currentTab);
            }
        }
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        // super returns false once the duration has elapsed. Every page is then set to the exact
        // end offset and running is cleared, so the next moveToTab does not take the snap-to-end
        // branch.
        if (!super.getTransformation(currentTime, outTransformation)) {
            // animation ends
            gallery.pages[0].scrollToOffset(endOffset, 0, this.currentTab);
            gallery.pages[1].scrollToOffset(endOffset, 0, this.currentTab);
            gallery.pages[2].scrollToOffset(endOffset, 0, this.currentTab);
            this.running = false;
            return false;
        } else {
            // While the gallery is being touched or scrolled, the animation reports that it is not
            // continuing, so the user's drag is not fought by further frames. running stays true
            // in that case.
            if (gallery.touching || gallery.scrolling) {
                return false;
            } else {
                return true;
            }
        }
    }

}
