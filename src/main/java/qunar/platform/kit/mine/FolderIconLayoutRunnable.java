/*
 * Sizes the first-use folder overlay icon to the grid's first cell, then shows the overlay.
 * MineFoldersView posts it to a Handler so it runs once the grid has laid-out children.
 */
package qunar.platform.kit.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import qunar.platform.kit.R;

class FolderIconLayoutRunnable implements Runnable {
    final MineFoldersView folders;

    FolderIconLayoutRunnable(MineFoldersView f) {
        folders = f;
    }

    @Override
    public void run() {
        ImageView imageIcon = (ImageView) folders
                .findViewById(R.id.imageOverlayFolderIcon);
        View firstAppView = folders.folderGrid.getChildAt(0);
        // Width is the first cell's right edge and height its bottom edge, with zero margins, so
        // the icon spans from the parent's top-left to that cell's bottom-right corner.
        int right = firstAppView.getLeft() + firstAppView.getWidth();
        int top = firstAppView.getTop();
        int bottom = firstAppView.getHeight() + top;

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                right, bottom);
        iconParams.setMargins(0, 0, 0, 0);

        imageIcon.setLayoutParams(iconParams);
        imageIcon.invalidate();
        folders.overlayView.setVisibility(View.VISIBLE);
    }
}
