/*
 * Loading overlay that inflates its layout, runs the frame animation drawn as the loading image's
 * background, and shows or hides itself as one unit.
 */
package qunar.platform.kit.webview;

import qunar.platform.kit.R;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class WaitingCamel extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private ImageView loadingImage;
	private AnimationDrawable animation;
	private View cancelView;
	private ImageView camelImage;

	public WaitingCamel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WaitingCamel(Context paramContext) {
		super(paramContext);
		initView(paramContext);
	}

	public void initView(Context paramContext) {
		context = paramContext;
		LayoutInflater.from(context).inflate(
				R.layout.qtravel_kit_webview_waitingcamel, this);
		loadingImage = (ImageView) findViewById(R.id.animation_loadingimage);
		// The layout must give this image an AnimationDrawable background, or the cast fails while
		// the view is built.
		animation = (AnimationDrawable) loadingImage.getBackground();
		camelImage = (ImageView) findViewById(R.id.loadingimage);

		cancelView = findViewById(R.id.webview_controll);
		if (cancelView != null) {
			cancelView.setOnClickListener(this);
		}
	}

	/**
	 * Starts or stops the animation, then uses INVISIBLE rather than GONE, so the overlay keeps
	 * its layout space while hidden.
	 */
	public void setShow(boolean paramBoolean) {
		if (paramBoolean) {
			startAnimation();
		} else {
			stopAnimation();
		}
		int i = paramBoolean ? View.VISIBLE : View.INVISIBLE;
		setVisibility(i);
	}

	public ImageView getCamelImage() {
		return camelImage;
	}

	public void startAnimation() {
		animation.start();
	}

	public void stopAnimation() {
		// Checks isRunning first, so calling it on a stopped animation does nothing.
		if (animation.isRunning())
			animation.stop();
		return;
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		// A click on the control view matches this case but nothing runs.
		case R.id.webview_controll:
			break;
		}

	}
}
