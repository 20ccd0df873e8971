/*
 * Shows one hanging label per item from BellsDataLoader in a LinearLayout, sways them and routes
 * taps. attach calls populateItems, which builds an ImageView and a BellSlot for each item and
 * renders its label through drawLabel. start schedules BellTimerTask every 50 ms; the task posts
 * to BellRefreshHandler, which runs rotateAll on the handler's thread. onTouch maps a short tap to
 * a slot index, and handleTap opens a web view or starts a search. imageViews, items and
 * angleIndexes stay parallel by index.
 */
package qunar.platform.kit.bells;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import qunar.platform.app.AppUtils;
import qunar.platform.kit.R;
import qunar.platform.kit.search.SearchFrame;
import qunar.platform.service.BellsDataLoader;
import qunar.platform.service.BellItem;

public class BellView implements View.OnTouchListener{
	private LinearLayout container;
	private Context context;
	private boolean touchDown;
	private Point downPoint;
	/**
	 * Parallel lists: entry i of each, plus angleIndexes[i], describe the same bell. rotateAll and
	 * handleTap both rely on this index match.
	 */
	private ArrayList imageViews, items;
	/**
	 * Sixty samples running 0 up to 1, back to 0, down to -1 and back toward 0. One entry is used
	 * per 50 ms tick, so a full swing takes 60 ticks, about 3 seconds.
	 */
	private float[] sineTable;
	/**
	 * Each bell's current position in sineTable. The random start spreads the bells out of phase.
	 */
	private int[] angleIndexes;
	private int itemWidth;
	private final int frameCount= 30;
	private SearchFrame searchFrame;

	public BellView() {
		imageViews = new ArrayList(5);
		items = new ArrayList(5);
		sineTable = new float[] { 0.000F, 0.104F, 0.208F, 0.309F, 0.407F,
				0.500F, 0.588F, 0.669F, 0.743F, 0.809F, 0.866F, 0.914F, 0.951F,
				0.978F, 0.995F, 1.000F, 0.995F, 0.978F, 0.951F, 0.914F, 0.866F,
				0.809F, 0.743F, 0.669F, 0.588F, 0.500F, 0.407F, 0.309F, 0.208F,
				0.104F, 0.000F, -0.104F, -0.208F, -0.309F, -0.407F, -0.500F,
				-0.588F, -0.669F, -0.743F, -0.809F, -0.866F, -0.914F, -0.951F,
				-0.978F, -0.995F, -1.000F, -0.995F, -0.978F, -0.951F, -0.914F,
				-0.866F, -0.809F, -0.743F, -0.669F, -0.588F, -0.500F, -0.407F,
				-0.309F, -0.208F, -0.104F, };
	}

	/**
	 * holder must be a LinearLayout, or the cast throws ClassCastException. The context is stored
	 * before populateItems runs because that method creates views with it.
	 */
	public void attach(Context context, View holder) {
		this.container = (LinearLayout) holder;
		this.context = context;
		populateItems();
	}

	public void populateItems() {
		downPoint = new Point();
		container.setClickable(true);
		container.setOnTouchListener(this);
		ArrayList defaultList = BellsDataLoader.getInstance().loadBells();
		this.angleIndexes = new int[defaultList.size()];
		// The screen width minus the 18dp margins on each side, split evenly. For example, a width
		// of 720, a 36dp margin of 72px and 5 items give (720-72)/5 = 129.6, which truncates to
		// 129.
		this.itemWidth = (int) ((AppUtils.getScreenWidth() - AppUtils.dpToPx(36)) / defaultList
				.size());
		if (defaultList != null) {
			int size = defaultList.size();
			for (int i = 0; i < size; i++) {
				BellItem itemInfo = (BellItem) defaultList.get(i);
				// The start phase is picked from 0 to 19, so no bell begins in the second
				// two-thirds of the table.
				angleIndexes[i] = (new Random()).nextInt(20);
				ImageView imageView = new ImageView(context);
				ViewGroup.LayoutParams imgLp = new ViewGroup.LayoutParams(itemWidth+1,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(imgLp);
				this.imageViews.add(imageView);
				container.addView(imageView);
				// A random tilt in [-90, 90) and a coin-flip vertical flag are stored in the slot.
				float tiltAngle = (float) (Math.random() * 180.0 - 90.0);
				boolean vertical = Math.random() > 0.5;
				BellSlot slot = new BellSlot(this, tiltAngle, vertical, itemInfo.url, itemInfo.newWindow, i);
				slot.item = itemInfo;
				this.items.add(slot);
				// drawLabel fills slot.centerX, labelTop and labelBottom, which handleTap needs
				// later.
				drawLabel(imageView, itemInfo.name, slot, defaultList.size());
			}
		}
	}

	public void setSearchFrame(SearchFrame frame) {
		searchFrame = frame;
	}

	Timer timer = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this BellView, so
	 * rotateAll runs on that thread rather than on the Timer thread.
	 */
	Handler handler = new BellRefreshHandler(this);
	TimerTask timerTask = null;

	/**
	 * stop runs first so a repeated start never leaves two timers ticking. A new Timer and task
	 * are built each time because a cancelled java.util.Timer or TimerTask cannot be scheduled
	 * again.
	 */
	public void start() {
		stop();
		if(timer == null){
			timer = new Timer();
		}
		if(timerTask == null){
			timerTask = new BellTimerTask(this);
		}
		// The first tick comes after 50 ms, then one every 50 ms, on the Timer's own thread.
		timer.schedule(timerTask, 50, 50);
	}

	/**
	 * Works when nothing is running. Nulling both fields makes the next start create fresh
	 * instances.
	 */
	public void stop() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		timerTask = null;		
		timer = null;
	}

