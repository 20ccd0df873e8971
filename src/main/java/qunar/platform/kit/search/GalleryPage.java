/*
 * Manages one page slot of the gallery: a LinearLayout in the shared parent frame that shows the
 * container's view at an index, or a blank frame for indexes outside the valid range. Scrolling
 * sets the slot's X to its base offset from the gallery plus the shared drag offset, so all slots
 * move in step.
 */
package qunar.platform.kit.search;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 对应一个PageView
 *
 */
class GalleryPage {
	final GalleryContainer gallery;
	private FrameLayout pageFrame = null;
	
	private LinearLayout pageContainer = null;
	private View currentView = null; // 当前显示的view
	
	private FrameLayout parentLayout; // 来自 galleryPage的集合父对象
	
	/**
	 * 页对象的序号
	 */
	private int index;

	/**
	 * Only pageContainer joins the parent; pageFrame stays detached until showPage uses it as the
	 * blank filler.
	 */
	public GalleryPage(GalleryContainer container, int page, FrameLayout parentLayout) {
		this.gallery = container;
		this.index = page;
		this.parentLayout = parentLayout;
		
		// 空白占位页
		pageFrame = new FrameLayout(gallery.context);
		pageFrame.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
		// 实际放置view的容器
		pageContainer = new LinearLayout(gallery.context);
		pageContainer.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
		
		this.parentLayout.addView(pageContainer);
	}

	/**
	 * 清空当前页面
	 */
	public void clearCurrentView() {
		if (currentView != null)
		{
			pageContainer.removeView(currentView);
		}
	}
	
	public void showPage(int index) {
		// 先移除当前显示的view
		if (currentView != null)
		{
			pageContainer.removeView(currentView);
		}
		
		if (gallery.views != null) {
			// An index outside getFirstIndex..getLastIndex gets the blank frame, so the slot shows
			// something rather than nothing.
			if (index>=gallery.getFirstIndex() && index<=gallery.getLastIndex()) {
				currentView = (View) gallery.views.get(index);
			} else {
				currentView = this.pageFrame; // 就再显示一个空白页
				// dummy pages, just show it, do not add it to gallery list				
			}
		}
		// 如果 view 不为空
		if (currentView != null)
		{
			pageContainer.addView(currentView, new LinearLayout.LayoutParams(-1, -1));
		}
	}
	
	/**
	 * scrollTo is the slot now in view. getPageOffset turns it and this slot's index into a base
	 * X, and adding the common offset keeps the slots side by side.
	 */
	public void scrollToOffset(int offset, int scrollY, int scrollTo) {
		int pageOffset = gallery.getPageOffset(index, scrollTo);
		int scrollX = pageOffset + offset;
		pageContainer.scrollTo(scrollX, scrollY);
	}
	
	/**
	 * Returns the container's raw X scroll. The gesture listener stores it as the drag's starting
	 * offset.
	 */
	public int getScrollOffset() {
		
		return pageContainer.getScrollX();
	}
	
	public void requestPageFocus() {
		pageContainer.requestFocus();
	}
}
