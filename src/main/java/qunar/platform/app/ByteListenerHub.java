package qunar.platform.app;

import java.util.ArrayList;
import java.util.Iterator;

public class ByteListenerHub {
    private ArrayList listeners = new ArrayList(2);

    /**
     * Duplicates are ignored, so each listener gets one call per dispatch.
     */
    public void addListener(ByteCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ByteCallback listener) {
        listeners.remove(listener);
    }

    void dispatch(byte[] obj) {
        // Iterates a copy, so a listener may remove itself from inside onData.
        for (Iterator iter = new ArrayList(listeners).iterator(); iter.hasNext();) {
            ByteCallback element = (ByteCallback) iter.next();

            element.onData(obj);
        }

        return;
    }

    /**
     * Starts one PostTask per call, with this hub, the data and the URL.
     */
    public void sendTo(String url, byte[] data) {
        PostTask task = new PostTask(this, data);
        task.execute(new String[] { url });
    }
}
