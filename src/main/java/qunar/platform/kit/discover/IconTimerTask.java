/*
 * Fires on the Timer's background thread and only posts message code 1 to InterestView.handler, so
 * the icon animation runs on the handler's thread.
 */
package qunar.platform.kit.discover;

import android.os.Message;

import java.util.TimerTask;

class IconTimerTask extends TimerTask {

    final InterestView view;

    IconTimerTask(InterestView view) {
        super();
        this.view = view;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 1;
        view.handler.sendMessage(message);
    }
    
}
