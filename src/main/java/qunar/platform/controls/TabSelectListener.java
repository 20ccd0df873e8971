/*
 * Callback that TabPanel invokes with the selected tab's key, not its position.
 */
package qunar.platform.controls;

public interface TabSelectListener {
    public void onTabSelected(int key);
}
