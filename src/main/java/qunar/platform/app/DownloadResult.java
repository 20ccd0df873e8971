/*
 * Pairs a DownloadErrorCode with the file path that was resolved.
 */
package qunar.platform.app;

import qunar.platform.kit.DownloadErrorCode;

public class DownloadResult {
    public DownloadErrorCode error;
    public String path;

    DownloadResult() {
    }
}
