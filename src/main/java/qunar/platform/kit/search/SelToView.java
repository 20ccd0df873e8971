/*
 * Search input screen. Typing asks HintManager for suggestions, which arrive in onDataReady, and
 * an empty input shows history rows instead. The search button or a tapped row runs search(),
 * which registers with QueryService, hands the keyword to the SearchFrame and records it in
 * history. onQueryResult then shows a single query row or asks the frame to show results. Each
 * reply is dropped unless its source still equals the current input, ignoring case. setParentFrame
 * must be called before any search or back tap.
 */
package qunar.platform.kit.search;

import qunar.platform.kit.R;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.net.URLEncoder;
import java.util.ArrayList;

import qunar.platform.app.AppUtils;
import qunar.platform.kit.webview.WaitingCamel;
import qunar.platform.service.HintListener;
import qunar.platform.service.QueryListener;
import qunar.platform.service.HintManager;
import qunar.platform.service.QueryService;

public class SelToView extends LinearLayout implements TextWatcher, View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, HintListener, QueryListener {
    private Context context;

    private EditText searchInput;
    private WaitingCamel loading;
    private ListView listView;
    /**
     * Package-visible so that ClearConfirmListener can clear the history through it.
     */
    ResultAdapter adapter;

    private SearchFrame parentFrame;

    public SelToView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SelToView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void init() {
        LayoutInflater.from(this.context).inflate(R.layout.selto_view, this);

        listView = (ListView) findViewById(R.id.suggestion_list);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);

        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(this);

        loading = (WaitingCamel) findViewById(R.id.camel);
        loading.setVisibility(View.GONE);

