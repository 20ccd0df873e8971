/*
 * One stored log record, its JSON content and its timestamp.
 */
package qunar.platform.service;

public class LogEntry
{
  public String content;
  final StaticsDbHelper store;
  public long time;

  public LogEntry(StaticsDbHelper paramStaticsDbHelper)
  {
    this.store = paramStaticsDbHelper;
  }
}
