/*
 * Callback interface with a single no-argument onDone completion notification.
 */
package qunar.platform.app;

public interface DoneCallback {
	public void onDone();
}
