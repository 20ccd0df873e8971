/*
 * Turns touch gestures into gallery paging. A drag moves all three page containers together by a
 * speed-limited offset, and a mostly horizontal fling asks the gallery for the previous or next
 * view. It writes straight into the container's shared fields (touching, scrolling, touchState,
 * scroll start time and offset), and the container reads them after the gesture to decide how to
 * settle.
 */
package qunar.platform.kit.search;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
	final GalleryContainer gallery;
	
	GalleryGestureListener(GalleryContainer container) {
		this.gallery = container;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true marks the gesture as consumed from its first event.
		gallery.touching = true;
		gallery.touchState = 0;
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (e2.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Only the first move of a drag records the start time and the current slot's scroll
			// offset. Later moves are measured from these until the container clears scrolling.
			if (!gallery.scrolling) {
				gallery.touching = true;
				gallery.scrolling =true;
				gallery.touchState = 0;
				gallery.scrollStartTime = System.currentTimeMillis();
				gallery.scrollStartOffset = gallery.pages[gallery.currentSlot].getScrollOffset();
			}
			
			// largest distance the pages may have moved since the scroll began
			float maxDistance = gallery.pageWidth / (gallery.scrollDuration / 1000.0f) * ((System.currentTimeMillis() - gallery.scrollStartTime) / 1000.0f);
			
			// Positive when the finger moves left. It is clamped to plus or minus maxDistance:
			// with pageWidth 480 and scrollDuration 300, 150 ms into the drag at most 480 / 0.3 *
			// 0.15 = 240 px is applied, however far the finger went.
			float distance = e1.getX() - e2.getX();
			
			if (distance < -1.0f * maxDistance)
			{
				distance = -1.0f * maxDistance;
			}
			
			if(distance > maxDistance)
			{
				distance = maxDistance;
			}
			
			distance += gallery.scrollStartOffset;
			
			// The offset is clamped to plus or minus one page width, so a single drag never shows
			// more than one neighbouring page.
			int offset = Math.round(distance);
			
			if(offset >= gallery.pageWidth)
			{
				offset = gallery.pageWidth;
			}
			
			if(offset <= -1 * gallery.pageWidth)
			{
				offset = -1 * gallery.pageWidth;
			}
			
			// At the first index a negative offset (toward a previous view) is dropped, and at the
			// last index a positive one is dropped. The pages stay where they were instead of
			// being clamped to zero.
			if ((gallery.currentIndex != 0 || offset >= 0) && (gallery.currentIndex != gallery.views.size() - 1 || offset <= 0)) {
				gallery.pages[0].scrollToOffset(offset, 0, gallery.currentSlot);
				gallery.pages[1].scrollToOffset(offset, 0, gallery.currentSlot);
				gallery.pages[2].scrollToOffset(offset, 0, gallery.currentSlot);
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		gallery.touchState = 0;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		// Flings that drift more than 50 px vertically are ignored. Otherwise, more than 20 px of
		// horizontal travel at over 100 px/s pages: rightward shows the previous view, leftward
		// the next.
		if(Math.abs(e1.getY() - e2.getY()) > 50)
		{
			return false;
		}
		if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 100) {
			gallery.showPrevious();
		}
		if (e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 100) {
			gallery.showNext();
		}
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		gallery.touchState = 0;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

}
