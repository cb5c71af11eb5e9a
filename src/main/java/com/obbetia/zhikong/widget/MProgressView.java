/*
 * Draws a horizontal slider: a track line with a low icon at its left end and a high icon at its
 * right, fixed labels "0" and "100" below them, a thumb image above the track, a slide marker on
 * it, and the current value printed below the track at the thumb's x. The constructor reads sizes
 * and colours and decodes the bitmaps, onMeasure sizes the view from them, and onSizeChanged turns
 * the view width into track ends and icon rectangles. Touches and setProgress both set valueX, the
 * thumb and slide rectangles and progress, and onDraw paints from those fields. Touches report to
 * one ProgressChangeListener; setProgress does not.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obbetia.zhikong.R;

public class MProgressView extends View {

    /**
     * Also used as a 2 * 20 = 40 px gap in labelHeight, with no density scaling there.
     */
    private final int spacing = 2;//底线线宽默认值
    private final String defaultProgressColor = "#ffffff";//设置进度条颜色
    private final String defaultTrackColor = "#cccccc";//设置轨道颜色

    /**
     * The default sizes below are in dp. The constructor multiplies each by density, so the 40 dp
     * thumb becomes 120 px at density 3.
     */
    private final int defaultThumbSize = 40; //滑块大小

    private final int defaultSlideSize = 10; //滑块大小

    private final int defaultTrackInset = 12; //最小值图标大小

    private final int defaultKnobSize = 18; //最大值图标大小

    private final int defaultTrackStartGap = 12;//底线起点与最小值图标间距

    private final int defaultEndGap = 11;//底线终点与最大值图标间距

    private final String minLabel = "0"; //等于min标签

    private final String maxLabel = "100"; //等于max标签

    // ----------------------------------------
    // Section: Member fields
    // ----------------------------------------

    private float slideLeft;
    private float slideRight;
    private float slideTop;
    private float slideBottom;
    private float lowLeft;
    private float lowRight;
    private float lowTop;
    private float lowBottom;
    private float highLeft;
    private float highRight;
    private float highTop;
    private float highBottom;
    /**
     * The x of the thumb centre, the slide centre and the value text. Every path that moves the
     * thumb sets this and derives the rectangles from it.
     */
    private float valueX;
    private ProgressChangeListener progressChangeListener;

    /**
     * Track ends in px. trackCentreY is both the line's y and the vertical centre of the slide and
     * of both end icons.
     */
    private float trackStartX;
    private float trackCentreY;
    private float trackEndX;
    private float trackEndY;
    private float thumbLeft;
    private float thumbRight;
    private float thumbTop;
    private float thumbBottom;

    private final Paint trackPaint = new Paint(); //底线画笔

    private final Paint thumbPaint = new Paint(); //手指滑动滑块画笔

    private final Paint slidePaint = new Paint(); //手指滑动滑块画笔

    private final Paint lowPaint = new Paint(); //最小值图标画笔

    private final Paint highPaint = new Paint(); //最大值图标画笔

    private final Paint minLabelPaint = new Paint(); //最小值标签

    private final Paint maxLabelPaint = new Paint(); //最大值标签

    private final Paint valuePaint = new Paint(); //进度标签

    private int strokeWidth; //底线线宽 2dp

    private int thumbSize; //滑块大小 40dp

    private int slideSize; //滑块大小 10dp

    private int trackInset; //最小值图标大小 12dp

    private int knobSize; //最大值图标大小 18dp

    private int trackStartGap;//底线起点与最小值图标间距 12dp

    private int endGap;//底线终点与最大值图标间距 11dp

    private int progressColor; //progress bar color #ffffff

    private int trackColor; //track bar color #cccccc

    private int progress; //当前进度

    private int maxProgress; //当前最大 100

    private Bitmap thumbBitmap;
    /**
     * Half the decoded bitmap's own width, not half of thumbSize. Only the press test in
     * ACTION_DOWN uses it.
     */
    private int thumbHalfWidth;

    private Bitmap slideBitmap;

    private Bitmap lowBitmap;
    private int lowHalfWidth;

    private Bitmap highBitmap;
    private int highHalfWidth;

    Rect minLabelBounds = new Rect(); //最小值标签区域

    Rect maxLabelBounds = new Rect(); //最大值标签区域

    Rect valueBounds = new Rect(); //数值标签区域

    /**
     * The band below the icons that holds the labels and the value text.
     */
    private int labelHeight; //底部自适应测量标签高度

    /**
     * Half of this is kept clear at the right edge, so the "100" label centred above it fits
     * inside the padding.
     */
    private int labelWidth; //滑块、最小值、最大值右侧自适应测量标签宽度


    // ----------------------------------------
    // Section: Constructors
    // ----------------------------------------

    public MProgressView(Context context) {
        this(context, null, 0);
    }

    public MProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sizes, paints and bitmaps are set from the attributes, or from defaults when none are given.
     * Styleable indices are positional: 0 stroke, 1 thumb, 2 slide, 3 low icon, 4 high icon, 5
     * start gap, 6 end gap, 7 progress colour, 8 track colour.
     */
    public MProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        {
            float density = getResources().getDisplayMetrics().density;
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MProgressView);
            strokeWidth = a.getDimensionPixelOffset(0,
                    (int) (spacing * density));

            thumbSize = a.getDimensionPixelOffset(1,
                    (int) (defaultThumbSize * density));

            slideSize = a.getDimensionPixelOffset(2,
                    (int) (defaultSlideSize * density));

            trackInset = a.getDimensionPixelOffset(3,
                    (int) (defaultTrackInset * density));

            knobSize = a.getDimensionPixelOffset(4,
                    (int) (defaultKnobSize * density));

            trackStartGap = a.getDimensionPixelOffset(5,
                    (int) (defaultTrackStartGap * density));

            endGap = a.getDimensionPixelOffset(6,
                    (int) (defaultEndGap * density));

            // ROUND caps extend the line by half the stroke width past each end.
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setStrokeWidth(strokeWidth);
            trackPaint.setStrokeCap(Paint.Cap.ROUND);

            progressColor = a.getColor(7, Color.parseColor(defaultProgressColor));
            trackColor = a.getColor(8, Color.parseColor(defaultTrackColor));
            a.recycle();

            progress = 0;

            // Fixed at 100. No method in this class changes it, so it matches the fixed "0" and
            // "100" labels.
            maxProgress = 100;

            thumbPaint.setAntiAlias(true);
            thumbPaint.setFilterBitmap(true);
            thumbPaint.setDither(true);
            thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_regulate);
            thumbHalfWidth = thumbBitmap.getWidth() / 2;

            slidePaint.setAntiAlias(true);
            slidePaint.setFilterBitmap(true);
            slidePaint.setDither(true);
            slideBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_slide);


            lowPaint.setAntiAlias(true);
            lowPaint.setFilterBitmap(true);
            lowPaint.setDither(true);
            lowBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_low_brightness);
            lowHalfWidth = lowBitmap.getWidth() / 2;

            highPaint.setAntiAlias(true);
            highPaint.setFilterBitmap(true);
            highPaint.setDither(true);
            highBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_hight_brightness);
            highHalfWidth = highBitmap.getWidth() / 2;

            minLabelPaint.setAntiAlias(true);
            // Text sizes are 40 px with no density scaling, unlike the other sizes.
            minLabelPaint.setTextSize(40);
            minLabelPaint.setColor(Color.parseColor("#3C4E5F"));
            minLabelPaint.setTextAlign(Paint.Align.CENTER);

            minLabelBounds = new Rect();
            minLabelPaint.getTextBounds(minLabel, 0, minLabel.length(), minLabelBounds);
            Paint.FontMetricsInt fontMetrics = minLabelPaint.getFontMetricsInt();
            // The band height is the font's full top-to-bottom extent plus 40 px. Labels are drawn
            // with their baseline at the middle of this band.
            labelHeight = fontMetrics.bottom - fontMetrics.top + spacing * 20;//40


            maxLabelPaint.setAntiAlias(true);
            maxLabelPaint.setTextSize(40);
            maxLabelPaint.setColor(Color.parseColor("#3C4E5F"));
            maxLabelPaint.setTextAlign(Paint.Align.CENTER);

            maxLabelBounds = new Rect();
            // Measured with minLabelPaint, which has the same text size as maxLabelPaint, so the
            // bounds match "100" as drawn.
            minLabelPaint.getTextBounds(maxLabel, 0, maxLabel.length(), maxLabelBounds);
            labelWidth = maxLabelBounds.width() + 10;

            valuePaint.setAntiAlias(true);
            valuePaint.setTextSize(40);
            valuePaint.setColor(Color.parseColor("#3C4E5F"));
            valuePaint.setTextAlign(Paint.Align.CENTER);

        }
    }

    // ----------------------------------------
    // Section: Getters and Setters
    // ----------------------------------------

    public int getProgress() {
        return progress;
    }

    /**
     * Clamps to 0..maxProgress and redraws only on a change. The thumb, slide and value text move
     * to the value's place on the track, as a drag would leave them.
     */
    public void setProgress(int progress) {
        if (progress < 0) progress = 0;
        if (progress > maxProgress) progress = maxProgress;
        if (progress == this.progress) return;
        this.progress = progress;
        // Same formula as onSizeChanged. With track ends 100 and 500, progress 25 gives valueX 200
        // and, for a 40 px thumb, thumbLeft 180. Before the first layout both ends are 0, and
        // onSizeChanged recomputes the position from progress.
        valueX = trackStartX + (trackEndX - trackStartX) * progress / maxProgress;
        thumbLeft = valueX - thumbSize / 2;
        thumbRight = thumbLeft + thumbSize;
        slideLeft = valueX - slideSize / 2;
        slideRight = slideLeft + slideSize;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width covers the stroke, the low icon and the high icon. With defaults at density 1 that
        // is 2 + 12 + 18 = 32 px before padding.
        int measureWidth = Math.max(getSuggestedMinimumWidth(), strokeWidth + trackInset + knobSize);
        int measureHeight = 0;
        //比较最大值图标与底线线宽，取其大
        if (strokeWidth < knobSize) {
            //((knobSize - strokeWidth) / 2)做缺省判断，由于thumbSize一般大于该值，故投入使用时，可不考虑
            measureHeight = Math.max(getSuggestedMinimumHeight(), (knobSize - strokeWidth) / 2 + strokeWidth + thumbSize + labelHeight);
        } else {
            // Height stacks the thumb, the track and the label band. With defaults at density 1
            // the other branch gives (18 - 2) / 2 + 2 + 40 = 50 px plus labelHeight. This branch
            // runs only when the stroke is at least as wide as the high icon.
            measureHeight = Math.max(getSuggestedMinimumHeight(), strokeWidth + thumbSize + labelHeight);
        }
        measureWidth = measureWidth + (getPaddingLeft() + getPaddingRight());
        measureHeight = measureHeight + (getPaddingTop() + getPaddingBottom());

        setMeasuredDimension(resolveSizeAndState(measureWidth, widthMeasureSpec, 0),
                resolveSizeAndState(measureHeight, heightMeasureSpec, 0));
    }

    /**
     * 在此布置各个组件位置
     *
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {


        // The track start leaves room for the low icon and its gap: with defaults at density 1, 12
        // + 12 = 24 px from the left padding. The track end leaves half the high icon, the end gap
        // and half of labelWidth from the right padding.
        trackStartX = getPaddingLeft() + trackInset  + trackStartGap;//底线起点
        // The thumb sits fully above the track line, whose centre lies thumbSize plus half the
        // stroke below the top padding.
        trackCentreY = getPaddingTop() + thumbSize + strokeWidth / 2;//底线起点竖直位置
        trackEndX = w - getPaddingRight() - knobSize / 2 - endGap - labelWidth/2;//底线终点
        trackEndY = trackCentreY;

        lowLeft = getPaddingLeft();
        lowRight = lowLeft + trackInset;
        lowTop = trackCentreY - trackInset/2;
        lowBottom = lowTop + trackInset;

        // The high icon is centred at w - paddingRight - labelWidth / 2, the same x where the
        // "100" label is drawn.
        highLeft = w - getPaddingRight() - labelWidth/2 - knobSize / 2;
        highRight = highLeft + knobSize;
        highTop = trackCentreY - knobSize / 2;
        highBottom = highTop + knobSize;

        thumbTop = getPaddingTop();
        thumbBottom = thumbTop + thumbSize;
        // Thumb and slide start centred on the current progress's place on the track.
        valueX = trackStartX + (trackEndX - trackStartX) * progress / maxProgress;
        thumbLeft = valueX - thumbSize / 2;
        thumbRight = thumbLeft + thumbSize;

        slideTop = trackCentreY - slideSize /2;
        slideBottom = slideTop + slideSize;
        slideLeft = valueX - slideSize / 2;
        slideRight = slideLeft + slideSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();
        float curr = maxProgress > 0 ? progress / (float) maxProgress : 0;

        trackPaint.setColor(trackColor);
        //底线
        canvas.drawLine(trackStartX, trackCentreY, trackEndX, trackEndY, trackPaint);

        canvas.save();
        Rect thumb = new Rect((int) thumbLeft,
                (int) thumbTop,
                (int) thumbRight,
                (int) thumbBottom);
        canvas.drawBitmap(thumbBitmap, null, thumb, thumbPaint);
        canvas.restore();

        //最小亮度
        canvas.save();
        Rect min = new Rect(
                (int)lowLeft,
                (int)lowTop,
                (int)lowRight,
                (int)lowBottom);
        canvas.drawBitmap(lowBitmap, null,min,lowPaint);
        canvas.restore();

        //最大亮度
        canvas.save();
        Rect max = new Rect((int)highLeft,
                (int)highTop,
                (int)highRight,
                (int)highBottom);
        canvas.drawBitmap(highBitmap, null,max,highPaint);
        canvas.restore();

        //0
        canvas.save();
        // All labels share the baseline highBottom + labelHeight / 2. "0" is centred below the low
        // icon.
        canvas.drawText(minLabel, lowLeft + trackInset / 2, highBottom + labelHeight / 2, minLabelPaint);
        canvas.restore();

        //100
        canvas.save();
        canvas.drawText(maxLabel, highLeft + knobSize / 2, highBottom + labelHeight / 2, maxLabelPaint);
        canvas.restore();

        canvas.save();
        // The value text is centred at valueX, so it moves with the thumb along the label row.
        canvas.drawText(progress + "", valueX , highBottom + labelHeight / 2, valuePaint);
        canvas.restore();

        valueBounds = new Rect();
        valuePaint.getTextBounds(progress + "", 0, (progress + "").length(), valueBounds);
        canvas.save();
        Rect slide = new Rect((int) slideLeft,
                (int) slideTop,
                (int) slideRight,
                (int) slideBottom);
        // The slide is drawn last, on top of the track line.
        canvas.drawBitmap(slideBitmap, null, slide, slidePaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // Coordinates are truncated to whole pixels. y is never read afterwards, so only the
        // horizontal position matters.
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // A press counts when x lies within half a thumb beyond either track end and at
                // least thumbHalfWidth from the view's left edge. The thumb is then clamped so its
                // centre stays between the ends. With ends 100 and 500 and a 40 px thumb, a press
                // at 300 gives thumbLeft 280, valueX 300 and progress round(200 / 400 * 100) = 50.
                if (!(x < trackStartX - thumbSize / 2) && !(x > trackEndX + thumbSize / 2)
                        && x - thumbHalfWidth >= 0) {
                    thumbLeft = Math.max(x - thumbHalfWidth, trackStartX - thumbSize / 2);
                    thumbLeft = Math.min(thumbLeft, trackEndX - thumbSize / 2);
                    thumbRight = thumbLeft + thumbSize;

                    valueX = thumbLeft + thumbSize / 2;

                    slideLeft = valueX - slideSize / 2;
                    slideRight = slideLeft + slideSize;

                    // Assigned directly rather than through setProgress. The invalidate at the end
                    // of this method does the redraw.
                    progress = Math.round((valueX - trackStartX) / (trackEndX - trackStartX) * maxProgress);

                    if (progressChangeListener != null) {
                        progressChangeListener.onProgressStart(this);
                        progressChangeListener.onProgressChanged(this, progress, true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // End and a final change are sent on every release or cancel, including when the
                // press fell outside the track.
                if (progressChangeListener != null) {
                    progressChangeListener.onProgressEnd(this);
                    progressChangeListener.onProgressChanged(this, progress, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Past either end the thumb snaps to that end. Otherwise its centre follows the
                // finger, clamped between trackStartX and trackEndX.
                if (x < trackStartX - thumbSize / 2) {
                    thumbLeft = (int) trackStartX - thumbSize / 2;
                } else if (x > trackEndX + thumbSize / 2) {
                    thumbLeft = (int) trackEndX - thumbSize / 2;
                } else if (x - thumbSize / 2 < 0) {
                    thumbLeft = (int) trackStartX - thumbSize / 2;
                } else {
                    // With ends 100 and 500 and a 40 px thumb, x = 520 is not beyond 520, so this
                    // case runs: thumbLeft = min(max(500, 80), 480) = 480, giving valueX 500 and
                    // progress 100.
                    thumbLeft = Math.max(x - thumbSize / 2, trackStartX - thumbSize / 2);
                    thumbLeft = Math.min(thumbLeft, trackEndX - thumbSize / 2);
                }
                thumbRight = thumbLeft + thumbSize;

                valueX = thumbLeft + thumbSize / 2;

                slideLeft = valueX - slideSize / 2;
                slideRight = slideLeft + slideSize;

                // MOVE updates progress and the thumb whether or not the DOWN was accepted.
                progress = Math.round((valueX - trackStartX) / (trackEndX - trackStartX) * maxProgress);

                if (progressChangeListener != null) {
                    progressChangeListener.onProgressChanged(this, progress, true);
                }
                break;
        }
        // Every action redraws, and returning true keeps the rest of the gesture coming to this
        // view.
        invalidate();
        return true;
    }

    /**
     * Holds a single listener. A later call replaces it, and null stops the reports.
     */
    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.progressChangeListener = listener;
    }

    /**
     * Start comes on an accepted press, and End on release or cancel. Changed comes on press, move,
     * release and cancel, with fromUser always true.
     */
    public interface ProgressChangeListener {
        public void onProgressStart(MProgressView progressView);

        public void onProgressChanged(MProgressView progressView, int progress, boolean fromUser);

        public void onProgressEnd(MProgressView progressView);
    }

}
