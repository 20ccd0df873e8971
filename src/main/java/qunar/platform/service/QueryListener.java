/*
 * Callback that receives a keyword, a result flag, a message and a scenic type.
 */
package qunar.platform.service;

public interface QueryListener {

    void onQueryResult(String keyword, boolean result, String message, int scenicType);
}
