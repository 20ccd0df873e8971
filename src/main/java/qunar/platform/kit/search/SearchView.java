/*
 * Home search view that inflates its layout once and attaches a BellView presenter to the
 * bell_presenter child. setShow switches visibility, using GONE when hidden, and starts or stops
 * the presenter to match. release frees the presenter and nulls it. Because setParentFrame, onShow
 * and onHide use the presenter without a null check, release must be the last call on this view.
 */
package qunar.platform.kit.search;

import qunar.platform.kit.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import qunar.platform.kit.bells.BellView;

public class SearchView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private BellView presenter;
    private Button button = null;
    /**
     * This guard makes init idempotent, so the layout and presenter are created only once per
     * view.
     */
    private Boolean initialized = false;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init();
    }

    public SearchView(Context context) {
        super(context);

        this.context = context;
        init();
    }

    void init() {

        if (initialized) {
            return;
        }
        initialized = true;
        LayoutInflater.from(this.context).inflate(R.layout.search_home, this);
        button = (Button) findViewById(R.id.search_button);

        presenter = new BellView();
        presenter.attach(context, findViewById(R.id.bell_presenter));
    }

    public void setParentFrame(SearchFrame frame) {
        presenter.setSearchFrame(frame);
    }

    public void setShow(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            onShow();
        } else {
            onHide();
        }

    }

    /**
     * Returns the search_button found at init. Callers attach their own handling to it.
     */
    public Button getButton() {
        return this.button;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * The presenter starts only when the view is actually visible, so calling onShow on a hidden
     * view does nothing.
     */
    public void onShow() {
        if (getVisibility() == View.VISIBLE) {
            presenter.start();
        }
    }

    public void onHide() {
        presenter.stop();
    }

    /**
     * A second release is harmless, because the presenter is nulled after the first.
     */
    public void release() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

}
