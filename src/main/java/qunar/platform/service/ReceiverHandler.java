/*
 * Passes message 1 to AppPkgReceiver.flushPendingChanges and ignores other codes.
 */
package qunar.platform.service;

import android.os.Handler;
import android.os.Message;

class ReceiverHandler extends Handler {

    final AppPkgReceiver receiver;

    ReceiverHandler(AppPkgReceiver receiverp) {
        super();
        receiver = receiverp;
    }

    public void handleMessage(Message message) {

        switch (message.what) {
            case 1:
                receiver.flushPendingChanges();
            // Falling through from case 1 into default just leaves the switch.
            default:
                break;
        }
        super.handleMessage(message);
    }
}
