/*
 * Callback interface whose single method, perform(), runs an action chosen by the implementer.
 */
package qunar.platform.kit.search;

public interface ActionCallback {
    public void perform();
}
