/*
 * Callback for the status that downloadEngine reports through its listener.
 */
package kr.co.dravibex;

public interface DravibexDownloadListener
{
  public void onDownload(DravibexConstans.DownloadStatus status);
}
