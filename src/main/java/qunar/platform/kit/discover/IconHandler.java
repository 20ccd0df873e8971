/*
 * For message code 1 sent by IconTimerTask, shows the hint icon and starts its slide animation on
 * the thread whose looper the handler was created on; other codes are ignored.
 */
package qunar.platform.kit.discover;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class IconHandler extends Handler {
    final InterestView view;

    IconHandler(InterestView view) {
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // iconView stays null until InterestView inflates its layout.
                if (view.iconView != null) {
                    view.iconView.setVisibility(View.VISIBLE);
                    view.iconView.startAnimation(view.iconAnimation);
                }
                break;
        }

        super.handleMessage(msg);
    }
    
}
