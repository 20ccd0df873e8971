/*
 * Collapsible panel for the folder grid. The first expand inflates the layout, initialises
 * AppFolderManager and attaches a FolderAppsAdapter; later calls only change visibility. On each
 * expand with at least one folder, the first-use flag decides the overlay: if set, a
 * FolderIconLayoutRunnable is posted to position and show it; otherwise it is hidden. The flag is
 * cleared either way. Tapping the overlay hides it.
 */
package qunar.platform.kit.mine;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import qunar.platform.kit.R;
import qunar.platform.service.AppFolderManager;
import qunar.platform.service.SettingsPrefs;

public class MineFoldersView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private FolderAppsAdapter folderAdapter;
    
    /**
     * Guards the one-time inflate and is set before inflating.
     */
    private Boolean loaded = false;

    GridView folderGrid;

    private View emptyView;

    /**
     * Used to post the overlay layout so it runs after the grid has laid out.
     */
    private Handler handler = new Handler();

    /**
     * FolderIconLayoutRunnable reads this field to show the overlay.
     */
    public View overlayView;

    public MineFoldersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setExpanded(boolean expand) {
        setVisibility(expand ? View.VISIBLE : View.GONE);

        if (expand && !loaded) {
            loaded = true;

            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.mine_folders, this);
            folderGrid = (GridView) this.findViewById(R.id.folderGride);
            emptyView = this.findViewById(R.id.folderEmpty);

            // AppFolderManager is initialised before the adapter, whose constructor reads
            // getFolders.
            AppFolderManager.getInstance().init(context);
            // The grid is passed as the adapter's empty view, so getCount toggles the grid's own
            // visibility.
            folderAdapter = new FolderAppsAdapter(context, folderGrid);
            folderGrid.setAdapter(folderAdapter);

            TextView version = (TextView) this.findViewById(R.id.folderVersionView);
            TextPaint tp = version.getPaint();
            tp.setStrokeWidth(2);
            tp.setStyle(Paint.Style.FILL_AND_STROKE);
            tp.setFakeBoldText(true);
            
            overlayView = this.findViewById(R.id.container_folder_overlay);
            overlayView.setOnClickListener(this);
        }

        // Runs on every call, including collapse, where it does nothing.
        updateIcon(expand);
    }

    public void updateIcon(boolean expand) {
        // Skipped when there are no folders, since the runnable reads the grid's first child.
        if (expand && AppFolderManager.getInstance().getFolders().size() > 0) {
            Context app = context;
            if (SettingsPrefs.isFirstUseFolder(app)) {
            	// Posted rather than run at once, so the grid's children exist and have positions.
            	handler.post(new FolderIconLayoutRunnable(this));
            } else {
                overlayView.setVisibility(View.GONE);
            }

            // Cleared on each qualifying expand, so the overlay appears only once.
            SettingsPrefs.clearFirstUseFolder(app);
        }

    }
    
    @Override
	public void onClick(View v) {
		if(v.getId() == R.id.container_folder_overlay){
			if(overlayView.getVisibility() == View.VISIBLE){
				overlayView.setVisibility(View.GONE);
			}
		}
	}

    public void onRefresh(){
    }
}
