package qunar.platform.service;

import java.util.ArrayList;

public interface BellsListener {

    void onDataReady(String type, ArrayList items);
}
