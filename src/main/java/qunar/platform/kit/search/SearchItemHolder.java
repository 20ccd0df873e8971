/*
 * Row view holder for the result adapter, caching a row's title view and row type along with the
 * adapter that made it.
 */
package qunar.platform.kit.search;

import android.widget.TextView;

public class SearchItemHolder {
	public TextView titleView;
	public int rowType;
	final ResultAdapter owner;
	
	public SearchItemHolder(ResultAdapter owner) {
		this.owner = owner;
	}

}
