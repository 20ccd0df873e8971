/*
 * Handler that turns each message with code 1 into one rotateSpinner step on its WaitingLayout2.
 * Any other code only reaches the base handler.
 */
package qunar.platform.kit.search;

import android.os.Handler;
import android.os.Message;

class WaitingHandler extends Handler {

    final WaitingLayout2 layout;

    WaitingHandler(WaitingLayout2 layout) {
        super();
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            layout.rotateSpinner();
            break;
        }
        super.handleMessage(msg);
    }

}
