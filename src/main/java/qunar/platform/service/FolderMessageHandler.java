/*
 * Handler that, for message what 1, reads a folder name and icon path from the Bundle in obj and
 * passes them to AppFolderManager.setFolderIcon on the handler's thread.
 */
package qunar.platform.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class FolderMessageHandler extends Handler
{
  final AppFolderManager manager;

  FolderMessageHandler(AppFolderManager paramAppFolderManager)
  {
    this.manager = paramAppFolderManager;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 1:
      // For what 1, obj must be a Bundle or the cast throws.
      Bundle localBundle = (Bundle)paramMessage.obj;
      String folderName = localBundle.getString("folderName");
      String titlePath = localBundle.getString("titlePath");
      this.manager.setFolderIcon(folderName, titlePath);
      break;
    default:
      break;
    }
    super.handleMessage(paramMessage);
  }
}
