/*
 * Moves the search panel up by 116dp for the slide-out. The height grows as the animation starts,
 * and the negative top margin is set when it ends, with the panel hidden during that change.
 */
package qunar.platform.kit.search;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import qunar.platform.app.AppUtils;

class SlideOutListener implements Animation.AnimationListener  {
	final SearchResult searchResult;
	
	SlideOutListener(SearchResult result) {
		this.searchResult = result;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		int height = (int) (searchResult.visibleHeight + AppUtils.dpToPx(116) - AppUtils.dpToPx(38));
		searchResult.setPanelHeight(height);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		searchResult.panel.setVisibility(View.INVISIBLE);
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)searchResult.panel.getLayoutParams();
		// The panel's bottom stays where SlideInListener leaves it. With visibleHeight 1000 and
		// 1dp = 1px, top -116 plus height 1078 gives 962, the same as 0 plus 962.
		lp.setMargins(0, (int)AppUtils.dpToPx(-116), 0, 0);
		searchResult.panel.setLayoutParams(lp);
		searchResult.panel.requestLayout();
		
		searchResult.panel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
