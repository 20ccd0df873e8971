/*
 * Callbacks from DiscoverQueue: one per queued app, one per failed load.
 */
package qunar.platform.kit.discover;

import qunar.platform.kit.DownloadErrorCode;

public interface DiscoverListener {
	public void onQueueReady();
	public void onError(DownloadErrorCode error);
}
