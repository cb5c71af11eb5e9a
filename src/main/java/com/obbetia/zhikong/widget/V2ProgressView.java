/*
 * A horizontal slider view that stretches a bar bitmap across a track, draws a thumb bitmap over
 * it, and reports both a progress value and the bar pixel colour under the thumb. The constructor
 * reads size attributes and decodes both bitmaps. onSizeChanged then lays out the track, the thumb
 * and a touch hit box from the padding and view width, and onDraw paints from those fields. Touch
 * events move the thumb, recompute progress and notify the progress listener at each step. The
 * colour listener is called only on release, after a drag that began inside the hit box.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obbetia.zhikong.R;

public class V2ProgressView extends View {
    // Bar & thumb
    private int barHeight;

    /**
     * Half the thumb's side: the thumb is drawn as a square twice this size, and the track is
     * inset by it at each end so the thumb centre can reach both ends.
     */
    private int thumbRadius;

    /**
     * Pixel size of the decoded bar bitmap, used by getPickedColor to map view coordinates onto
     * bitmap pixels.
     */
    private int barBitmapWidth, barBitmapHeight;

    /**
     * Default in dp, multiplied by display density in readAttributes when the attribute is absent;
     * the thumb radius default below works the same way.
     */
    private final float defaultBarHeight = 10;

    private final float defaultThumbRadius = 12;

    // Layout
    private float thumbLeft;

    private float thumbRight;

    private float thumbTop;

    private float thumbBottom;

    private float thumbCenterX;

	private float thumbCenterY;

    private float trackLeft;

    private float trackRight;

    private float trackTop;

    private float trackBottom;

    /**
     * Distance from trackLeft to trackRight; the thumb's offset from the left padding is progress
     * times this over 100.
     */
    private float trackLength;

    private Bitmap barBitmap, thumbBitmap;

	private int barResId;

    // Progress
    private int maxProgress;

    /**
     * Kept between 0 and maxProgress by setProgress; touch handling derives it from the clamped
     * thumb centre.
     */
    private int progress;

    // Editing
    private boolean dragging = false;

    /**
     * Touch rectangle for ACTION_DOWN, fixed in onSizeChanged: it spans from the left padding to
     * the thumb's right edge at the far end of the track, and covers the thumb's height band.
     */
    private int hitLeft;

    private int hitRight;

    private int hitTop;

    private int hitBottom;

	private OnProgressChangeListener progressListener;

	private OnColorChangedListener colorListener;

	private Context context;

	private final Paint barPaint, thumbPaint;

	public V2ProgressView(Context context) {
        this(context, null, 0);
    }

    public V2ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public V2ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

		barPaint = new Paint();
		thumbPaint = new Paint();

        // Bitmaps, attributes and the 0..100 range are set by every constructor. Without
        // attributes the styleable defaults are used.
		this.context = context;

        readAttributes(context, attrs);

		initResources(context);

        progress = 0;
        maxProgress = 100;
    }

    /**
     * Reads the V2ProgressView styleable by index: 0 is bar height, 1 is thumb radius and 2 is the
     * bar drawable, with density-scaled defaults when absent. At density 2 the defaults give a 20
     * px bar and a 24 px radius. The TypedArray is recycled in finally even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray args = context.obtainStyledAttributes(attrs, R.styleable.V2ProgressView, 0, 0);

        if (args != null) {
            try {
                float density = getResources().getDisplayMetrics().density;
                barHeight = args.getDimensionPixelOffset(
						0, (int) (defaultBarHeight * density));
                thumbRadius = args.getDimensionPixelOffset(
						1, (int) (defaultThumbRadius * density));
				barResId = args.getResourceId(2, 
						R.mipmap.v2_gray_bar);
            } finally {
                args.recycle();
            }
        }
    }

	private void initResources(Context context) {
		// set the bg of seek bar
		barPaint.setAntiAlias(true);
		barPaint.setFilterBitmap(true);
		barPaint.setDither(true);
		// First pass asks only for bounds: with inJustDecodeBounds set, decodeResource fills
		// outWidth and outHeight without allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		barBitmap = BitmapFactory.decodeResource(context.getResources(), 
				barResId, options);
		// A null result decodes the resource again with default options, at full size.
		if (barBitmap == null) {
			barBitmap = BitmapFactory.decodeResource(context.getResources(), barResId);
		} else {
			int _x = options.outWidth;
			int _y = options.outHeight;

			float hh = (_x > _y) ? _x : _y;
			// Sample size is the larger side divided by 100, at least 1; a 450 by 60 image gives
			// 4, so it decodes at about 112 by 15.
			int measure = (int) (hh / 100);
			if (measure <= 0) {
				measure = 1;
			}
			options.inSampleSize = measure;
			options.inJustDecodeBounds = false;
			barBitmap = BitmapFactory.decodeResource(context.getResources(), 
					barResId, options);
		}

		barBitmapWidth = barBitmap.getWidth();
		barBitmapHeight = barBitmap.getHeight();

		// set the thumb of seek bar
		thumbPaint.setAntiAlias(true);
		thumbPaint.setFilterBitmap(true);
		thumbPaint.setDither(true);
		// The thumb bitmap is decoded with the same bounds-then-sample steps as the bar.
		BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
		thumbOptions.inJustDecodeBounds = true;
		thumbOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		thumbBitmap = BitmapFactory.decodeResource(context.getResources(), 
				R.mipmap.v2_icon_slide, thumbOptions);
		if (thumbBitmap == null) {
			thumbBitmap = BitmapFactory.decodeResource(context.getResources(), 
				R.mipmap.v2_icon_slide);
		} else {
			int _x = thumbOptions.outWidth;
			int _y = thumbOptions.outHeight;

			float hh = (_x > _y) ? _x : _y;
			int measure = (int) (hh / 100);
			if (measure <= 0) {
				measure = 1;
			}
			thumbOptions.inSampleSize = measure;
			thumbOptions.inJustDecodeBounds = false;
			thumbBitmap = BitmapFactory.decodeResource(context.getResources(), 
					R.mipmap.v2_icon_slide, thumbOptions);
		}
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired sizes come from the bar and thumb; resolveSizeAndState then reconciles them with
        // the parent's spec.
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    /**
     * Unless the parent fixes the height, the view wants the taller of the bar height and the
     * thumb diameter, plus vertical padding, capped by an AT_MOST limit. Radius 24, bar 20 and
     * padding 4 on each side give 56.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode != MeasureSpec.EXACTLY) {
            if (barHeight < thumbRadius * 2) {
                size = thumbRadius * 2 + getPaddingBottom()
                        + getPaddingTop();
            } else {
                size = barHeight + getPaddingBottom() + getPaddingTop();
            }

            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(size, MeasureSpec.getSize(measureSpec));
            }
        }
        return size;
    }

    /**
     * Unless the width is fixed, the view wants the thumb diameter plus the track span plus
     * horizontal padding. The track fields are set only in onSizeChanged, so before the first
     * layout they are 0 and the wanted width is just the diameter plus padding.
     */
    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode != MeasureSpec.EXACTLY) {
            size = (int) (thumbRadius * 2 + trackRight - trackLeft
                    + getPaddingRight() + getPaddingLeft());

            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(size, MeasureSpec.getSize(measureSpec));
            }
        }

        return size;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputes all geometry from the padding and the new width; onDraw and onTouchEvent read
        // these fields, so they depend on this having run.
        thumbLeft = getPaddingLeft();
        thumbRight = thumbLeft + thumbRadius * 2;
        thumbTop = getPaddingTop();
        thumbBottom = thumbTop + thumbRadius * 2;

        // The track is inset by the radius, so thumbLeft ranges from the left padding to
        // trackRight minus the radius. Width 300, padding 10 and radius 24 give a track from 34 to
        // 266, with length 232.
        trackLeft = getPaddingLeft() + thumbRadius;
        trackRight = w - getPaddingRight() - thumbRadius;
        // The bar is centred on the thumb's vertical centre, measured from the top padding. Radius
        // 24 and bar 20 give a top of 14, a bottom of 34 and a centre of 24 past the padding.
        trackTop = getPaddingTop() + thumbRadius - barHeight / 2;
        trackBottom = trackTop + barHeight;
        trackLength = trackRight - trackLeft;

        hitLeft = (int) thumbLeft;
        hitRight = (int) (trackRight + thumbRadius);
        hitTop = (int) thumbTop;
        hitBottom = (int) thumbBottom;

        // Shifts the thumb for the current progress on a 0 to 100 scale: progress 50 with length
        // 232 moves it 116 px right of the padding.
        thumbLeft += ((float) progress * trackLength) / 100;
        thumbRight = thumbLeft + thumbRadius * 2;
        thumbCenterX = thumbLeft + thumbRadius;
		thumbCenterY = trackTop + barHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
		// Each bitmap is scaled whole into its rectangle, because the source rect is null; float
		// bounds are truncated to int.
		canvas.save();
		Rect barRect = new Rect((int)trackLeft, (int)trackTop, (int)trackRight, (int)trackBottom);
		canvas.drawBitmap(barBitmap, null, barRect, barPaint);
		canvas.restore();

		canvas.save();
		Rect thumbRect = new Rect((int)thumbLeft, (int)thumbTop, (int)thumbRight, (int)thumbBottom);
		canvas.drawBitmap(thumbBitmap, null, thumbRect, thumbPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event returns true, so the view keeps receiving the gesture even when the down
        // missed the hit box, and each event ends with invalidate.
        int actionCode = event.getAction();
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                // check if we can hit thumb button
                if (eventX >= hitLeft && eventX <= hitRight
                        && eventY <= hitBottom && eventY >= hitTop) {
                    // keep the thumb within the track
					thumbLeft = Math.max(eventX - thumbRadius,
							trackLeft - thumbRadius);
					// With the max above, thumbLeft stays between the left padding and trackRight
					// minus the radius, so the centre never leaves the track.
					thumbLeft = Math.min(thumbLeft, trackRight - thumbRadius);
                    thumbRight = thumbLeft + thumbRadius * 2;
                    thumbCenterX = thumbLeft + thumbRadius;
                    dragging = true;
                    // A centre at 150 on a track from 34 to 266 with max 100 gives round(116 / 232
                    // * 100) = 50.
                    progress = Math.round((thumbCenterX - trackLeft) / (trackRight - trackLeft) * maxProgress);
					if (progressListener != null) {
						progressListener.onStartTrackingTouch(V2ProgressView.this);
						progressListener.onProgressChanged(V2ProgressView.this, progress, true);
					}
				}
                break;
            case MotionEvent.ACTION_MOVE:
                // keep the thumb within the track
                if (eventX < trackLeft) {
					// Moves are handled whether or not the down hit the thumb; a finger beyond
					// either end pins the centre to that end of the track.
					thumbLeft = (int)trackLeft - thumbRadius;
				} else if (eventX > trackRight) {
					thumbLeft = (int)trackRight - thumbRadius;
				} else {
					if (eventX - thumbRadius < 0) {
	                    thumbLeft = (int) trackLeft - thumbRadius;
	                } else {
	                    thumbLeft = eventX - thumbRadius;
	                }
				}
                thumbRight = thumbLeft + thumbRadius * 2;
                thumbCenterX = thumbLeft + thumbRadius;
                // Same mapping as ACTION_DOWN, so progress follows the clamped centre, not the raw
                // finger position.
                progress = Math.round((thumbCenterX - trackLeft) / (trackRight - trackLeft) * maxProgress);
				if (progressListener != null) {
					progressListener.onProgressChanged(V2ProgressView.this, progress, true);
				}
                break;
            case MotionEvent.ACTION_UP:
				// Stop and the final progress go to the progress listener; the colour is reported
				// only when ACTION_DOWN hit the thumb area.
				if (progressListener != null) {
					progressListener.onStopTrackingTouch(V2ProgressView.this);
					progressListener.onProgressChanged(
							V2ProgressView.this, progress, true);
				}
				if (colorListener != null) {
					if (dragging) {
						colorListener.onColorChanged(getPickedColor(), progress);
					}
				}
                // Cleared so a later gesture that starts outside the hit box does not report a
                // colour on release.
                dragging = false;
                break;
            default:
                break;
        }
        invalidate();

        return true;
    }
    
    /**
     * gets the position value. 0 to 100.
     * 
     * @return the position value
     */
    public int getProgress() {
        return progress;
    }
    
    /**
     * Sets the progress position of this thumb button. The progress
     * should fall into the scope: 0 to 100. Out of the scope, the out-range limit
     * will be used. 
     * 
     * @param progress position value from 0 to 100
     */
    public void setProgress(int progress) {
		// Clamps to 0..maxProgress, and an unchanged value skips repositioning and redraw. The
		// thumb is placed with the same formula as onSizeChanged, and no listener is notified.
		if (progress < 0) {
			progress = 0;
		}

		if (progress > maxProgress) {
			progress = maxProgress;
		}

		if (progress != this.progress) {
			this.progress = progress;

			thumbLeft = getPaddingLeft() + ((float) this.progress * trackLength) / 100;
			thumbRight = thumbLeft + thumbRadius * 2;
			thumbCenterX = thumbLeft + thumbRadius;
			invalidate();
		}
    }

	/**
	 * Maps the thumb centre's offset along the track onto the bar bitmap's columns, and reads that
	 * pixel; returns 0 when there is no bar bitmap. Centre 150, padding 10, radius 24, track
	 * length 232 and a 100 px wide bitmap give column 116 * 100 / 232 = 50, clamped to the last
	 * column at the right end. The row works out to about half the bitmap height: bar 20 and
	 * bitmap height 10 give row 5.
	 */
	public int getPickedColor() {
		int color = 0;
		if (barBitmap != null) {
			float realRadius = (thumbCenterX - getPaddingLeft() - thumbRadius)
					* barBitmapWidth / (trackRight - trackLeft);

			float realHeightRadius = (thumbCenterY - getPaddingTop() - thumbRadius + barHeight/2)
					* barBitmapHeight / (barHeight);
			int _x = (int) realRadius;
			if (_x >= barBitmapWidth) {
				_x = barBitmapWidth - 1;
			}

			int _y = (int) realHeightRadius;
			color = barBitmap.getPixel(_x, _y);
		}

		return color;
	}

	/**
	 * Called from onTouchEvent: start on a down inside the hit box, progress on that down, on each
	 * move and on up, and stop on up; fromUser is always true.
	 */
	public interface OnProgressChangeListener {
		void onStartTrackingTouch(V2ProgressView seekBar);

		void onProgressChanged(V2ProgressView seekBar, int progress, 
				boolean fromUser);

		void onStopTrackingTouch(V2ProgressView seekBar);
	}

	/**
	 * Receives the pixel value from getPickedColor and the progress at release.
	 */
	public interface OnColorChangedListener {
		void onColorChanged(int color, int progress);
	}

	/**
	 * Holds one listener; a later call replaces it and null stops notifications.
	 */
	public void setOnProgressChangeListener(OnProgressChangeListener l) {
		this.progressListener = l;
	}

	public void setOnColorChangedListenner(OnColorChangedListener l) {
		this.colorListener = l;
	}
}
