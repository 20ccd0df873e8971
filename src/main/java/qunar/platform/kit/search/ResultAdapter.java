/*
 * List adapter for the search screen, with three display modes. History rows come from
 * SearchHistory, which is loaded once in the constructor. Suggestion rows come from a list passed
 * to setItems. A single query row holds the string passed to setQuery. setItems, clearItems and
 * setQuery switch the mode and refresh the list. getCount, getItem and getView all branch on that
 * same mode, so any change to one of them must be mirrored in the others.
 */
package qunar.platform.kit.search;

import qunar.platform.kit.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ResultAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Raw list of suggestion entries for mode 1. getView casts each entry to CharSequence, so
     * every entry must be text.
     */
    private ArrayList items = null;
    private String query;
    // 0: history, 1: suggestions, 2: query
    private int mode;
    private SearchHistory history;

    public ResultAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.history = new SearchHistory();
        this.history.setContext(context);
        this.history.load();
    }

    /**
     * The caller's list itself is kept as the data source, not a copy. Later changes to that list
     * show up on the next refresh.
     */
    void setItems(ArrayList searchResultItems) {
        mode = 1;
        this.items = searchResultItems;
        this.notifyDataSetChanged();
    }

    /**
     * Only the mode changes here, back to history rows. The suggestion list stays referenced until
     * the next setItems call.
     */
    void clearItems() {
        mode = 0;
        this.notifyDataSetChanged();
    }

    public void setQuery(String s) {
        mode = 2;
        this.query = s;
        this.notifyDataSetChanged();
    }

    /**
     * holder.rowType tells clicks what kind of row this is: 0 normal, 1 clear-history, 2 query. It
     * is reset on every bind because views are recycled. Rows alternate grey and white by
     * position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchItemHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.suggestion_item, null);
            holder = new SearchItemHolder(this);
            holder.titleView = (TextView) convertView.findViewById(R.id.search_item_title);
            convertView.setTag(holder);
        } else {
            holder = (SearchItemHolder) convertView.getTag();
        }
        holder.rowType = 0;
        // A null from history.getItem marks the row that shows the clear-history text. That row
        // gets rowType 1, so a click opens the confirmation dialog instead of searching.
        if (mode == 0) {
            String item = history.getItem(position);
            if (item != null) {
                holder.titleView.setText(item);
            } else {
                String text = context.getString(R.string.clearHistory);
                holder.titleView.setText(text);
                holder.rowType = 1;
            }
        } else if (1 == mode && items != null) {
            holder.titleView.setText((CharSequence) items.get(position));
        } else if (2 == mode) {
            holder.titleView.setText(query);
            holder.rowType = 2;
        }

        // Rows alternate by position: 0, 2, 4 are grey (0xffebebeb) and 1, 3, 5 are white.
        if (position % 2 == 0) {
            holder.titleView.setBackgroundColor(0xffebebeb);
        } else {
            holder.titleView.setBackgroundColor(0xffffffff);
        }
        return convertView;
    }

    @Override
    public int getCount() {

        // Mode 2 yields one row only for a non-empty query, otherwise 0. Mode 1 with no list
        // yields 0, so the list shows nothing instead of calling getView.
        int count = 0;
        if (mode == 0) {
            count = history.size();
        } else if (2 == mode) {
            if (this.query != null && this.query.length() > 0) {
                count = 1;
            }
        } else if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object result;
        // This mirrors getView, so a null history entry returns the clear-history text. In
        // suggestion mode an out-of-range position returns null instead of throwing.
        if (mode == 0) {
            String item = history.getItem(position);
            if (item == null) {
                item = context.getString(R.string.clearHistory);
                result = item;
            } else {
                result = item;
            }
        } else if (2 == mode) {
            result = query;
        } else if (items != null && position < items.size()) {
            result = items.get(position);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify rows by position or by their holder,
        // not by id.
        return 0;
    }

    public void addHistory(String item) {
        history.addItem(item);
        notifyDataSetChanged();
    }

    public void clearHistory() {
        history.clear();
        notifyDataSetChanged();
    }
}
