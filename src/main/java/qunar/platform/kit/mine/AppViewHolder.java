package qunar.platform.kit.mine;

import android.widget.ImageView;
import android.widget.TextView;

import qunar.platform.service.UpdateGroup;

/**
 * Tag cached on each folder grid cell. folder is set again on every getView.
 */
public class AppViewHolder {
    UpdateGroup folder;
    ImageView iconView;
    TextView titleView;
    ImageView badgeView;
    final FolderAppsAdapter adapter;

    public AppViewHolder(FolderAppsAdapter adapter) {
        this.adapter = adapter;
    }
}
