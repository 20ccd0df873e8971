package qunar.platform.service;

public interface DownloadCallback {

    void onFileReady(String url, boolean result, String path, int tag);
}
