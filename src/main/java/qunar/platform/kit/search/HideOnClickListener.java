/*
 * Hides the search result's expand button on click, using INVISIBLE so the button keeps its layout
 * space.
 */
package qunar.platform.kit.search;

import android.view.View;

class HideOnClickListener implements View.OnClickListener {
	final SearchResult searchResult;
	
	HideOnClickListener(SearchResult result) {
		this.searchResult = result;
	}
	
	@Override
	public void onClick(View v) {
		searchResult.expandButton.setVisibility(View.INVISIBLE);
	}
}
