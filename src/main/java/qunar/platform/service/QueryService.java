/*
 * Singleton that runs key queries in a background ScenicCountTask and passes each result to a
 * single registered QueryListener.
 */
package qunar.platform.service;

import android.content.Context;

import java.net.URLEncoder;

public class QueryService
{
  private static QueryService instance = null;
  private Context context = null;
  private QueryListener listener;

  QueryService()
  {
  }

  public static synchronized QueryService getInstance()
  {
    if (instance == null)
      instance = new QueryService();
    return instance;
  }

  public void queryByKey(String paramString)
  {
    // The URL-encoded key goes into the query string, and the raw key goes to the task so it can
    // be reported with the result.
    String str = String.format("http://client.appstore.example/app/query?queryType=3&queryKey=%s", new Object[] { URLEncoder.encode(paramString) });
    new ScenicCountTask(this).execute(new String[] { str, paramString });
  }

  public void setListener(QueryListener paramQueryListener)
  {
    this.listener = paramQueryListener;
  }

  public void dispatchResult(String paramKey, boolean paramBoolean, String paramResult, int paramInt)
  {
    // Results that arrive with no listener set are dropped.
    if (this.listener != null)
      this.listener.onQueryResult(paramKey, paramBoolean, paramResult, paramInt);
  }
}
