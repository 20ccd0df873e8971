/*
 * Pairs a DownloadListener with its progress preference and the DownloadAppService it belongs to.
 */
package qunar.platform.service;

class DownloadListenerHolder
{
  public DownloadListener listener;
  public boolean wantsProgress;
  final DownloadAppService service;

  DownloadListenerHolder(DownloadAppService paramDownloadAppService, DownloadListener paramDownloadListener, boolean paramBoolean)
  {
    this.service = paramDownloadAppService;
    this.listener = paramDownloadListener;
    this.wantsProgress = paramBoolean;
  }
}
