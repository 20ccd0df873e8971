package qunar.platform.kit.mine;

import android.widget.ImageView;
import android.widget.TextView;

import qunar.platform.service.UpdateGroup;

/**
 * Tag cached on each folder grid cell. folder is set again on every getView.
 */
public class FolderViewHolder {
    UpdateGroup folder;
    ImageView iconView;
    TextView titleView;
    ImageView badgeView;
    final FolderAppsAdapter adapter;

    public FolderViewHolder(FolderAppsAdapter adapter) {
        this.adapter = adapter;
    }
}
