package qunar.platform.service;

class DownloadListenerHolder
{
  public DownloadListener listener;
  public boolean nonDup;
  final DownloadAppService service;

  DownloadListenerHolder(DownloadAppService paramDownloadAppService, DownloadListener paramDownloadListener, boolean paramBoolean)
  {
    this.service = paramDownloadAppService;
    this.listener = paramDownloadListener;
    this.nonDup = paramBoolean;
  }
}
