/*
 * Builds a vertical picker wheel: a scroll view of equally tall text rows, padded with blank rows
 * at both ends, plus a fixed label centered over the middle row. setItems pads the list and builds
 * the rows, which also fixes the row height and sizes the scroll view to show offset*2+1 rows.
 * Scrolling restyles the rows around the center. On touch release, a polling task waits for
 * scrolling to stop, snaps to the nearest row and reports it to the listener. A replacement
 * background draws two lines bounding the middle row.
 */
package com.obbetia.zhikong.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbetia.zhikong.R;

import java.util.ArrayList;
import java.util.List;

public class WheelViewRL extends RelativeLayout {

    public static final String TAG = WheelViewRL.class.getSimpleName();


    private Context context;

    private MyScrollView scrollView;
    private TextView textView;

    /**
     * Given in dp and converted in place to pixels by init: 33 dp at density 2 gives (int)(66 +
     * 0.5) = 66 px. The inner scroll view copies this value as its row height.
     */
    private int itemHeight = 33;

    public WheelViewRL(Context context) {
        this(context, null);
    }

    public WheelViewRL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelViewRL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // The context must be set before dp2px is used, since dp2px reads its density.
        this.context = context;
        setScrollView(new MyScrollView(context));
        itemHeight = dp2px(itemHeight);

        LayoutParams lp_sv = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Centering the scroll view lines its middle row up with the label, which is centered the
        // same way and is one row tall.
        lp_sv.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        getScrollView().setId(R.id.wheel_sv_id);
        addView(getScrollView(), lp_sv);


