/*
 * Callback interface reporting a download change as a string and flag.
 */
package qunar.platform.service;

public abstract interface DownloadListener
{
  public abstract void NotifyDownChange(String paramString, boolean paramBoolean);
}
