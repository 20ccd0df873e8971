/*
 * Stores in searchResult.visibleHeight the height of the window's visible display frame, measured
 * through the panel.
 */
package qunar.platform.kit.search;

import android.graphics.Rect;

class VisibleHeightRunnable implements Runnable {
	final SearchResult searchResult;
	
	VisibleHeightRunnable(SearchResult result) {
		this.searchResult = result;
	}
	
	@Override
	public void run() {
		Rect r = new Rect();
		searchResult.panel.getWindowVisibleDisplayFrame(r);
		searchResult.visibleHeight = r.bottom - r.top;
	}
}
