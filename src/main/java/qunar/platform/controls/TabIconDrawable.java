/*
 * Drawable that paints one tab state: an icon bitmap, an optional centred label and a red count
 * badge, laid out from the owning TabButton's current size. TabButton builds a checked and an
 * unchecked instance and puts them in a state list. draw reads the owner's width, height and
 * hintNum on every pass, so a badge change only needs an invalidate. The Paint and density are
 * static and shared by all instances, so the text size is fixed by whichever instance first
 * creates the paint.
 */
package qunar.platform.controls;

import qunar.platform.kit.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

import qunar.platform.app.AppUtils;

public class TabIconDrawable extends Drawable {
	
	/**
	 * Overwritten by every constructor call from the application's display metrics.
	 */
	private static float density;

    private Bitmap icon;
    private boolean checked;
    private int iconWidth;
    private int iconHeight;
    private int labelWidth;
    private int labelHeight;
    private String label;

    private TabButton owner;
    
    /**
     * Starts at 18 and is adjusted by screen area in the constructor, but only takes effect if
     * this instance is the one that creates the shared paint.
     */
    private int textSize = 18;
	
    private static Paint paint;
    private static Bitmap normalBitmap;
    private static Bitmap selectedBitmap;

    private boolean showIcon = true;
    private boolean highlighted = false;
    
    private Context context;

    private int iconMode = 0;
    
    /**
     * The icon is decoded eagerly, so iconResId must name a decodable raw image resource, since
     * its width and height are read right after.
     */
    public TabIconDrawable(TabButton owner, Context context, int iconResId, String label, boolean checked, int iconMode) {
    	density = context.getApplicationContext().getResources().getDisplayMetrics().density;
    	loadResources(context);
    	this.owner = owner;

    	this.checked = checked;
        InputStream is = context.getResources().openRawResource(iconResId);
        icon = BitmapFactory.decodeStream(is);
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();
        this.label = label;
        
        this.context = context;
        
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	int widthScreen = display.getWidth();
    	int heightScreen = display.getHeight();

    	// Chosen by pixel area: 320x240 or less gives 12, exactly 480x320 gives 16, 800x480 or at
    	// least 854x480 gives 26. Any other area, such as 640x360 = 230400, keeps 18.
    	if(widthScreen * heightScreen <= 320 * 240) {
            textSize = 12;		
    	} else if(widthScreen * heightScreen == 480*320) {
    		textSize = 16;
    	}  else if(widthScreen * heightScreen == 800*480) {
    		textSize = 26;
    	} else if(heightScreen * widthScreen >= 854 * 480) {
    		textSize = 26;
    	}


        initPaint();	
        
        if(this.label != null) {
        	// Measured with the shared paint; a null label leaves the width at 0.
        	labelWidth = (int)paint.measureText(this.label);
        }
        
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height from ascent to descent, rounded up so the text is never clipped.
        labelHeight = (int)Math.ceil(fm.descent - fm.ascent);

    }
    
    public void setHighlighted(boolean highlighted) {
    	this.highlighted = highlighted;
    }

    private void loadResources(Context context) {
		if(selectedBitmap == null) {
		}
		
		if(normalBitmap == null) {
		}
    }
    
    @Override
    public void draw(Canvas canvas) {
    	
    	
        // Coordinates come from integer arithmetic on the owner's size before becoming floats, so
        // halves truncate; a width of 75 centres text at 37.
        boolean hasLabel = label!=null;
        int width = owner.getWidth();
        int height = owner.getHeight();
        float x = 0f;
        float y = 0f;
        
        float textX = 0f;
        float textY = 0f;
        if(showIcon) {
        	// Highlighted: the icon is flush with the bottom edge, and the text baseline sits at
        	// (height - iconHeight + labelHeight) / 2. With height 100, iconHeight 60 and
        	// labelHeight 20, the baseline is 30 and the icon top is 40.
        	if(highlighted) {
        		textX = width / 2;
        		textY = (height - iconHeight + labelHeight) / 2;		       
        		x = (width - iconWidth) / 2; 
        		y = height - iconHeight;
        	} else {
		        if(!hasLabel) {
		        	// 图标一定要在居中的位置上
		            x = (width - iconWidth) / 2;
		            y = 0;
		        } else {
		        	// 文字需要居中， 图标需要在文字的上面
		            x = (width - iconWidth) / 2;
		            // The icon and label are centred as a block. With height 100, iconHeight 60
		            // and labelHeight 20, the icon top is 10 and the baseline is 100 - 20 + 8 =
		            // 88.
		            y = (height - (iconHeight + 0 + labelHeight)) / 2;
		            textX = width / 2;
		            textY = height - (height - iconHeight) /2 + 8;
		        }
        	}
        } else {
        	textX = width / 2;
            textY = height / 2;
        }

        // Checked draws white text and the icon, plus an orange fill when highlighted. Unchecked
        // and highlighted fills grey, draws light-grey text and shows no icon.
        if(checked) {
        	paint.setColor(Color.WHITE);
        	if(highlighted) {
        		canvas.drawColor(Color.rgb(0xff, 0x67, 0x33));
        	}
            if(showIcon) {
            	canvas.drawBitmap(icon, x, y, paint); 
            }
        } else {
        	if(highlighted) {
	        	canvas.drawColor(Color.rgb(0x66, 0x66, 0x66));
	        	paint.setColor(Color.LTGRAY);
        	} else {
	        	paint.setColor(Color.WHITE);
        	}

            if(showIcon && !highlighted) {
            	canvas.drawBitmap(icon, x, y, paint);
            }
        }
        
        if(label != null) {
            if(density >= 0.99) {
            	// Text align is CENTER, so textX is the horizontal centre of the label rather than
            	// its left edge.
            	canvas.drawText(label, textX, textY, paint);
            } else {
            	canvas.drawText(label, textX, textY, paint);
            }
        }
        
        // The badge anchors at the icon's right edge and half the height. Its background bitmap is
        // offset 12dp left and 18dp up, and the count is drawn centred in red at the anchor.
        if(this.owner.hintNum > 0){
        	x = x + iconWidth;
        	y = height/2;
        	paint.setColor(Color.RED);
        	String hint = String.format("%d", this.owner.hintNum);
            canvas.drawBitmap(((BitmapDrawable)this.context.getResources().getDrawable(R.drawable.bottom_hint_bg)).getBitmap(),
            		x - AppUtils.dpToPx(12), 
            		y - AppUtils.dpToPx(18), paint);
            canvas.drawText(hint, x, y, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * The paint is configured only on first creation; later instances reuse it unchanged.
     */
    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
        }
    }
}
