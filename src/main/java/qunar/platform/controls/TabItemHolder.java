/*
 * Wraps an inflated tab container and caches its background frame, badge, content layout and title
 * views, then exposes setters that restyle them. The badge starts hidden. setContentWidthPercent
 * sizes the content layout as a share of the container's width, using a 56dp width when the
 * container has not been measured yet.
 */
package qunar.platform.controls;

import qunar.platform.kit.R;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import qunar.platform.app.AppUtils;

public class TabItemHolder {
    /**
     * The container must hold views with all four ids, since they are cast and used without null
     * checks.
     */
    public TabItemHolder(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
        this.backgroundFrame = (FrameLayout)this.container.findViewById(R.id.tab_background);
        this.badgeLayout = (LinearLayout)this.container.findViewById(R.id.tab_badge_layout);
        this.contentLayout = (LinearLayout)this.container.findViewById(R.id.tab_content);
        this.titleView = (TextView)this.container.findViewById(R.id.tab_title);
        
        this.badgeLayout.setVisibility(View.GONE);
        
    }

    public void setTitleColor(int colorId) {
        // colorId must name a colour state list resource, so the title colour follows the view's
        // pressed and selected states.
        titleView.setTextColor(context.getResources().getColorStateList(colorId));
    }

    public void setBackgroundHighlight(boolean highlight) {
        if(highlight) {
            backgroundFrame.setBackgroundResource(R.drawable.shape_tab_selected);
        } else {
            backgroundFrame.setBackgroundResource(R.drawable.shape_tab_normal);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setBadgeVisible(boolean visible) {
        badgeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The result is computed as width * percent / 100 in integers: a 200px container at 75 gives
     * 150px, and 201px at 50 gives 100px. The new params replace any earlier ones and keep the
     * full parent height.
     */
    public void setContentWidthPercent(int percent) {
        int width = container.getWidth();
        if(width == 0)
            width = (int)AppUtils.dpToPx(56);
        
        int curWidth = (width * percent) / 100;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(curWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        
        contentLayout.setLayoutParams(params);
        container.invalidate();
    }

    
    private Context context;
    private FrameLayout container;
    private FrameLayout backgroundFrame;
    private LinearLayout badgeLayout;
    private LinearLayout contentLayout;
    private TextView titleView;
    
    private int percent = 0;
}
