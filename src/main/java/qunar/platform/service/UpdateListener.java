/*
 * When the callback completes, sends message 1 to the upgrade manager's handler, provided that
 * handler exists.
 */
package qunar.platform.service;

import qunar.platform.app.DoneCallback;

class UpdateListener implements DoneCallback {

    final AppUpgradeManager dialog;

    UpdateListener(AppUpgradeManager manager) {
        super();
        dialog = manager;
    }

    public void onDone() {
        if (dialog.handler != null)
            dialog.handler.sendEmptyMessage(1);
    }
}
