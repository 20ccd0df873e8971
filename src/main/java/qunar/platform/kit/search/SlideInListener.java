/*
 * When the slide-in animation ends, this puts the search panel back at rest: top margin zero and
 * height visibleHeight minus 38dp. The panel is hidden while its margins and height change, and
 * shown again once both are set.
 */
package qunar.platform.kit.search;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import qunar.platform.app.AppUtils;

class SlideInListener implements Animation.AnimationListener {
	final SearchResult searchResult;
	
	SlideInListener(SearchResult result) {
		this.searchResult = result;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		searchResult.panel.setVisibility(View.INVISIBLE);
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)searchResult.panel.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		searchResult.panel.setLayoutParams(lp);
		searchResult.panel.requestLayout();
		
		int height = (int) (searchResult.visibleHeight - AppUtils.dpToPx(38));
		searchResult.setPanelHeight(height);
		
		searchResult.panel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
