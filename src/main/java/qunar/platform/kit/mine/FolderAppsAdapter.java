/*
 * Grid adapter that lists every app folder held by AppFolderManager. Each cell shows the folder's
 * title and a cached thumbnail, plus a drawn count badge when the folder has updatable apps. At
 * construction the adapter registers with AppFolderManager and DownloadAppService, so any folder
 * or download change re-sorts the folders and redraws the grid. A tap opens FolderAppsActivity for
 * the folder. A long press opens a one-item popup whose tap ShortcutItemClickListener handles,
 * using the folder field set here.
 */
package qunar.platform.kit.mine;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import qunar.platform.app.AppUtils;
import qunar.platform.kit.R;
import qunar.platform.service.AppFolderManager;
import qunar.platform.service.DownloadAppService;
import qunar.platform.service.DownloadListener;
import qunar.platform.service.FolderChangeListener;
import qunar.platform.service.UpdateGroup;

public class FolderAppsAdapter extends BaseAdapter implements View.OnClickListener,
        View.OnLongClickListener, DownloadListener, FolderChangeListener {

    /**
     * The list held by AppFolderManager; getView casts each item to UpdateGroup.
     */
    private ArrayList folders;

    private LayoutInflater inflater;

    public Context context;

    /**
     * Folder of the most recent long-press popup; ShortcutItemClickListener reads it when its item
     * is tapped.
     */
    protected UpdateGroup folder;

    /**
     * getCount sets this view's visibility; MineFoldersView passes the grid itself here.
     */
    private View emptyView;

    public FolderAppsAdapter(Context context, View empty) {
        this.context = context;
        emptyView = empty;
        inflater = LayoutInflater.from(context);
        load();
    }

    void load() {
        folders = AppFolderManager.getInstance().getFolders();
        AppFolderManager.getInstance().addListener(this);
        DownloadAppService.getInstance().addListener(this, false);// to add the listener to notify the change
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        // getCount also reports 0 for a null list, so in that case the grid has no positions to
        // request.
        if (folders == null) {
            return null;
        }

        FolderViewHolder holder;
        // A new cell is inflated and wired with its listeners once; recycled cells reuse the
        // holder kept in their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.mine_folder_item, null);
            holder = new FolderViewHolder(this);
            holder.iconView = (ImageView) view.findViewById(R.id.imageAppIcon);
            holder.titleView = (TextView) view.findViewById(R.id.textFolderTitle);
            holder.badgeView = (ImageView) view.findViewById(R.id.imageUpBadge);
            view.setTag(holder);
            view.setClickable(true);
            view.setOnClickListener(this);
            view.setLongClickable(true);
            view.setOnLongClickListener(this);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }

        UpdateGroup folder = (UpdateGroup) folders.get(position);
        // holder.folder is replaced on each bind, so click and long-press act on the folder
        // currently shown.
        holder.folder = folder;

        holder.titleView.setText(folder.title);

        // The thumbnail is decoded from the folder's icon resource once and stored on the folder,
        // so later binds reuse it.
        Bitmap thumbnail = folder.thumbnail;
        if (thumbnail == null) {
            thumbnail = BitmapFactory.decodeResource(context.getResources(),
                    folder.getFolderIconRes());
            folder.thumbnail = thumbnail;
        }
        if (thumbnail != null) {
            holder.iconView.setImageBitmap(thumbnail);
        }

        // A new badge bitmap is drawn on each bind while the count is above 0.
        int upCount = folder.countUpdatable();
        if (upCount > 0) {
            Bitmap bm = createBadge(upCount);
            holder.badgeView.setImageBitmap(bm);
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Copies the badge drawable into a new bitmap and draws the value on top in white stroked text
     * scaled to screen width.
     */
    private Bitmap createBadge(int value) {

        Paint textPaint = new Paint();
        // 设置文字大小
        textPaint.setTextSize(24.0f * AppUtils.getScreenWidthScale());
        // 设置画笔的颜色
        textPaint.setColor(Color.WHITE);
        // 消除锯齿
        textPaint.setAntiAlias(true);
        // 设置画笔类型
        textPaint.setStyle(Paint.Style.STROKE);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Text height comes from the font metrics, rounded up; the width of one "8" is used to
        // centre the text.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int textWidth = (int) textPaint.measureText("8", 0, 1);

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_update_badge);
        // The overlay has the badge's size; the badge is drawn at the origin and the text over it.
        Bitmap overlay = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(overlay);
        canvas.drawBitmap(bm, 0f, 0f, textPaint);

        String text = String.valueOf(value);
        // Only one character is drawn: a value of 7 shows "7", and a value of 12 shows "N".
        if (value > 9) {
            text = "N";
        }

        // draw in X & Y coordinates.
        float x = (bm.getWidth() - textWidth) / 2 - 1;
        int y = bm.getWidth() / 2 + textHeight / 3;
        canvas.drawText(text, x, y, textPaint);
        return overlay;
    }

    @Override
    public int getCount() {
        // count starts at 0, which equals View.VISIBLE, and becomes View.GONE for an empty list.
        // emptyView is therefore shown when there are folders and hidden when there are none,
        // before count is replaced by the list size.
        int count = 0;
        if (folders != null) {
            if (folders.size() <= 0) {
                count = View.GONE;
            }
            emptyView.setVisibility(count);
            count = folders.size();
        }
        return count;
    }

    @Override
    public Object getItem(int location) {
        if (folders == null || location >= folders.size()) {
            return null;
        } else {
            return folders.get(location);
        }
    }

    @Override
    public long getItemId(int location) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public void onFolderChanged() {
        // Folders are re-sorted in the manager's shared list before the grid redraws.
        AppFolderManager.getInstance().sortFolders();
        this.notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so a plain click does not also fire.
        FolderViewHolder holder = (FolderViewHolder) view.getTag();
        UpdateGroup folder = holder.folder;
        showActionDialog(folder);
        return true;
    }

    public void showActionDialog(UpdateGroup folder) {
        if (folder != null) {
            // Stored because ShortcutItemClickListener reads adapter.folder instead of receiving
            // the folder.
            this.folder = folder;
            View contentView = LayoutInflater.from(context).inflate(
                    R.layout.mine_popup_content, null);
            Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
            dialog.setContentView(contentView);
            dialog.show();

            // A single item, so position 0 is the only position ShortcutItemClickListener can
            // receive.
            String[] items = new String[] { context.getString(R.string.title_menu_shrotcut) };
            ListView listView = (ListView) contentView.findViewById(R.id.popupList);
            listView.setAdapter(new ArrayAdapter(context,
                    R.layout.mine_popup_item, R.id.cmdTitle, items));

            listView.setOnItemClickListener(new ShortcutItemClickListener(this, dialog));

            View popupClose = dialog.findViewById(R.id.popupClose);
            FolderDialogDismissListener dismisser = new FolderDialogDismissListener(this, dialog);
            popupClose.setOnClickListener(dismisser);
        }
    }

    @Override
    public void onClick(View view) {
        FolderViewHolder holder = (FolderViewHolder) view.getTag();
        if (holder != null && holder.folder != null) {
            Intent intent = new Intent();
            // Explicit component. The extra carries folder.position, which FolderAppsActivity
            // passes to findFolderById.
            ComponentName comp = new ComponentName("qunar.platform.kit",
                    "qunar.platform.kit.mine.FolderAppsActivity");
            intent.setComponent(comp);
            intent.putExtra("Key_OpenFolderID", holder.folder.position);
            context.startActivity(intent);
        }
    }

    @Override
    public void NotifyDownChange(String packageName, boolean progressOnly) {
        // Every download change, including progress-only updates, re-sorts and redraws the folder
        // grid.
        onFolderChanged();
    }
}
