/*
 * Wraps a RecyclerView inside a SwipeRefreshLayout and configures both from XML attributes: layout
 * type, span count, orientation, spacing, decoration type and adapter index. The constructor
 * inflates the layout, then reads the attributes, then builds a linear or grid layout manager with
 * at most one item decoration. If an adapter index was given, it also creates the adapter through
 * AdapterFactory. Pull-to-refresh stays disabled until a listener is set. Load-more callbacks are
 * gated by the loadingMore flag, which stopRefreshing clears. The data and click methods forward
 * to the current adapter, so they need one to have been created first, by attribute or by
 * setAdapterPosition.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.adapter.AdapterFactory;
import com.obbetia.zhikong.adapter.DividerItemDecoration;
import com.obbetia.zhikong.adapter.GridSpacingDecoration;
import com.obbetia.zhikong.base.BaseAdapter;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.OnLoadMoreListener;

import java.util.List;

/**
 * 复用的RecyclerView
 */
public class NormalRecyclerView extends LinearLayout {
    private Context context;
    private String layoutType = "linear";
    private int orientation = LinearLayoutManager.VERTICAL;
    private int spanCount = 1;
    private int spacing = 0;
    /**
     * The default of 1 matches no case in setupDecoration, so a view whose XML does not set this
     * attribute gets no decoration.
     */
    private int decorationType = 1;
    /**
     * -1 means no adapter is created during construction; setupLayoutManager checks for this
     * value.
     */
    private int adapterPosition = -1;

    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private GridSpacingDecoration spacingDecoration;
    private DividerItemDecoration dividerDecoration;
    private BaseAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Set to true when a load-more callback fires and cleared only by stopRefreshing, so one
     * scroll to the bottom triggers a single request until the caller reports it finished.
     */
    private boolean loadingMore;

    public NormalRecyclerView(Context context) {
        this(context,null);
    }

    public NormalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The order matters: initViews must run first so the child views exist, and parseAttributes
     * must run before setupLayoutManager so the fields hold the XML values and not their defaults.
     */
    public NormalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        parseAttributes(attrs);
        setupLayoutManager();
    }

    /**
     * The cases compare against raw styleable indexes 0 to 5, so the order of attributes in the
     * declare-styleable decides which field each one sets. Only attributes actually present are
     * visited, so absent ones keep the field defaults.
     */
    private void parseAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.normal_recyclerView);
        final int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            final int index = typedArray.getIndex(i);
            switch (index) {
                case 0:
                    layoutType = typedArray.getString(index);
                    break;
                case 1:
                    spanCount = typedArray.getInt(index, 1);
                    break;
                case 2:
                    orientation = typedArray.getInt(index, LinearLayoutManager.VERTICAL);
                    break;
                case 3:
                    // getDimension returns pixels as a float and the cast truncates, e.g. 7.9 px
                    // becomes 7.
                    spacing = (int) typedArray.getDimension(index, 0.0f);
                    break;
                case 4:
                    decorationType = typedArray.getInt(index,1);
                    break;
                case 5:
                    adapterPosition = typedArray.getInt(index,0);
                    break;
                default:
                    break;
            }
        }
        typedArray.recycle();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the lookups below search this view's own subtree.
        View view = inflate(context, R.layout.widget_normal_recy, this);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recy_normal);
    }

    /**
     * swipeRefreshLayout默认禁用，需要使用的调用setOnRefreshListener开启
     */
    private void setupLayoutManager() {
        swipeRefreshLayout.setEnabled(false);
        // Must run before the branch below, which only adds whichever decoration field this call
        // has set.
        setupDecoration();
        // Any other value, including null from a missing string, falls through to the linear
        // branch.
        if ("grid".equals(layoutType)) {
            // The grid branch ignores the orientation attribute and uses only spanCount.
            gridLayoutManager = new GridLayoutManager(context, spanCount);
            if (spacingDecoration != null) {
                recyclerView.addItemDecoration(spacingDecoration);
            }
            if (dividerDecoration != null) {
                recyclerView.addItemDecoration(dividerDecoration);
            }
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            linearLayoutManager = new LinearLayoutManager(context, orientation, false);
            if (spacingDecoration != null) {
                recyclerView.addItemDecoration(spacingDecoration);
            }
            if (dividerDecoration != null) {
                recyclerView.addItemDecoration(dividerDecoration);
            }
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        if (adapterPosition != -1) {
            adapter = AdapterFactory.createAdapter(context,adapterPosition);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * At most one decoration is created: modes 0, 2, 3, 4 and 5 build a spacing decoration from
     * spanCount and spacing, and 10 builds a divider. Every other value, including the default 1,
     * leaves both fields null.
     */
    private void setupDecoration() {
        switch (decorationType) {
            case 0:
                spacingDecoration = new GridSpacingDecoration(spanCount, spacing, GridSpacingDecoration.SpacingMode.ALL);
                break;
            case 2:
                spacingDecoration = new GridSpacingDecoration(spanCount, spacing, GridSpacingDecoration.SpacingMode.WIDTH);
                break;
            case 3:
                spacingDecoration = new GridSpacingDecoration(spanCount, spacing, GridSpacingDecoration.SpacingMode.EDGA);
                break;
            case 4:
                spacingDecoration = new GridSpacingDecoration(spanCount, spacing, GridSpacingDecoration.SpacingMode.RIGHT_BOTTOM);
                break;
            case 5:
                spacingDecoration = new GridSpacingDecoration(spanCount, spacing, GridSpacingDecoration.SpacingMode.HEIGHT);
                break;
            // 添加分割线
            case 10:
                dividerDecoration = new DividerItemDecoration(context);
                break;
            default:
                break;
        }
    }

    /**
     * 设置Adapter类型
     */
    public void setAdapterPosition(int adapterPosition) {
        // Each call builds a new adapter and replaces the old one, so data and a click listener
        // set on the previous adapter do not carry over.
        this.adapterPosition = adapterPosition;
        adapter = AdapterFactory.createAdapter(context,this.adapterPosition);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 获取当前的Adapter
     */
    public BaseAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * A null listener is ignored and leaves the refresh layout disabled if it was never enabled.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        if (onRefreshListener != null) {
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        }
    }

    /**
     * This is also what re-arms load-more, because it resets loadingMore.
     */
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
        loadingMore = false;
    }

    /**
     * 向下滑到底部时加载更多, 直到下一次 stopRefreshing 前不再触发
     */
    public void setOnLoadMoreListener(final OnLoadMoreListener onLoadMoreListener) {
        // Each call adds another scroll listener rather than replacing one, so calling it twice
        // delivers two callbacks per trigger.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires only on a downward scroll (dy > 0) once the list cannot scroll further
                // down. The current item count is passed along, e.g. 20 loaded items gives
                // onLoadMore(20).
                if (dy > 0 && !loadingMore && !view.canScrollVertically(1)) {
                    loadingMore = true;
                    onLoadMoreListener.onLoadMore(adapter.getItemCount());
                }
            }
        });
    }

    /**
     * clearData and setData both act on whatever adapter is current at call time.
     */
    public void clearData() {
        adapter.setData(null);
    }

    public void setData(List datas) {
        adapter.setData(datas);
    }
    /**
     * 设置Item的点击事件
     */
    public void setItemViewClickListener(ItemClickListener itemClickListener) {
        // The listener goes to the current adapter only; a later setAdapterPosition discards it.
        adapter.setItemClickListener(itemClickListener);
    }
}
