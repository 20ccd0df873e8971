/*
 * Plain record of one tab that TabPanel stores when a tab is added and turns into a TabButton in
 * populate.
 */
package qunar.platform.controls;

import android.content.Intent;

class TabEntry {
    
	final TabPanel owner;
	
    public String label;
    public Intent intent;
	public int[] icons;
	public int key;
	public boolean hinted;
    
    TabEntry(TabPanel owner) 
    {
        this.owner = owner;
    }
}
