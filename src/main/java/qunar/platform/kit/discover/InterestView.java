/*
 * Shows one app at a time from a DiscoverQueue as a banner with a title, and moves to the next app
 * when the user swipes. When the queue is empty, the view registers itself as the queue's listener
 * and shows the first app that arrives in onQueueReady. While shown, a Timer fires every five
 * seconds and, through IconTimerTask and IconHandler, replays a sliding hint icon; showing an app
 * stops that timer. bannerAnimating, set by the animation callbacks, blocks swipes until the
 * banner slide has finished.
 */
package qunar.platform.kit.discover;

import qunar.platform.kit.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import qunar.platform.app.AppUtils;
import qunar.platform.app.Logger;
import qunar.platform.app.NetworkUtil;
import qunar.platform.kit.DownloadErrorCode;
import qunar.platform.service.ClientLogger;
import qunar.platform.service.SettingsPrefs;

public class InterestView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener, DiscoverListener {
    private final String tag = "InterestView";
	private Context context;
	
	private ImageButton bannerButton;
	/**
	 * Package-private so IconHandler can show and animate it.
	 */
	ImageView iconView;
	private TextView titleView;
	
    private DiscoverQueue iconQueue;
    private AppEntry currentApp;
    /**
     * Package-private for IconHandler, which starts it on each timer tick.
     */
    Animation iconAnimation;
    private Animation bannerAnimation;
    private Animation titleAnimation;
    private FrameLayout backgroundLayout;
    
    
    private Boolean inflated = false;
    
    /**
     * pressing, downX and maxX describe the current touch: downX is the leftmost x and maxX the
     * rightmost x seen since ACTION_DOWN.
     */
    private boolean pressing;
    private int downX;
    private int maxX;
    /**
     * True from the start to the end of the banner slide; swipes and the swipe hint toast are
     * ignored meanwhile.
     */
    private boolean bannerAnimating = false;
    /**
     * Time of the last swipe hint toast, used to show it at most once every 2000 ms.
     */
    private long lastToastTime = 0;

	public InterestView(Context context, AttributeSet attrs)  {
        super(context, attrs);
        this.context = context;
        // The queue is created with the view, so prefetch and poll work before inflation; destroy
        // sets it to null.
        iconQueue = new DiscoverQueue(context);
	}
	
	public void initAnimations() {
		// The hint icon slides across the middle half of the screen in 2 s, e.g. from -270 to 270
		// on a 1080 px wide screen.
		iconAnimation = new TranslateAnimation(-AppUtils.getScreenWidth() / 4, AppUtils.getScreenWidth() / 4, 0, 0);
        iconAnimation.setDuration(2000);
        // All three animations report to this view, which tracks the banner slide and hides the
        // icon when its slide ends.
        iconAnimation.setAnimationListener(this);
        
        // The banner slides in from half a screen width to the left, and the title rises 300 px;
        // both end at their layout position.
        bannerAnimation = new TranslateAnimation(-AppUtils.getScreenWidth() / 2, 0, 0, 0);
        bannerAnimation.setDuration(1000);
        bannerAnimation.setAnimationListener(this);
        
        titleAnimation = new TranslateAnimation(0, 0, 300, 0);
        titleAnimation.setDuration(1500);
        titleAnimation.setAnimationListener(this);
	}

    public void setShown(boolean shown) {
        this.setVisibility(shown ? View.VISIBLE : View.GONE);
        
        // Inflation and animation setup happen once, on the first show, so iconView and the
        // animations stay null until then.
        if (!inflated) {
            if (shown) {
                inflated = true;

                LayoutInflater.from(context).inflate(R.layout.interest_view, this);
                
                // Being clickable lets the inherited onTouchEvent accept ACTION_DOWN, so the move
                // and up events that detect a swipe keep arriving.
                this.setClickable(true);
                this.setLongClickable(true);
                bannerButton = (ImageButton) findViewById(R.id.intrest_view_image);
                bannerButton.setAdjustViewBounds(true);
                bannerButton.setOnClickListener(this);
                
                iconView = (ImageView) findViewById(R.id.intrest_view_icon);
                titleView = (TextView) findViewById(R.id.intrest_view_title);
                
                this.initAnimations();
            }
        }

        if (shown) {
            // Each show starts loading apps unless a load is already running.
            iconQueue.prefetch();
            // The hint icon plays at once only the first time, tracked by a flag in SettingsPrefs;
            // after that the timer replays it.
            if (!SettingsPrefs.isWocaHinted(context)) {
                iconView.setVisibility(View.VISIBLE);
                iconView.startAnimation(iconAnimation);
                SettingsPrefs.setWocaHinted(context);
            }
            // Restarts the five-second timer; startTimer cancels any earlier one first.
            startTimer();
        } else {
            // iconQueue is null after destroy, and iconView is null before the first inflation.
            if (iconQueue != null) {
                // Stops further automatic reloads while hidden.
                iconQueue.stopWaiting();
            }

            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
            stopTimer();
        }
      
    }

