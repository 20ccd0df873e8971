/*
 * Runs when the gallery settles. If the page shown differs from the selected tab, it updates the
 * tab, moves the indicator, loads that page and reports the change with the keyword. The
 * comparison keeps repeated callbacks on the same page from reloading or reporting twice.
 */
package qunar.platform.kit.search;

import qunar.platform.service.ClientLogger;

class SearchSelectionListener implements ActionCallback {
	final SearchResult searchResult;
	
	SearchSelectionListener(SearchResult result) {
		this.searchResult = result;
	}
	
	@Override
	public void perform() {
		if (searchResult.selectedTab != searchResult.gallery.getCurrentIndex()) {
			searchResult.selectedTab = searchResult.gallery.getCurrentIndex();
			searchResult.moveIndicator(searchResult.selectedTab);
			searchResult.loadCurrentPage(false);
			
			ClientLogger.getInstance().reportSearchResultTabChange(
					searchResult.keyword, 2, searchResult.selectedTab);
		}
	}
}
