/*
 * Holds the output opened for a download: its stream, its resolved absolute path, and the starting
 * file length. The caller sets error afterwards.
 */
package qunar.platform.app;

import java.io.FileOutputStream;

import qunar.platform.kit.DownloadErrorCode;

public class DownloadHandle {
    public DownloadErrorCode error;
    public long length;
    public String path;
    public FileOutputStream stream;

    DownloadHandle(FileOutputStream outputStream, String path, long length) {
        this.path = path;
        this.length = length;
        this.stream = outputStream;
    }
}