    public void resume() {
        // Resuming is just showing again, which restarts the timer and the prefetch.
        this.setShown(true);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
      Logger.verbose(tag, "onTouchEvent" + event.getAction());
      
      // while pressed, track the leftmost and rightmost x to detect a swipe
      boolean shouldNext = true;
      switch (event.getAction()) {
          // Both extremes start at the press point, so the span starts at 0.
          case MotionEvent.ACTION_DOWN: 
          {
              pressing = true;
              downX = (int) event.getX();
              maxX = (int) event.getX();
          }
          break;
          // A move only falls through to the tracking below; each event widens the span in one
          // direction.
          case MotionEvent.ACTION_MOVE:
          {
          }
          break;
          case MotionEvent.ACTION_UP: 
          {
              if (pressing) {
                  // The span between the extremes decides, not the net movement: press at 100,
                  // drift to 30 and release at 100 gives 70 > 60, which counts as a swipe.
                  if (maxX - downX > 60) {
                      this.showNext();
                  } else {
                      // A tap or short drag shows the swipe hint, at most once per 2000 ms and not
                      // while the banner slides in.
                      long now = System.currentTimeMillis();
                      if (now - lastToastTime >= 2000 && !bannerAnimating){
                          lastToastTime = now;
                          Toast toast = Toast.makeText(context, R.string.lamp_swipe_hint, Toast.LENGTH_SHORT);
                          toast.show();
                      }
                      
                  }
                  pressing = false;
              }
              shouldNext = false;
          }
          break;
          // Any other action, such as a cancel, ends the press without a swipe.
          default:
              pressing = false;
              shouldNext = false;
      }

      if (shouldNext) {
          if (event.getX() < downX) {
              downX = (int) event.getX();
          } else if (event.getX() > maxX) {
              maxX = (int) event.getX();
          }          
      }

      return super.onTouchEvent(event);
	}
	
	
	public void showApp(AppEntry app) {
	    // Showing an app stops the hint timer; it restarts only on the next setShown(true).
	    stopTimer();
	    
        Bitmap bitmap = BitmapFactory.decodeFile(app.iconPath);
        this.currentApp = app;
        // If the icon file cannot be decoded, the previous banner image stays, but the title and
        // currentApp still change.
        if(bitmap != null) {
            bannerButton.setImageBitmap(bitmap);
            bannerButton.setVisibility(View.VISIBLE);
            bannerButton.startAnimation(bannerAnimation);
        }
        
        String appName = app.appName;
        // Names longer than 16 characters get the smaller size: 20 characters gives 12, and 16
        // gives 18.
        if (appName.length() > 16) {
            titleView.setTextSize(12);
        } else {
            titleView.setTextSize(18);
        }
        titleView.setText(appName);
        titleView.setVisibility(View.VISIBLE);
        titleView.startAnimation(titleAnimation);
	}

	private void showNext() {
	    // Swipes during the banner slide are dropped, not deferred.
	    if (!bannerAnimating) {
	      ClientLogger.getInstance().reportLampca();   
    		AppEntry app = iconQueue.poll();
    		if(app != null) {
    			 // An entry was available, so the listener is dropped and later arrivals do not
    			 // replace it.
    			 iconQueue.clearListener();
    			 this.showApp(app);
    		} else {
    			 // The queue is empty, so the next entry it accepts is shown through onQueueReady.
    			 iconQueue.setListener(this);
    		}
	    }
	}

	@Override
	public void onClick(View v) {
	    // Does nothing until an app has been shown.
	    if (currentApp != null) {
    	    // Banner and title stay hidden until showApp runs again after a swipe or a queued
    	    // arrival.
    	    bannerButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
    	    AppUtils.openWebView(context, currentApp.url, false, false);
    	    
    	    Toast toast = Toast.makeText(context, R.string.lamp_tip, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80);
            toast.show();
	    }
	}

	public void destroy() {
	    stopTimer();
	    if (backgroundLayout != null) {
	        backgroundLayout.setBackgroundDrawable(null);
	    }
		// The listener is cleared before the queue reference is dropped, so the queue no longer
		// calls back into this view.
		iconQueue.clearListener();
	    iconQueue = null;
	}

	@Override
	public void onQueueReady() {
		// Polls right away and clears the listener whatever the result, so only the first arrival
		// after an empty poll is shown automatically; the poll also marks the queue as waiting and
		// may start another load.
		AppEntry app = iconQueue.poll();
		iconQueue.clearListener();
        if (app != null) {
            this.showApp(app);
        }
	}
	   
	@Override
	public void onError(DownloadErrorCode error) {
	    // DownErr_Net also covers an empty list, so the message depends on whether the device has
	    // a network.
	    if (error == DownloadErrorCode.DownErr_Net) {
	        if (NetworkUtil.isNetworkAvailable(context)) {
	           Toast.makeText(context, R.string.download_error_ioerror,  Toast.LENGTH_SHORT).show();
	        } else {
	           Toast.makeText(context, R.string.download_error_nonet,  Toast.LENGTH_SHORT).show();
	        }
	    } else {
	        Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
	    }

	}

    @Override
    public void onAnimationStart(Animation animation) {
        // Starting the banner slide also cancels a running hint icon slide.
        if (animation == bannerAnimation) {
            bannerAnimating = true;
            iconView.clearAnimation();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == bannerAnimation) {
            bannerAnimating = false;
        } else if (animation == iconAnimation) {
            // The hint icon is hidden each time its slide finishes; the next timer tick shows it
            // again.
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }
    
    /**
     * Created when the view is constructed, so it uses that thread's looper, and IconHandler
     * touches iconView on that thread.
     */
    Handler handler = new IconHandler(this);
    
    
    /**
     * At most one timer runs, because startTimer always calls stopTimer first.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    
    /**
     * Cancels both and resets the fields; with nothing scheduled it only resets them.
     */
    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        
        if (timer != null) {
            timer.cancel();
        }
        
        timer = null;
        timerTask = null;
    }

    private void startTimer() {
        stopTimer();
        
        timer = new Timer();
        timerTask = new IconTimerTask(this);
        // First tick after 5000 ms, then every 5000 ms until stopped.
        timer.schedule(timerTask, 5000, 5000);
    }

}