        ImageButton searchButton = (ImageButton) findViewById(R.id.search_search);
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }

        ImageButton clearButton = (ImageButton) findViewById(R.id.search_clear);
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        adapter = new ResultAdapter(context);
        listView.setAdapter(adapter);
    }

    public void setParentFrame(SearchFrame frame) {
        parentFrame = frame;
    }

    /**
     * Showing resets to empty input, opens the keyboard and puts the list in history mode. Hiding
     * drops the hint and query listeners so late replies no longer reach this view.
     */
    public void setShow(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {

            // If the input held text, clearing it also goes through onTextChanged. The explicit
            // clearItems below covers the case where it was already empty.
            searchInput.getText().clear();
            searchInput.requestFocus();

            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.showSoftInput(searchInput, 0);
            }

            adapter.clearItems();
            listView.setVisibility(View.VISIBLE);
            loading.setShow(false);
            adapter.notifyDataSetChanged();
        } else {
            if (loading != null) {
                loading.setShow(false);
            }
            HintManager.getInstance().setListener(null);
            QueryService.getInstance().setListener(null);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is read from the field, not from s, and trimmed only for the emptiness test. So
        // "  " shows history, while " ab" fetches hints for the untrimmed " ab".
        String currentKeyword = searchInput.getText().toString();
        currentKeyword = currentKeyword.trim();
        if (currentKeyword.length() == 0) {
            // Show History
            adapter.clearItems();
            listView.setVisibility(View.VISIBLE);
            loading.setShow(false);
        } else {
            requestSuggestions();

        }
    }

    private void requestSuggestions() {
        final String query = searchInput.getText().toString();
        // This view is registered just before each fetch so the reply reaches it. Hiding the view
        // or calling resetSearch clears the registration.
        HintManager.getInstance().setListener(this);
        HintManager.getInstance().fetchHints(query);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_clear:
            searchInput.getText().clear();
            break;
        case R.id.search_search:
            search();
            break;
        // Hiding also unregisters the hint and query listeners.
        case R.id.back_button:
            parentFrame.switchState(1);
            setShow(false);
            break;
        }
    }

    /**
     * Blank or all-space input is ignored. Query results arrive in onQueryResult, which hides the
     * loading view shown at the end. The keyword also goes to the frame and into history.
     */
    void search() {
        String currentKeyword = searchInput.getText().toString();
        // Whitespace-only input is rejected after trimming. The keyword used below is the trimmed
        // text.
        if (currentKeyword == null) {
            return;
        }
        currentKeyword = currentKeyword.trim();
        if (currentKeyword.length() == 0) {
            return;
        }

        String url = String
                .format("http://api.search.example/app/querySpecialApp?types=%s&pos=input&queryKey=%s",
                        "1,2,3", URLEncoder.encode(currentKeyword));

        // The listener is registered before the query starts, so even a fast reply arrives in
        // onQueryResult.
        QueryService.getInstance().setListener(this);
        QueryService.getInstance().queryByKey(currentKeyword);

        parentFrame.startSearch(currentKeyword, 0, false);
        // The trimmed keyword is added to history, which refreshes the adapter.
        adapter.addHistory(currentKeyword);
        searchInput.requestFocus();
        // The loading view is shown last. onDataReady or onQueryResult hides it again.
        loading.setShow(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(R.string.clearHis_2);
        builder.setTitle(R.string.hint);

        builder.setPositiveButton(R.string.confirm, new ClearConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));

        builder.create().show();
    }

    /**
     * holder.rowType 1 is the clear-history row. Type 2 is a query row and does nothing on click.
     * Type 0 copies the row text into the input and searches.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        SearchItemHolder holder = (SearchItemHolder) view.getTag();
        if (holder != null) {
            if (holder.rowType > 0) {
                if (holder.rowType == 1) {
                    showClearDialog();
                }
            } else {
                // The watcher is detached while the row text is copied in, so filling the input
                // does not start a suggestion fetch. It is reattached after the caret is placed at
                // the end, and then the search runs.
                searchInput.removeTextChangedListener(this);
                String text = (String) holder.titleView.getText();
                searchInput.setText(text);

                String q = searchInput.getText().toString();
                searchInput.setSelection(q.length(), q.length());
                searchInput.addTextChangedListener(this);
                search();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list closes the keyboard. Returning false lets the list still handle
        // the scroll or click.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        return false;
    }

    @Override
    public void onDataReady(String source, ArrayList list) {
        String keyword = searchInput.getText().toString();
        // The untrimmed input is compared with the reply's source, ignoring case. For example,
        // with input "bei", a reply for "be" is dropped. A matching but empty list still hides the
        // loading view and keeps the previous rows.
        if (keyword.equalsIgnoreCase(source) && list != null && source != null
                && source.length() > 0) {
            listView.setVisibility(View.VISIBLE);
            loading.setShow(false);
            if (list.size() > 0) {
                adapter.setItems(list);
                listView.setSelection(0);
            }
        }
    }

    /**
     * Drops both registrations, as hiding does, but leaves visibility and input unchanged.
     */
    public void resetSearch() {
        HintManager.getInstance().setListener(null);
        QueryService.getInstance().setListener(null);
    }

    @Override
    public void onQueryResult(String source, boolean success, String file, int searchId) {
        // A failure resets the list to history and shows the network dialog, whatever the reply's
        // source.
        if (!success) {
            adapter.clearItems();
            listView.setVisibility(View.VISIBLE);
            loading.setShow(false);
            AppUtils.showWirelessDialog(context);
            return;
        }
        // Unlike onDataReady, the input is trimmed here, matching the trimmed keyword that
        // search() sent.
        String keyword = searchInput.getText().toString().trim();

        if (keyword.equalsIgnoreCase(source)) {
            // A non-empty file puts the adapter into single query-row mode. A null or empty file
            // hands searchId to the frame to show results.
            if (file != null && file.length() > 0) {
                adapter.setQuery(file);
                listView.setSelection(0);
                listView.setVisibility(View.VISIBLE);
                loading.setShow(false);
            } else {
                parentFrame.showResults(searchId);
            }
        }

    }
}
