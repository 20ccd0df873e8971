/*
 * Shows the intro pages and then hands off to the main screen. On a run where the newbie flag is
 * set, the hint layout is shown and the flag is cleared. On other runs a QStartTimerTask is
 * scheduled to run once after 1000 ms. Horizontal swipes step through the ViewFlipper's pages. A
 * forward swipe on the third page, or a tap on either arrow button, calls launchMainActivity. That
 * method cancels the timer, drops the handler's pending message 1 and starts MainActivity with
 * type "StartIn".
 */
package qunar.platform.kit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import java.util.Timer;
import java.util.TimerTask;

import qunar.platform.service.SettingsPrefs;

public class QStartActivity extends Activity implements View.OnClickListener {
	private ViewFlipper viewFlipper;
	/**
	 * The x position at ACTION_DOWN, compared with the x position at ACTION_UP to pick the swipe
	 * direction.
	 */
	private float touchStartX;
	private ImageButton leftButton;
	private ImageButton rightButton;

	/**
	 * Created only on runs without the hint, so both stay null when the hint is shown.
	 */
	TimerTask delayTask = null;
	Timer delayTimer = null;

	/**
	 * launchMainActivity removes messages with what 1 from this handler before leaving.
	 */
	Handler uiHandler = new QStartHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qstart);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);

		leftButton = (ImageButton) findViewById(R.id.leftbtn);
		rightButton = (ImageButton) findViewById(R.id.rightbtn);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// When the hint is shown no timer is scheduled, so the screen waits for a swipe or a
		// button tap.
		boolean hasHint = SettingsPrefs.isHintNewbie(this);
		if (hasHint) {
			View hintView = findViewById(R.id.hint_layout);
			if (hintView != null)
				hintView.setVisibility(View.VISIBLE);
			SettingsPrefs.disableHintNewbie(this);
		} else {
			if (delayTimer == null) {
				delayTimer = new Timer();
			}

			if (delayTask == null) {
				delayTask = new QStartTimerTask(this);
			}
			// The task runs once, 1000 ms later, on the Timer's own background thread.
			delayTimer.schedule(delayTask, 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.SessionAnalytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.SessionAnalytics.onPause(this);
	}

	final void launchMainActivity() {
		// A skip before the delay ends stops the timer, so it starts no second main screen.
		if (delayTimer != null)
			delayTimer.cancel();
		// Removes any queued message with what 1 from uiHandler, so none is delivered after this
		// screen finishes.
		uiHandler.removeMessages(1);
		Intent startIntent = new Intent(Intent.ACTION_MAIN);
		startIntent.setComponent(new ComponentName("qunar.platform.kit", "qunar.platform.kit.MainActivity"));
		// The "StartIn" type makes MainActivity classify the launch as Start_Start instead of
		// sending it back here.
		startIntent.setType("StartIn");
		startActivity(startIntent);

		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean willReturn;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = event.getX();
			willReturn = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			// A positive delta means the finger moved right. More than 10 pixels goes back one
			// page, and does nothing on the first page. Any other delta counts as forward: a press
			// at x=100 released at x=105 gives 5 and moves to the next page.
			float delta = event.getX() - touchStartX;
			if (delta > 10) {
				viewFlipper.setInAnimation(this, R.anim.push_right_in);
				viewFlipper.setOutAnimation(this, R.anim.push_right_out);
				if (viewFlipper.getDisplayedChild() == 0) {
					// do nothing
					willReturn = true;
				} else {
					viewFlipper.showPrevious();
					willReturn = super.onTouchEvent(event);
				}
			} else {
				viewFlipper.setInAnimation(this, R.anim.push_left_in);
				viewFlipper.setOutAnimation(this, R.anim.push_left_out);
				// Child 2 is treated as the last page, so a forward swipe there leaves for the
				// main screen.
				if (viewFlipper.getDisplayedChild() == 2) {
					launchMainActivity();
					willReturn = true;
				} else {
					viewFlipper.showNext();
					willReturn = super.onTouchEvent(event);
				}
			}

			break;
		default:
			willReturn = super.onTouchEvent(event);
			break;
		}
		return willReturn;
	}

	@Override
	public void onClick(View view) {
		// Both the left and the right button skip straight to the main screen.
		launchMainActivity();
	}
}
