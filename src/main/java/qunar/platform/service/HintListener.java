/*
 * Callback that receives a type string and a list of items.
 */
package qunar.platform.service;

import java.util.ArrayList;

public interface HintListener {

    void onDataReady(String type, ArrayList items);
}
