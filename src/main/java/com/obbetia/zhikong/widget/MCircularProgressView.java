/*
 * Draws a circular colour control: a dotted dial ring with a rotating thumb, a palette image
 * inside the ring with a small pointer that follows the thumb's angle, and a toggle icon at the
 * centre. Sizes come from XML attributes with dp defaults, and bitmaps are decoded at
 * construction. onSizeChanged fixes every rectangle before drawing or touch handling reads them. A
 * drag on the ring goes through handleTouch, which turns the finger position into an angle and
 * calls setAngle; setAngle keeps angle, progress and percent in step, and setProgress drives the
 * same path from a value. On release the palette pixel under the pointer goes to
 * ColorChangedListener, and a tap on the centre toggles the checked state reported to
 * CentreIconCheckListener.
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

public class MCircularProgressView extends View {

    /**
     * Receives the palette pixel under the pointer, as returned by getPickedColor, once on each
     * release of a gesture that began with a press on the ring band.
     */
    public interface ColorChangedListener {
        void onColorPicked(int color);
    }

    /**
     * Receives the new checked state each time a press and its release both land inside the centre
     * hit circle.
     */
    public interface CentreIconCheckListener {
        void onCheckedChanged(boolean isChecked);
    }

    /**
     * Default sizes in dp. readStyleable multiplies each by display density when the attribute is
     * absent, so the 40 dp ring width becomes 120 px at density 3.
     */
    private final float defaultRingWidth = 40f;
    private final float defaultRingRadius = 120f;
    private final float defaultPaletteRadius = 100f;
    private final float defaultPointerSize = 10f;
    private final float defaultIconSize = 50f;

    // ----------------------------------------
    // Section: Member fields
    // ----------------------------------------

    private boolean ringPressed = false;
    /**
     * Set by a press inside the centre hit circle and cleared after the toggle on release, or by
     * cancel. A release only toggles when this is set.
     */
    private boolean centreIconPressed = false;
    /**
     * Set by setAngle just before it calls setProgress, so that call stores the value without
     * calling setAngle back. setProgress clears it on every call.
     */
    private boolean suppressUpdate = false;

    /**
     * Ring, palette, pointer and icon sizes in px after density scaling.
     */
    private float ringWidth;
    private float ringRadius;
    private float paletteRadius;
    private float pointerSize;
    private float centreIconSize;

    /**
     * centreX/centreY is the dial centre that every angle and distance is measured from. arcX/arcY
     * is the top of the ring, where the thumb starts. thumbX/thumbY is the thumb centre on the
     * ring, and pickX/pickY is the pointer centre on a circle of radius paletteRadius * 222 / 242.
     * setAngle and handleTouch move both pairs together.
     */
    private float centreX;
    private float centreY;
    private float arcX;
    private float arcY;
    private float thumbX;
    private float thumbY;
    private float pickX;
    private float pickY;


    private int angle = 0;              //当前角度(0,360)
    private int progress;               //当前进度(0，maxProgress)
    private int progressPercent;        //当前进度百分比(0,100)
    private int maxProgress = 100;      //最大进度（默认100）

    /**
     * Toggled by a centre tap. setCentreIconCheck sets it directly, without calling the listener
     * or redrawing.
     */
    private boolean centreIconChecked = false;

    private float touchMargin = 100;    //滑块触摸响应区域（外）

    private ColorChangedListener colorChangedListener;
    private CentreIconCheckListener centreIconCheckListener;

    /**
     * Each paint, bitmap and left/top/right/bottom group below belongs to one drawn layer. The
     * floats are that layer's destination rectangle in view coordinates.
     */
    private final Paint regulatePaint = new Paint();
    private Bitmap regulateBitmap;
    private float riLeft;
    private float riTop;
    private float riRight;
    private float riBottom;
    private final Paint pickerPaint = new Paint();
    private Bitmap pickerBitmap;
    private float piLeft;
    private float piTop;
    private float piRight;
    private float piBottom;
    private final Paint dialPaint = new Paint();
    private Bitmap dottedLineBitmap;
    private float dialLeft;
    private float dialTop;
    private float dialRight;
    private float dialBottom;
    private final Paint palettePaint = new Paint();
    private Bitmap paletteBitmap;
    private float paletteLeft;
    private float paletteTop;
    private float paletteRight;
    private float paletteBottom;
    /**
     * Pixel size of the decoded palette. getPickedColor uses it to scale view positions into the
     * bitmap.
     */
    private int paletteWidth;
    private int paletteHeight;
    private final Paint centreIconPaint = new Paint();
    private Bitmap lightOffBitmap;          //圆内图片（默认关灯图片icon_light_off，自定义小图标会覆盖默认）
    private float centreIconLeft;
    private float centreIconTop;
    private float centreIconRight;
    private float centreIconBottom;


    // ----------------------------------------
    // Section: Constructors
    // ----------------------------------------

    public MCircularProgressView(Context context) {
        this(context, null, 0);
    }

    public MCircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sizes, the stored context and all bitmaps are set here. The other constructors pass null
     * attributes, and the sizes then fall back to the defaults.
     */
    public MCircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readStyleable(context, attrs);
        loadBitmaps(context);
    }

    // ----------------------------------------
    // Section: Load styles
    // ----------------------------------------

    /**
     * 属性值获取（未作自适应）
     *
     * @param context {@link Context}
     * @param attrs   {@link AttributeSet}
     */
    private void readStyleable(Context context, AttributeSet attrs) {

        // Styleable indices are read by position: 0 ring width, 4 centre icon size, 1 ring radius,
        // 2 palette radius, 3 pointer size. getDimensionPixelOffset truncates its px result, and
        // the int cast truncates each density-scaled default the same way.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MCircularProgressView, 0, 0);
        if (null != a) {
            try {
                float density = getResources().getDisplayMetrics().density;
                ringWidth = a.getDimensionPixelOffset(0,
                        (int) (defaultRingWidth * density));
                centreIconSize = a.getDimensionPixelOffset(4,
                        (int) (defaultIconSize * density));
                ringRadius = a.getDimensionPixelOffset(1,
                        (int) (defaultRingRadius * density));
                paletteRadius = a.getDimensionPixelOffset(2,
                        (int) (defaultPaletteRadius * density));
                pointerSize = a.getDimensionPixelOffset(3,
                        (int) (defaultPointerSize * density));
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Kept for setmCIImgBm and for decoding the bitmaps again in onAttachedToWindow.
     */
    private Context context;

    /**
     * 加载图片资源
     *
     * @param context {@link Context}
     */
    private void loadBitmaps(Context context) {
        /*
            其中范围计算未加上自适应，做一个演示
         */
        //滑块图标
        regulatePaint.setAntiAlias(true);
        regulatePaint.setFilterBitmap(true);
        regulatePaint.setDither(true);
        regulateBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_regulate);
        //圆内图标
        centreIconPaint.setAntiAlias(true);
        centreIconPaint.setFilterBitmap(true);
        centreIconPaint.setDither(true);
        lightOffBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_light_off);
        //指针图标
        pickerPaint.setAntiAlias(true);
        pickerPaint.setFilterBitmap(true);
        pickerPaint.setDither(true);
        pickerBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_picker);
        //刻度虚线背景
        dialPaint.setAntiAlias(true);
        dialPaint.setFilterBitmap(true);
        dialPaint.setDither(true);
        // The bounds-only pass sets the sample size to the longer side divided by 100, truncated,
        // with 1 as the floor. A 450 x 300 image gives 4 and decodes at about 112 x 75.
        BitmapFactory.Options dottedLineOps = new BitmapFactory.Options();
        dottedLineOps.inJustDecodeBounds = true;
        dottedLineOps.inPreferredConfig = Bitmap.Config.RGB_565;
        dottedLineBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.dotted_line, dottedLineOps);
        if (dottedLineBitmap == null) {
            dottedLineBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.dotted_line);
        } else {
            float width = dottedLineOps.outWidth;
            float height = dottedLineOps.outHeight;
            int scale = (int) ((height > width ? height : width) / 100f);
            dottedLineOps.inSampleSize = (scale <= 0) ? 1 : scale;
            dottedLineOps.inJustDecodeBounds = false;
            dottedLineBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.dotted_line, dottedLineOps);
        }
        //调色板背景图
        palettePaint.setAntiAlias(true);
        palettePaint.setFilterBitmap(true);
        palettePaint.setDither(true);
        // Decoded the same way as the dial. The final pixel size is stored afterwards because
        // getPickedColor maps into it.
        BitmapFactory.Options paletteOps = new BitmapFactory.Options();
        paletteOps.inJustDecodeBounds = true;
        paletteOps.inPreferredConfig = Bitmap.Config.RGB_565;
        paletteBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bg_palette, paletteOps);
        if (paletteBitmap == null) {
            paletteBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bg_palette);
        } else {
            float width = paletteOps.outWidth;
            float height = paletteOps.outHeight;
            int scale = (int) ((height > width ? height : width) / 100f);
            paletteOps.inSampleSize = (scale > 0) ? scale : 1;
            paletteOps.inJustDecodeBounds = false;
            paletteBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bg_palette, paletteOps);
        }
        // Read from the decoded bitmap, so these values reflect any sampling.
        paletteWidth = paletteBitmap.getWidth();
        paletteHeight = paletteBitmap.getHeight();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width and height follow the same rule. Padding is added after the spec has been applied,
        // and resolveSizeAndState then reconciles the total with the spec again, so under EXACTLY
        // the spec size wins.
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);

        measuredWidth = measuredWidth + (getPaddingLeft() + getPaddingRight());
        measuredHeight = measuredHeight + (getPaddingTop() + getPaddingBottom());

        setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, 0),
                resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Fit the ring and the palette
            result = (int) (2 * paletteRadius + 2 * ringWidth);
            // With defaults at density 1 the content is 2 * 100 + 2 * 40 = 280 px. An AT_MOST
            // limit of 250 cuts it to 250.
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Fit the ring and the palette
            result = (int) (2 * paletteRadius + 2 * ringWidth);
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        /**
         * 在此布置各个组件位置，不计在draw方法里，
         * 否则onTouchEvent里各个组件位置并非始终准确
         */
        dialTop = getPaddingTop() + ringWidth / 2;
        // The dial square has a side of 2 * ringRadius and starts half a ring width inside the
        // padding. w and h are never read, so every part is anchored to the top-left padding and
        // any extra size stays empty at the right and bottom.
        dialBottom = dialTop + ringRadius * 2;
        dialLeft = getPaddingLeft() + ringWidth / 2;
        dialRight = dialLeft + ringRadius * 2;

        // The palette square starts a full ring width inside the padding. With defaults at density
        // 1 it spans 40..240, and its centre 140 matches centreX = 20 + 120. The two share a
        // centre only while ringRadius equals paletteRadius + ringWidth / 2.
        paletteTop = getPaddingTop() + ringWidth;
        paletteBottom = paletteTop + paletteRadius * 2;
        paletteLeft = getPaddingLeft() + ringWidth;
        paletteRight = paletteLeft + paletteRadius * 2;

        /**
         * 中心位置
         */
        centreX = getPaddingLeft() + ringWidth / 2 + ringRadius;
        centreY = getPaddingTop() + ringWidth / 2 + ringRadius;

        /**
         * 外环调节滑块及调色板指针位置保持竖直向上
         */
        arcX = centreX;
        arcY = centreY - ringRadius;
        thumbX = arcX;
        thumbY = arcY;
        pickX = arcX;
        // With the default 100 px palette radius, the pointer sits 100 * 222 / 242 ≈ 91.7 px above
        // the centre.
        pickY = (centreY - paletteRadius * 222f / 242f);

        /**
         * 中心图标位置
         */
        centreIconTop = centreY - centreIconSize / 2;
        centreIconBottom = centreY + centreIconSize / 2;
        centreIconLeft = centreX - centreIconSize / 2;
        centreIconRight = centreX + centreIconSize / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        /**
         * 绘画刻度虚线背景；
         */
        canvas.save();//save()和restore()可保持后续相对布局
        // Rects are rebuilt on every draw from positions fixed in onSizeChanged and setAngle. A
        // null source rect scales the whole bitmap into the destination.
        Rect dialSource = new Rect((int) dialLeft,
                (int) dialTop,
                (int) dialRight,
                (int) dialBottom);
        canvas.drawBitmap(dottedLineBitmap, null, dialSource, dialPaint);
        canvas.restore();

        /**
         * 绘画调色盘背景
         */
        canvas.save();
        Rect palette = new Rect((int) paletteLeft,
                (int) paletteTop,
                (int) paletteRight,
                (int) paletteBottom);
        canvas.drawBitmap(paletteBitmap, null, palette, palettePaint);
        canvas.restore();

        // The thumb and pointer rectangles are built from the current thumb and pick centres, so
        // the drawing follows the last setAngle or drag.
        riLeft = getRILeftFromAngle();//获取当前滑块位置
        riTop = getRITopFromAngle();
        riRight = getRIRightFromAngle();
        riBottom = getRIBottomFromAngle();

        piLeft = getPILeftFromAngle();//获取调色盘指针位置
        piTop = getPITopFromAngle();
        piRight = getPIRightFromAngle();
        piBottom = getPIBottomFromAngle();

        canvas.save();
        Rect ri = new Rect((int) riLeft,
                (int) riTop,
                (int) riRight,
                (int) riBottom);
        // Rotating about the thumb centre by angle degrees turns the thumb image with the ring. At
        // 90 it sits on the right, turned a quarter turn clockwise, and its rectangle stays in
        // place because it is centred on the pivot.
        canvas.rotate((float) angle, thumbX, thumbY);//滑块图标随滑动而旋转
        canvas.drawBitmap(regulateBitmap, null, ri, regulatePaint);
        canvas.restore();

        canvas.save();
        Rect pi = new Rect((int) piLeft,
                (int) piTop,
                (int) piRight,
                (int) piBottom);
        canvas.drawBitmap(pickerBitmap, null, pi, pickerPaint);
        canvas.restore();

        /**
         * 绘画圆内小图标
         */
        canvas.save();
        Rect halo = new Rect((int) centreIconLeft,
                (int) centreIconTop,
                (int) centreIconRight,
                (int) centreIconBottom);
        // Drawn last, so the centre icon sits above the palette.
        canvas.drawBitmap(lightOffBitmap, null, halo, centreIconPaint);
        canvas.restore();
    }

    /**
     * get the color picked by icon_picker
     *
     * @return a pixel which is located by positions
     */
    public int getPickedColor() {

        if (paletteBitmap != null) {
            // Subtracting the palette origin (padding + ringWidth) gives the position inside the
            // palette square. Scaling by bitmap size over 2 * paletteRadius then picks the pixel.
            // With defaults at density 1 and a 200 px bitmap, the pointer at the top gives py =
            // (48.3 - 40) * 200 / 200 ≈ 8 and px = 100.
            int px = (int) ((pickX - getPaddingLeft() - ringWidth) * paletteWidth / (2 * paletteRadius));
            int py = (int) ((pickY - getPaddingTop() - ringWidth) * paletteHeight / (2 * paletteRadius));
            // Clamping keeps both indices inside the bitmap, so getPixel stays in range even when
            // the pointer lands on an edge.
            return paletteBitmap.getPixel(Math.max(0, Math.min(paletteWidth - 1, px)),
                    Math.max(0, Math.min(paletteHeight - 1, py)));
        }
        // Returned after onDetachedFromWindow has released the palette, until the next attach
        // decodes it again.
        return 0;
    }

    /**
     * The thumb rectangle is a square of side ringWidth centred on thumbX/thumbY, so it covers the
     * ring's full width.
     */
    public float getRILeftFromAngle() {
        return thumbX - ringWidth / 2;
    }

    public float getRITopFromAngle() {
        return thumbY - ringWidth / 2;
    }

    public float getRIRightFromAngle() {
        return thumbX + ringWidth / 2;
    }

    public float getRIBottomFromAngle() {
        return thumbY + ringWidth / 2;
    }

    /**
     * The pointer rectangle is a square of side pointerSize centred on pickX/pickY.
     */
    public float getPILeftFromAngle() {
        return pickX - pointerSize / 2;
    }

    public float getPITopFromAngle() {
        return pickY - pointerSize / 2;
    }

    public float getPIRightFromAngle() {
        return pickX + pointerSize / 2;
    }

    public float getPIBottomFromAngle() {
        return pickY + pointerSize / 2;
    }

    // ----------------------------------------
    // Section: Touch events
    // ----------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // A press counts as on the ring when its distance from the centre is above
                // paletteRadius and below ringRadius + touchMargin. With defaults at density 1
                // that is 100 < d < 220, so a press up to 100 px outside the ring still grabs it.
                float diff = (float) Math.sqrt(Math.pow((x - centreX), 2) + Math.pow((y - centreY), 2));
                if (diff < ringRadius + touchMargin && diff > paletteRadius) {//判断触摸点位置是否在调节环上（可调节范围）
                    ringPressed = true;
                }
                // The down event is also handled at once, so a press on the ring moves the thumb
                // immediately and a press on the centre marks centreIconPressed.
                handleTouch(x, y, false);//非滑动动，固定为false
                break;
            case MotionEvent.ACTION_UP:

                // handleTouch runs first, so a centre tap is toggled before the colour report. The
                // colour is reported only when the gesture began on the ring.
                handleTouch(x, y, true);//判断到中心小图标的点击
                if (colorChangedListener != null && ringPressed) {//颜色拾取（选择通过回调函数colorChanged上报）
                    colorChangedListener.onColorPicked(getPickedColor());
                }
                ringPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:

                handleTouch(x, y, false);
                break;
            case MotionEvent.ACTION_CANCEL:
                ringPressed = false;
                centreIconPressed = false;
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * isUp is true only for ACTION_UP. The centre icon hit area is a circle of radius
     * paletteRadius*203/242 less 100 px at density 3, scaled to the screen's density. With the
     * default palette that is about 151.7 px at density 3 and 50.6 px at density 1.
     */
    private void handleTouch(float x, float y, boolean isUp) {
        float diff = (float) Math.sqrt(Math.pow((x - centreX), 2) + Math.pow((y - centreY), 2));
        if (diff < ringRadius + touchMargin && diff > paletteRadius && !isUp && ringPressed) {//1.判断是否在可调节范围内 |2.是否抬起 |3.是否按在滑块上
            /**
             * 滑块和指针位置改变；
             * 指针位置根据调色板范围部分计算
             */
            thumbX = (float) (centreX + ringRadius * Math.cos(Math.atan2(x - centreX, centreY - y) - Math.PI / 2));
            thumbY = (float) (centreY + ringRadius * Math.sin(Math.atan2(x - centreX, centreY - y) - Math.PI / 2));
            pickX = (float) (centreX + paletteRadius * 222f / 242f * Math.cos(Math.atan2(x - centreX, centreY - y) - Math.PI / 2));
            pickY = (float) (centreY + paletteRadius * 222f / 242f * Math.sin(Math.atan2(x - centreX, centreY - y) - Math.PI / 2));
            // Adding 360 before the modulo maps atan2's -180..180 range into 0..360, so a touch
            // straight left gives -90 + 360 = 270. Rounding can still give 360 for angles just
            // below it.
            float touchAngle = (float) ((float) (Math.toDegrees(Math.atan2(x - centreX, centreY - y)) + 360) % 360);//触摸点对应角度
            float _tempAngle = (touchAngle < 0 ? (float) (touchAngle + Math.PI * 2) : touchAngle);
            // setAngle recomputes the same positions from the rounded angle and updates progress,
            // so the thumb snaps to whole degrees.
            setAngle((int) (Math.round(_tempAngle)));
            invalidate();
        } else if (diff < paletteRadius * 203f / 242f - 100f / 3f * getResources().getDisplayMetrics().density && !isUp) {
            /**
             * 按到圆心小图标的手指事件
             */
            centreIconPressed = true;
        } else if (diff < paletteRadius * 203f / 242f - 100f / 3f * getResources().getDisplayMetrics().density && isUp && centreIconPressed) {
            /**
             * 抬起小图标的手指事件
             */
            centreIconChecked = !centreIconChecked;
            if (centreIconCheckListener != null) {
                centreIconCheckListener.onCheckedChanged(centreIconChecked);
            }
            centreIconPressed = false;
        } else {
            invalidate();
        }
    }

    // ----------------------------------------
    // Section: Getters and Setters
    // ----------------------------------------

    public void setAngle(int angle) {
        this.angle = angle;
        // Uses the same clockwise-from-top convention as handleTouch: angle 0 is above the centre
        // and 90 is to its right.
        double rad = Math.toRadians(angle) - Math.PI / 2;
        thumbX = (float) (centreX + ringRadius * Math.cos(rad));
        thumbY = (float) (centreY + ringRadius * Math.sin(rad));
        pickX = (float) (centreX + paletteRadius * 222f / 242f * Math.cos(rad));
        pickY = (float) (centreY + paletteRadius * 222f / 242f * Math.sin(rad));
        invalidate();
        /**
         * 已从角度对应到进度（百分比、整数）
         */
        float percent = this.angle / 360f * 100f;
        // Angle maps linearly to progress. 90 of 360 gives 25 percent, and with maxProgress 200
        // that is a progress of 50.
        float number = percent / 100 * this.getMaxProgress();
        setProgressPercent(Math.round(percent));
        suppressUpdate = true;
        setProgress(Math.round(number));
    }

    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    public void setProgress(int progress) {
        // An unchanged value skips the work but still clears suppressUpdate. A new value from
        // outside becomes a whole percent and then an angle: progress 33 of 100 gives percent 33
        // and angle 360 * 33 / 100 = 118 in integer arithmetic. setAngle then calls back here with
        // round(118 / 360 * 100) = 33, which matches and ends the chain.
        if (this.progress != progress) {
            this.progress = progress;
            if (!suppressUpdate) {
                int percent = (this.progress * 100 / maxProgress);
                setAngle(360 * percent / 100);

                // Stored after setAngle, so the truncated integer percent replaces the rounded one
                // that setAngle set.
                setProgressPercent(percent);
            }
        }
        suppressUpdate = false;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Only later setProgress and setAngle calls use the new maximum. Angle and progress are not
     * recomputed here.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null palette means onDetachedFromWindow released the bitmaps, so all of them are
        // decoded again. The centre icon is not released on detach and is saved around
        // loadBitmaps, which would otherwise replace an icon set by setmCIImgBm with the default.
        if (paletteBitmap == null && context != null) {
            Bitmap centreIcon = lightOffBitmap;
            loadBitmaps(context);
            if (centreIcon != null) {
                lightOffBitmap = centreIcon;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the decoded bitmaps; onAttachedToWindow decodes them again if the view is attached again.
        if (regulateBitmap != null && !regulateBitmap.isRecycled()) {
            regulateBitmap.recycle();
            regulateBitmap = null;
        }
        if (pickerBitmap != null && !pickerBitmap.isRecycled()) {
            pickerBitmap.recycle();
            pickerBitmap = null;
        }
        if (dottedLineBitmap != null && !dottedLineBitmap.isRecycled()) {
            dottedLineBitmap.recycle();
            dottedLineBitmap = null;
        }
        if (paletteBitmap != null && !paletteBitmap.isRecycled()) {
            paletteBitmap.recycle();
            paletteBitmap = null;
        }
        super.onDetachedFromWindow();
    }

    public void setOnColorChangedListenner(ColorChangedListener listenner) {
        this.colorChangedListener = listenner;
    }

    public void setCentreIconCheck(boolean isChecked) {
        this.centreIconChecked = isChecked;
    }

    public void setOnCentreIconClickListenner(CentreIconCheckListener listenner) {
        this.centreIconCheckListener = listenner;
    }

    /**
     * Replaces the centre icon with the given resource. The new icon survives a detach and
     * reattach.
     */
    public void setmCIImgBm(int id) {
        lightOffBitmap = BitmapFactory.decodeResource(context.getResources(), id);
        invalidate();
    }

    public int state = 0;
}
