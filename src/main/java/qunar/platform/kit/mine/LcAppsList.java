/*
 * ListView that keeps its DownloadAdapter so refresh can call that adapter's unregister.
 * setListAdapter installs the adapter and removes the dividers; refresh needs setListAdapter to
 * have run first.
 */
package qunar.platform.kit.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

public class LcAppsList extends ListView {
    
    private Context context;
    
    private DownloadAdapter adapter = null;
    
    private LayoutInflater inflater = null;
    
    public LcAppsList(Context context) {
        super(context);
        this.context = context;
    }

    public LcAppsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public void setListAdapter(DownloadAdapter adapter){
        super.setAdapter(adapter);
        this.adapter = adapter;
        setDivider(null);
    }
    
    public void refresh(){
		adapter.unregister();
    }
}