	/**
	 * Renders the label as one character per row, hanging at a random depth. labelHeight is
	 * paddingTop plus one rowHeight per character. topDelta falls between topSpace/5 and
	 * topSpace/5 + topSpace/2. For example, with a screen height of 1280 and labelHeight 200,
	 * topSpace is 440, so topDelta falls in [88, 308).
	 */
	public void drawLabel(ImageView imageView, String label, BellSlot slot,
			int total) {
		int i = slot.index;
		Paint paint = new Paint();
		paint.setTextSize(25 * AppUtils.getScreenWidthScale());
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int rowHeight = (int) Math.ceil(fm.descent - fm.ascent);
		int paddingTop = (int) (46 * AppUtils.getScreenWidthScale());
		int labelHeight = paddingTop + label.length() * rowHeight;
		int topSpace = AppUtils.getScreenHeight() / 2 - labelHeight;
		int topDelta = (int) (topSpace / 5 + Math.random() * topSpace / 2);
		float segWidth = (AppUtils.getScreenWidth() - AppUtils.dpToPx(36)) / total;
		// The horizontal centre is the 18dp left margin, plus i whole segments, plus half a
		// segment.
		slot.centerX = i * segWidth + AppUtils.dpToPx(18) + segWidth / 2;
		Resources r = context.getResources();
		Bitmap curr_bg = BitmapFactory.decodeResource(r, R.drawable.curr_bg);
		NinePatch labelPatch = null;
		// The background is drawn only when the bitmap carries nine-patch chunk data. If it has
		// none, the label bounds are still recorded below.
		if (curr_bg.getNinePatchChunk() != null){
			byte[] chunk = curr_bg.getNinePatchChunk();
			String patchName = "XML 9-patch";
			labelPatch = new NinePatch(curr_bg, chunk, patchName);
		}
		Bitmap leftruler = BitmapFactory.decodeResource(r, R.drawable.leftruler);
		int padH = curr_bg.getWidth();
		// The bitmap is a fixed 300dp tall. Anything drawn past that height is clipped.
		Bitmap labelBitmap = Bitmap.createBitmap((int) segWidth-1,
				(int) AppUtils.dpToPx(300), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(labelBitmap);
		// The ruler image is stretched from y 0 down to topDelta and centred, so it reaches from
		// the top edge to the label's top.
		if (leftruler != null) {
			int bitmapwidth = leftruler.getWidth();
			int bitmapheight = leftruler.getHeight();
			Rect src = new Rect(0, 0, bitmapwidth, bitmapheight);
			int left = ((int) segWidth)/2 - leftruler.getWidth()/2;
			int right = ((int) segWidth)/2 + leftruler.getWidth()/2;
			int top = 0;
			int bottom = topDelta;
			Rect dst = new Rect(left, top, right, bottom);
			canvas.drawBitmap(leftruler, src, dst, paint);
		}
		if (labelPatch != null) {
			// The label background is as wide as the background bitmap's own width and is centred
			// in the segment.
			int left = (int) segWidth/2 - padH/2;
			int right = (int) segWidth/2 + padH/2;
			int top = topDelta;
			int bottom = topDelta + labelHeight;
			labelPatch.draw(canvas, new Rect(left, top, right, bottom));
		}
		// These bounds are in bitmap coordinates. handleTap compares the touch y against them
		// directly.
		slot.labelTop = topDelta;
		slot.labelBottom = topDelta + labelHeight;

		float textWidth = paint.measureText("中", 0, 1); // width of one CJK glyph, used to center each character
		char[] c = label.toCharArray();
		for (int idc = 0, cl = c.length; idc < cl; ++idc) {
			// Each y is a text baseline. With topDelta 100, paddingTop 46 and rowHeight 30, the
			// characters sit at 146, 176, 206 and so on.
			canvas.drawText(String.valueOf(c[idc]), (int) segWidth/2 - (int) textWidth/2, topDelta + paddingTop + idc * rowHeight, paint);
		}
		imageView.setImageBitmap(labelBitmap);
	}

	/**
	 * Called only from BellRefreshHandler. It pairs each view with the slot at the same index.
	 */
	final void rotateAll() {
		for (int i = 0; i < imageViews.size(); ++i) {
			rotateView((ImageView) imageViews.get(i), (BellSlot) items.get(i));
		}
	}

	public void rotateView(ImageView view, BellSlot slot) {
		// The view's position in imageViews selects its phase counter in angleIndexes.
		int i = imageViews.indexOf(view);
		Matrix matrix = view.getImageMatrix();
		++angleIndexes[i];
		// After the last sample the phase wraps to 0, giving a continuous cycle.
		if (angleIndexes[i] >= sineTable.length) {
			angleIndexes[i] = 0;
		}
		// Turns the sample into an angle of at most ±3 degrees, pivoting at the top centre. Index
		// 15 (1.0) gives 3°, and index 5 (0.5) gives 1.5°.
		matrix.setRotate(sineTable[angleIndexes[i]] * 3, itemWidth / 2, 0);
		view.invalidate();
	}

	/**
	 * Indexes past the end of the list are ignored. The y value must fall inside the slot's label
	 * bounds. Internal slots open their url in a web view; the others start a search with the
	 * item's name and scenicType, so setSearchFrame must have been called first.
	 */
	private void handleTap(int slotIndex, float y) {
		if (slotIndex < items.size()) {
			BellSlot slot = (BellSlot) items.get(slotIndex);
			if (y >= slot.labelTop && y <= slot.labelBottom) {
				String url = slot.url;
				if (slot.isInternal) {
					AppUtils.openWebView(context, url, false, false);
				} else {
					searchFrame.startSearch(slot.item.name, slot.item.scenicType, true);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only events on the container itself are handled.
		if (view.getId() == container.getId()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDown = true;
				downPoint.set((int) event.getX(), (int) event.getY());
				break;
			case MotionEvent.ACTION_UP:
				if (touchDown) {
					touchDown = false;
					// The touch counts as a tap only if it moved strictly less than 5px on both
					// axes between down and up.
					boolean fromTap = event.getX() - downPoint.x < 5 && event.getX() - downPoint.x > -5
							&& event.getY() - downPoint.y < 5 && event.getY() - downPoint.y > -5;

					int firstThreshold = (int) AppUtils.dpToPx(18); // 第一个阈值
					int secondThreshold = (int) (AppUtils.getScreenWidth() - AppUtils.dpToPx(18)); // 第二个阈值
					float segWidth = (AppUtils.getScreenWidth() - AppUtils.dpToPx(36)) / imageViews.size(); // width of each icon
					if (fromTap) {
						// Taps in the 18dp side margins are dropped. Otherwise the index is (x -
						// margin) / segWidth. With a segWidth of 129.6 and a 36px margin, x = 300
						// gives 264 / 129.6 = 2.03, which is slot 2.
						if (event.getX() > firstThreshold && event.getX() < secondThreshold) {
							handleTap((int) ((event.getX() - AppUtils.dpToPx(18)) / segWidth), event.getY());
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				// Any other action, such as cancel, clears touchDown so a later up event is not
				// treated as a tap.
				touchDown = false;
			}
		}
		// Returning false leaves the event to the clickable container's own handling.
		return false;
	}

	/**
	 * Detaches the touch listener and empties both lists, so any later rotateAll loops over
	 * nothing. The timer is left as it is and is stopped only through stop.
	 */
	public void release() {
		if (container != null) {
			container.setOnTouchListener(null);
		}
		if (imageViews != null) {
			imageViews.clear();
		}
		if (items != null) {
			items.clear();
		}
	}

}
