/*
 * Callback interface through which a byte array is delivered to onData.
 */
package qunar.platform.app;

public interface ByteCallback {

	public void onData(byte[] data);
}
