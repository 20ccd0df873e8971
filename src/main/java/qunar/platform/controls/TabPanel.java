/*
 * Horizontally scrolling tab bar that collects tab descriptions first and builds its radio buttons
 * later. addTabWithText and addTabWithIcons append TabEntry records, and setup must store a
 * context before populate runs. populate finds the radio group, builds one TabButton per entry
 * sized from the screen width, and checks the starting tab. onCheckedChanged maps a button id,
 * which equals its list position, back to the entry's key for the delegate and broadcasts the
 * entry's intent when one is set.
 */
package qunar.platform.controls;

import qunar.platform.kit.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class TabPanel extends HorizontalScrollView implements RadioGroup.OnCheckedChangeListener {
    
	public static String tabIndexAction = "com.baidu.search.TabIndex";
	public static String changeTabAction = "com.baidu.search.ChangeTab";
	
	private Context context;

    /**
     * Holds TabEntry objects in insertion order, and a button's id is its position in this list.
     */
    private ArrayList tabs = new ArrayList(4);
    
    private RadioGroup radioGroup;
    private TabSelectListener delegate;

    private int selectedIndex = 0;
    private int visibleTabCount = 3;
    
    private static final Rect touchRect = new Rect(0, 0, 1, 1);

    public TabPanel(Context context) {
        super(context);
    }

    public TabPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before populate, which uses this context for the window service and for every
     * button it creates.
     */
    public void setup(Context context) {
    	this.context = context;
    }
    
    public void resetAppearance() {
    	if(radioGroup != null) {
    		radioGroup.setBackgroundColor(Color.WHITE);
    		radioGroup.setPadding(0, 0, 0, 2);
    	}
    }
    
    /**
     * Removes existing buttons first, so calling it again rebuilds the bar from the current
     * entries; at least one entry is needed because the sizing divides by the tab count.
     */
    public void populate(int index) {
        radioGroup = (RadioGroup) findViewById(R.id.tab_radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
    	
        radioGroup.removeAllViews();

        float density = this.getContext().getApplicationContext().getResources().getDisplayMetrics().density;
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	int widthScreen = display.getWidth();
    	
    	// Tabs get at least 72dp each. At 480px and density 1.5, 480 / 108 gives 4 per screen: 3
    	// tabs get 160px each, while 6 tabs get 120px each and the bar scrolls.
    	int visiblePerScreen = (int)(widthScreen / (72 * density));
    	int minWidth;
    	if(tabs.size() <= visiblePerScreen) {
    		minWidth =  widthScreen / tabs.size();
    	} else {
    		minWidth =  widthScreen / visiblePerScreen;
    	}
        // One params object is shared by following buttons until replaced, so after a text tab
        // switches to the 44dp height, later tabs keep it.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(minWidth, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        for(int i = 0; i < tabs.size(); ++i) {
        	TabEntry entry = (TabEntry)tabs.get(i);
        	TabButton tab = new TabButton(context);
        	tab.setKey(entry.key);
        	tab.setHasHint(entry.hinted);
        	if(entry.icons == null) {
        		tab.setState(entry.label);
        		params = new RadioGroup.LayoutParams(minWidth, (int)(44 * density), 1.0f);
        	} else {
	        	switch (entry.icons.length) {
	        	case 1:
	        		tab.setState(entry.label, entry.icons[0]);
	        		break;
	        	case 2:
	        		tab.setState(entry.label, entry.icons[0], entry.icons[1]);
	        		break;
	        	case 3:
	        		tab.setState(entry.label, entry.icons[0], entry.icons[1], entry.icons[2]);
	        		break;
	        	}
        	}
        	
        	// When all tabs fit, the last one takes the rounding remainder. For example, 320px
        	// with 3 tabs gives 106px each, and the last gets 320 - 212 = 108px with a 50dp
        	// height.
        	if(i == (tabs.size()-1)) {
        		if(tabs.size() <= visiblePerScreen) {
        			int last = widthScreen - minWidth * i;
        			if(last != minWidth) {
        				params = new RadioGroup.LayoutParams(last, (int)(50 * density), 1.0f);
        			}
        		}
        	}
	        // The id equals the index so onCheckedChanged can look up the entry directly.
	        tab.setId(i);
	        tab.setGravity(Gravity.CENTER);
	        tab.setFocusable(false);
	        radioGroup.addView(tab, i, params);
        }
    	
    	setTabByIndex(index);
    }

    /**
     * The tab is scrolled into view first. Clearing before checking makes re-selecting the current
     * tab still report a change, while the cleared id of -1 is ignored by the range check in
     * onCheckedChanged.
     */
    public void setTabByIndex(int index) {
		View child = radioGroup.getChildAt(index);
		Rect bounds = new Rect();
		child.getHitRect(bounds);
		requestChildRectangleOnScreen(radioGroup, bounds, true);
    	radioGroup.clearCheck();
    	radioGroup.check(index);
    }
    
    /**
     * Linear search over the built buttons; an unknown key leaves the selection unchanged.
     */
    public void setTabByKey(int key) {
        for(int i = 0; i < radioGroup.getChildCount(); ++i) {
        	TabButton tab = (TabButton)radioGroup.getChildAt(i);
        	if(tab.getKey() == key) {
        		setTabByIndex(i);
        		break;
        	}
        }
    }
    
    /**
     * The entry stores id2 first, so id2 becomes the checked icon and id1 the unchecked one. The
     * label stays null, so these tabs show no text.
     */
    public void addTabWithIcons(int key, int id1, int id2) {
    	int[] resources = new int[2];
    	resources[0] = id2;
    	resources[1] = id1;
    	TabEntry entry = new TabEntry(this);
    	entry.key = key;
    	entry.label = null;
    	entry.icons = resources;
    	tabs.add(entry);
    }
    
    /**
     * The key is used as a list position here, not matched against entry keys, and it must be set
     * before populate reads it.
     */
    public void setTabHinted(int key, boolean hinted) {
    	TabEntry entry = (TabEntry)tabs.get(key);
    	entry.hinted = hinted;
    }

	public void addTabWithText(int key, String text) {
		TabEntry entry = new TabEntry(this);
		entry.key = key;
		entry.intent = null;
		entry.label = text;
		entry.icons = null;
		tabs.add(entry);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Exceptions from the delegate are printed and swallowed, so the entry's broadcast still
		// goes out.
		if(checkedId >= 0 && checkedId < tabs.size()) {
			try {
				if(delegate != null) {
					delegate.onTabSelected(((TabEntry)tabs.get(checkedId)).key);	
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			TabEntry entry = (TabEntry)tabs.get(checkedId);
			if(entry.intent != null) {
				context.sendBroadcast(entry.intent);
			}
		}
	}
	public void setDelegate(TabSelectListener listener) {
		this.delegate = listener;
	}
	
}
