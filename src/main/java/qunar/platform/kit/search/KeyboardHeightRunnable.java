package qunar.platform.kit.search;

import android.graphics.Rect;

class KeyboardHeightRunnable implements Runnable {
	final SearchResult searchResult;
	
	KeyboardHeightRunnable(SearchResult result) {
		this.searchResult = result;
	}
	
	@Override
	public void run() {
		Rect r = new Rect();
		searchResult.panel.getWindowVisibleDisplayFrame(r);
		searchResult.measureState = r.bottom - r.top;
	}
}
