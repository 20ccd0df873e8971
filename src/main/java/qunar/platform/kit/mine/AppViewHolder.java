package qunar.platform.kit.mine;

import android.widget.ImageView;
import android.widget.TextView;

import qunar.platform.service.UpdateGroup;

/**
 * Tag cached on each folder grid cell. app is rebound to the current folder on every getView.
 */
public class AppViewHolder {
    UpdateGroup app;
    ImageView iconView;
    TextView titleView;
    ImageView badgeView;
    final FolderAppsAdapter adapter;

    public AppViewHolder(FolderAppsAdapter adapter) {
        this.adapter = adapter;
    }
}
