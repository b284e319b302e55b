package kr.co.dravibex;

/**
 * Reports the engine download outcome as a single status value.
 */
public abstract interface DravibexDownloadListener
{
  public abstract void onDownload(DravibexConstans.DownloadStatus paramDownloadStatus);
}
