/*
 * Draws a two-state switch over a CheckBox from five bitmaps and keeps its own checked flag
 * instead of the parent's state. The thumb centre moves between minThumbPosition and
 * maxThumbPosition, each half a thumb width in from the ends of the mask. A touch either drags the
 * thumb or, if short and still, counts as a click. Both paths end in beginSlide, which moves the
 * thumb toward one end at a fixed speed through AnimationTask; reaching an end schedules
 * setChecked, which notifies up to two listeners. onDraw clips the sliding background to the mask
 * shape inside a layer, then draws the frame and thumb, and onMeasure fixes the size from the mask
 * plus vertical padding.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import com.obbetia.zhikong.R;

/**
 * 自定义的开关类，覆盖于CheckBox上
 */
public class SwitchButton extends CheckBox {

	/**
	 * Used as the layer alpha in onDraw; setEnabled(false) drops it to (int)(0.5 * 255) = 127.
	 */
	private final static int maxAlpha = 255;

	// view properties
	private int alpha = maxAlpha;

	// switch
	private boolean checked = false;

	// resources
	private float thumbWidth;
	private Bitmap pressedThumb;
	private Bitmap normalThumb;
	private Bitmap frameBitmap;
	private Bitmap maskBitmap;
	private float maskWidth;
	private float maskHeight;
	private Paint paint;
	private Bitmap switchBackground;
	/**
	 * part of the after-layer should be visible
	 */
	private RectF layerBounds;
	private Bitmap thumbBitmap;
	private PorterDuffXfermode xfermode;

	private float downX;
	private float downY;
	/**
	 * The thumb centre when the finger went down, always one of the two ends.
	 */
	private float touchStartPosition;
	/**
	 * The x of the thumb's left edge, equal to thumbPosition - thumbWidth / 2; both the thumb and
	 * the sliding background are drawn there.
	 */
	private float thumbOffset;
	private float thumbPosition;
	private float maxThumbPosition;
	private float minThumbPosition;

	/**
	 * animation
	 */
	private float animationPosition;
	private float animationVelocity;

	/**
	 * Empty space above and below the drawing, added twice to the measured height.
	 */
	private float verticalPaddingPx;

	/**
	 * 350 dp/s; at density 2 that is 700 px/s, i.e. 11.2 px per 16 ms step.
	 */
	private final static float maxSpeedDp = 350;
	private final static float touchDistanceDp = 15;
	private float maxSpeedPx;
	/**
	 * Which end a drag is heading for, recomputed on each move and used when the finger lifts.
	 */
	private boolean dragTarget;
	private boolean animating;

	/**
	 * The longest press, in ms, that still counts as a tap.
	 */
	private int clickTimeout;
	private ClickTask clickTask;
	private int touchSlop;
	private ViewParent parentView;
	private OnCheckedChangeListener checkedListener;
	private OnCheckedChangeListener widgetCheckedListener;
	/**
	 * Blocks nested notification when a listener itself calls setChecked.
	 */
	private boolean notifyingListeners;

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public SwitchButton(Context context) {
		this(context, null);
	}

