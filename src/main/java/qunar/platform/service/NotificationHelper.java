/*
 * Posts and cancels status-bar notifications through NotificationManager, using the context given
 * to init. Only the first init call stores a context, and every other method reads it, so init
 * must run first. Folder notifications are keyed by each group's position: a group with active
 * downloads gets an ongoing notification that opens the folder in MainActivity, and any other
 * group's notification is cancelled. Self-update progress and the update result both use id 1033,
 * so the result replaces the progress notice.
 */
package qunar.platform.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import qunar.platform.kit.MainActivity;
import qunar.platform.kit.R;

public class NotificationHelper
{
  private static NotificationHelper instance = null;
  private Context context = null;
  /**
   * Set on the first init call; later calls are ignored, so the first context stays in use.
   */
  private boolean initialized = false;

  public static synchronized NotificationHelper getInstance()
  {
    if (instance == null)
      instance = new NotificationHelper();
    return instance;
  }

  public void init(Context paramContext)
  {
    if (!this.initialized)
    {
      this.initialized = true;
      this.context = paramContext;
    }
  }

  public void refreshNotifications()
  {
    showFolderNotifications();
  }

  private void showFolderNotifications()
  {
    ArrayList localArrayList = AppFolderManager.getInstance().getFolders();
    if (localArrayList != null)
    {
      NotificationManager localNotificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
      Iterator localIterator = localArrayList.iterator();
      while (localIterator.hasNext())
      {
        UpdateGroup localUpdateGroup = (UpdateGroup)localIterator.next();
        // Groups with nothing downloading skip to the cancel call below.
        int count = localUpdateGroup.countDownloading();
        if (count > 0)
        {
          String tickerText = this.context.getString(R.string.notify_down_tick, new Object[] { Integer.valueOf(count) });
          String title = this.context.getString(R.string.app_name) + "-" + localUpdateGroup.title;
          String content = this.context.getString(R.string.notify_downing, new Object[] { Integer.valueOf(count) });
          Notification localNotification = new Notification(R.drawable.alertialog_title_icon, tickerText, System.currentTimeMillis());
          localNotification.number = count;
          localNotification.flags = Notification.FLAG_ONGOING_EVENT;
          Intent localIntent = new Intent(this.context, MainActivity.class);
          localIntent.setAction("android.intent.action.MAIN");
          localIntent.setType("START_NOTIFY");
          // The group title in the extras tells MainActivity which folder to open.
          localIntent.putExtra("START_NOTIFY", localUpdateGroup.title);
          localIntent.putExtra("startAction", "open_folder");
          // Using the position as request code keeps each group's PendingIntent distinct, so
          // FLAG_UPDATE_CURRENT does not overwrite another folder's extras.
          PendingIntent localPendingIntent = PendingIntent.getActivity(this.context, localUpdateGroup.position, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          localNotification.setLatestEventInfo(this.context, title, content, localPendingIntent);
          localNotificationManager.notify(localUpdateGroup.position, localNotification);
          continue;
        }
        localNotificationManager.cancel(localUpdateGroup.position);
      }
    }
  }

  public void showNotice()
  {
    showCountNotice(0);
  }

  /**
   * On success the notification opens the file at paramString in the package installer; on failure
   * it opens MainActivity with startAction "update_error" and a failure text. Auto-cancel removes
   * it when tapped.
   */
  public void showUpdateNotice(boolean paramBoolean, String paramString)
  {
    NotificationManager localNotificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    localNotificationManager.cancel(1032);
    String tickerText = this.context.getString(R.string.notify_updateself_down_tick);
    String title = this.context.getString(R.string.app_name);
    String content = this.context.getString(R.string.notify_updateself_compl);
    Notification localNotification = new Notification(R.drawable.alertialog_title_icon, tickerText, System.currentTimeMillis());
    localNotification.flags = Notification.FLAG_AUTO_CANCEL;
    Intent localIntent;
    if (paramBoolean)
    {
      localIntent = new Intent("android.intent.action.VIEW");
      Uri localUri = Uri.fromFile(new File(paramString));
      localIntent.setDataAndType(localUri, "application/vnd.android.package-archive");
    }
    else
    {
      content = this.context.getString(R.string.notify_updateself_fail);
      localIntent = new Intent(this.context, MainActivity.class);
      localIntent.setAction("android.intent.action.MAIN");
      localIntent.setType("START_NOTIFY");
      localIntent.putExtra("startAction", "update_error");
    }
    PendingIntent localPendingIntent = PendingIntent.getActivity(this.context, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    localNotification.setLatestEventInfo(this.context, title, content, localPendingIntent);
    localNotificationManager.notify(1033, localNotification);
  }

  /**
   * Ongoing notice showing paramInt in the downloading text; showNotice calls it with 0.
   */
  public void showCountNotice(int paramInt)
  {
    NotificationManager localNotificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    String tickerText = this.context.getString(R.string.notify_updateself_tick);
    String title = this.context.getString(R.string.app_name);
    String content = this.context.getString(R.string.notify_updateself_downing, new Object[] { Integer.valueOf(paramInt) });
    Notification localNotification = new Notification(R.drawable.alertialog_title_icon, tickerText, System.currentTimeMillis());
    localNotification.flags = Notification.FLAG_ONGOING_EVENT;
    Intent localIntent = new Intent(this.context, MainActivity.class);
    localIntent.setAction("android.intent.action.MAIN");
    PendingIntent localPendingIntent = PendingIntent.getActivity(this.context, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    localNotification.setLatestEventInfo(this.context, title, content, localPendingIntent);
    localNotificationManager.notify(1033, localNotification);
  }
}
