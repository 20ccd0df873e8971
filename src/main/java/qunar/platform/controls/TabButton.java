/*
 * Radio button for one tab, whose button drawable is a state list holding a checked and an
 * unchecked TabIconDrawable. Every setState overload picks the icon resource and mode for each
 * state and hands both to applyStateDrawables. When hints are on, the button registers as a
 * download listener. Each notification refreshes hintNum from the download service and redraws,
 * and TabIconDrawable reads hintNum from this button to paint the count badge.
 */
package qunar.platform.controls;

import qunar.platform.kit.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadListener;

public class TabButton extends RadioButton implements DownloadListener {

	private Drawable stateDrawable;
	/**
	 * Caller-chosen identifier that TabPanel.setTabByKey matches against; it defaults to 0.
	 */
	private int key = 0;
	
	public boolean hasHint;
	/**
	 * Count painted as a badge by TabIconDrawable whenever it is above zero; NotifyDownChange
	 * refreshes it.
	 */
	public int hintNum;
	Context context;
	
	public TabButton(Context context) {
		super(context);
		this.context = context;
	}

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	} 
	
	/**
	 * Only true registers with the download service; passing false clears the flag but leaves any
	 * earlier registration in place.
	 */
	public void setHasHint(boolean hasHint) {
		this.hasHint = hasHint;
		if(hasHint) {
			DownloadAppService.getInstance().addListener(this, false);
		}
	}
	
	/**
	 * Text-only variant: both states use the shared tab-bar icon and are marked highlighted. As a
	 * result, TabIconDrawable fills the background colour and skips drawing the icon in the
	 * unchecked state.
	 */
	public void setState(String label) {
        // 当没有图标的时候
        
        TabIconDrawable unchecked = new TabIconDrawable(this, context, R.drawable.tabbar_app_icon, label, false, 0);
        TabIconDrawable checked = new TabIconDrawable(this, context, R.drawable.tabbar_app_icon, label, true, 3);
        unchecked.setHighlighted(true);
        checked.setHighlighted(true);
        applyStateDrawables(checked, unchecked);
	}
	 
    public void setState(String label, int idres) {
        TabIconDrawable unchecked = new TabIconDrawable(this, context, idres, label, false, 0);
        TabIconDrawable checked = new TabIconDrawable(this, context, idres, label, true, 3);
        applyStateDrawables(checked, unchecked);
    }    

    public void setState(String label, int idres, int mode1, int mode2) {
        TabIconDrawable unchecked = new TabIconDrawable(this, context, idres, label, false, mode1);
        TabIconDrawable checked = new TabIconDrawable(this, context, idres, label, true, mode2);
        applyStateDrawables(checked, unchecked);
    }

    /**
     * id1 is the checked icon and id2 the unchecked one. TabPanel.addTabWithIcons stores its
     * arguments reversed, so its second argument arrives here as id1.
     */
    public void setState(String label, int id1, int id2) {
        TabIconDrawable unchecked = new TabIconDrawable(this, context, id2, label, false, 0);
        TabIconDrawable checked = new TabIconDrawable(this, context, id1, label, true, 3);
        applyStateDrawables(checked, unchecked);
    }
    
    /**
     * A StateListDrawable uses the first state set that matches, in the order added. Without
     * window focus, both checked and unchecked show the unchecked drawable. Pressed shows the
     * checked drawable either way. Focused shows the checked drawable only when the button is
     * checked. The last two entries are the fallback by checked state.
     */
    private void applyStateDrawables(Drawable checked, Drawable unchecked) {
        StateListDrawable states = new StateListDrawable();

        states.addState(new int[] { android.R.attr.state_checked, -android.R.attr.state_window_focused }, unchecked);
        states.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_window_focused }, unchecked);        
        states.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_pressed }, checked);
        states.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed }, checked);
        states.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_focused }, checked);
        states.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_focused }, unchecked);
        states.addState(new int[] { android.R.attr.state_checked }, checked);
        states.addState(new int[] { -android.R.attr.state_checked }, unchecked);

        stateDrawable = states;
        this.setButtonDrawable(states);
    }

	@Override
	public void NotifyDownChange(String action,boolean uiThread) {
		hintNum = DownloadAppService.getInstance().countActive(true);
		this.invalidate();
	}

	
}