	private void initResources(Context context) {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		Resources resources = context.getResources();
		clickTimeout = ViewConfiguration.getPressedStateDuration()
				+ ViewConfiguration.getTapTimeout();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		switchBackground = BitmapFactory.decodeResource(resources,
				R.drawable.bg_switch);
		pressedThumb = BitmapFactory.decodeResource(resources,
				R.drawable.bg_swt_press);
		normalThumb = BitmapFactory.decodeResource(resources,
				R.drawable.bg_swt_normal);
		frameBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.bg_swt_frame);
		maskBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.bg_swt_mask);
		thumbBitmap = normalThumb;
		// bg: bg_switch
		thumbWidth = pressedThumb.getWidth();
		// frame: bg_swt_frame
		// thumb_pressed: bg_swt_press
		// thumb: bg_swt_normal
		// mask: bg_swt_mask
		maskWidth = maskBitmap.getWidth();
		maskHeight = maskBitmap.getHeight();
		// E.g. thumb width 40 and mask width 100 give min 20 and max 80, so thumbOffset runs from
		// 0 to 60.
		minThumbPosition = thumbWidth / 2;
		maxThumbPosition = maskWidth - thumbWidth / 2;
		thumbPosition = checked ? maxThumbPosition : minThumbPosition;
		thumbOffset = calculateOffset(thumbPosition);
		float density = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel, e.g. 15 dp at density 2.75 is 41.25 + 0.5, truncated to 41.
		maxSpeedPx = (int) (maxSpeedDp * density + 0.5f);
		verticalPaddingPx = (int) (touchDistanceDp * density + 0.5f);
		layerBounds = new RectF(0, verticalPaddingPx, maskBitmap.getWidth(),
				maskBitmap.getHeight() + verticalPaddingPx);
		// SRC_IN keeps the background only where the mask already has opaque pixels.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	@Override
	public void setEnabled(boolean enabled) {
		alpha = enabled ? maxAlpha : (int) (0.5f * maxAlpha);
		super.setEnabled(enabled);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	/**
	 * Posts the change to run 10 ms later on the view's handler instead of applying it inside the
	 * current animation step.
	 */
	private void setCheckedDelayed(final boolean checked) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setChecked(checked);
			}
		}, 10);
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the current value again does nothing: no redraw and no listener call.
		if (this.checked != checked) {
			this.checked = checked;
			thumbPosition = this.checked ? maxThumbPosition
					: minThumbPosition;
			thumbOffset = calculateOffset(thumbPosition);
			invalidate();
			// If a listener changes the state again, that inner change is applied and redrawn but
			// not announced.
			if (!notifyingListeners) {
				notifyingListeners = true;

				if (checkedListener != null) {
					checkedListener.onCheckedChanged(this, this.checked);
				}

				if (widgetCheckedListener != null) {
					widgetCheckedListener.onCheckedChanged(this, this.checked);
				}

				notifyingListeners = false;
			}
		}
	}

	/**
	 * Only stores the listener; setChecked calls it directly, and the CheckBox's own state is not
	 * used for this.
	 */
	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.checkedListener = listener;
	}

	/**
	 * A second, package-private listener, notified after checkedListener.
	 */
	void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
		this.widgetCheckedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int what = event.getAction();
		float currentX = event.getX();
		float currentY = event.getY();
		// Both distances are measured from the previous down point, so they are only meaningful on
		// ACTION_UP.
		float distanceX = Math.abs(currentX - downX);
		float distanceY = Math.abs(currentY - downY);
		switch (what) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking over the gesture while the thumb is being
			// dragged.
			disallowParentIntercept();
			downX = currentX;
			downY = currentY;
			thumbBitmap = pressedThumb;
			// A drag starts from the end that matches the committed state, not from a position
			// mid-slide.
			touchStartPosition = this.checked ? maxThumbPosition
					: minThumbPosition;
			break;
		case MotionEvent.ACTION_MOVE:
			float duration = event.getEventTime() - event.getDownTime();
			// The thumb follows the finger's horizontal travel since the down event and is clamped
			// to [min, max].
			thumbPosition = touchStartPosition + event.getX() - downX;
			if (thumbPosition <= minThumbPosition) {
				thumbPosition = minThumbPosition;
			}
			if (thumbPosition >= maxThumbPosition) {
				thumbPosition = maxThumbPosition;
			}
			// The threshold is the midpoint of the ends: with min 20 and max 80 it is (80 - 20) /
			// 2 + 20 = 50.
			dragTarget = (thumbPosition > ((maxThumbPosition - minThumbPosition) / 2)
					+ minThumbPosition) ? true : false;
			thumbOffset = calculateOffset(thumbPosition);
			break;
		case MotionEvent.ACTION_UP:
			thumbBitmap = normalThumb;
			duration = event.getEventTime() - event.getDownTime();
			// A tap needs travel under touchSlop on both axes and a duration under clickTimeout,
			// e.g. 3 px of travel in 100 ms with an 8 px slop.
			if (distanceY < touchSlop && distanceX < touchSlop
					&& duration < clickTimeout) {
				if (clickTask == null) {
					clickTask = new ClickTask();
				}
				// post returns false when the view cannot queue the task, and then the click runs
				// immediately.
				if (!post(clickTask)) {
					performClick();
				}
			} else {
				beginSlide(dragTarget);
			}
			break;
		default:
			break;
		}
		invalidate();
		// Returning isEnabled() means a disabled switch does not claim the gesture and so receives
		// no later events of it.
		return isEnabled();
	}

	@Override
	public boolean performClick() {
		// Starts a slide toward the opposite state instead of flipping at once; the state changes
		// only when the slide reaches an end. super.performClick is not called, so an
		// OnClickListener is not invoked on this path.
		beginSlide(!checked);
		return true;
	}

	private void disallowParentIntercept() {
		parentView = getParent();
		if (parentView != null) {
			parentView.requestDisallowInterceptTouchEvent(true);
		}
	}

	private float calculateOffset(float thumbPos_tmp) {
		// Converts a thumb centre into its left edge, e.g. centre 50 with width 40 gives 30.
		return thumbPos_tmp - thumbWidth / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Everything up to restore is composited with alpha, which is how the disabled dimming
		// applies.
		canvas.saveLayerAlpha(layerBounds, alpha, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		// The mask goes down first so the SRC_IN background drawn next shows only inside the mask,
		// shifted by thumbOffset so it slides with the thumb.
		canvas.drawBitmap(maskBitmap, 0, verticalPaddingPx, paint);
		paint.setXfermode(xfermode);
		canvas.drawBitmap(switchBackground, thumbOffset, verticalPaddingPx,
				paint);
		// The xfermode is reset so the frame and thumb are drawn normally over the result.
		paint.setXfermode(null);
		canvas.drawBitmap(frameBitmap, 0, verticalPaddingPx, paint);
		canvas.drawBitmap(thumbBitmap, thumbOffset, verticalPaddingPx, paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs, e.g. a 100x40 mask with 41 px padding always measures
		// 100x122.
		setMeasuredDimension((int) maskWidth, (int) (maskHeight + 2 * verticalPaddingPx));
	}

	/**
	 * Already at the target end, the first step passes it, stops, and calls setChecked with the
	 * current value, which does nothing.
	 */
	private void beginSlide(boolean targetState) {
		animating = true;
		animationVelocity = targetState ? maxSpeedPx : -maxSpeedPx;
		animationPosition = thumbPosition;
		// The first step runs synchronously; AnimationTask then reposts itself while animating
		// stays true.
		new AnimationTask().run();
	}

	private void stopSlide() {
		animating = false;
	}

	private void stepSlide() {
		// Assumes each step covers 16 ms, e.g. 700 px/s moves 11.2 px per step.
		animationPosition += animationVelocity * 16 / 1000;
		// Reaching or passing an end stops the slide, clamps the thumb there, and schedules the
		// matching state.
		if (animationPosition >= maxThumbPosition) {
			stopSlide();
			animationPosition = maxThumbPosition;
			setCheckedDelayed(true);
		} else if (animationPosition <= minThumbPosition) {
			stopSlide();
			animationPosition = minThumbPosition;
			setCheckedDelayed(false);
		}
		updateThumbPosition(animationPosition);
	}


	private void updateThumbPosition(float position) {
		thumbPosition = position;
		thumbOffset = calculateOffset(thumbPosition);
		invalidate();
	}

	private final class AnimationTask implements Runnable {
		@Override
		public void run() {
			// Once stopSlide clears animating, the task stops reposting itself.
			if (animating) {
				stepSlide();
				PostUtil.post(this);
			}
		}
	}

	/**
	 * A single instance is created lazily in onTouchEvent and reused for every tap.
	 */
	private final class ClickTask implements Runnable {
		@Override
		public void run() {
			performClick();
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
}
