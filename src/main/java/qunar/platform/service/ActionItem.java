/*
 * Holds one option shown by AppUpgradeManager: a display label, its value, whether it is checked,
 * and the manager that owns it.
 */
package qunar.platform.service;

public class ActionItem {
    /**
     * Set once from the constructor's dialog argument.
     */
    final AppUpgradeManager owner;

    public String value;

    public boolean checked;

    public String label;

    public ActionItem(AppUpgradeManager dialog, String label, String value, boolean checked) {
        super();
        owner = dialog;
        this.label = label;
        this.value = value;
        this.checked = checked;
    }
}
