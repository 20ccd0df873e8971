/*
 * Loading view inflated from wait_layout2 with a spinner image. Each rotateSpinner call turns the
 * spinner's image matrix 10 degrees about the view's center. Its WaitingHandler turns code-1
 * messages into those calls.
 */
package qunar.platform.kit.search;

import qunar.platform.kit.R;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingLayout2 extends RelativeLayout {
    private Context context;
    private ImageView spinner;
    TimerTask timerTask = null;
    private Timer timer = null;

    /**
     * A Handler created here binds to the looper of the thread that constructs the view. Messages
     * sent to it therefore run rotateSpinner on that thread.
     */
    Handler handler = new WaitingHandler(this);

    public WaitingLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wait_layout2, this);
        spinner = (ImageView) findViewById(R.id.loading_spinner);
    }

    public WaitingLayout2(Context context) {
        super(context);

        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wait_layout2, this);
        spinner = (ImageView) findViewById(R.id.loading_spinner);
    }

    public void rotateSpinner() {
        Matrix matrix = spinner.getImageMatrix();
        // The matrix returned by getImageMatrix is rotated in place, so steps accumulate: 36 calls
        // make one full turn. invalidate asks for a redraw so the new angle is shown.
        matrix.postRotate(10, spinner.getWidth() / 2, spinner.getHeight() / 2);
        spinner.invalidate();
    }
}