        // Added after the scroll view so it draws on top of it. Its extra 40 dp of left padding
        // shifts its centered text to the right.
        textView = new TextView(context);
        textView.setId(R.id.wheel_tv_id);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor("#3C4E5F"));
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        int paddingSize = dp2px(6);
        textView.setPadding(paddingSize + dp2px(40), paddingSize, paddingSize, paddingSize);
        LayoutParams lp_tv = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight*1);
        lp_tv.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        addView(textView, lp_tv);
    }



    public MyScrollView getScrollView() {
        return scrollView;
    }

    public void setScrollView(MyScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setTvText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }


    /**
     * Rows map to scroll positions by integer division by itemHeight. selectedIndex counts the
     * padding rows, so the first real item has index offset.
     */
    public class MyScrollView extends ScrollView {

        private OnWheelViewListener listener;
        private Context context;

        private LinearLayout itemsLayout;

        List<String> items;

        /**
         * Number of blank rows added at each end, so the first and last real items can reach the
         * middle row. It must be set before setItems, which reads it for the padding and the
         * visible row count.
         */
        int offset = 1; // 偏移量（需要在最前面和最后面补全）

        int visibleCount; // 显示数量

        /**
         * Takes offset's value at construction, which is the first real item.
         */
        int selectedIndex = offset;

        int scrollDirection = -1;



        Runnable scrollerTask;

        /**
         * Delay in milliseconds between checks of whether scrolling has stopped.
         */
        int newCheckY = 50;

        /**
         * Row height in pixels, zero until the first row view is built. The scroll and style code
         * divides by it, so it relies on setItems having run.
         */
        int itemHeight = 0;

        int[] linePositions;

        Paint linePaint;

        int viewWidth;


        public MyScrollView(Context context) {
            this(context, null);
        }

        public MyScrollView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        private List<String> getItems() {
            return items;
        }

        /**
         * The list is copied and then padded: offset 1 and [a, b] give ["", a, b, ""]. The
         * caller's list is left as it was.
         */
        public void setItems(List<String> list) {
            if (null == items) {
                items = new ArrayList<String>();
            }
            items.clear();
            items.addAll(list);

            // 前面和后面补全
            for (int i = 0; i < offset; i++) {
                items.add(0, "");
                items.add("");
            }

            buildItemViews();
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        private void init(Context context) {
            this.context = context;
            Log.d(TAG, "parent: " + getParent());
            this.setVerticalScrollBarEnabled(false);

            itemsLayout = new LinearLayout(context);
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
            this.addView(itemsLayout);

            // Compares the scroll position with the one saved one delay earlier. While the two
            // differ, the task reposts itself; once they are equal, it snaps to the nearest row.
            // For example, with 66-pixel rows and offset 1, a stop at 150 gives divided 2 and
            // remainder 18. Since 18 is not above 33, the view scrolls back to 132 and
            // selectedIndex becomes 3.
            scrollerTask = new Runnable() {
                public void run() {
                    int newY = getScrollY();
                    if (lastScrollY - newY == 0) { // stopped
                        final int remainder = lastScrollY % itemHeight;
                        final int divided = lastScrollY / itemHeight;
                        if (remainder == 0) {
                            selectedIndex = divided + offset;

                            notifySelected();

                        } else {
                            if (remainder > itemHeight / 2) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        smoothScrollTo(0, lastScrollY - remainder + itemHeight);
                                        selectedIndex = divided + offset + 1;
                                        notifySelected();
                                    }
                                });
                            } else {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        smoothScrollTo(0, lastScrollY - remainder);
                                        selectedIndex = divided + offset;
                                        notifySelected();
                                    }
                                });
                            }
                        }
                    } else {
                        lastScrollY = getScrollY();
                        postDelayed(scrollerTask, newCheckY);
                    }
                }
            };
        }


        int lastScrollY;

        /**
         * Called on touch release; it starts the polling loop from the current position.
         */
        public void scheduleScrollCheck() {
            lastScrollY = getScrollY();
            postDelayed(scrollerTask, newCheckY);
        }

        private void buildItemViews() {

            // With offset 1 this shows three rows: the selection and one neighbour on each side.
            visibleCount = offset * 2 + 1;

            itemsLayout.removeAllViews();
            for (String item : items) {
                TextView textView = createItemView(item);
                itemsLayout.addView(textView);
            }

            // Styles the rows as if at the top, where the first real item sits in the middle.
            updateItemStyles(0);
        }

        // 构建Item
        private TextView createItemView(String item) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, WheelViewRL.this.itemHeight));
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setText(item);
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            int paddingSize = dp2px(6);
            textView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

            // The first row built copies the outer pixel height and sizes both the row container
            // and this scroll view to visibleCount rows. The cast needs this view's layout params
            // to be RelativeLayout params, which holds once init has added it to the outer layout.
            if (itemHeight == 0) {
                itemHeight = WheelViewRL.this.itemHeight;
                Log.d(TAG, "itemHeight: " + itemHeight);
                itemsLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, itemHeight * visibleCount));
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
                lp.height = itemHeight * visibleCount;
                this.setLayoutParams(lp);
            }

            return textView;
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            updateItemStyles(t);
            if (t > oldt) {  // down
                scrollDirection = 1;
            } else { // up
                scrollDirection = 0;
            }
        }

        private void updateItemStyles(int scrollY) {
            // The row nearest the center is chosen at half a row height. With 66-pixel rows and
            // offset 1, scrollY 100 gives divided 1 and remainder 34. Since 34 is above 33, row 3
            // becomes the selection.
            int newIndex = scrollY / itemHeight + offset;
            int remainder = scrollY % itemHeight;
            int divided = scrollY / itemHeight;

            if (remainder == 0) {
                newIndex = divided + offset;
            } else {
                if (remainder > itemHeight / 2) {
                    newIndex = divided + offset + 1;
                }
            }

            int itemCount = itemsLayout.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                TextView itemView = (TextView) itemsLayout.getChildAt(i);
                if (null == itemView) {
                    return;
                }

                // The selected row is black at 16 sp, its two neighbours are grey at 14 sp, and
                // all other rows are lighter at 12 sp.
                if (newIndex == i) {
                    itemView.setTextColor(Color.parseColor("#000000"));
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else if(newIndex+1 == i || i == newIndex-1){
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    itemView.setTextColor(Color.parseColor("#9BA2A8"));
                } else {
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    itemView.setTextColor(Color.parseColor("#C6CFD8"));
                }

            }

        }

        /**
         * 获取选中区域的边界
         */
        private int[] getLinePositions() {

            // Computed once and cached, so the lines stay where they were first placed. With
            // offset 1 and 66-pixel rows they sit at 66 and 132, the top and bottom of the middle
            // row.
            if (null == linePositions) {
                linePositions = new int[2];
                linePositions[0] = offset * (itemHeight);
                linePositions[1] = (offset + 1) * itemHeight;
            }
            return linePositions;
        }


        @SuppressWarnings("deprecation")
        @Override
        public void setBackgroundDrawable(Drawable background) {

            // While no width is known, the display width is used, which requires the context to be
            // an Activity.
            if (viewWidth == 0) {
                viewWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
                Log.d(TAG, "viewWidth: " + viewWidth);
            }

            if (null == linePaint) {
                linePaint = new Paint();
                linePaint.setColor(Color.parseColor("#CBCBCB"));
                linePaint.setStrokeWidth(dp2px(1));
            }

            // Whatever drawable is passed in is replaced by one that only draws the two selection
            // lines across viewWidth.
            background = new Drawable() {
                @Override
                public void draw(Canvas canvas) {
                    canvas.drawLine(0, getLinePositions()[0], viewWidth, getLinePositions()[0], linePaint);
                    canvas.drawLine(0, getLinePositions()[1], viewWidth, getLinePositions()[1], linePaint);
                }

                @Override
                public void setAlpha(int alpha) {
                }

                @Override
                public void setColorFilter(ColorFilter cf) {
                }

                @Override
                public int getOpacity() {
                    return 0;
                }
            };

            super.setBackgroundDrawable(background);

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Log.d(TAG, "w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
            // Rebuilds the background so the lines span the new width.
            viewWidth = w;
            setBackgroundDrawable(null);
        }

        /**
         * 选中回调
         */
        private void notifySelected() {
            if (null != listener) {
                // The index passed counts the padding rows, unlike getSeletedIndex, which
                // subtracts offset.
                listener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }


        public void setSeletion(int position) {
            final int p = position;
            // Scrolling by position rows puts that item in the middle row, because the offset
            // padding rows sit above it. The scroll is posted, so it runs on a later pass of the
            // message loop.
            selectedIndex = p + offset;
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, p * itemHeight);
                }
            });

        }

        public String getSeletedItem() {
            return items.get(selectedIndex);
        }

        public int getSeletedIndex() {
            return selectedIndex - offset;
        }

        @Override
        public void fling(int velocityY) {
            // Only a third of the velocity is used, which shortens flings.
            super.fling(velocityY / 3);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                scheduleScrollCheck();
            }
            return super.onTouchEvent(ev);
        }

        public OnWheelViewListener getOnWheelViewListener() {
            return listener;
        }

        public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
            this.listener = onWheelViewListener;
        }
    }



    /**
     * Rounds to the nearest pixel: 6 dp at density 3 gives (int)(18 + 0.5) = 18.
     */
    private int dp2px(float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * A class with an empty method, so callers override only onSelected.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }
}
