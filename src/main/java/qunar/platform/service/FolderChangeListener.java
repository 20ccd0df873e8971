/*
 * Called by AppFolderManager whenever its folder list changes.
 */
package qunar.platform.service;

public interface FolderChangeListener {

    public void onFolderChanged();
}
