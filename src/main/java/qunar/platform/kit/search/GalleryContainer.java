package qunar.platform.kit.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Pages through a list of views. Three GalleryPage slots hold the current view and its two
 * neighbours; a slot is placed by scrolling it pageWidth to the left or right of the current slot.
 */
public class GalleryContainer extends FrameLayout {
	Context context;
	List views; // the views to page through, set by setGalleryItemList
	GalleryPage[] pages; // three slots, reused round-robin
	int currentSlot = 0; // slot showing currentIndex
	int currentIndex = 0; // index in views of the page shown
	
	boolean touching = false; // a finger is down
	boolean scrolling = false; // a drag is moving the slots
	int touchState = 0; // 0 at rest, 1 while a horizontal drag is being taken from the children
	long scrollStartTime; // when the current drag began
	int scrollStartOffset; // offset of the current slot when the drag began
	
	int pageWidth = 0;
	int scrollDuration = 250; // ms a drag needs at least to move one full page
	int animationDuration = 300; // ms of a slide to a neighbour or back
	Interpolator interpolator = new DecelerateInterpolator();
	
	private ActionCallback tabListener = null;
	private GestureDetector gestureDetector;
	private GalleryTransitionAnimation transition;
	private float downX, downY;

	public GalleryContainer(Context context) {
		this(context, null);
	}

	public GalleryContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		pages = new GalleryPage[3];
		for (int i = 0; i < 3; i++) {
			pages[i] = new GalleryPage(this, i, this);
		}
		gestureDetector = new GestureDetector(context, new GalleryGestureListener(this));
		transition = new GalleryTransitionAnimation(this);
	}

	public void setGalleryItemList(List list) {
		this.views = list;
		setPosition(getFirstIndex());
	}

	/**
	 * Called after a drag or fling has moved to another page.
	 */
	public void setTabListener(ActionCallback listener) {
		this.tabListener = listener;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Shows the page at index at once, without sliding and without calling the tab listener.
	 */
	public void setPosition(int index) {
		if (views == null || index < getFirstIndex() || index > getLastIndex()) {
			return;
		}
		clearAnimation();
		currentIndex = index;
		// first take every view out, so none is still in another slot when it is added
		for (GalleryPage page : pages) {
			page.clearCurrentView();
		}
		pages[leftIndex(currentSlot)].showPage(index - 1);
		pages[currentSlot].showPage(index);
		pages[rightIndex(currentSlot)].showPage(index + 1);
		placePages();
		pages[currentSlot].requestPageFocus();
	}

	int getFirstIndex() {
		return 0;
	}

	int getLastIndex() {
		return views == null ? -1 : views.size() - 1;
	}

	int leftIndex(int slot) {
		return (slot + 2) % 3;
	}

	int rightIndex(int slot) {
		return (slot + 1) % 3;
	}

	/**
	 * Scroll x of the slot at rest while current is the current slot: the left neighbour is
	 * scrolled out to the left, the right one out to the right.
	 */
	int getPageOffset(int slot, int current) {
		if (slot == leftIndex(current)) {
			return pageWidth;
		}
		if (slot == rightIndex(current)) {
			return -pageWidth;
		}
		return 0;
	}

	/**
	 * Offset that brings the slot into view while current is the current slot.
	 */
	int computeOffset(int slot, int current) {
		return -getPageOffset(slot, current);
	}

	public void showPrevious() {
		if (views == null || currentIndex <= getFirstIndex()) {
			return;
		}
		currentIndex--;
		currentSlot = leftIndex(currentSlot);
		pages[leftIndex(currentSlot)].showPage(currentIndex - 1);
		slideToCurrent();
	}

	public void showNext() {
		if (views == null || currentIndex >= getLastIndex()) {
			return;
		}
		currentIndex++;
		currentSlot = rightIndex(currentSlot);
		pages[rightIndex(currentSlot)].showPage(currentIndex + 1);
		slideToCurrent();
	}

	/**
	 * After a move to another page: slides the new current slot into view and tells the listener.
	 */
	private void slideToCurrent() {
		transition.moveToTab(currentSlot);
		startAnimation(transition);
		pages[currentSlot].requestPageFocus();
		if (tabListener != null) {
			tabListener.perform();
		}
	}

	/**
	 * Puts the three slots at rest around the current one.
	 */
	private void placePages() {
		for (GalleryPage page : pages) {
			page.scrollToOffset(0, 0, currentSlot);
		}
	}

	/**
	 * At the end of a touch: a drag past half a page moves to the neighbour, otherwise the slots
	 * slide back. settle is false when a fling has already moved.
	 */
	private void endTouch(boolean settle) {
		boolean dragged = scrolling;
		touching = false;
		scrolling = false;
		touchState = 0;
		if (!settle) {
			return;
		}
		int offset = pages[currentSlot].getScrollOffset();
		if (dragged && offset > pageWidth / 2 && currentIndex < getLastIndex()) {
			showNext();
		} else if (dragged && offset < -pageWidth / 2 && currentIndex > getFirstIndex()) {
			showPrevious();
		} else if (offset != 0) {
			transition.moveToTab(currentSlot);
			startAnimation(transition);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		pageWidth = w;
		placePages();
	}

	/**
	 * Takes the touch from the children once it turns into a horizontal drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			gestureDetector.onTouchEvent(ev);
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dx = Math.abs(ev.getX() - downX);
			if (dx > ViewConfiguration.get(context).getScaledTouchSlop() && dx > Math.abs(ev.getY() - downY)) {
				touchState = 1;
				gestureDetector.onTouchEvent(ev);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			endTouch(true);
		}
		return scrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		int index = currentIndex;
		if (action != MotionEvent.ACTION_DOWN) { // the down was fed in onInterceptTouchEvent
			gestureDetector.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			endTouch(index == currentIndex);
		}
		return true;
	}
}
