/*
 * View cache for one row of an app list. It holds the row's icon, title, subtitle, status, rating
 * and layout views, a name, and the DownloadAdapter the row belongs to.
 */
package qunar.platform.kit.mine;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import qunar.platform.controls.TabItemHolder;

class AppRowHolder {
    String name;
    final DownloadAdapter adapter;
    ImageView iconView;
    TextView titleView;
    TextView subtitleView;
    TabItemHolder statusView;
    LinearLayout container;
    RelativeLayout iconLayout;
    RatingBar ratingBar;

    AppRowHolder(DownloadAdapter adapter) {
        this.adapter = adapter;
    }
}
